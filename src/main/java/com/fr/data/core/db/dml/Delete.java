package com.fr.data.core.db.dml;

/**
 * A DELETE of the rows the WHERE finds.
 */
public class Delete extends DML {

	public Delete(String table, String dbProvider) {
		super(table, dbProvider);
	}

	protected String toSQL() {
		return "DELETE FROM " + table + whereSQL();
	}
}
