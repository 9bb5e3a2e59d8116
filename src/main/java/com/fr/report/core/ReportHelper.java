package com.fr.report.core;

import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;

/**
 * Row heights and column widths of a report; a workbook gives those of its first sheet.
 */
public class ReportHelper {

	private ReportHelper() {
	}

	private static WorkSheet sheet(Report report) {
		return (WorkSheet) (report instanceof WorkBook ? ((WorkBook) report).getReport(0) : report);
	}

	public static SizeList getRowHeightList(Report report) {
		return sheet(report).getRowHeightList();
	}

	public static SizeList getColumnWidthList(Report report) {
		return sheet(report).getColumnWidthList();
	}
}
