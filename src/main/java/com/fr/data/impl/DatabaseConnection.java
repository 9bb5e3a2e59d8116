/*
 * Opens JDBC connections through DriverManager from a driver class, URL, user and password, which
 * readXML and writeXML keep as the attributes of one JDBC element.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;

import java.io.PrintWriter;
import java.sql.DriverManager;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A JDBC connection definition: driver class, URL, user and password.
 */
public class DatabaseConnection extends Connection {

	private String driver;
	private String url;
	private String user;
	private String password;

	public DatabaseConnection() {
	}

	public DatabaseConnection(String driver, String url, String user, String password) {
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public String getURL() {
		return url;
	}

	public java.sql.Connection createConnection() throws Exception {
		if (driver != null && driver.length() > 0) {
			// Loading the driver class by name lets a JDBC driver register itself with
			// DriverManager; a null or empty driver skips this and relies on drivers already
			// registered.
			FRCoreContext.classForName(driver);
		}
		return DriverManager.getConnection(url, user, password);
	}

	/**
	 * Reads the JDBC child element.
	 */
	public void readXML(Element ele) {
		NodeList list = ele.getElementsByTagName("JDBC");
		// Only the first JDBC element is read; without one the fields keep their values.
		if (list.getLength() > 0) {
			Element jdbc = (Element) list.item(0);
			driver = BaseUtils.getAttrValue(jdbc, "driver");
			url = BaseUtils.getAttrValue(jdbc, "url");
			user = BaseUtils.getAttrValue(jdbc, "user");
			password = BaseUtils.getAttrValue(jdbc, "password");
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<JDBC driver=\"" + BaseXMLUtils.xmlAttrEncode(driver) + "\" url=\"" + BaseXMLUtils.xmlAttrEncode(url)
				+ "\" user=\"" + BaseXMLUtils.xmlAttrEncode(user) + "\" password=\"" + BaseXMLUtils.xmlAttrEncode(password) + "\"/>");
	}
}
