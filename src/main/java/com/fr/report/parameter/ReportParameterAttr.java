/*
 * Holds the template's parameters and whether the parameter window shows, and moves them to and
 * from a ReportParameterAttr element. The showWindow attribute carries the flag and the Parameter
 * children carry the parameters in order.
 */
package com.fr.report.parameter;

import com.fr.report.io.xml.ReportXMLUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The template's parameters with their default values, and whether the parameter window shows.
 */
public class ReportParameterAttr implements Cloneable, Serializable {

	private boolean showWindow = true;
	private Parameter[] parameters = new Parameter[0];

	public boolean isShowWindow() {
		return showWindow;
	}

	public void setShowWindow(boolean showWindow) {
		this.showWindow = showWindow;
	}

	public Parameter[] getParameters() {
		return parameters;
	}

	public void setParameters(Parameter[] parameters) {
		this.parameters = parameters;
	}

	public void readXML(Element ele) {
		// Any value other than exactly "false", including a missing attribute, leaves the window
		// shown.
		showWindow = !"false".equals(ele.getAttribute("showWindow"));
		NodeList list = ele.getElementsByTagName("Parameter");
		// The parameters read replace the whole array rather than being added to it.
		parameters = new Parameter[list.getLength()];
		for (int i = 0; i < parameters.length; i++) {
			parameters[i] = ReportXMLUtils.readParameter((Element) list.item(i));
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<ReportParameterAttr showWindow=\"" + showWindow + "\">");
		for (int i = 0; i < parameters.length; i++) {
			ReportXMLUtils.writeParameter(writer, parameters[i]);
		}
		writer.println("</ReportParameterAttr>");
	}

	/**
	 * The copy shares the parameters array with this object.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
