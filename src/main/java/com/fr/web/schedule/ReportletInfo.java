package com.fr.web.schedule;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * What a view-report schedule makes: the reportlet, its parameters (a value may be a Formula such
 * as "=$date", or a TableColumn giving one report per data row), the folder to save in, the
 * files to make (cpt, xls, pdf), and where to mail them.
 */
public class ReportletInfo implements Cloneable, Serializable {

	private String reportletPath;
	private Parameter[] parameters = new Parameter[0];
	private String saveAsPath;
	private boolean convertToCpt;
	private boolean convertToExcel;
	private boolean convertToPdf;
	private String mailToAdd;

	public ReportletInfo() {
	}

	public String getReportletPath() {
		return reportletPath;
	}

	public int getParameterCount() {
		return parameters.length;
	}

	public Parameter getParameter(int index) {
		return parameters[index];
	}

	/**
	 * The base folder of the files; where it is blank, the env's schedule/ folder is used.
	 */
	public String getSaveAsPath() {
		return saveAsPath;
	}

	public boolean isConvertToCpt() {
		return convertToCpt;
	}

	public boolean isConvertToExcel() {
		return convertToExcel;
	}

	public boolean isConvertToPdf() {
		return convertToPdf;
	}

	/**
	 * The addresses the xls and pdf files are mailed to, separated by commas; blank for none.
	 */
	public String getMailToAdd() {
		return mailToAdd;
	}

	/**
	 * Reads a ReportletInfo element: path, saveAsPath, cpt, excel, pdf and mailTo attributes and
	 * Parameter children.
	 */
	public void readXML(Element ele) {
		reportletPath = BaseUtils.getAttrValue(ele, "path");
		saveAsPath = BaseUtils.getAttrValue(ele, "saveAsPath");
		convertToCpt = "true".equals(ele.getAttribute("cpt"));
		convertToExcel = "true".equals(ele.getAttribute("excel"));
		convertToPdf = "true".equals(ele.getAttribute("pdf"));
		mailToAdd = BaseUtils.getAttrValue(ele, "mailTo");
		NodeList list = ele.getElementsByTagName("Parameter");
		parameters = new Parameter[list.getLength()];
		for (int i = 0; i < parameters.length; i++) {
			parameters[i] = ReportXMLUtils.readParameter((Element) list.item(i));
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<ReportletInfo path=\"" + BaseXMLUtils.xmlAttrEncode(reportletPath) + "\" saveAsPath=\""
				+ BaseXMLUtils.xmlAttrEncode(saveAsPath) + "\" cpt=\"" + convertToCpt + "\" excel=\"" + convertToExcel
				+ "\" pdf=\"" + convertToPdf + "\" mailTo=\"" + BaseXMLUtils.xmlAttrEncode(mailToAdd) + "\">");
		for (int i = 0; i < parameters.length; i++) {
			ReportXMLUtils.writeParameter(writer, parameters[i]);
		}
		writer.println("</ReportletInfo>");
	}
}
