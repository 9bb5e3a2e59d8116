package com.fr.base;

import java.io.Serializable;

/**
 * A cell address qualified by the index of its sheet.
 */
public class SheetColumnRow implements Serializable {

	private int sheetIndex;
	private ColumnRow columnRow;

	public SheetColumnRow(int sheetIndex, ColumnRow columnRow) {
		this.sheetIndex = sheetIndex;
		this.columnRow = columnRow;
	}

	public int getSheetIndex() {
		return sheetIndex;
	}

	public ColumnRow getColumnRow() {
		return columnRow;
	}

	public String toString() {
		return sheetIndex + "!" + columnRow;
	}
}
