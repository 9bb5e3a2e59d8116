package com.fr.chart.axis;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * A chart axis, kept as an Axis element naming its class.
 */
public abstract class Axis implements Cloneable, Serializable {

	/**
	 * Reads the Axis element; the class attribute has already made this axis.
	 */
	public void readXML(Element ele) {
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<Axis class=\"" + getClass().getName() + "\"/>");
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
