package com.fr.report.cellElement;

import java.io.Serializable;

/**
 * How a data column cell expands: 0 down (one row per data row), 1 right (one column per data
 * row).
 */
public class CellExpandAttr implements Cloneable, Serializable {

	public static final int DOWN = 0;
	public static final int RIGHT = 1;

	private int direction;

	public CellExpandAttr(int direction) {
		this.direction = direction;
	}

	public int getDirection() {
		return direction;
	}
}
