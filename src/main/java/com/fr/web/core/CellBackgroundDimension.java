package com.fr.web.core;

import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.core.ReportHelper;

/**
 * The size in pixels of a cell, over its spans.
 */
public class CellBackgroundDimension extends ReportBackgroundDimension {

	public CellBackgroundDimension(CellElement ce, Report report) {
		super(ReportHelper.getColumnWidthList(report).getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan()),
				ReportHelper.getRowHeightList(report).getRangeValue(ce.getRow(), ce.getRow() + ce.getRowSpan()));
	}
}
