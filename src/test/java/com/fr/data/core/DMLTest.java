/*
 * Runs the Insert, Update, Select and Delete builders for the H2 dialect against a fresh people
 * table. It then checks that the table is empty and checks the text from createSelectSQL.
 */
package com.fr.data.core;

import static org.junit.Assert.*;

import com.fr.TestDB;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.script.Primitive;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Arrays;

import org.junit.Test;

public class DMLTest {

	@Test
	public void insertUpdateSelectDelete() throws Exception {
		DatabaseConnection db = TestDB.create("dml", new String[]{"DROP ALL OBJECTS",
				"CREATE TABLE people (id INT, name VARCHAR(20), note VARCHAR(20))"});
		Connection conn = db.createConnection();

		Insert insert = new Insert("people", "H2");
		insert.addColumn("id", Types.INTEGER, new Integer(1));
		// A value containing a quote must insert and read back unchanged.
		insert.addColumn("name", Types.VARCHAR, "O'Brien");
		// Primitive.NULL stores SQL NULL in the note column.
		insert.addColumn("note", Types.VARCHAR, Primitive.NULL);
		assertEquals(1, insert.createPreparedStatement(conn).executeUpdate());

		Where where = new Where("H2");
		where.addColumn("id", Types.INTEGER, 0, new Integer(1));
		Update update = new Update("people", "H2", where);
		// An Update with no columns set gives null instead of a statement.
		assertNull(update.createPreparedStatement(conn));
		update.addColumn("note", Types.VARCHAR, "x");
		assertEquals(1, update.createPreparedStatement(conn).executeUpdate());

		Where nullNote = new Where("H2");
		// Matching note against null finds no row, since the row's note is already x.
		nullNote.addColumn("note", Types.VARCHAR, 0, null);
		ResultSet rs = new Select("people", "H2", nullNote).createPreparedStatement(conn).executeQuery();
		assertFalse(rs.next());
		rs = new Select("people", "H2", where).createPreparedStatement(conn).executeQuery();
		assertTrue(rs.next());
		assertEquals("O'Brien", rs.getString("name"));

		Delete delete = new Delete("people", "H2");
		delete.setWhere(where);
		assertEquals(1, delete.createPreparedStatement(conn).executeUpdate());
		conn.close();
		// An empty list shows that the delete removed the only row.
		assertEquals(Arrays.asList(new Object[0]), TestDB.rows(db, "SELECT * FROM people"));
		assertEquals("SELECT id, name FROM people", DataUtils.createSelectSQL(null, "people", new String[]{"id", "name"}));
	}
}
