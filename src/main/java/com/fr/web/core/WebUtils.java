package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.web.Reportlet;
import com.fr.web.core.html.Tag;
import com.fr.web.core.html.TextHtml;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Request and response helpers.
 */
public class WebUtils {

	/** request parameters that are not report parameters */
	private static final String[] RESERVED = {"op", "reportlet", "sessionID"};

	private WebUtils() {
	}

	public static long checkTime(long time) {
		return time;
	}

	/**
	 * The servlet's address on this server, e.g. "/ReportServer".
	 */
	public static String createHttpURL(HttpServletRequest req) {
		return req.getContextPath() + req.getServletPath();
	}

	/**
	 * A writer of an HTML reply in the server charset.
	 */
	public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
		String charset = FRContext.getConfigManager().getServerCharset();
		res.setContentType("text/html;charset=" + charset);
		return res.getWriter();
	}

	/**
	 * The notice every view of an unregistered server carries.
	 */
	public static Tag createRegistrationTag(HttpServletRequest req) {
		return new Tag("div").cls("fr-unregistered")
				.sub(new TextHtml("Unregistered: this report server has no licence."));
	}

	/**
	 * The values a page template starts with: servletURL, and where the request names an open
	 * report, sheetNames (a script array of its sheet names).
	 */
	public static Map createTemplateMap(HttpServletRequest req) {
		Map map = new HashMap();
		map.put("servletURL", createHttpURL(req));
		SessionIDInfor si = (SessionIDInfor) FRCoreContext.getSessionIDMap().get(req.getAttribute("sessionID"));
		if (si != null) {
			WorkBook book = si.getExecutedWorkBook();
			StringBuffer names = new StringBuffer("[");
			for (int i = 0; i < book.getReportCount(); i++) {
				names.append(i > 0 ? "," : "").append(HTMLWriterUtils.jsString(((WorkSheet) book.getReport(i)).getName()));
			}
			map.put("sheetNames", names.append("]").toString());
		}
		return map;
	}

	/**
	 * The request parameter, or null.
	 */
	public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
		return req.getParameter(name);
	}

	/**
	 * A template reportlet for the path under reportlets/, or null where there is no such file.
	 */
	public static Reportlet initReportletFromPath(String path) {
		TemplateReportlet reportlet = new TemplateReportlet(path);
		return reportlet.getFile().isFile() ? reportlet : null;
	}

	/**
	 * The request's report parameters: every parameter but op, reportlet, sessionID and those
	 * starting "__", each with its first value.
	 */
	public static Map storeHttpParameters(HttpServletRequest req) {
		Map map = new HashMap();
		for (Enumeration en = req.getParameterNames(); en.hasMoreElements(); ) {
			String name = (String) en.nextElement();
			boolean reserved = name.startsWith("__");
			for (int i = 0; i < RESERVED.length; i++) {
				reserved = reserved || RESERVED[i].equals(name);
			}
			if (!reserved) {
				map.put(name, req.getParameter(name));
			}
		}
		return map;
	}
}
