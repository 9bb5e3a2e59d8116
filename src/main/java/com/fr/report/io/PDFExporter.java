/*
 * Converts a report into a PDF on the given stream with the iText library. exportReport sizes the
 * document from the workbook's paper and margin, then adds one PDF page per report page.
 * pageContent builds each page as a borderless table of the cells' formatted texts. Every pixel
 * measure from the report is multiplied by SCALE to become points. Spanned cells become column and
 * row spans, and a grid of covered positions keeps the positions they absorb from being added
 * again.
 */
package com.fr.report.io;

import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.WorkBook;
import com.fr.report.core.PaintUtils;

import java.io.OutputStream;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Writes a report as PDF: the pages of the page view on the workbook's paper, each a table of
 * the cells' texts with the column widths, row heights and merged cells.
 */
public class PDFExporter {

	/** points per pixel */
	private static final float SCALE = 0.75f;

	private OutputStream out;

	public PDFExporter(OutputStream out) {
		this.out = out;
	}

	public void exportReport(Report report) throws Exception {
		WorkBook book = WorkBook.asWorkBook(report);
		float margin = WorkBook.MARGIN * SCALE;
		Document document = new Document(new Rectangle(book.getPaperWidth() * SCALE, book.getPaperHeight() * SCALE),
				margin, margin, margin, margin);
		// The writer has to be attached before open so that the content added afterwards reaches
		// out.
		PdfWriter.getInstance(document, out);
		document.open();
		ReportPage[] pages = book.getReportPages();
		for (int i = 0; i < pages.length; i++) {
			// A new page is started only between report pages, so no empty page comes first.
			if (i > 0) {
				document.newPage();
			}
			document.add(pageContent(pages[i]));
		}
		document.close();
	}

	private static Element pageContent(ReportPage page) {
		Report report = page.getReport();
		int columns = report.getColumnCount();
		int start = page.getStartRow();
		int end = page.getEndRow();
		// The end row is exclusive, as the loops below show; a page with no columns or no rows
		// gets one blank paragraph instead of a table.
		if (columns == 0 || end <= start) {
			return new Paragraph(" ");
		}
		float[] widths = new float[columns];
		float total = 0;
		for (int c = 0; c < columns; c++) {
			widths[c] = report.getColumnWidth(c) * SCALE;
			total += widths[c];
		}
		PdfPTable table = new PdfPTable(widths);
		// Locking the total width keeps the absolute column widths rather than stretching the
		// table to the page; for example, a 100-pixel column becomes 75 points.
		table.setTotalWidth(total);
		table.setLockedWidth(true);
		table.setHorizontalAlignment(Element.ALIGN_LEFT);
		// The table fills its cells in order, so a position already covered by an earlier span
		// must be skipped or every later cell would shift. Rows are indexed from start.
		boolean[][] covered = new boolean[end - start][columns];
		for (int r = start; r < end; r++) {
			for (int c = 0; c < columns; c++) {
				if (covered[r - start][c]) {
					continue;
				}
				CellElement ce = report.getCellElement(c, r);
				Style style = ce == null ? Style.DEFAULT_STYLE : ce.getStyle();
				// Spans are clipped to the table: a column span of 3 at column 4 of 5 columns
				// becomes 5 - 4 = 1.
				int columnSpan = ce == null ? 1 : Math.min(ce.getColumnSpan(), columns - c);
				int rowSpan = ce == null ? 1 : Math.min(ce.getRowSpan(), end - r);
				for (int i = 0; i < rowSpan; i++) {
					for (int j = 0; j < columnSpan; j++) {
						covered[r - start + i][c + j] = true;
					}
				}
				FRFont font = style.getFRFont();
				// An empty position still gets an empty cell with the default style, so the grid
				// stays complete.
				String text = ce == null ? "" : PaintUtils.valueToText(ce.getValue(), style.getFormat());
				// The font family is always Helvetica; only size, bold, italic and colour come
				// from the cell's font.
				PdfPCell cell = new PdfPCell(new Phrase(text, FontFactory.getFont(FontFactory.HELVETICA, font.getSize(),
						(font.isBold() ? Font.BOLD : 0) | (font.isItalic() ? Font.ITALIC : 0), font.getForeground())));
				cell.setColspan(columnSpan);
				cell.setRowspan(rowSpan);
				cell.setBorder(Rectangle.NO_BORDER);
				cell.setPaddingLeft(style.getPaddingLeft() * SCALE);
				cell.setPaddingRight(style.getPaddingRight() * SCALE);
				// Vertical padding is zero, so a row's height comes from the minimum height below.
				cell.setPaddingTop(0);
				cell.setPaddingBottom(0);
				cell.setHorizontalAlignment(style.getHorizontalAlignment() == Style.CENTER ? Element.ALIGN_CENTER
						: style.getHorizontalAlignment() == Style.RIGHT ? Element.ALIGN_RIGHT : Element.ALIGN_LEFT);
				// Only single-row cells set a height; a spanning cell's height is left to the rows
				// it covers.
				if (rowSpan == 1) {
					cell.setMinimumHeight(report.getRowHeight(r) * SCALE);
				}
				table.addCell(cell);
			}
		}
		return table;
	}
}
