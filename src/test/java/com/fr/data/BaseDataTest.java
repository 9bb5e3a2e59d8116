/*
 * Tests the Semantic XML round trip and clone, the text form and deep clone of UpdateInsertRow,
 * and how CachePool stores plain objects, arrays and null.
 */
package com.fr.data;

import static org.junit.Assert.*;

import com.fr.TestXML;
import com.fr.base.core.util.ListMap;
import com.fr.data.core.CachePool;

import org.junit.Test;

public class BaseDataTest {

	@Test
	public void semanticIsWrittenAndReadBack() throws Exception {
		Semantic semantic = new Semantic();
		semantic.setColumnMap(new ListMap());
		semantic.putColumnSemantic("b", "Name & title");
		semantic.putColumnSemantic("a", "Id");
		// Of the three columns, only the two with non-null text are expected after the round trip.
		semantic.putColumnSemantic("c", null);
		Semantic read = new Semantic();
		read.readXML(TestXML.written(semantic));
		assertEquals(2, read.size());
		assertEquals("Name & title", read.getColumnSemantic("b"));
		assertEquals("Id", read.getColumnSemantic("a"));
		Semantic copy = (Semantic) read.clone();
		copy.removeColumn("a");
		// Removing a column from the clone leaves the original's column in place.
		assertEquals("Id", read.getColumnSemantic("a"));
	}

	@Test
	public void updateInsertRowPrintsAndClonesDeeply() throws Exception {
		UpdateInsertRow row = new UpdateInsertRow();
		row.setTableName("t");
		row.addUpdateInsertDBColumn(new UpdateInsertDBColumn("id", new Integer(1), true, false));
		row.addUpdateInsertDBColumn(new UpdateInsertDBColumn("name", "Tom", false, false));
		assertEquals("t(id, name) values(1, Tom)", row.toString());

		UpdateInsertRow copy = (UpdateInsertRow) row.clone();
		copy.getUpdateInsertDBColumn(1).setColumnValue("Ann");
		// Changing a column value in the copy and adding a column to it leave the original's text
		// unchanged, so clone copies the column objects as well as the list.
		copy.addUpdateInsertDBColumn(new UpdateInsertDBColumn("age", new Integer(3), false, false));
		assertEquals("t(id, name, age) values(1, Ann, 3)", copy.toString());
		assertEquals("t(id, name) values(1, Tom)", row.toString());
	}

	@Test
	public void cachePoolUnwrapsWhatItWraps() {
		CachePool pool = new CachePool();
		Object[] array = new Object[]{"x", new Integer(2)};
		pool.addObject("a");
		pool.addObject(array);
		// Inserting null at index 0 shifts "a" to index 1 and the array to index 2.
		pool.addObject(0, null);
		assertNull(pool.getObject(0));
		assertEquals("a", pool.getObject(1));
		assertArrayEquals(array, (Object[]) pool.getObject(2));
		// setObject returns the previous element, unwrapped back into the original array.
		assertArrayEquals(array, (Object[]) pool.setObject(2, "b"));
		assertEquals("b", pool.removeObject(2));
		assertEquals(2, pool.size());
	}
}
