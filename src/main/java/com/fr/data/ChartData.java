package com.fr.data;

/**
 * Chart data: one Number per series and category.
 */
public interface ChartData {

	public int getCategoryLabelCount();

	public Object getCategoryLabel(int category);

	public int getSeriesCount();

	/**
	 * The value of the series for the category.
	 */
	public Number getValueAt(int series, int category);
}
