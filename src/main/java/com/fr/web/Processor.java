package com.fr.web;

import com.fr.report.Report;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A hook the config names (processorPath), run after the data of a form were submitted or saved.
 */
public interface Processor {

	public void dealWithOperation(HttpServletRequest req, HttpServletResponse res, Report report, String sessionID) throws Exception;
}
