/*
 * Runs an SQL query on a connection and serves its result as table data. setQuery scans the query
 * for ${name} marks and keeps one Parameter per distinct name. load, called by every getter, turns
 * each mark into "?", binds the matching parameter values in order, and caches column labels,
 * column classes and rows until release clears the rows. readXML and writeXML keep the connection
 * and query text, and clone gives the copy its own parameters and no rows.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.report.parameter.Parameter;

import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Table data from an SQL query on a connection. Each "${name}" in the query becomes a "?" bound
 * to the value of the parameter of that name. The rows are read on first use and kept until
 * release.
 */
public class DBTableData implements TableData {

	/**
	 * Group 1 is the text between "${" and the first "}", e.g. "${year}" gives "year"; an empty
	 * "${}" does not match.
	 */
	private static final Pattern PARAMETER = Pattern.compile("\\$\\{([^}]+)\\}");

	private Connection database;
	private String query;
	private Parameter[] parameters;

	/**
	 * Transient, so a deserialized copy starts with no rows and queries again on first use.
	 */
	private transient String[] columnNames;
	private transient Class[] columnClasses;
	private transient List rows;

	public DBTableData() {
		this(null, "");
	}

	public DBTableData(Connection database, String query) {
		this.database = database;
		setQuery(query);
	}

	public String getQuery() {
		return query;
	}

	private void setQuery(String query) {
		this.query = query;
		List names = new ArrayList();
		// Each name is kept once, in the order first found, so "${a} ... ${b} ... ${a}" gives
		// parameters a and b; earlier parameters and their values are replaced.
		for (Matcher m = PARAMETER.matcher(query); m.find(); ) {
			if (!names.contains(m.group(1))) {
				names.add(m.group(1));
			}
		}
		parameters = new Parameter[names.size()];
		for (int i = 0; i < parameters.length; i++) {
			parameters[i] = new Parameter((String) names.get(i), null);
		}
	}

	/**
	 * The parameters the query names, in order; setting their values changes what the query
	 * binds.
	 */
	public Parameter[] getParameters() {
		return parameters;
	}

	private Object parameterValue(String name) {
		for (int i = 0; i < parameters.length; i++) {
			if (parameters[i].getName().equals(name)) {
				return parameters[i].getValue();
			}
		}
		return null;
	}

	private void load() throws TableDataException {
		if (rows != null) {
			return;
		}
		java.sql.Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = database.createConnection();
			Matcher m = PARAMETER.matcher(query);
			List values = new ArrayList();
			// Unlike setQuery, every occurrence adds a value, so both marks of "x = ${a} OR y =
			// ${a}" bind a's value, as the first and second "?".
			while (m.find()) {
				values.add(parameterValue(m.group(1)));
			}
			// replaceAll resets the matcher first, so it still sees every mark after the find loop
			// has run to the end.
			ps = conn.prepareStatement(m.replaceAll("?"));
			for (int i = 0; i < values.size(); i++) {
				ps.setObject(i + 1, values.get(i));
			}
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			int count = meta.getColumnCount();
			String[] names = new String[count];
			Class[] classes = new Class[count];
			for (int i = 0; i < count; i++) {
				names[i] = meta.getColumnLabel(i + 1);
				try {
					classes[i] = FRCoreContext.classForName(meta.getColumnClassName(i + 1));
				} catch (ClassNotFoundException e) {
					classes[i] = Object.class;
				}
			}
			List read = new ArrayList();
			while (rs.next()) {
				Object[] row = new Object[count];
				for (int i = 0; i < count; i++) {
					row[i] = DataUtils.getResultSetObject(rs, meta.getColumnType(i + 1), i + 1);
				}
				read.add(row);
			}
			rs.close();
			// The fields are set only after every row is read, so a failure leaves rows null and
			// the next call queries again.
			columnNames = names;
			columnClasses = classes;
			rows = read;
		} catch (Exception e) {
			throw new TableDataException(e.getMessage(), e);
		} finally {
			try {
				DBUtils.closeStatement(ps);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
			}
			DBUtils.closeConnection(conn);
		}
	}

	public int getColumnCount() throws TableDataException {
		load();
		return columnNames.length;
	}

	public String getColumnName(int columnIndex) throws TableDataException {
		load();
		return columnNames[columnIndex];
	}

	public Class getColumnClass(int columnIndex) throws TableDataException {
		load();
		return columnClasses[columnIndex];
	}

	public boolean hasRow(int rowIndex) throws TableDataException {
		load();
		// Out-of-range indexes give false here, while getValueAt throws for them.
		return rowIndex >= 0 && rowIndex < rows.size();
	}

	public int getRowCount() throws TableDataException {
		load();
		return rows.size();
	}

	/**
	 * The value at the row and column, both counted from 0.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
		load();
		return ((Object[]) rows.get(rowIndex))[columnIndex];
	}

	/**
	 * Drops the rows read, so the next use queries again.
	 */
	public void release() throws Exception {
		rows = null;
	}

	public void readXML(Element ele) {
		NodeList list = ele.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if ("Connection".equals(node.getNodeName())) {
				database = DataXMLUtils.readXMLConnection((Element) node);
			} else if ("Query".equals(node.getNodeName())) {
				setQuery(node.getTextContent());
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		if (database != null) {
			DataXMLUtils.writeXMLConnection(writer, database, null);
		}
		writer.println("<Query>" + BaseXMLUtils.xmlAttrEncode(query) + "</Query>");
	}

	public Object clone() throws CloneNotSupportedException {
		DBTableData data = (DBTableData) super.clone();
		data.parameters = new Parameter[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			data.parameters[i] = (Parameter) parameters[i].clone();
		}
		// The copy's rows are dropped so that it loads its own with its own parameter values.
		data.rows = null;
		return data;
	}
}
