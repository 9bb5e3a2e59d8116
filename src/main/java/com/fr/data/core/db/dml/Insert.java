package com.fr.data.core.db.dml;

/**
 * An INSERT of the added columns; nothing to run when no column was added.
 */
public class Insert extends DML {

	public Insert(String table, String dbProvider) {
		super(table, dbProvider);
	}

	protected String toSQL() {
		if (names.isEmpty()) {
			return null;
		}
		StringBuffer columns = new StringBuffer();
		StringBuffer marks = new StringBuffer();
		for (int i = 0; i < names.size(); i++) {
			columns.append(i > 0 ? ", " : "").append(names.get(i));
			marks.append(i > 0 ? ", ?" : "?");
		}
		return "INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")";
	}
}
