package com.fr.report;

import java.io.Serializable;

/**
 * One page of a paged report: the rows of one sheet that fit one page height.
 */
public class ReportPage implements Serializable {

	private Report report;
	private int reportIndex;
	private int startRow;
	private int endRow;
	private int pageNumber;
	private int totalPages;

	/**
	 * The rows from startRow up to, not including, endRow of the sheet; pages count from 1.
	 */
	public ReportPage(Report report, int reportIndex, int startRow, int endRow, int pageNumber, int totalPages) {
		this.report = report;
		this.reportIndex = reportIndex;
		this.startRow = startRow;
		this.endRow = endRow;
		this.pageNumber = pageNumber;
		this.totalPages = totalPages;
	}

	public Report getReport() {
		return report;
	}

	public int getReportIndex() {
		return reportIndex;
	}

	public int getStartRow() {
		return startRow;
	}

	public int getEndRow() {
		return endRow;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getTotalPages() {
		return totalPages;
	}
}
