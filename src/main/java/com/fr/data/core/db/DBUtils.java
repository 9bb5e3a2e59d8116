package com.fr.data.core.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * JDBC helpers. The close and rollback helpers accept null and swallow errors.
 */
public class DBUtils {

	private DBUtils() {
	}

	/**
	 * The database product name, such as "H2" or "PostgreSQL".
	 */
	public static String getDBProvider(Connection conn) throws SQLException {
		return conn.getMetaData().getDatabaseProductName();
	}

	/**
	 * The column names and their java.sql.Types of what the query selects, as
	 * {String[] names, int[] types}.
	 */
	public static Object[] checkInColumn(Connection conn, String sql) throws SQLException {
		Statement st = conn.createStatement();
		try {
			st.setMaxRows(1);
			ResultSet rs = st.executeQuery(sql);
			ResultSetMetaData meta = rs.getMetaData();
			String[] names = new String[meta.getColumnCount()];
			int[] types = new int[names.length];
			for (int i = 0; i < names.length; i++) {
				names[i] = meta.getColumnName(i + 1);
				types[i] = meta.getColumnType(i + 1);
			}
			rs.close();
			return new Object[]{names, types};
		} finally {
			closeStatement(st);
		}
	}

	public static void closeConnection(Connection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			// already closed or broken
		}
	}

	public static void closeStatement(Statement st) {
		try {
			if (st != null) {
				st.close();
			}
		} catch (SQLException e) {
			// already closed or broken
		}
	}

	public static void rollback(Connection conn) {
		try {
			if (conn != null && !conn.getAutoCommit()) {
				conn.rollback();
			}
		} catch (SQLException e) {
			// nothing more can be done
		}
	}
}
