package com.fr.report.cellElement;

import java.io.Serializable;

/**
 * Whether the write view may append or delete the rows (or columns) of a cell. Append type 2
 * means no append; delete type 0 means no delete.
 */
public class CellWriteAttr implements Cloneable, Serializable {

	public static final int APPEND_NONE = 2;
	public static final int DELETE_NONE = 0;

	private int appendType;
	private int deleteType;

	public CellWriteAttr(int appendType, int deleteType) {
		this.appendType = appendType;
		this.deleteType = deleteType;
	}

	public int getAppendType() {
		return appendType;
	}

	public int getDeleteType() {
		return deleteType;
	}
}
