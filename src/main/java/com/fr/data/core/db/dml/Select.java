package com.fr.data.core.db.dml;

/**
 * A SELECT of some columns (all where none is named) of a table, with an optional WHERE.
 */
public class Select extends DML {

	public Select(String table) {
		this(table, null, null);
	}

	public Select(String table, String dbProvider, Where where) {
		super(table, dbProvider);
		setWhere(where);
	}

	public void addColumnName(String name) {
		names.add(name);
	}

	/**
	 * The SQL text with no values bound, e.g. "SELECT a, b FROM t".
	 */
	public String toNormalSQLString() {
		StringBuffer sb = new StringBuffer("SELECT ");
		for (int i = 0; i < names.size(); i++) {
			sb.append(i > 0 ? ", " : "").append(names.get(i));
		}
		return sb.append(names.isEmpty() ? "*" : "").append(" FROM ").append(table).toString();
	}

	protected String toSQL() {
		return toNormalSQLString() + whereSQL();
	}
}
