/*
 * Executes sales.cpt against an orders table whose query filters by the region parameter, and
 * checks the results. It covers down expansion with formulas rewritten per row, totals, an empty
 * result, the template's default parameter, right expansion on the second sheet, writing and
 * re-reading an executed workbook, failing verifiers and paging. setUp recreates four orders, two
 * for North (10 and 30) and two for South (20 and 5), and reads the template once per test. The
 * value helper turns a name such as "B4" into zero-based coordinates and unwraps a Formula to its
 * result, so assertions compare computed values.
 */
package com.fr.report;

import static org.junit.Assert.*;

import com.fr.TestDB;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.TemplateExporter;
import com.fr.report.write.ValueVerifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class ReportModelTest {

	private WorkBook template;

	/**
	 * Shared with FormAndExportTest, which loads people.cpt through it.
	 */
	static WorkBook read(InputStream in) throws Exception {
		WorkBook book = new WorkBook();
		book.readXML(BaseXMLUtils.readXMLFile(in));
		return book;
	}

	@Before
	public void setUp() throws Exception {
		FRContext.setCurrentEnv(null);
		TestDB.create("rep", new String[]{"DROP ALL OBJECTS", "CREATE TABLE orders (id INT, region VARCHAR(9), amount INT)",
				"INSERT INTO orders VALUES (1, 'North', 10), (2, 'South', 20), (3, 'North', 30), (4, 'South', 5)"});
		// The ${region} placeholder is filled from the parameter map given to execute.
		FRContext.getDatasourceManager().putTableData("orders", new DBTableData(new NameDatabaseConnection("rep"),
				"SELECT id, amount FROM orders WHERE region = ${region} ORDER BY id"));
		template = read(getClass().getResourceAsStream("sales.cpt"));
	}

	private static Object value(Report report, String cell) {
		// Only a one-letter column is read: "C5" gives column 2, row 4. A missing cell yields null
		// rather than an error.
		CellElement ce = report.getCellElement(cell.charAt(0) - 'A', Integer.parseInt(cell.substring(1)) - 1);
		Object value = ce == null ? null : ce.getValue();
		return value instanceof Formula ? ((Formula) value).getResult() : value;
	}

	private WorkBook execute(String region) throws Exception {
		// A null region passes no map at all, which leaves the template's own parameter default to
		// apply.
		return (WorkBook) template.execute(region == null ? null : Collections.singletonMap("region", region));
	}

	@Test
	public void downExpansionWithRowFormulasAndTotals() throws Exception {
		// North matches ids 1 and 3 with amounts 10 and 30, so the data row expands to rows 3 and
		// 4, and each copy of the doubling formula is rewritten for its own row: C4 is =B4*2 = 60.
		Report sheet = execute("North").getReport(0);
		assertEquals("North", value(sheet, "B1"));
		assertEquals(new Integer(3), value(sheet, "A4"));
		assertEquals(new Integer(60), value(sheet, "C4"));
		assertEquals("=B4*2", ((Formula) sheet.getCellElement(2, 3).getValue()).getContent());
		assertEquals("Total", value(sheet, "A5"));
		// The total row's SUM range grows to cover both expanded rows: 10 + 30 = 40, and C5
		// doubles it to 80.
		assertEquals(new Integer(40), value(sheet, "B5"));
		assertEquals("=SUM(B3:B4)", ((Formula) sheet.getCellElement(1, 4).getValue()).getContent());
		assertEquals(new Integer(80), value(sheet, "C5"));
		assertEquals(new Integer(40), value(sheet, "D5"));
		assertEquals(19, sheet.getRowHeight(3));
		// Executing must leave the template untouched; its formula still refers to B3.
		assertEquals("=B3*2", ((Formula) template.getReport(0).getCellElement(2, 2).getValue()).getContent());
	}

	@Test
	public void emptyTableDataKeepsItsRowOnceWithEmptyCells() throws Exception {
		// There are no orders for East, so the data row is kept once with empty cells and the
		// total moves up to row 4, where it sums that single empty cell to 0.
		Report sheet = execute("East").getReport(0);
		assertEquals("Id", value(sheet, "A2"));
		assertNull(value(sheet, "A3"));
		assertNull(value(sheet, "B3"));
		assertEquals("Total", value(sheet, "A4"));
		assertEquals(new Integer(0), value(sheet, "B4"));
		assertEquals("=SUM(B3)", ((Formula) sheet.getCellElement(1, 3).getValue()).getContent());
	}

	@Test
	public void templateDefaultsReachTheQuery() throws Exception {
		// The default region is South, whose amounts 20 and 5 total 25.
		Report sheet = execute(null).getReport(0);
		assertEquals("South", value(sheet, "B1"));
		assertEquals(new Integer(25), value(sheet, "B5"));
	}

	@Test
	public void rightExpansion() throws Exception {
		// On the second sheet the data expands to the right: C1 holds id 3, C2 its amount 30, and
		// row 3 holds twice each amount, 20 and 60, for three columns in all.
		Report sheet = execute("North").getReport(1);
		assertEquals(new Integer(3), value(sheet, "C1"));
		assertEquals(new Integer(30), value(sheet, "C2"));
		assertEquals(new Integer(20), value(sheet, "B3"));
		assertEquals(new Integer(60), value(sheet, "C3"));
		assertEquals(3, sheet.getColumnCount());
	}

	@Test
	public void executedTemplateIsWrittenAndReadBack() throws Exception {
		WorkBook executed = execute("North");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The executed workbook is written as template XML, read back and recalculated, so values,
		// sizes, styles, verifiers and parameters must all survive the trip.
		new TemplateExporter(out).exportReport(executed);
		WorkBook read = read(new ByteArrayInputStream(out.toByteArray()));
		read.recalculate(new HashMap());
		assertEquals(2, read.getReportCount());
		Report sheet = read.getReport(0);
		assertEquals(new Integer(30), value(sheet, "B4"));
		assertEquals(new Integer(80), value(sheet, "C5"));
		assertEquals(30, sheet.getRowHeight(0));
		assertEquals(100, sheet.getColumnWidth(0));
		// The stored format renders 1234.5 as 1,234.50 once read back.
		assertEquals("1,234.50", com.fr.report.core.PaintUtils.valueToText(new Double(1234.5), sheet.getCellElement(1, 2).getStyle().getFormat()));
		assertTrue(sheet.getCellElement(1, 2).getStyle().getFRFont().isBold());
		assertEquals(2, sheet.getReportWriteAttr().getValueVerifierCount());
		// The parameter keeps the template's default, South, not the North used for this run.
		assertEquals("South", read.getReportParameterAttr().getParameters()[0].getValue());
	}

	@Test
	public void failingVerifiers() throws Exception {
		// Three verifiers fail for North and come back in order: B3>=15 as an error because B3 is
		// 10, then a warning, then one that divides by zero, which also counts as failed.
		ValueVerifier[] failed = execute("North").checkValueVerifiers();
		assertEquals(3, failed.length);
		assertEquals(ValueVerifier.ERROR, failed[0].getType());
		assertEquals("B3>=15", failed[0].getExpression());
		assertEquals(ValueVerifier.WARNING, failed[1].getType());
		assertEquals("B4/0>1", failed[2].getExpression());
	}

	@Test
	public void pagingOfALongSheet() throws Exception {
		WorkSheet sheet = new WorkSheet();
		// One hundred single-cell rows fill two pages at the default paper, the second page
		// starting at row 51; A4 landscape needs three pages.
		for (int i = 0; i < 100; i++) {
			sheet.addCellElement(new CellElement(0, i, "row " + i), true);
		}
		WorkBook book = new WorkBook();
		book.addReport(sheet);
		ReportPage[] pages = book.getReportPages();
		assertEquals(2, pages.length);
		assertEquals(51, pages[1].getStartRow());
		assertEquals(2, pages[1].getTotalPages());
		book.setPaper("A4", true);
		assertEquals(3, book.getReportPages().length);
	}
}
