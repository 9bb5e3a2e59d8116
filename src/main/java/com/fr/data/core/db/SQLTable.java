package com.fr.data.core.db;

/**
 * A database table (or view) by name.
 */
public class SQLTable {

	private String name;

	public SQLTable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
