/*
 * Base of chart plots: each plot keeps the descriptor it was built with. Subclasses paint the
 * given chart data into the bounds on the graphics, taking their style from that descriptor.
 */
package com.fr.chart.plot;

import com.fr.chart.ChartDescriptor;
import com.fr.data.ChartData;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A plot: paints chart data as its descriptor's style says.
 */
public abstract class AbstractPlot {

	private ChartDescriptor chartDescriptor;

	public AbstractPlot(ChartDescriptor chartDescriptor) {
		this.chartDescriptor = chartDescriptor;
	}

	public ChartDescriptor getChartDescriptor() {
		return chartDescriptor;
	}

	public abstract void paint(Graphics2D graphics, Rectangle2D bounds, ChartData data);
}
