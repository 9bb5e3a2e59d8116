package com.fr.web.core;

import com.fr.base.CodeUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a request that failed with a short HTML error page (status 500).
 */
public class ErrorHandler {

	public void error(HttpServletRequest req, HttpServletResponse res, Exception e) throws IOException {
		error(req, res, e.getMessage() == null ? e.toString() : e.getMessage());
	}

	public void error(HttpServletRequest req, HttpServletResponse res, String message) throws IOException {
		if (!res.isCommitted()) {
			res.reset();
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.println("<html><head><title>Error</title></head><body><h2>Error</h2><p class=\"fr-error\">"
				+ CodeUtils.htmlEncode(message) + "</p></body></html>");
		writer.flush();
	}
}
