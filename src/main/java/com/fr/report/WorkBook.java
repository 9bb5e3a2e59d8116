package com.fr.report;

import com.fr.base.ColumnRow;
import com.fr.base.XMLable;
import com.fr.data.UpdateInsertRow;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.core.FormReport;
import com.fr.report.parameter.Parameter;
import com.fr.report.parameter.ReportParameterAttr;
import com.fr.report.script.Calculator;
import com.fr.report.write.ValueVerifier;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A workbook of sheets. As a Report its sheet-level members answer from the first sheet; the
 * web, write and parameter settings and the paper are the workbook's own.
 */
public class WorkBook implements Report, XMLable {

	/** paper names and their width and height in inches */
	private static final String[] PAPERS = {"A3", "A4", "A5", "Letter"};
	private static final double[][] PAPER_SIZES = {{11.69, 16.54}, {8.27, 11.69}, {5.83, 8.27}, {8.5, 11}};
	/** pixels per inch */
	public static final int DPI = 96;
	/** the margin on every side, in pixels (0.75 inch) */
	public static final int MARGIN = 72;

	private List reports = new ArrayList();
	private ReportWebAttr reportWebAttr;
	private ReportWriteAttr reportWriteAttr = new ReportWriteAttr();
	private ReportParameterAttr reportParameterAttr = new ReportParameterAttr();
	private String paper = "A4";
	private boolean landscape = false;

	/**
	 * The report itself where it is a workbook, else a workbook of the one sheet.
	 */
	public static WorkBook asWorkBook(Report report) {
		if (report instanceof WorkBook) {
			return (WorkBook) report;
		}
		WorkBook book = new WorkBook();
		book.addReport((WorkSheet) report);
		return book;
	}

	public int getReportCount() {
		return reports.size();
	}

	public Report getReport(int index) {
		return (Report) reports.get(index);
	}

	public void addReport(WorkSheet sheet) {
		reports.add(sheet);
	}

	private WorkSheet first() {
		return (WorkSheet) getReport(0);
	}

	public void addCellElement(CellElement cellElement, boolean override) {
		first().addCellElement(cellElement, override);
	}

	public CellElement getCellElement(int column, int row) {
		return first().getCellElement(column, row);
	}

	public Iterator cellIterator() {
		return first().cellIterator();
	}

	public int getRowCount() {
		return first().getRowCount();
	}

	public int getColumnCount() {
		return first().getColumnCount();
	}

	public int getRowHeight(int row) {
		return first().getRowHeight(row);
	}

	public int getColumnWidth(int column) {
		return first().getColumnWidth(column);
	}

	public ReportGUIAttr getReportGUIAttr() {
		return first().getReportGUIAttr();
	}

	public UpdateInsertRow[] dealWithUpdateInsertRow(UpdateInsertRow row) {
		return first().dealWithUpdateInsertRow(row);
	}

	/**
	 * The template's own web settings; null where it has none.
	 */
	public ReportWebAttr getReportWebAttr() {
		return reportWebAttr;
	}

	public void setReportWebAttr(ReportWebAttr reportWebAttr) {
		this.reportWebAttr = reportWebAttr;
	}

	public ReportWriteAttr getReportWriteAttr() {
		return reportWriteAttr;
	}

	public ReportParameterAttr getReportParameterAttr() {
		return reportParameterAttr;
	}

	public String getPaper() {
		return paper;
	}

	public boolean isLandscape() {
		return landscape;
	}

	/**
	 * Sets the paper (A3, A4, A5 or Letter; another name keeps the paper) and its orientation.
	 */
	public void setPaper(String paper, boolean landscape) {
		for (int i = 0; i < PAPERS.length; i++) {
			if (PAPERS[i].equalsIgnoreCase(paper)) {
				this.paper = PAPERS[i];
			}
		}
		this.landscape = landscape;
	}

	private double paperSize(int dimension) {
		for (int i = 0; i < PAPERS.length; i++) {
			if (PAPERS[i].equals(paper)) {
				return PAPER_SIZES[i][landscape ? 1 - dimension : dimension];
			}
		}
		return 0;
	}

	/**
	 * The paper width in pixels, as it is turned.
	 */
	public int getPaperWidth() {
		return (int) Math.round(paperSize(0) * DPI);
	}

	public int getPaperHeight() {
		return (int) Math.round(paperSize(1) * DPI);
	}

	/**
	 * The pages of all sheets: each page holds the rows of one sheet that fit between the top and
	 * bottom margins; a row is never split, and a sheet starts a new page.
	 */
	public ReportPage[] getReportPages() {
		int height = getPaperHeight() - 2 * MARGIN;
		List bounds = new ArrayList();
		for (int k = 0; k < getReportCount(); k++) {
			Report report = getReport(k);
			int start = 0;
			int used = 0;
			int rows = report.getRowCount();
			for (int row = 0; row < rows; row++) {
				int rowHeight = report.getRowHeight(row);
				if (used > 0 && used + rowHeight > height) {
					bounds.add(new int[]{k, start, row});
					start = row;
					used = 0;
				}
				used += rowHeight;
			}
			bounds.add(new int[]{k, start, rows});
		}
		ReportPage[] pages = new ReportPage[bounds.size()];
		for (int i = 0; i < pages.length; i++) {
			int[] b = (int[]) bounds.get(i);
			pages[i] = new ReportPage(getReport(b[0]), b[0], b[1], b[2], i + 1, pages.length);
		}
		return pages;
	}

	/**
	 * A new workbook of the executed sheets. The template's parameter values are the defaults of
	 * the given ones.
	 */
	public Report execute(Map parameters) throws Exception {
		return execute(parameters, false);
	}

	/**
	 * Executes the workbook; with form set, its sheets are executed as forms for the write view.
	 */
	public WorkBook execute(Map parameters, boolean form) throws Exception {
		Map all = new HashMap();
		Parameter[] defaults = reportParameterAttr.getParameters();
		for (int i = 0; i < defaults.length; i++) {
			all.put(defaults[i].getName(), defaults[i].getValue());
		}
		if (parameters != null) {
			all.putAll(parameters);
		}
		WorkBook result = new WorkBook();
		result.reportWebAttr = reportWebAttr;
		result.reportWriteAttr = reportWriteAttr;
		result.reportParameterAttr = (ReportParameterAttr) reportParameterAttr.clone();
		result.setPaper(paper, landscape);
		for (int i = 0; i < getReportCount(); i++) {
			result.addReport(((WorkSheet) getReport(i)).executeInto(all, form ? new FormReport() : new WorkSheet()));
		}
		return result;
	}

	public void recalculate(Map parameters) throws Exception {
		for (int i = 0; i < getReportCount(); i++) {
			getReport(i).recalculate(parameters);
		}
	}

	/**
	 * Copies of the verifiers that fail: ERROR where the expression is false, WARNING where it
	 * cannot be evaluated. A verifier is evaluated once for each instance of its first reference
	 * that expands, with its references taken in that instance's row (or column); deleted rows
	 * are not checked.
	 */
	public ValueVerifier[] checkValueVerifiers() {
		List failed = new ArrayList();
		for (int k = 0; k < getReportCount(); k++) {
			WorkSheet sheet = (WorkSheet) getReport(k);
			ReportWriteAttr writeAttr = sheet.getReportWriteAttr();
			for (int i = 0; i < writeAttr.getValueVerifierCount(); i++) {
				ValueVerifier verifier = writeAttr.getValueVerifier(i);
				Calculator calculator = new Calculator(sheet);
				List places = calculator.getExpandedColumnRows(verifier.getExpression());
				if (places.isEmpty()) {
					places.add(ColumnRow.valueOf(0, 0));
				}
				for (int p = 0; p < places.size(); p++) {
					ColumnRow place = (ColumnRow) places.get(p);
					CellElement ce = sheet.getCellElement(place.getColumn(), place.getRow());
					if (ce != null && Boolean.TRUE.equals(ce.getAttribute(CellElementAttribute.DEL))) {
						continue;
					}
					calculator.setCurrentColumnRow(place);
					String expression = verifier.getExpression();
					int type;
					try {
						expression = calculator.rewrite(expression);
						type = Boolean.TRUE.equals(calculator.eval(expression)) ? ValueVerifier.SUCCESS : ValueVerifier.ERROR;
					} catch (Exception e) {
						type = ValueVerifier.WARNING;
					}
					if (type != ValueVerifier.SUCCESS) {
						try {
							ValueVerifier copy = (ValueVerifier) verifier.clone();
							copy.setExpression(expression);
							copy.setType(type);
							failed.add(copy);
						} catch (CloneNotSupportedException e) {
							throw new IllegalStateException(e.getMessage());
						}
					}
				}
			}
		}
		return (ValueVerifier[]) failed.toArray(new ValueVerifier[failed.size()]);
	}

	/**
	 * Reads a WorkBook element: Paper, ReportWebAttr, ReportWriteAttr, ReportParameterAttr and
	 * one Report element per sheet.
	 */
	public void readXML(Element ele) {
		NodeList list = ele.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			String tag = node.getNodeName();
			if ("Report".equals(tag)) {
				WorkSheet sheet = new WorkSheet();
				sheet.readXML((Element) node);
				addReport(sheet);
			} else if ("Paper".equals(tag)) {
				setPaper(((Element) node).getAttribute("name"), "true".equals(((Element) node).getAttribute("landscape")));
			} else if ("ReportWebAttr".equals(tag)) {
				reportWebAttr = new ReportWebAttr();
				reportWebAttr.readXML((Element) node);
			} else if ("ReportWriteAttr".equals(tag)) {
				reportWriteAttr.readXML((Element) node);
			} else if ("ReportParameterAttr".equals(tag)) {
				reportParameterAttr.readXML((Element) node);
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<WorkBook>");
		writer.println("<Paper name=\"" + paper + "\" landscape=\"" + landscape + "\"/>");
		if (reportWebAttr != null) {
			reportWebAttr.writeXML(writer);
		}
		reportWriteAttr.writeXML(writer);
		reportParameterAttr.writeXML(writer);
		for (int i = 0; i < getReportCount(); i++) {
			((WorkSheet) getReport(i)).writeXML(writer);
		}
		writer.println("</WorkBook>");
	}

	public Object clone() throws CloneNotSupportedException {
		WorkBook book = (WorkBook) super.clone();
		book.reports = new ArrayList();
		for (int i = 0; i < getReportCount(); i++) {
			book.reports.add(((WorkSheet) getReport(i)).clone());
		}
		return book;
	}
}
