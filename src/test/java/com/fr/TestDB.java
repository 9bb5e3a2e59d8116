package com.fr;

import com.fr.base.FRContext;
import com.fr.data.impl.DatabaseConnection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * In-memory H2 databases for tests, registered as connections of the datasource manager.
 */
public class TestDB {

	/**
	 * Creates the database, runs the statements and registers it under its name.
	 */
	public static DatabaseConnection create(String name, String[] statements) throws Exception {
		DatabaseConnection db = new DatabaseConnection("org.h2.Driver", "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1", "sa", "");
		Connection conn = db.createConnection();
		Statement st = conn.createStatement();
		for (int i = 0; i < statements.length; i++) {
			st.execute(statements[i]);
		}
		conn.close();
		FRContext.getDatasourceManager().putConnection(name, db);
		return db;
	}

	/**
	 * The rows of a query, each as its column values joined by "|".
	 */
	public static List rows(DatabaseConnection db, String sql) throws Exception {
		Connection conn = db.createConnection();
		ResultSet rs = conn.createStatement().executeQuery(sql);
		List rows = new ArrayList();
		while (rs.next()) {
			StringBuffer sb = new StringBuffer();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				sb.append(i > 1 ? "|" : "").append(rs.getObject(i));
			}
			rows.add(sb.toString());
		}
		conn.close();
		return rows;
	}
}
