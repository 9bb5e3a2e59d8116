package com.fr.base;

import com.fr.report.ReportWebAttr;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The server configuration, kept in resources/config.xml: the charset of pages and requests,
 * the class of the Processor run after a form is submitted, and the default web settings
 * (toolbar and mail server) of reports whose template has none.
 */
public class ConfigManager extends XMLFileManager {

	private String serverCharset = "UTF-8";
	private String processorPath;
	private ReportWebAttr reportWebAttr = new ReportWebAttr();

	public String fileName() {
		return "config.xml";
	}

	public String getServerCharset() {
		return serverCharset;
	}

	/**
	 * The Processor class name, or null when none is set.
	 */
	public String getProcessorPath() {
		return processorPath;
	}

	public ReportWebAttr getReportWebAttr() {
		return reportWebAttr;
	}

	/**
	 * Reads a Config element; what it leaves out takes the default.
	 */
	public void readXML(Element ele) {
		serverCharset = ele.hasAttribute("serverCharset") ? ele.getAttribute("serverCharset") : "UTF-8";
		processorPath = BaseUtils.getAttrValue(ele, "processorPath");
		reportWebAttr = new ReportWebAttr();
		NodeList list = ele.getElementsByTagName("ReportWebAttr");
		if (list.getLength() > 0) {
			reportWebAttr.readXML((Element) list.item(0));
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<Config serverCharset=\"" + serverCharset + "\""
				+ (processorPath == null ? "" : " processorPath=\"" + processorPath + "\"") + ">");
		reportWebAttr.writeXML(writer);
		writer.println("</Config>");
	}
}
