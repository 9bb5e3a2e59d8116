package com.fr.web;

import com.fr.report.Report;

/**
 * Makes the report a request asks for.
 */
public interface Reportlet {

	public Report createReport(ReportletRequest req) throws ReportletException;
}
