package com.fr.data.core.db.dml;

/**
 * A WHERE clause of "column = ?" conditions joined by AND; a null value gives "column IS NULL".
 */
public class Where extends DML {

	public Where(String dbProvider) {
		super(null, dbProvider);
	}

	/**
	 * Adds the condition column = value. The operator is always 0, equality.
	 */
	public void addColumn(String name, int type, int operator, Object value) {
		addColumn(name, type, value);
	}

	protected String toSQL() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < names.size(); i++) {
			sb.append(i == 0 ? " WHERE " : " AND ").append(names.get(i))
					.append(isNull(values.get(i)) ? " IS NULL" : " = ?");
		}
		return sb.toString();
	}
}
