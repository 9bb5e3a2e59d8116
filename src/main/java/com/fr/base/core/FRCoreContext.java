package com.fr.base.core;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.SQLTable;
import com.fr.data.impl.DatabaseConnection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Core context: registration bytes, class loading, the open sessions and database table lists.
 */
public class FRCoreContext {

	// sessionID -> SessionIDInfor
	private static Map sessionIDMap = Collections.synchronizedMap(new HashMap());

	private FRCoreContext() {
	}

	/**
	 * The registration bytes a licence would supply. This program has no licence store, so there
	 * are none and every view carries the unregistered notice.
	 */
	public static byte[] getBytes() {
		return null;
	}

	/**
	 * The open reports by session id.
	 */
	public static Map getSessionIDMap() {
		return sessionIDMap;
	}

	/**
	 * Loads a class through the context class loader, or this class's loader without one.
	 */
	public static Class classForName(String name) throws ClassNotFoundException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return Class.forName(name, true, loader == null ? FRCoreContext.class.getClassLoader() : loader);
	}

	/**
	 * The tables and views of the connection's database.
	 */
	public static SQLTable[] getDatabaseSQLTables(DatabaseConnection database) throws Exception {
		Connection conn = database.createConnection();
		try {
			ResultSet rs = conn.getMetaData().getTables(null, null, "%", new String[]{"TABLE", "VIEW"});
			List tables = new ArrayList();
			while (rs.next()) {
				tables.add(new SQLTable(rs.getString("TABLE_NAME")));
			}
			rs.close();
			return (SQLTable[]) tables.toArray(new SQLTable[tables.size()]);
		} finally {
			DBUtils.closeConnection(conn);
		}
	}
}
