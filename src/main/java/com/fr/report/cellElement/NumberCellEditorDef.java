package com.fr.report.cellElement;

/**
 * A number editor. A maximum of Double.MAX_VALUE, or a minimum of -Double.MAX_VALUE, means no
 * bound.
 */
public class NumberCellEditorDef extends CellEditorDef {

	public boolean isAllowDecimals() {
		return getBoolean("allowDecimals", true);
	}

	public boolean isAllowNegative() {
		return getBoolean("allowNegative", true);
	}

	public int getMaxDecimalLength() {
		return (int) getDouble("maxDecimalLength", 16);
	}

	public double getMaxValue() {
		return getDouble("maxValue", Double.MAX_VALUE);
	}

	public double getMinValue() {
		return getDouble("minValue", -Double.MAX_VALUE);
	}
}
