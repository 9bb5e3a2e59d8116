package com.fr.data.core.db.dml;

import com.fr.report.script.Primitive;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What the statement builders share: a table, columns with their JDBC types and values, and a
 * WHERE clause. Every value is a "?" bound with its type.
 */
abstract class DML {

	protected String table;
	protected String dbProvider;
	protected List names = new ArrayList();
	protected List types = new ArrayList();
	protected List values = new ArrayList();
	protected Where where;

	protected DML(String table, String dbProvider) {
		this.table = table;
		this.dbProvider = dbProvider;
	}

	public void addColumn(String name, int type, Object value) {
		names.add(name);
		types.add(new Integer(type));
		values.add(value);
	}

	public void setWhere(Where where) {
		this.where = where;
	}

	/**
	 * The SQL text with "?" for the values.
	 */
	protected abstract String toSQL();

	/**
	 * A statement with every value bound, or null where there is nothing to run.
	 */
	public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
		String sql = toSQL();
		if (sql == null) {
			return null;
		}
		PreparedStatement ps = conn.prepareStatement(sql);
		int index = bind(ps, 1, false);
		if (where != null) {
			where.bind(ps, index, true);
		}
		return ps;
	}

	static boolean isNull(Object value) {
		return value == null || value == Primitive.NULL;
	}

	/**
	 * Binds the values from the index on, null ones as SQL NULL or, with skipNulls, not at all;
	 * gives the next free index.
	 */
	protected int bind(PreparedStatement ps, int index, boolean skipNulls) throws SQLException {
		for (int i = 0; i < values.size(); i++) {
			Object value = values.get(i);
			int type = ((Integer) types.get(i)).intValue();
			if (value instanceof Date && !(value instanceof java.sql.Date) && !(value instanceof java.sql.Time)) {
				value = new Timestamp(((Date) value).getTime());
			}
			if (isNull(value)) {
				if (!skipNulls) {
					ps.setNull(index++, type);
				}
			} else if (type == Types.NULL) {
				ps.setObject(index++, value);
			} else {
				ps.setObject(index++, value, type);
			}
		}
		return index;
	}

	protected String whereSQL() {
		return where == null ? "" : where.toSQL();
	}
}
