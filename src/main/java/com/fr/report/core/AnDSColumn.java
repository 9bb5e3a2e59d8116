package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.data.util.function.DataFunction;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * A cell value naming a column of a table data; in an executed report it expands to the column's
 * values, or, with a function such as SumFunction, shows the function's result over them.
 */
public class AnDSColumn implements Cloneable, Serializable {

	private String dsName;
	private String columnName;
	private DataFunction function;

	public AnDSColumn() {
	}

	public AnDSColumn(String dsName, String columnName, DataFunction function) {
		this.dsName = dsName;
		this.columnName = columnName;
		this.function = function;
	}

	public String getDSName() {
		return dsName;
	}

	public String getColumnName() {
		return columnName;
	}

	/**
	 * The function over the column's values, or null for a column that expands.
	 */
	public DataFunction getFunction() {
		return function;
	}

	/**
	 * Reads the attributes of an AnDSColumn element.
	 */
	public void readXML(Element ele) {
		dsName = BaseUtils.getAttrValue(ele, "dsName");
		columnName = BaseUtils.getAttrValue(ele, "columnName");
		String cls = BaseUtils.getAttrValue(ele, "function");
		try {
			function = cls == null ? null : (DataFunction) FRCoreContext.classForName(cls).newInstance();
		} catch (Exception e) {
			FRContext.getLogger().warning("Cannot create function " + cls + ": " + e.getMessage());
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<AnDSColumn dsName=\"" + BaseXMLUtils.xmlAttrEncode(dsName) + "\" columnName=\""
				+ BaseXMLUtils.xmlAttrEncode(columnName) + "\""
				+ (function == null ? "" : " function=\"" + function.getClass().getName() + "\"") + "/>");
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String toString() {
		return dsName + "." + columnName;
	}
}
