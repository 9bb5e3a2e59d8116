package com.fr.chart.style;

import java.awt.Color;
import java.io.Serializable;

/**
 * A coloured band of values on a dial, from begin to end, with its outline and fill.
 */
public class MeterInterval implements Serializable {

	private String label;
	private double beginValue;
	private double endValue;
	private Color outlineColor;
	private float outlineStrokeSize;
	private Color backgroundColor;

	public MeterInterval(String label, double beginValue, double endValue, Color outlineColor, int outlineStrokeSize, Color backgroundColor) {
		this.label = label;
		this.beginValue = beginValue;
		this.endValue = endValue;
		this.outlineColor = outlineColor;
		this.outlineStrokeSize = outlineStrokeSize;
		this.backgroundColor = backgroundColor;
	}

	public String getLabel() {
		return label;
	}

	public double getBeginValue() {
		return beginValue;
	}

	public double getEndValue() {
		return endValue;
	}

	public Color getOutlineColor() {
		return outlineColor;
	}

	public float getOutlineStrokeSize() {
		return outlineStrokeSize;
	}

	/**
	 * The fill of the band, or null for none.
	 */
	public Color getBackgroundColor() {
		return backgroundColor;
	}
}
