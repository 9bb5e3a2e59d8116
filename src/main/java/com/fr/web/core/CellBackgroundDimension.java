package com.fr.web.core;

import com.fr.report.CellElement;
import com.fr.report.Report;

/**
 * The size in pixels of a cell, over its spans.
 */
public class CellBackgroundDimension extends ReportBackgroundDimension {

	public CellBackgroundDimension(CellElement ce, Report report) {
		super(size(report, ce.getColumn(), ce.getColumnSpan(), true), size(report, ce.getRow(), ce.getRowSpan(), false));
	}

	private static int size(Report report, int from, int span, boolean columns) {
		int size = 0;
		for (int i = from; i < from + span; i++) {
			size += columns ? report.getColumnWidth(i) : report.getRowHeight(i);
		}
		return size;
	}
}
