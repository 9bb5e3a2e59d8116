package com.fr.report.cellElement;

/**
 * A text editor: an optional regular expression with its error message, blank allowed or not,
 * one line or several.
 */
public class TextCellEditorDef extends CellEditorDef {

	public String getRegex() {
		return getSetting("regex", "");
	}

	public String getErrorMessage() {
		return getSetting("errorMessage", "");
	}

	public boolean isAllowBlank() {
		return getBoolean("allowBlank", true);
	}

	public boolean isMultiLine() {
		return getBoolean("multiLine", false);
	}
}
