package com.fr.report;

import com.fr.data.UpdateInsertRow;
import com.fr.report.parameter.ReportParameterAttr;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * A report: one sheet (WorkSheet) or a workbook of sheets (WorkBook).
 */
public interface Report extends Serializable {

	/**
	 * Adds the cell at its place; an existing cell there is replaced only when override is set.
	 */
	public void addCellElement(CellElement cellElement, boolean override);

	/**
	 * The cell at the column and row, or null.
	 */
	public CellElement getCellElement(int column, int row);

	/**
	 * The cells row by row, each row from left to right.
	 */
	public Iterator cellIterator();

	public int getRowCount();

	public int getColumnCount();

	public int getRowHeight(int row);

	public int getColumnWidth(int column);

	public ReportGUIAttr getReportGUIAttr();

	public ReportWebAttr getReportWebAttr();

	public ReportWriteAttr getReportWriteAttr();

	public ReportParameterAttr getReportParameterAttr();

	/**
	 * A new report filled with data for the parameters; this one is not changed.
	 */
	public Report execute(Map parameters) throws Exception;

	/**
	 * The configured row to submit made concrete: one row per executed row (or column) of the
	 * cells its ColumnRow values name.
	 */
	public UpdateInsertRow[] dealWithUpdateInsertRow(UpdateInsertRow row);

	/**
	 * Evaluates the formulas again.
	 */
	public void recalculate(Map parameters) throws Exception;
}
