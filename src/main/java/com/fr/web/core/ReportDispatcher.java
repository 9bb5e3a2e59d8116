package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.report.WorkBook;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.PDFExporter;
import com.fr.web.Reportlet;
import com.fr.web.ReportletRequest;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Routes every request of the servlet on its "op" parameter.
 */
public class ReportDispatcher {

	private ReportDispatcher() {
	}

	public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
		req.setCharacterEncoding(FRContext.getConfigManager().getServerCharset());
		String op = WebUtils.getHTTPRequestParameter(req, "op");
		String reportlet = WebUtils.getHTTPRequestParameter(req, "reportlet");
		if (reportlet != null && (op == null || "page".equals(op) || "sheet".equals(op))) {
			SessionIDInfor si = createSession(req, res, reportlet, false);
			if (si == null) {
				return;
			}
			req.setAttribute("sessionID", si.getSessionID());
			if ("sheet".equals(op)) {
				SheetDealWith.dealWithPageHtml(req, res, si.getSessionID());
			} else {
				PageDealWith.dealWithPageHtml(req, res, si.getSessionID());
			}
		} else if ("page_content".equals(op)) {
			PageDealWith.readReportPageContent(req, res);
		} else if ("page_image".equals(op)) {
			PageDealWith.readReportPageImage(req, res);
		} else if ("sheet_content".equals(op)) {
			SheetDealWith.readReportPageContent(req, res);
		} else if ("resource".equals(op)) {
			writeResource(req, res, WebUtils.getHTTPRequestParameter(req, "resource"));
		} else {
			String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
			SessionIDInfor si = (SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID);
			if (si == null) {
				ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
			} else {
				dealWithSessionRequest(op, si, req, res);
			}
		}
	}

	/**
	 * Opens the template of the reportlet path for the request's parameters; answers with the
	 * error page and gives null where there is no such template.
	 */
	private static SessionIDInfor createSession(HttpServletRequest req, HttpServletResponse res, String path, boolean form) throws Exception {
		Reportlet reportlet = WebUtils.initReportletFromPath(path);
		if (reportlet == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet not found: " + path);
			return null;
		}
		final Map parameters = WebUtils.storeHttpParameters(req);
		WorkBook template = (WorkBook) reportlet.createReport(new ReportletRequest() {
			public Object getParameter(String key) {
				return parameters.get(key);
			}
		});
		return new SessionIDInfor(path, template, parameters, form);
	}

	private static void dealWithSessionRequest(String op, SessionIDInfor si, HttpServletRequest req, HttpServletResponse res) throws Exception {
		WorkBook book = si.getExecutedWorkBook();
		if ("download".equals(op)) {
			Object[] file = si.getSerializable(Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "sidx")));
			attachment(res, "application/octet-stream", (String) file[0]);
			res.getOutputStream().write((byte[]) file[1]);
		} else if ("export".equals(op) && "pdf".equals(WebUtils.getHTTPRequestParameter(req, "format"))) {
			attachment(res, "application/pdf", si.displayReportName() + ".pdf");
			new PDFExporter(res.getOutputStream()).exportReport(book);
		} else if ("export".equals(op) && "excel".equals(WebUtils.getHTTPRequestParameter(req, "format"))) {
			attachment(res, "application/vnd.ms-excel", si.displayReportName() + ".xls");
			new ExcelExporter(res.getOutputStream()).exportReport(book);
		} else if ("print_server".equals(op)) {
			PagePrinter.print(book);
			reply(res, "true");
		} else if ("page_setup".equals(op)) {
			book.setPaper(WebUtils.getHTTPRequestParameter(req, "paper"), "true".equals(WebUtils.getHTTPRequestParameter(req, "landscape")));
			reply(res, String.valueOf(book.getReportPages().length));
		} else {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Unknown op: " + op);
		}
	}

	private static void attachment(HttpServletResponse res, String contentType, String fileName) throws Exception {
		res.setContentType(contentType);
		res.setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
	}

	static void reply(HttpServletResponse res, String text) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(text);
		writer.flush();
	}

	/**
	 * Writes a class-path resource under /com/fr/web/; anything else is not found.
	 */
	private static void writeResource(HttpServletRequest req, HttpServletResponse res, String path) throws Exception {
		InputStream in = path == null || !path.startsWith("/com/fr/web/") || path.indexOf("..") >= 0 ? null
				: ReportDispatcher.class.getResourceAsStream(path);
		if (in == null) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND, path);
			return;
		}
		String[][] types = {{".js", "application/javascript"}, {".css", "text/css"}, {".png", "image/png"}, {".gif", "image/gif"}, {".html", "text/html"}};
		for (int i = 0; i < types.length; i++) {
			if (path.endsWith(types[i][0])) {
				res.setContentType(types[i][1]);
			}
		}
		OutputStream out = res.getOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
	}
}
