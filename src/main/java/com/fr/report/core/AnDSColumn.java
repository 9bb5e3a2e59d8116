package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * A cell value naming a column of a table data; in an executed report it expands to the column's
 * values.
 */
public class AnDSColumn implements Cloneable, Serializable {

	private String dsName;
	private String columnName;

	public AnDSColumn() {
	}

	public AnDSColumn(String dsName, String columnName) {
		this.dsName = dsName;
		this.columnName = columnName;
	}

	public String getDSName() {
		return dsName;
	}

	public String getColumnName() {
		return columnName;
	}

	/**
	 * Reads the attributes of an AnDSColumn element.
	 */
	public void readXML(Element ele) {
		dsName = BaseUtils.getAttrValue(ele, "dsName");
		columnName = BaseUtils.getAttrValue(ele, "columnName");
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<AnDSColumn dsName=\"" + BaseXMLUtils.xmlAttrEncode(dsName) + "\" columnName=\""
				+ BaseXMLUtils.xmlAttrEncode(columnName) + "\"/>");
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String toString() {
		return dsName + "." + columnName;
	}
}
