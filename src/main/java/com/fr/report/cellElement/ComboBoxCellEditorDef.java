package com.fr.report.cellElement;

/**
 * A drop-down editor offering the entries of its dictionary; the filter, when set, is a text the
 * offered values must contain.
 */
public class ComboBoxCellEditorDef extends CellEditorDef {

	public String getFilter() {
		return getSetting("filter", null);
	}
}
