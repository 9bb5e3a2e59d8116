/*
 * Branches on the op parameter. A reportlet with no op, or with page, sheet or write, executes its
 * template into a new session and renders that view. Content, image and resource ops are handed on
 * without a session lookup here. Write ops first apply the posted cells to the session's workbook.
 * Every other op needs a session found by sessionID in the shared map where SessionIDInfor
 * registers itself, and dealWithSessionRequest serves it.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.data.Dictionary;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.CellEditorDef;
import com.fr.report.cellElement.CheckBoxCellEditorDef;
import com.fr.report.cellElement.DateCellEditorDef;
import com.fr.report.cellElement.NumberCellEditorDef;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.PDFExporter;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.web.Reportlet;
import com.fr.web.ReportletRequest;
import com.fr.web.core.write.WriteProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes every request of the servlet on its "op" parameter.
 */
public class ReportDispatcher {

	private ReportDispatcher() {
	}

	public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// Must run before any parameter is read, or values would not decode in the server charset.
		req.setCharacterEncoding(FRContext.getConfigManager().getServerCharset());
		String op = WebUtils.getHTTPRequestParameter(req, "op");
		String reportlet = WebUtils.getHTTPRequestParameter(req, "reportlet");
		// A reportlet with any other op is not opened here and falls to the branches below.
		if (reportlet != null && (op == null || "page".equals(op) || "sheet".equals(op) || "write".equals(op))) {
			// Only op=write executes the template as forms.
			SessionIDInfor si = createSession(req, res, reportlet, "write".equals(op));
			// Null means the error page has already been written.
			if (si == null) {
				return;
			}
			// The renderers get the new ID, and createTemplateMap reads this attribute back to
			// list sheet names.
			req.setAttribute("sessionID", si.getSessionID());
			if ("sheet".equals(op)) {
				SheetDealWith.dealWithPageHtml(req, res, si.getSessionID());
			} else if ("write".equals(op)) {
				WriteProcessor.dealWithPageHtml(req, res, si.getSessionID());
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
		} else if (op != null && (op.startsWith("write_") || "dialog_submitUploadDialog".equalsIgnoreCase(op))) {
			String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
			// Cells are applied only where the session exists; WriteProcessor is called either way
			// with the ID as given.
			SessionIDInfor si = (SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID);
			if (si != null) {
				applyCells(si, WebUtils.getHTTPRequestParameter(req, "__cells__"));
			}
			WriteProcessor.dealWithRequest(op, sessionID, req, res);
		} else {
			String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
			SessionIDInfor si = (SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID);
			// A missing or expired ID gives the time-out page; an absent ID shows as "null".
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
		// The map leaves out op, reportlet, sessionID and __ names; the template reads parameters
		// only from it, and the session keeps the same map.
		final Map parameters = WebUtils.storeHttpParameters(req);
		WorkBook template = (WorkBook) reportlet.createReport(new ReportletRequest() {
			public Object getParameter(String key) {
				return parameters.get(key);
			}
		});
		return new SessionIDInfor(path, template, parameters, form);
	}

	private static void dealWithSessionRequest(String op, SessionIDInfor si, HttpServletRequest req, HttpServletResponse res) throws Exception {
		// Every op here works on the executed workbook, not the template.
		WorkBook book = si.getExecutedWorkBook();
		if ("download".equals(op)) {
			// sidx is the index addSerializable gave; an absent or non-numeric value throws
			// NumberFormatException.
			Object[] file = si.getSerializable(Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "sidx")));
			attachment(res, "application/octet-stream", (String) file[0]);
			res.getOutputStream().write((byte[]) file[1]);
		} else if ("export".equals(op) && "pdf".equals(WebUtils.getHTTPRequestParameter(req, "format"))) {
			attachment(res, "application/pdf", si.displayReportName() + ".pdf");
			new PDFExporter(res.getOutputStream()).exportReport(book);
		} else if ("export".equals(op) && "excel".equals(WebUtils.getHTTPRequestParameter(req, "format"))) {
			attachment(res, "application/vnd.ms-excel", si.displayReportName() + ".xls");
			new ExcelExporter(res.getOutputStream()).exportReport(book);
		} else if ("dict".equals(op)) {
			Dictionary dictionary = si.getDictionary(Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "index")));
			JSONArray entries = new JSONArray();
			// Each entry becomes a [key, value] pair, e.g. [[1,"North"],[2,"South"]].
			for (Iterator it = dictionary.entrys(); it.hasNext(); ) {
				Dictionary.Entry entry = (Dictionary.Entry) it.next();
				entries.put(new JSONArray().put(entry.getKey()).put(entry.getValue()));
			}
			reply(res, entries.toString());
		} else if ("email".equals(op)) {
			mail(si, WebUtils.getHTTPRequestParameter(req, "to"));
			reply(res, "true");
		} else if ("print_server".equals(op)) {
			PagePrinter.print(book);
			reply(res, "true");
		} else if ("page_setup".equals(op)) {
			// Answers with the page count after the paper change.
			book.setPaper(WebUtils.getHTTPRequestParameter(req, "paper"), "true".equals(WebUtils.getHTTPRequestParameter(req, "landscape")));
			reply(res, String.valueOf(book.getReportPages().length));
		} else {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Unknown op: " + op);
		}
	}

	/**
	 * Mails the report as a PDF attachment through the config's mail server; the server's user
	 * is the sender.
	 */
	private static void mail(SessionIDInfor si, String to) throws Exception {
		ReportWebAttr settings = FRContext.getConfigManager().getReportWebAttr();
		// A fresh folder lets the PDF carry the report's own name without clashing with another
		// mail.
		File dir = Files.createTempDirectory("mail").toFile();
		File pdf = new File(dir, si.displayReportName() + ".pdf");
		try {
			OutputStream out = new FileOutputStream(pdf);
			try {
				new PDFExporter(out).exportReport(si.getExecutedWorkBook());
			} finally {
				// Closed before sending, so the whole PDF is on disk.
				out.close();
			}
			MailHelper.setSMTPHost(settings.getMailHost(), settings.getUser(), settings.getPassword());
			MailHelper.send(to, settings.getUser(), si.displayReportName(), "", pdf);
		} finally {
			// Runs whether export or send fails; the file goes first because only an empty folder
			// can be deleted.
			pdf.delete();
			dir.delete();
		}
	}

	/**
	 * Sets the cells the user edited, a JSON array of {reportIndex, column, row, value}, on the
	 * executed sheets, each value converted by the cell's editor; a cell keeps its first value
	 * under ORIGINAL (Primitive.NULL for none). The sheets changed are evaluated again.
	 */
	private static void applyCells(SessionIDInfor si, String json) throws Exception {
		// Without __cells__ the workbook stays as it is.
		if (json == null) {
			return;
		}
		JSONArray cells = new JSONArray(json);
		// A set, so a sheet with many edits is recalculated once, after all its edits are in.
		Set changed = new HashSet();
		for (int i = 0; i < cells.length(); i++) {
			JSONObject cell = cells.getJSONObject(i);
			Report report = si.getExecutedWorkBook().getReport(cell.getInt("reportIndex"));
			CellElement ce = report.getCellElement(cell.getInt("column"), cell.getInt("row"));
			// An edit to an empty position creates the cell.
			if (ce == null) {
				ce = new CellElement(cell.getInt("column"), cell.getInt("row"));
				report.addCellElement(ce, false);
			}
			// Set only once, so after several edits ORIGINAL still holds the value from before the
			// first; NULL marks an empty cell because a null attribute means not yet recorded.
			if (ce.getAttribute(CellElementAttribute.ORIGINAL) == null) {
				ce.setAttribute(CellElementAttribute.ORIGINAL, ce.getValue() == null ? Primitive.NULL : ce.getValue());
			}
			// A missing value is read as empty text.
			ce.setValue(editorValue(ce.getCellEditorDef(), cell.optString("value").trim()));
			changed.add(report);
		}
		for (Iterator it = changed.iterator(); it.hasNext(); ) {
			((Report) it.next()).recalculate(null);
		}
	}

	/**
	 * The edited text as the editor's value: a Number, a Date in the editor's format, a Boolean
	 * for a check box; otherwise the text. An empty number or date is no value.
	 */
	private static Object editorValue(CellEditorDef editor, String text) throws Exception {
		if (editor instanceof NumberCellEditorDef) {
			// BigDecimal keeps the exact decimal of text such as "12.50"; text that is not a
			// number throws NumberFormatException.
			return text.length() == 0 ? null : Calculator.toNumber(new BigDecimal(text));
		} else if (editor instanceof DateCellEditorDef) {
			// Text that does not fit the editor's pattern throws ParseException.
			return text.length() == 0 ? null : new SimpleDateFormat(((DateCellEditorDef) editor).getFormatText()).parse(text);
		} else if (editor instanceof CheckBoxCellEditorDef) {
			// Only "true", in any case, gives TRUE; anything else, empty included, is FALSE.
			return Boolean.valueOf(text);
		}
		return text;
	}

	private static void attachment(HttpServletResponse res, String contentType, String fileName) throws Exception {
		res.setContentType(contentType);
		// The filename* form carries UTF-8 names; URLEncoder writes spaces as +, which becomes
		// %20, so "Q1 sales.pdf" is sent as Q1%20sales.pdf.
		res.setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
	}

	static void reply(HttpServletResponse res, String text) throws Exception {
		// Sets an HTML content type in the server charset, even for JSON and plain answers.
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(text);
		writer.flush();
	}

	/**
	 * Writes a class-path resource under /com/fr/web/; anything else is not found.
	 */
	private static void writeResource(HttpServletRequest req, HttpServletResponse res, String path) throws Exception {
		// A path outside /com/fr/web/ or holding ".." is not found and never looked up.
		InputStream in = path == null || !path.startsWith("/com/fr/web/") || path.indexOf("..") >= 0 ? null
				: ReportDispatcher.class.getResourceAsStream(path);
		if (in == null) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND, path);
			return;
		}
		// Unknown extensions get no content type.
		String[][] types = {{".js", "application/javascript"}, {".css", "text/css"}, {".png", "image/png"}, {".gif", "image/gif"}, {".html", "text/html"}};
		for (int i = 0; i < types.length; i++) {
			if (path.endsWith(types[i][0])) {
				res.setContentType(types[i][1]);
			}
		}
		OutputStream out = res.getOutputStream();
		byte[] buf = new byte[8192];
		// Copies until read returns -1; the response stream is left open for the container.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
	}
}
