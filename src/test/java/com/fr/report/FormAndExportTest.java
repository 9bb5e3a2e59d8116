/*
 * Drives a form report executed from people.cpt over a three-row people table: it is exported to
 * Excel and PDF, has expanded rows appended and deleted, has edits submitted back to the table,
 * and has its submitter's XML written and read back. setUp drops and recreates the table,
 * registers it as the "people" table data and executes the template. Each test therefore starts
 * from rows 1 Al 5, 2 Bob 6, 3 Cy 7, laid out with a header at row 0, data in rows 1 to 3 and the
 * total at row 4. The submit tests take two steps: edit changes cells, then submit hands the form
 * to its write attribute.
 */
package com.fr.report;

import static org.junit.Assert.*;

import com.fr.TestDB;
import com.fr.TestXML;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.core.FormException;
import com.fr.report.core.FormReport;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.PDFExporter;
import com.fr.report.write.BuiltInSQLSubmiter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

public class FormAndExportTest {

	/**
	 * Kept so the submit tests can read the rows back after the form writes them.
	 */
	private DatabaseConnection db;
	private FormReport form;

	@Before
	public void setUp() throws Exception {
		// Resets the current environment so one installed by another test class is not carried
		// into this one.
		FRContext.setCurrentEnv(null);
		// Dropping everything first makes each test start from the same three rows, whatever an
		// earlier submit wrote.
		db = TestDB.create("form", new String[]{"DROP ALL OBJECTS", "CREATE TABLE people (id INT PRIMARY KEY, name VARCHAR(8), score INT)",
				"INSERT INTO people VALUES (1, 'Al', 5), (2, 'Bob', 6), (3, 'Cy', 7)"});
		// Ordering by id fixes which person lands on which expanded row; the tests address Al, Bob
		// and Cy as rows 1, 2 and 3.
		FRContext.getDatasourceManager().putTableData("people", new DBTableData(new NameDatabaseConnection("form"), "SELECT * FROM people ORDER BY id"));
		WorkBook template = ReportModelTest.read(getClass().getResourceAsStream("people.cpt"));
		form = (FormReport) template.execute(new HashMap(), true).getReport(0);
	}

	/**
	 * Saves the cell's current value as ORIGINAL before replacing it; swapping the two steps would
	 * record the new value as the original.
	 */
	private void edit(int column, int row, Object value) {
		CellElement ce = form.getCellElement(column, row);
		ce.setAttribute(CellElementAttribute.ORIGINAL, ce.getValue());
		ce.setValue(value);
	}

	private void submit() throws Exception {
		form.getReportWriteAttr().submit(form, new HashMap());
	}

	@Test
	public void excelExportKeepsTypes() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ExcelExporter(out).exportReport(form);
		HSSFWorkbook read = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("People", read.getSheetAt(0).getSheetName());
		assertEquals("Name", read.getSheetAt(0).getRow(0).getCell(1).getStringCellValue());
		assertEquals(6.0, read.getSheetAt(0).getRow(2).getCell(2).getNumericCellValue(), 0);
		// Row 4 holds the total, 5 + 6 + 7 = 18, read back as a numeric cell.
		assertEquals(18.0, read.getSheetAt(0).getRow(4).getCell(2).getNumericCellValue(), 0);
	}

	@Test
	public void pdfExportHasOnePagePerPageOfTheView() throws Exception {
		WorkSheet sheet = new WorkSheet();
		// Cell i goes to column i % 3 and row i, so the sheet has 60 rows with one value each in
		// the first three columns.
		for (int i = 0; i < 60; i++) {
			sheet.addCellElement(new CellElement(i % 3, i, new Integer(i)), true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new PDFExporter(out).exportReport(sheet);
		PdfReader read = new PdfReader(out.toByteArray());
		// Sixty rows make two pages, and the second page's text begins with 51, the value of the
		// first row that did not fit on page one.
		assertEquals(2, read.getNumberOfPages());
		assertTrue(new PdfTextExtractor(read).getTextFromPage(2).startsWith("51"));
	}

	@Test
	public void appendAndDeleteExpandedRows() throws Exception {
		// Appending at B4, the last data row, inserts an empty row after it: six rows, the new
		// row's C cell still tied to template cell C2, and the Total pushed down to row 5.
		form.appendData(ColumnRow.valueOf(1, 3));
		assertEquals(6, form.getRowCount());
		assertNull(form.getCellElement(0, 4).getValue());
		assertEquals(ColumnRow.valueOf(2, 1), form.getCellElement(2, 4).getTemplateColumnRow());
		assertEquals("Total", form.getCellElement(1, 5).getValue());
		form.getCellElement(2, 4).setValue(new Integer(10));
		// Deleting Al's row only marks its score cell with DEL; the cell is still there
		// afterwards.
		form.deleteData(ColumnRow.valueOf(0, 1));
		assertEquals(Boolean.TRUE, form.getCellElement(2, 1).getAttribute(CellElementAttribute.DEL));
		// After recalculation the total is 6 + 7 + 10 = 23: the new row's 10 is counted and the
		// deleted row's 5 is not.
		form.recalculate(null);
		assertEquals(new Integer(23), ((Formula) form.getCellElement(2, 5).getValue()).getResult());
		try {
			// The header cell A1 does not expand, so appending there throws and the message names
			// the cell.
			form.appendData(ColumnRow.valueOf(0, 0));
			fail();
		} catch (FormException expected) {
			assertTrue(expected.getMessage().indexOf("A1") >= 0);
		}
	}

	@Test
	public void submitUpdatesInsertsAndDeletesInOneTransaction() throws Exception {
		// One update, one insert and one delete go into a single submit; the inserted row gets id
		// 9 and name Nia but no score, which arrives as null.
		edit(1, 2, "Bobby");
		form.appendData(ColumnRow.valueOf(0, 3));
		edit(0, 4, new Integer(9));
		edit(1, 4, "Nia");
		form.deleteData(ColumnRow.valueOf(0, 1));
		submit();
		assertEquals(Arrays.asList(new Object[]{"2|Bobby|6", "3|Cy|7", "9|Nia|null"}), TestDB.rows(db, "SELECT * FROM people ORDER BY id"));
	}

	@Test
	public void failingStatementLeavesTheTableUnchanged() throws Exception {
		form.deleteData(ColumnRow.valueOf(0, 1));
		// The new name is longer than VARCHAR(8), so a statement fails; the assert after the catch
		// shows that Al's delete in the same submit was not kept either.
		edit(1, 3, "far too long a name");
		try {
			submit();
			fail();
		} catch (FormException expected) {
			assertTrue(expected.getMessage().startsWith("submiter error happens."));
		}
		assertEquals(Arrays.asList(new Object[]{"1|Al|5", "2|Bob|6", "3|Cy|7"}), TestDB.rows(db, "SELECT * FROM people ORDER BY id"));
	}

	@Test
	public void submiterXmlRoundTrip() throws Exception {
		BuiltInSQLSubmiter submiter = new BuiltInSQLSubmiter();
		// The submitter's settings are taken from the first Submiter element in people.cpt, then
		// written with TestXML and read into a second object.
		submiter.readXML((Element) BaseXMLUtils.readXMLFile(getClass().getResourceAsStream("people.cpt"))
				.getElementsByTagName("Submiter").item(0));
		BuiltInSQLSubmiter read = new BuiltInSQLSubmiter();
		read.readXML(TestXML.written(submiter));
		// toString shows the target table, its columns and the cells bound to them, and it must
		// match before and after the round trip.
		assertEquals("update/insert into form.people(id, name, score) values(A2, B2, C2)", read.toString());
		assertEquals(submiter.toString(), read.toString());
		// The score column's skip-unmodified flag must survive the round trip too.
		assertTrue(read.getUpdateInsertRow().getUpdateInsertDBColumn(2).isSkipUnmodified());
	}
}
