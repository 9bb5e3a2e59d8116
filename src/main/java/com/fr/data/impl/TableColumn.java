package com.fr.data.impl;

import java.io.Serializable;

/**
 * A parameter value meaning "the values of column N of table data X".
 */
public class TableColumn implements Serializable {

	private String tableDataName;
	private int columnIndex;

	public TableColumn(String tableDataName, int columnIndex) {
		this.tableDataName = tableDataName;
		this.columnIndex = columnIndex;
	}

	public String getTableDataName() {
		return tableDataName;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public String toString() {
		return tableDataName + "[" + columnIndex + "]";
	}
}
