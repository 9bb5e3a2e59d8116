/*
 * Holds the web view's settings: ten named show flags for toolbar parts, the toolbar position, a
 * background, a frozen cell and mail server settings, plus fixed icon resource paths. Each isShow
 * getter reads one flag by name through flag, and setShow writes one by name, so the FLAGS names
 * are the shared key for the getters, setShow, readXML and writeXML. readXML reads an element of
 * the shape writeXML produces: attributes for the flags, position and mail settings, and child
 * elements for the background and frozen cell. clone gives the copy its own flags array.
 */
package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.background.Background;
import com.fr.base.core.BaseXMLUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Web view settings: which toolbar buttons show and their icons, where the toolbar is, the
 * background, the frozen cell, and the mail server the email button uses.
 */
public class ReportWebAttr implements Cloneable, Serializable {

	/** toolbar at the top */
	public static final int NORTH = 1;
	/** toolbar at the bottom */
	public static final int SOUTH = 3;

	/**
	 * FLAGS and flags are parallel: flags[i] holds the value of the part named FLAGS[i], so both
	 * must keep the same length and order. By default every part shows except showPrintClientFlash
	 * and showAppletPrint.
	 */
	private static final String[] FLAGS = {"showToolBar", "showPageSetup", "showPrintClientFlash", "showPrintClientPDF",
			"showAppletPrint", "showPrint", "showPDF", "showExcel", "showExport", "showEmail"};
	private boolean[] flags = {true, true, false, true, false, true, true, true, true, true};

	private int toolbarPosition = NORTH;
	private Background background;
	private ColumnRow frozenColumnRow;
	private String mailHost;
	private String user;
	private String password;

	/**
	 * Finds the name in FLAGS by linear search; a name not in FLAGS gives false rather than an
	 * error.
	 */
	private boolean flag(String name) {
		for (int i = 0; i < FLAGS.length; i++) {
			if (FLAGS[i].equals(name)) {
				return flags[i];
			}
		}
		return false;
	}

	/**
	 * Shows or hides a toolbar part by its flag name, e.g. "showPDF".
	 */
	public void setShow(String name, boolean show) {
		// A name not in FLAGS changes nothing and raises no error.
		for (int i = 0; i < FLAGS.length; i++) {
			if (FLAGS[i].equals(name)) {
				flags[i] = show;
			}
		}
	}

	public boolean isShowToolBar() {
		return flag("showToolBar");
	}

	public boolean isShowPageSetup() {
		return flag("showPageSetup");
	}

	public boolean isShowPrintClientFlash() {
		return flag("showPrintClientFlash");
	}

	public boolean isShowPrintClientPDF() {
		return flag("showPrintClientPDF");
	}

	public boolean isShowAppletPrint() {
		return flag("showAppletPrint");
	}

	public boolean isShowPrint() {
		return flag("showPrint");
	}

	public boolean isShowPDF() {
		return flag("showPDF");
	}

	public boolean isShowExcel() {
		return flag("showExcel");
	}

	public boolean isShowExport() {
		return flag("showExport");
	}

	public boolean isShowEmail() {
		return flag("showEmail");
	}

	/**
	 * Builds a resource path string, e.g. "next" gives /com/fr/web/images/next.png; the path
	 * itself is returned, not a loaded image.
	 */
	private static Object icon(String name) {
		return "/com/fr/web/images/" + name + ".png";
	}

	public Object getFirstIconObject() {
		return icon("first");
	}

	public Object getPreviousIconObject() {
		return icon("previous");
	}

	public Object getNextIconObject() {
		return icon("next");
	}

	public Object getLastIconObject() {
		return icon("last");
	}

	public Object getPageSetupIconObject() {
		return icon("pageSetup");
	}

	public Object getFlashPrintIconObject() {
		return icon("flashPrint");
	}

	public Object getPdfPrintIconObject() {
		return icon("pdfPrint");
	}

	public Object getAppletPrintIconObject() {
		return icon("appletPrint");
	}

	public Object getServerPrintIconObject() {
		return icon("serverPrint");
	}

	public Object getPdfIconObject() {
		return icon("pdf");
	}

	public Object getExcelIconObject() {
		return icon("excel");
	}

	public Object getExportIconObject() {
		return icon("export");
	}

	public Object getEmailIconObject() {
		return icon("email");
	}

	/**
	 * 1 for the top of the page, 3 for the bottom.
	 */
	public int getToolbarPosition() {
		return toolbarPosition;
	}

	public Background getBackground() {
		return background;
	}

	public void setBackground(Background background) {
		this.background = background;
	}

	public ColumnRow getFrozenColumnRow() {
		return frozenColumnRow;
	}

	public String getMailHost() {
		return mailHost;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public void setMailSettings(String mailHost, String user, String password) {
		this.mailHost = mailHost;
		this.user = user;
		this.password = password;
	}

	/**
	 * Reads a ReportWebAttr element: the flags, toolbarPosition and mail settings as attributes,
	 * Background and Frozen children.
	 */
	public void readXML(Element ele) {
		// Only attributes that are present overwrite a flag; absent ones keep their current value,
		// so the defaults survive a sparse element.
		for (int i = 0; i < FLAGS.length; i++) {
			if (ele.hasAttribute(FLAGS[i])) {
				flags[i] = Boolean.valueOf(ele.getAttribute(FLAGS[i])).booleanValue();
			}
		}
		if (ele.hasAttribute("toolbarPosition")) {
			// A value that is not an integer makes Integer.parseInt throw NumberFormatException
			// out of readXML.
			toolbarPosition = Integer.parseInt(ele.getAttribute("toolbarPosition"));
		}
		setMailSettings(BaseUtils.getAttrValue(ele, "mailHost"), BaseUtils.getAttrValue(ele, "user"), BaseUtils.getAttrValue(ele, "password"));
		NodeList list = ele.getChildNodes();
		// Children may come in any order; a later Background or Frozen replaces an earlier one.
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if ("Background".equals(node.getNodeName())) {
				background = BaseXMLUtils.readBackground((Element) node);
			} else if ("Frozen".equals(node.getNodeName())) {
				Element frozen = (Element) node;
				// column and row must both parse as integers, otherwise Integer.parseInt throws
				// NumberFormatException out of readXML.
				frozenColumnRow = ColumnRow.valueOf(Integer.parseInt(frozen.getAttribute("column")), Integer.parseInt(frozen.getAttribute("row")));
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<ReportWebAttr");
		// Every flag is written, so readXML restores all of them whatever the defaults are.
		for (int i = 0; i < FLAGS.length; i++) {
			writer.print(" " + FLAGS[i] + "=\"" + flags[i] + "\"");
		}
		writer.print(" toolbarPosition=\"" + toolbarPosition + "\"");
		// User and password are written only together with a mail host; with mailHost null none of
		// the three appears.
		if (mailHost != null) {
			writer.print(" mailHost=\"" + BaseXMLUtils.xmlAttrEncode(mailHost) + "\" user=\"" + BaseXMLUtils.xmlAttrEncode(user)
					+ "\" password=\"" + BaseXMLUtils.xmlAttrEncode(password) + "\"");
		}
		writer.println(">");
		// Background is written before Frozen; readXML accepts either order.
		if (background != null) {
			BaseXMLUtils.writeBackground(writer, background);
		}
		if (frozenColumnRow != null) {
			writer.println("<Frozen column=\"" + frozenColumnRow.getColumn() + "\" row=\"" + frozenColumnRow.getRow() + "\"/>");
		}
		writer.println("</ReportWebAttr>");
	}

	public Object clone() throws CloneNotSupportedException {
		// super.clone copies fields by reference; flags gets its own array so setShow on the copy
		// leaves this one unchanged, while background and frozenColumnRow stay shared.
		ReportWebAttr attr = (ReportWebAttr) super.clone();
		attr.flags = flags.clone();
		return attr;
	}
}
