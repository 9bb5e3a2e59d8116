package com.fr.report.cellElement;

/**
 * A date editor; the format text is a SimpleDateFormat pattern.
 */
public class DateCellEditorDef extends CellEditorDef {

	public String getFormatText() {
		return getSetting("format", "yyyy-MM-dd");
	}
}
