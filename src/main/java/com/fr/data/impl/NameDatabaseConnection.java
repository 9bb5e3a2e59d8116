/*
 * Opens JDBC connections by looking up a connection of the stored name in the datasource manager
 * and delegating to it, keeping only that name in a DatabaseName element.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A connection referred to by its name in the datasource manager.
 */
public class NameDatabaseConnection extends Connection {

	private String name;

	public NameDatabaseConnection() {
	}

	public NameDatabaseConnection(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public java.sql.Connection createConnection() throws Exception {
		Connection connection = FRContext.getDatasourceManager().getConnection(name);
		// An unknown name fails here, with the name in the message.
		if (connection == null) {
			throw new Exception("No connection named \"" + name + "\"");
		}
		return connection.createConnection();
	}

	public void readXML(Element ele) {
		// Only the first DatabaseName element counts; without one the name stays as it was.
		NodeList list = ele.getElementsByTagName("DatabaseName");
		if (list.getLength() > 0) {
			name = BaseUtils.getAttrValue((Element) list.item(0), "name");
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<DatabaseName name=\"" + BaseXMLUtils.xmlAttrEncode(name) + "\"/>");
	}
}
