package com.fr.report.cellElement.core;

/**
 * Keys of a cell's attribute map.
 */
public class CellElementAttribute {

	/** the cell's value before the user edited it */
	public static final Object ORIGINAL = "ORIGINAL";
	/** Boolean.TRUE on the cells of a row (or column) the user deleted */
	public static final Object DEL = "DEL";

	private CellElementAttribute() {
	}
}
