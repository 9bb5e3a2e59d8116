package com.fr.report.io;

import com.fr.base.core.BaseXMLUtils;
import com.fr.report.Report;
import com.fr.report.WorkBook;

import java.io.OutputStream;

/**
 * Writes a report as a template (.cpt) file; a single sheet is written as a workbook of one.
 */
public class TemplateExporter {

	private OutputStream out;

	public TemplateExporter(OutputStream out) {
		this.out = out;
	}

	public void exportReport(Report report) throws Exception {
		BaseXMLUtils.writeXMLFile(out, WorkBook.asWorkBook(report));
	}
}
