/*
 * Tests the datasource manager and data utilities against an H2 database named "data". setUp
 * clears the current env, rebuilds the orders table with three rows, and registers an "orders"
 * table data that reaches the database by connection name. The tests cover writing the manager to
 * an env and reading a new one back, and renaming table data. They also cover binding a query
 * parameter, cloning table data by name or by connection:TABLE, converting result set values, and
 * the typed text form of dictionary values.
 */
package com.fr.data;

import static org.junit.Assert.*;

import com.fr.TestDB;
import com.fr.base.FRContext;
import com.fr.base.dav.Env;
import com.fr.data.condition.FalseCondition;
import com.fr.data.core.DataUtils;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.report.script.Primitive;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import org.junit.Before;
import org.junit.Test;

public class DataLayerTest {

	private DatabaseConnection db;

	@Before
	public void setUp() throws Exception {
		// Cleared so that each test starts with no env; the write test sets its own.
		FRContext.setCurrentEnv(null);
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between tests, so DROP ALL
		// OBJECTS is needed to start each test fresh.
		db = TestDB.create("data", new String[]{"DROP ALL OBJECTS",
				"CREATE TABLE orders (id INT PRIMARY KEY, region VARCHAR(20), amount INT)",
				"INSERT INTO orders VALUES (1, 'North', 10), (2, 'South', 20), (3, 'North', 30)"});
		FRContext.getDatasourceManager().putTableData("orders",
				new DBTableData(new NameDatabaseConnection("data"), "SELECT * FROM orders ORDER BY id"));
	}

	@Test
	public void managerIsWrittenToTheEnvAndReadBack() throws Exception {
		DatasourceManager manager = FRContext.getDatasourceManager();
		CustomDictionary dict = new CustomDictionary();
		dict.addEntry(new Integer(1), "North");
		dict.addEntry(new Integer(2), "South & East");
		manager.putDictionary("regions", dict);
		// Names containing &, < and quotes check that XML encoding survives the round trip.
		manager.setNameCondition(new FalseCondition("orders", "region", "regions", "R&D <\"key\">"));
		final File dir = Files.createTempDirectory("env").toFile();
		FRContext.setCurrentEnv(new Env() {
			public String getPath() {
				return dir.getPath();
			}
		});
		// After writing, FRContext hands back a different manager instance, read from the env's
		// files.
		manager.writeToEnv();

		DatasourceManager read = FRContext.getDatasourceManager();
		assertNotSame(manager, read);
		assertTrue(read.getConnection("data") instanceof DatabaseConnection);
		assertEquals(3, read.getTableData("orders").getRowCount());
		// The lookup uses Long 2, although the entry was added with Integer 2.
		assertEquals("South & East", read.getDictionary("regions").get(new Long(2)));
		FalseCondition relation = (FalseCondition) read.getNameCondition().get(0);
		assertEquals("orders.region->regions.R&D <\"key\">", relation.getSelfData() + "." + relation.getSelfField() + "->"
				+ relation.getFatherData() + "." + relation.getFatherField());
	}

	@Test
	public void renamesKeepThePositionAndNeverOverwrite() {
		DatasourceManager manager = new DatasourceManager();
		manager.putTableData("a", TableData.EMPTY_TABLEDATA);
		manager.putTableData("b", TableData.EMPTY_TABLEDATA);
		manager.putTableData("c", TableData.EMPTY_TABLEDATA);
		assertTrue(manager.renameTableData("b", "x"));
		// Renaming onto an existing name, or from a name that does not exist, returns false and
		// changes nothing.
		assertFalse(manager.renameTableData("a", "c"));
		assertFalse(manager.renameTableData("missing", "y"));
		StringBuffer names = new StringBuffer();
		for (Iterator it = manager.getTableDataNameIterator(); it.hasNext(); ) {
			names.append(it.next());
		}
		// Renaming "b" to "x" keeps its middle position, giving a, x, c.
		assertEquals("axc", names.toString());
	}

	@Test
	public void queryParameterIsBound() throws Exception {
		// ${region} is parsed into a parameter named region. With North bound, the amounts 10 and
		// 30 match, so row 1 holds 30.
		DBTableData data = new DBTableData(db, "SELECT amount FROM orders WHERE region = ${region} ORDER BY id");
		assertEquals("region", data.getParameters()[0].getName());
		data.getParameters()[0].setValue("North");
		assertEquals(2, data.getRowCount());
		assertEquals(new Integer(30), data.getValueAt(1, 0));
	}

	@Test
	public void clonedTableDataByNameOrTable() throws Exception {
		DatasourceManager manager = FRContext.getDatasourceManager();
		assertEquals(3, DataUtils.getClonedTableData(manager, "orders").getRowCount());
		// "data:ORDERS" names a connection and then a table. H2 stores unquoted names in upper
		// case, so column 1 is REGION.
		TableData byTable = DataUtils.getClonedTableData(manager, "data:ORDERS");
		assertEquals("REGION", byTable.getColumnName(1));
		try {
			DataUtils.getClonedTableData(manager, "nothing");
			fail();
		} catch (Exception e) {
			assertEquals("No such tabledata with name \"nothing\".", e.getMessage());
		}
	}

	@Test
	public void resultSetObjectConversions() throws Exception {
		Connection conn = db.createConnection();
		conn.createStatement().execute("CREATE TABLE kinds (c CHAR(6), i SMALLINT, t CLOB, n INT)");
		conn.createStatement().execute("INSERT INTO kinds VALUES ('ab', 7, 'long text', NULL)");
		ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM kinds");
		rs.next();
		Object[] values = new Object[4];
		for (int i = 0; i < 4; i++) {
			// JDBC column indexes start at 1, hence i + 1.
			values[i] = DataUtils.getResultSetObject(rs, rs.getMetaData().getColumnType(i + 1), i + 1);
		}
		conn.close();
		// The CHAR(6) value 'ab' comes back trimmed, SMALLINT as Integer, CLOB as String, and SQL
		// NULL as Primitive.NULL.
		assertEquals(Arrays.asList(new Object[]{"ab", new Integer(7), "long text", Primitive.NULL}), Arrays.asList(values));
	}

	@Test
	public void dictionaryObjectsKeepTheirType() {
		Object[] values = {new Integer(5), new Long(6), new Double(1.5), new BigDecimal("2.25"), Boolean.TRUE,
				new Date(1700000000000L), "plain", null};
		for (int i = 0; i < values.length; i++) {
			assertEquals(values[i], DataUtils.readDictObject(DataUtils.writeDictObject(values[i])));
		}
		// Integer 5, for example, is written as "5:I".
		assertEquals("5:I", DataUtils.writeDictObject(new Integer(5)));
	}
}
