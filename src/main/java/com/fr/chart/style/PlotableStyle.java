package com.fr.chart.style;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * A style with a plot area (border, grid and background), kept as a Plot element.
 */
public interface PlotableStyle {

	public void readPlotableXML(Element ele);

	public void writePlotableXML(PrintWriter writer);
}
