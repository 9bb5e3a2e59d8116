/*
 * Converts the report to a workbook and builds one sheet per report. Each sheet's column widths
 * and rows are set up first. Its cells are then written with typed values, shared styles and
 * merged regions. The finished workbook is written once to the stream given at construction.
 */
package com.fr.report.io;

import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.PaintUtils;
import com.fr.report.parameter.Parameter;

import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Writes a report as an Excel (.xls) workbook: one worksheet per sheet, numbers, dates and
 * booleans with their types, other values as their shown text, merged cells, column widths, row
 * heights and bold fonts.
 */
public class ExcelExporter {

	private OutputStream out;

	public ExcelExporter(OutputStream out) {
		this.out = out;
	}

	public void exportReport(Report report) throws Exception {
		WorkBook book = WorkBook.asWorkBook(report);
		HSSFWorkbook workbook = new HSSFWorkbook();
		// cell styles by [bold][date]
		CellStyle[][] styles = new CellStyle[2][2];
		// The styles array is declared before this loop, so all sheets share it; [0][0] stays
		// empty because plain cells keep the default style.
		for (int k = 0; k < book.getReportCount(); k++) {
			Report sheetReport = book.getReport(k);
			String name = ((WorkSheet) sheetReport).getName();
			// A name already used gets the one-based sheet number, e.g. a second "Sales" becomes
			// "Sales 2".
			Sheet sheet = workbook.createSheet(workbook.getSheet(name) == null ? name : name + " " + (k + 1));
			for (int c = 0; c < sheetReport.getColumnCount(); c++) {
				// Pixels become 1/256 of a character at 7 pixels per character, e.g. 70 px gives
				// 2560, ten characters; the width is capped at 255 characters.
				sheet.setColumnWidth(c, Math.min(255 * 256, sheetReport.getColumnWidth(c) * 256 / 7));
			}
			for (int r = 0; r < sheetReport.getRowCount(); r++) {
				// Every row is created here so that the cell loop can fetch it with getRow; pixels
				// become points at 0.75, e.g. 20 px gives 15 points.
				sheet.createRow(r).setHeightInPoints(sheetReport.getRowHeight(r) * 0.75f);
			}
			for (Iterator it = sheetReport.cellIterator(); it.hasNext(); ) {
				CellElement ce = (CellElement) it.next();
				Cell cell = sheet.getRow(ce.getRow()).createCell(ce.getColumn());
				Object value = ce.getValue();
				// As in PaintUtils, a formula contributes its result and a parameter its value.
				value = value instanceof Formula ? ((Formula) value).getResult() : value instanceof Parameter ? ((Parameter) value).getValue() : value;
				if (value instanceof Number) {
					cell.setCellValue(((Number) value).doubleValue());
				} else if (value instanceof Date) {
					cell.setCellValue((Date) value);
				} else if (value instanceof Boolean) {
					cell.setCellValue(((Boolean) value).booleanValue());
				} else if (value != null) {
					// Other values are written as their shown text; a null value leaves the cell
					// blank.
					cell.setCellValue(PaintUtils.valueToText(value, ce.getStyle().getFormat()));
				}
				int bold = ce.getStyle().getFRFont().isBold() ? 1 : 0;
				int date = value instanceof Date ? 1 : 0;
				// Each needed bold/date combination gets one style, created on first use, rather
				// than a new style per cell.
				if (bold + date > 0) {
					if (styles[bold][date] == null) {
						styles[bold][date] = workbook.createCellStyle();
						Font font = workbook.createFont();
						font.setBold(bold == 1);
						styles[bold][date].setFont(font);
						if (date == 1) {
							// Without a date format, the cell would show the date as a plain
							// serial number.
							styles[bold][date].setDataFormat(workbook.createDataFormat().getFormat("yyyy-mm-dd"));
						}
					}
					cell.setCellStyle(styles[bold][date]);
				}
				if (ce.getColumnSpan() > 1 || ce.getRowSpan() > 1) {
					// The range is inclusive, e.g. row 2 with row span 3 covers rows 2 to 4.
					sheet.addMergedRegion(new CellRangeAddress(ce.getRow(), ce.getRow() + ce.getRowSpan() - 1,
							ce.getColumn(), ce.getColumn() + ce.getColumnSpan() - 1));
				}
			}
		}
		workbook.write(out);
		workbook.close();
	}
}
