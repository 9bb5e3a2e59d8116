package com.fr.data.impl;

import com.fr.base.XMLable;

/**
 * A named data connection that opens JDBC connections.
 */
public abstract class Connection implements XMLable {

	/**
	 * Opens a new JDBC connection; the caller closes it.
	 */
	public abstract java.sql.Connection createConnection() throws Exception;

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
