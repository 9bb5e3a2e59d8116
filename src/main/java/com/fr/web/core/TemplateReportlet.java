/*
 * Resolves a template path under the env's reportlets folder and parses that file into a new
 * WorkBook, which createReport returns as the report. Any failure while opening or parsing is
 * rethrown as a ReportletException that carries the path and the cause's message.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.web.Reportlet;
import com.fr.web.ReportletException;
import com.fr.web.ReportletRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * A reportlet that reads a template file from reportlets/ of the env.
 */
public class TemplateReportlet implements Reportlet {

	private String path;

	/**
	 * The path is relative to reportlets/, e.g. "/demo/sales.cpt".
	 */
	public TemplateReportlet(String path) {
		this.path = path;
	}

	public File getFile() {
		return new File(FRContext.getCurrentEnv().getPath(), "reportlets" + File.separator + path);
	}

	public Report createReport(ReportletRequest req) throws ReportletException {
		try {
			InputStream in = new FileInputStream(getFile());
			try {
				WorkBook book = new WorkBook();
				book.readXML(BaseXMLUtils.readXMLFile(in));
				return book;
			} finally {
				// Closing in finally releases the file even when readXML throws.
				in.close();
			}
		} catch (Exception e) {
			throw new ReportletException("Cannot read the template " + path + ": " + e.getMessage());
		}
	}
}
