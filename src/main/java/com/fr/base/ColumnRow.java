package com.fr.base;

import java.io.Serializable;

/**
 * A cell address: column and row, both counted from 0. Its text form is "A1" style.
 */
public class ColumnRow implements Serializable {

	private int column;
	private int row;

	private ColumnRow(int column, int row) {
		this.column = column;
		this.row = row;
	}

	public static ColumnRow valueOf(int column, int row) {
		return new ColumnRow(column, row);
	}

	/**
	 * Parses an "A1" style address; gives null when the text is not one.
	 */
	public static ColumnRow valueOf(String text) {
		int i = 0;
		int column = 0;
		String s = text.toUpperCase();
		while (i < s.length() && s.charAt(i) >= 'A' && s.charAt(i) <= 'Z') {
			column = column * 26 + (s.charAt(i) - 'A' + 1);
			i++;
		}
		if (i == 0 || i == s.length()) {
			return null;
		}
		try {
			return new ColumnRow(column - 1, Integer.parseInt(s.substring(i)) - 1);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}

	/**
	 * Column letters: 0 gives "A", 25 gives "Z", 26 gives "AA".
	 */
	public static String columnName(int column) {
		StringBuffer sb = new StringBuffer();
		for (int c = column + 1; c > 0; c = (c - 1) / 26) {
			sb.insert(0, (char) ('A' + (c - 1) % 26));
		}
		return sb.toString();
	}

	public boolean equals(Object obj) {
		return obj instanceof ColumnRow && ((ColumnRow) obj).column == column && ((ColumnRow) obj).row == row;
	}

	public int hashCode() {
		return column * 31 + row;
	}

	public String toString() {
		return columnName(column) + (row + 1);
	}
}
