/*
 * Carries the ChartStyle that plots read; the constructor stores the given reference without
 * copying it.
 */
package com.fr.chart;

import com.fr.chart.style.ChartStyle;

import java.io.Serializable;

/**
 * A chart's description: its style.
 */
public class ChartDescriptor implements Serializable {

	private ChartStyle chartStyle;

	public ChartDescriptor(ChartStyle chartStyle) {
		this.chartStyle = chartStyle;
	}

	public ChartStyle getChartStyle() {
		return chartStyle;
	}
}
