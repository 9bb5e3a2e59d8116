package com.fr.data.core.db.dml;

/**
 * An UPDATE setting the added columns of the rows the WHERE finds; nothing to run when no column
 * was added.
 */
public class Update extends DML {

	public Update(String table, String dbProvider, Where where) {
		super(table, dbProvider);
		setWhere(where);
	}

	public boolean isEmptySet() {
		return names.isEmpty();
	}

	protected String toSQL() {
		if (isEmptySet()) {
			return null;
		}
		StringBuffer sb = new StringBuffer("UPDATE ").append(table).append(" SET ");
		for (int i = 0; i < names.size(); i++) {
			sb.append(i > 0 ? ", " : "").append(names.get(i)).append(" = ?");
		}
		return sb.append(whereSQL()).toString();
	}
}
