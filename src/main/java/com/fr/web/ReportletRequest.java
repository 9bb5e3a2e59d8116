package com.fr.web;

/**
 * The parameters of a request for a report.
 */
public interface ReportletRequest {

	public Object getParameter(String key);
}
