/*
 * Drawing uses only cell text: no borders, backgrounds or images are painted. The static print
 * sizes a paper from the workbook's paper in points, insets it by the workbook margin, and
 * registers an instance as the job's Printable. The print system then calls the instance method
 * page by page until it answers NO_SUCH_PAGE.
 */
package com.fr.web.core;

import com.fr.base.Style;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.WorkBook;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.SizeList;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.Iterator;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Prints a workbook's pages, as the page view shows them, on the default print service.
 */
class PagePrinter implements Printable {

	/** points per pixel */
	private static final double SCALE = 0.75;

	private ReportPage[] pages;

	private PagePrinter(WorkBook book) {
		// The page array is read once here, and the job's page indexes point into it.
		this.pages = book.getReportPages();
	}

	static void print(WorkBook book) throws Exception {
		PrintService service = PrintServiceLookup.lookupDefaultPrintService();
		if (service == null) {
			throw new Exception("There is no printer");
		}
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintService(service);
		Paper paper = new Paper();
		// Workbook sizes are in pixels, and times 0.75 they become points; e.g. a paper width of
		// 800 px becomes 600 pt.
		double margin = WorkBook.MARGIN * SCALE;
		paper.setSize(book.getPaperWidth() * SCALE, book.getPaperHeight() * SCALE);
		// The printable area is inset by the margin on all four sides, so its width is the paper
		// width minus twice the margin.
		paper.setImageableArea(margin, margin, paper.getWidth() - 2 * margin, paper.getHeight() - 2 * margin);
		// Starts from the job's default format and replaces only its paper.
		PageFormat format = job.defaultPage();
		format.setPaper(paper);
		job.setPrintable(new PagePrinter(book), format);
		job.print();
	}

	/**
	 * Draws each cell's text of the page at its place.
	 */
	public int print(Graphics graphics, PageFormat format, int index) {
		// Indexes are zero-based and grow by one; the first index past the array ends the job.
		if (index >= pages.length) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g = (Graphics2D) graphics;
		// Moves the origin to the printable corner, then scales so everything below draws in the
		// report's pixel units.
		g.translate(format.getImageableX(), format.getImageableY());
		g.scale(SCALE, SCALE);
		ReportPage page = pages[index];
		Report report = page.getReport();
		SizeList heights = ReportHelper.getRowHeightList(report);
		SizeList widths = ReportHelper.getColumnWidthList(report);
		for (Iterator it = report.cellIterator(); it.hasNext(); ) {
			CellElement ce = (CellElement) it.next();
			// Only rows in [startRow, endRow) of the page are drawn; columns are not filtered.
			if (ce.getRow() < page.getStartRow() || ce.getRow() >= page.getEndRow()) {
				continue;
			}
			Style style = ce.getStyle();
			// x is the width sum from column 0 up to the cell's column, so it counts from column 0
			// and not from a page's first column.
			int x = widths.getRangeValue(0, ce.getColumn());
			// y is the bottom of the cell's row, measured from the page's first row; e.g. startRow
			// 10 and row 12 sum the heights of rows 10 to 12.
			int y = heights.getRangeValue(page.getStartRow(), ce.getRow() + 1);
			g.setFont(style.getFRFont());
			g.setColor(style.getFRFont().getForeground());
			// The baseline sits 4 px above the row's bottom, after the style's left padding.
			g.drawString(PaintUtils.valueToText(ce.getValue(), style.getFormat()), x + style.getPaddingLeft(), y - 4);
		}
		return PAGE_EXISTS;
	}
}
