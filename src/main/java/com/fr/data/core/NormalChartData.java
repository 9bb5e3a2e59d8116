/*
 * Answers ChartData from three arrays held as given, not copied: counts are array lengths, the
 * series array serves only for its length, and values is indexed [series][category], so a bad
 * index throws ArrayIndexOutOfBoundsException.
 */
package com.fr.data.core;

import com.fr.data.AbstractChartData;

/**
 * Chart data held in arrays: category labels, series names, and values[series][category].
 */
public class NormalChartData extends AbstractChartData {

	private Object[] categories;
	private Object[] series;
	private Number[][] values;

	public NormalChartData(Object[] categories, Object[] series, Number[][] values) {
		this.categories = categories;
		this.series = series;
		this.values = values;
	}

	public int getCategoryLabelCount() {
		return categories.length;
	}

	public Object getCategoryLabel(int category) {
		return categories[category];
	}

	public int getSeriesCount() {
		return series.length;
	}

	public Number getValueAt(int series, int category) {
		return values[series][category];
	}
}
