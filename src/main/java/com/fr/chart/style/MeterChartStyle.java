/*
 * Holds the settings a meter chart is drawn with: sweep and shape of the dial, value range and
 * major tick spacing, and colours for the background, needle, outline, ticks and tick labels. It
 * also holds the tick label font, format and visibility, a units text, and an ordered list of
 * extra value bands. Only the sweep and shape have setters here, and bands can only be added. The
 * other settings keep their defaults.
 */
package com.fr.chart.style;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/**
 * The style of a meter (dial) chart: the dial's sweep in degrees and shape (PIE, CHORD or
 * CIRCLE), its value range and ticks, its colours, and extra value bands.
 */
public class MeterChartStyle extends AbstractChartStyle {

	private int meterAngle = 270;
	private String dialShape = "PIE";
	/**
	 * With the defaults, the range from 0 to 100 at a tick size of 10 spans (100 - 0) / 10 = 10
	 * tick intervals.
	 */
	private double startValue = 0;
	private double endValue = 100;
	private double tickSize = 10;
	private Color backgroundColor = new Color(235, 235, 235);
	private Color needleColor = Color.darkGray;
	private Color outlineColor = Color.gray;
	private Color tickColor = Color.darkGray;
	private Color tickLabelColor = Color.black;
	private Font tickLabelsFont = new Font("SansSerif", Font.PLAIN, 10);
	/**
	 * The pattern "0" prints tick values as whole numbers; DecimalFormat rounds half-even by
	 * default, so 12.5 prints as 12.
	 */
	private Format tickLabelsFormat = new DecimalFormat("0");
	private boolean tickLabelsVisible = true;
	private String units = "";
	/**
	 * Bands keep insertion order. getInterval reads by that position, and ArrayList throws
	 * IndexOutOfBoundsException outside 0 to getIntervalCount() - 1.
	 */
	private List intervals = new ArrayList();

	public int getMeterAngle() {
		return meterAngle;
	}

	public void setMeterAngle(int meterAngle) {
		this.meterAngle = meterAngle;
	}

	public String getDialShape() {
		return dialShape;
	}

	public void setDialShape(String dialShape) {
		this.dialShape = dialShape;
	}

	public double getStartValue() {
		return startValue;
	}

	public double getEndValue() {
		return endValue;
	}

	/**
	 * The distance of the major ticks; it must be above 0.
	 */
	public double getTickSize() {
		return tickSize;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public Color getNeedleColor() {
		return needleColor;
	}

	public Color getOutlineColor() {
		return outlineColor;
	}

	public Color getTickColor() {
		return tickColor;
	}

	public Color getTickLabelColor() {
		return tickLabelColor;
	}

	public Font getTickLabelsFont() {
		return tickLabelsFont;
	}

	/**
	 * A NumberFormat.
	 */
	public Format getTickLabelsFormat() {
		return tickLabelsFormat;
	}

	public boolean isTickLabelsVisible() {
		return tickLabelsVisible;
	}

	public String getUnits() {
		return units;
	}

	public int getIntervalCount() {
		return intervals.size();
	}

	public MeterInterval getInterval(int index) {
		return (MeterInterval) intervals.get(index);
	}

	public void addInterval(MeterInterval interval) {
		intervals.add(interval);
	}

	public Object clone() throws CloneNotSupportedException {
		MeterChartStyle style = (MeterChartStyle) super.clone();
		// super.clone copies only the list reference. Without a new list, addInterval on the clone
		// would also add to the original. The band objects themselves stay shared.
		style.intervals = new ArrayList(intervals);
		return style;
	}
}
