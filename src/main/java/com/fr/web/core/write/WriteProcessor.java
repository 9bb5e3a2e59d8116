/*
 * Serves the fill-in mode of a report web page. dealWithPageHtml renders the page shell from
 * templates, and dealWithRequest routes each operation the page sends back, by its op name, to a
 * private handler. Most handlers look up the session's SessionIDInfor and work on its executed
 * workbook: they render a sheet as HTML with editor attributes through FormCellWriter, append or
 * delete rows and recalculate, evaluate formulas, run value verifiers, submit or temp-save data
 * through an optional configured Processor, and store an uploaded file in a cell. Registration
 * status is computed once at class load into flagString and read each time a sheet is written.
 */
package com.fr.web.core.write;

import com.fr.base.BaseUtils;
import com.fr.base.CodeUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.FRCoreContext;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.base.dav.Env;
import com.fr.data.Dictionary;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportGUIAttr;
import com.fr.report.ReportWebAttr;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.CellEditorDef;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellWriteAttr;
import com.fr.report.cellElement.CheckBoxCellEditorDef;
import com.fr.report.cellElement.ComboBoxCellEditorDef;
import com.fr.report.cellElement.DateCellEditorDef;
import com.fr.report.cellElement.DictPresent;
import com.fr.report.cellElement.FileCellEditorDef;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.NumberCellEditorDef;
import com.fr.report.cellElement.Present;
import com.fr.report.cellElement.TextCellEditorDef;
import com.fr.report.cellElement.TextFormat;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.core.FormException;
import com.fr.report.core.FormReport;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.UploadedImage;
import com.fr.report.javaScript.Hyperlink;
import com.fr.report.javaScript.JavaScript;
import com.fr.report.javaScript.NameJavaScript;
import com.fr.report.javaScript.NameJavaScriptGroup;
import com.fr.report.script.Calculator;
import com.fr.report.write.ValueVerifier;
import com.fr.util.Consts;
import com.fr.util.Utils;
import com.fr.web.Processor;
import com.fr.web.core.CellBackgroundDimension;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.ReportBackgroundDimension;
import com.fr.web.core.ServerEnv;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.html.Tag;
import com.fr.web.core.html.TextHtml;
import com.fr.web.core.upload.SmartFile;
import com.fr.web.core.upload.SmartFiles;
import com.fr.web.core.upload.SmartUpload;
import com.fr.web.privilege.core.PrivilegeUtils;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Blob;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 录入API的处理类。
 */
public class WriteProcessor {


	/**
	 * Set only by the static block to one of "unregistered", "regerror" or "success". Any value
	 * other than "success" makes writeReportPane append a registration tag after the sheet.
	 */
	private static  String flagString = null;
	static{
		// Runs once when the class loads. Null or empty registration bytes mean no registration
		// data at all.
		byte[] bytes = FRCoreContext.getBytes();
		//判断是否注册了
		if(bytes == null || bytes.length == 0){
			flagString = "unregistered";
		} else {

			//注册了就恢复Properties，获得注册文件
			Properties properties = new Properties();
			try {
				// The registration bytes are parsed in Properties file format.
				properties.load(new ByteArrayInputStream(bytes));
				int changeType = 0;
				// Both conditions must hold to stay at changeType 0: the "version" property equals
				// Consts.getVersion() ignoring case, and getMacAddress2 of the "macaddress"
				// property returns a non-empty string.
				if (!(Consts.getVersion().equalsIgnoreCase(properties.getProperty("version")) &&
						!BaseCoreUtils.getMacAddress2((String) properties.get("macaddress")).equals(""))) {
					changeType = 1;
				}

				//加上vt4的判断条件
				try {
					// Checked only when a "vt4" property exists. A non-numeric value throws
					// NumberFormatException, which the empty catch swallows, so changeType keeps
					// whatever the version check set.
					if ((!((String) properties.get("vt4") == null)) && (VT4FR.V_T_4_FR != Integer.parseInt((String) properties.get("vt4")))) {
						changeType = 1;
					}
				} catch (Exception e) {

				}

				if (changeType == 1) {
					flagString = "regerror";
				} else {
					flagString = "success";
				}
			} catch (IOException e) {
				// An unreadable properties stream is logged and ends in the same state as a
				// mismatch.
				FRContext.getLogger().log(Level.WARNING,e.getMessage(),e);
				flagString = "regerror";
			}
		}
	}
	
	/**
	 * Every member is static, so the constructor is private and the class is never instantiated.
	 */
	private WriteProcessor(){
		
	}
	
	/**
	 * The first four op names are matched case-sensitively and the rest ignoring case. An unknown
	 * op runs nothing and writes no response. "write_calculate" is the only op that does not use
	 * the session object.
	 */
	public static void dealWithRequest(String op, String sessionID,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		
		SessionIDInfor si = (SessionIDInfor)FRCoreContext.getSessionIDMap().get(sessionID);
		// An expired or unknown session id is reported through the error handler, and no operation
		// runs.
		if (si == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res,
					"SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		
		if("write_readcontent".equals(op)) {
			readContent(sessionID, si, req, res);
		} else if("write_appenddata".equals(op)) {
			appendData(si, req, res);
		} else if("write_deletedata".equals(op)) {
			deleteData(si, req, res);
		} else if("write_calculate".equals(op)) {
			calculate(req, res);
		} else if("write_verify".equalsIgnoreCase(op)) {
			verifyReportResult(sessionID, req, res);
		} else if("write_saveContent".equalsIgnoreCase(op)) {
			saveContent(res);
		} else if("write_writeContent".equalsIgnoreCase(op)) {
			writeContent(si, req, res, sessionID);
		} else if("write_undoContent".equalsIgnoreCase(op)) {
			; // 服务端不做任何处理
		} else if("write_tmpSaveContent".equalsIgnoreCase(op)) {
			tmpSaveContent(si, req, res, sessionID);
		} else if("dialog_submitUploadDialog".equalsIgnoreCase(op)) {
			submitUpload(sessionID, si, req, res);
		}
	}
	
	/**
	 * Fills the template map and renders page.html into the response. Unlike dealWithRequest, a
	 * missing session returns silently with an empty response.
	 */
	public static void dealWithPageHtml(HttpServletRequest req,
                                        HttpServletResponse res, String sessionID) throws Exception {
		SessionIDInfor si = (SessionIDInfor)FRCoreContext.getSessionIDMap().get(sessionID);
		if (si == null) {
			return;
		}
		
		Map map = WebUtils.createTemplateMap(req);
		map.put("charset", FRContext.getConfigManager().getServerCharset());
		map.put("sessionID", sessionID);
		
		//主标题
		map.put("reportlet.title", si.displayReportName());

		WorkBook wb = si.getExecutedWorkBook();
		// The template always gets both frozen keys. They default to 0 when the workbook has no
		// frozen ColumnRow.
		if(wb.getReportWebAttr().getFrozenColumnRow() != null) {
			map.put("frozenColumn", new Integer(
					wb.getReportWebAttr().getFrozenColumnRow().getColumn()));
			map.put("frozenRow", new Integer(
					wb.getReportWebAttr().getFrozenColumnRow().getRow()));
		} else {
			map.put("frozenColumn", new Integer(0));
			map.put("frozenRow", new Integer(0));
		}
		
		map.put("FRPane", "FormPane");
		map.put("toolbarButtons", writeFormToolBar(WebUtils.createHttpURL(req), si));
		map.put("showToolBar", si.getReportWebAttr().isShowToolBar() + "");
        map.put("position", si.getReportWebAttr().getToolbarPosition() == ReportWebAttr.SOUTH ? "south" : "north");
		
		// writeFormScript renders with this same map, so it sees every key put above but not
		// csslink or jslink, which are added afterwards.
		map.put("script", writeFormScript(map));
		
		map.put("csslink", HTMLWriterUtils.writeCssLink(si, WebUtils.createHttpURL(req)));
		
		map.put("jslink", HTMLWriterUtils.writeJsLink(si, WebUtils.createHttpURL(req)));

		
		try {
			PrintWriter writer = WebUtils.createPrintWriter(res);
			ReportUtils.dealWithTemplate(
					"/com/fr/web/core/page.html", writer, map); // 动态读取tpl模板文件
			writer.flush();
			writer.close();
		} catch (IOException e) {
			FRContext.getLogger().log(Level.WARNING,e.getMessage(),e);
		}
	}

	/**
	 * Renders tpl_write_script.js into memory. On IOException it logs and returns whatever text
	 * was written before the failure, which may be empty.
	 */
	private static StringBuffer writeFormScript(Map map) {
		
		StringWriter writer = new StringWriter();
		try {
			PrintWriter pw = new PrintWriter(writer);
			ReportUtils.dealWithTemplate("/com/fr/web/core/tpl_write_script.js", pw, map);
			pw.flush();
			pw.close();
		} catch (IOException e) {
			FRContext.getLogger().log(Level.WARNING,e.getMessage(),e);
		}
		return writer.getBuffer();
	}

	/**
	 * reportIndex must be numeric; a missing or bad value throws NumberFormatException out of
	 * dealWithRequest.
	 */
	private static void readContent(String sessionID, SessionIDInfor si,
                                    HttpServletRequest req, HttpServletResponse res) throws Exception {
		int index = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
		Report report = si.getExecutedWorkBook().getReport(index);
		
		PrintWriter writer = WebUtils.createPrintWriter(res);
		
		writeReportPane(writer, report, index, WebUtils.createHttpURL(req), si, sessionID, req);
		writer.flush();
		writer.close();
	}
	
	/**
	 * Writes one sheet as HTML in this order: an optional full-size background div, a container
	 * holding the table built by FormCellWriter plus helper divs and a hidden editor div, then the
	 * registration tag when flagString is not "success".
	 */
	private static void writeReportPane(PrintWriter writer,
			Report report, int reportIndex, String servletURL, SessionIDInfor si, String sessionID, HttpServletRequest req) {
		if(report.getReportWebAttr().getBackground() != null) {
			// The background dimension is the sum of all row heights and all column widths of the
			// report.
			int height = ReportHelper.getRowHeightList(report).getRangeValue(0, report.getRowCount());
			int width = ReportHelper.getColumnWidthList(report).getRangeValue(0, report.getColumnCount());
			Tag div = new Tag("div");
			HTMLWriterUtils.writeBackground(div, report.getReportWebAttr().getBackground(), new ReportBackgroundDimension(width, height), true, sessionID, si, req);
			div.css("height", "100%");
			div.css("width", "100%");
			div.css("position", "absolute");
			div.writeHtml(writer);
		}

		
		int height = ReportHelper.getRowHeightList(report).getRangeValue(0, report.getRowCount()) + 2;	// 额外加上上下两个线的高度
		int width = ReportHelper.getColumnWidthList(report).getRangeValue(0, report.getColumnCount()) + 2;	// 额外加上左右两个线的宽度

		//表格容器
		Tag div = new Tag("div");
		div.css("position", "absolute").cls("sheet-container");
		// writeJSReport produces the table, and each td comes from FormCellWriter.cell2Tag for
		// this sheet index.
		div.sub(HTMLWriterUtils.writeJSReport(report, reportIndex, new FormCellWriter(reportIndex, si, req, sessionID), sessionID, si, req));

		Tag frd = new Tag("div");
		div.sub(frd);
		frd.cls("fD");
		
		Tag span = new Tag("span");
		frd.sub(span);
		span.cls("tS");
		span.css("display", "none");
		// Both helper elements carry a 1x1 image served through the resource op of the same
		// servlet URL.
		span.sub(new TextHtml("<img width=\"1\" height=\"1\" src=\"" + servletURL
				+ "?op=resource&resource=/com/fr/web/images/s.gif\"/>"));

		Tag fsc = new Tag("div");
		frd.sub(fsc);
		fsc.cls("fSC");
		fsc.sub(new TextHtml("<img width=\"1\" height=\"1\" style=\"display:none;\"src=\"" + servletURL
				+ "?op=resource&resource=/com/fr/web/images/s.gif\"/>"));
		
        Tag editor = new Tag("div");
        div.sub(editor);
        // The editor div starts hidden, positioned absolutely, with z-index 4.
        editor.cls("x-editor").css("position", "absolute").css("display", "none").css("z-index", "4").css("padding-left", "0px");
		
		div.writeHtml(writer);

		// Any state other than "success", including "regerror", adds the registration tag.
		if(!flagString.equals("success")){
			Tag regTag = WebUtils.createRegistrationTag(req);
			regTag.writeHtml(writer);
		}

	}

	/**
	 * reportIndex is read through WebUtils, but column and row come straight from
	 * req.getParameter; a missing or non-numeric value throws NumberFormatException. Only a
	 * FormReport supports appending; for any other report nothing happens and the response stays
	 * empty. After appending at the given cell, the report is recalculated with the parameter map
	 * stored at the same index in the session's paraMapList. A FormException message becomes the
	 * response body, and success writes nothing.
	 */
	private static void appendData(SessionIDInfor si, HttpServletRequest req,
                                   HttpServletResponse res) throws Exception{
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
		int col = Integer.parseInt(req.getParameter("column"));
		int row = Integer.parseInt(req.getParameter("row"));
		
		Report report = si.getExecutedWorkBook().getReport(reportIndex);
		List paraMapList = si.getParaMapList();
		if(report instanceof FormReport) {
			try {
				(( FormReport ) report).appendData(ColumnRow.valueOf(col, row));
				report.recalculate((Map)paraMapList.get(reportIndex));
			} catch(FormException e) {
				PrintWriter pw = WebUtils.createPrintWriter(res);
				pw.print(e.getMessage());
				pw.flush();
				pw.close();
			}
		}
	}

	/**
	 * Mirrors appendData but deletes at the given cell. It uses the same parameter parsing,
	 * recalculation and error reporting, and likewise ignores non-form reports.
	 */
	private static void deleteData(SessionIDInfor si, HttpServletRequest req,
                                   HttpServletResponse res) throws Exception{
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
		int col = Integer.parseInt(req.getParameter("column"));
		int row = Integer.parseInt(req.getParameter("row"));
		
		Report report = si.getExecutedWorkBook().getReport(reportIndex);
		List paraMapList = si.getParaMapList();
		if(report instanceof FormReport) {
			try {
				(( FormReport ) report).deleteData(ColumnRow.valueOf(col, row));
				report.recalculate((Map)paraMapList.get(reportIndex));
			} catch(FormException e) {
				PrintWriter pw = WebUtils.createPrintWriter(res);
				pw.print(e.getMessage());
				pw.flush();
				pw.close();
			}
		}
	}
	
	/**
	 * Builds a JavaScript array literal of toolbar buttons. The Submit button is always the first
	 * entry, and every later button is preceded by a comma so the array stays well formed. The
	 * flags come from the original workbook, not the executed one.
	 */
	private static StringBuffer writeFormToolBar(String servletURL, SessionIDInfor si) {
		ReportWebAttr rwa = si.getReportWebAttr();

		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append(HTMLWriterUtils.writeToolbarButton(rwa, servletURL, "/com/fr/web/images/file/save.png", Inter.getLocText("Submit"), "mainEl.verifyAndWriteReport", "mainEl"));
		
		boolean hasValueVerifier = false;
		WorkBook wb = si.getOriginalWorkBook();
		// True when at least one report has one or more value verifiers. The loop does not stop at
		// the first match.
		for(int i = 0; i < wb.getReportCount(); i++) {
			if(wb.getReport(i).getReportWriteAttr().getValueVerifierCount() > 0) {
				hasValueVerifier = true;
			}
		}
		
		boolean hasAppendRow = false;
		boolean hasAppendColumn = false;
		boolean hasDeleteRow = false;
		boolean hasDeleteColumn = false;
		// Scans every cell of every report. A cell counts only when it has both a write attribute
		// and an expand attribute; DOWN expansion maps to row buttons and RIGHT to column buttons,
		// and other directions are ignored.
		for(int k = 0; k < wb.getReportCount(); k++) {
			Iterator it = wb.getReport(k).cellIterator();
			while(it.hasNext()) {
				CellElement ce = (CellElement)it.next();

				CellWriteAttr cwa = ce.getCellWriteAttr();
				if(cwa == null){
					continue;
				}
				CellExpandAttr cea = ce.getCellExpandAttr();
				if(cea == null){
					continue;
				}
				
				if(cwa.getAppendType() != CellWriteAttr.APPEND_NONE) {
					switch(cea.getDirection()) {
						case CellExpandAttr.DOWN :
							hasAppendRow = true;
							break;
						case CellExpandAttr.RIGHT :
							hasAppendColumn = true;
							break;
					}
				}

				if(cwa.getDeleteType() != CellWriteAttr.DELETE_NONE) {
					switch(cea.getDirection()) {
						case CellExpandAttr.DOWN :
							hasDeleteRow = true;
							break;
						case CellExpandAttr.RIGHT :
							hasDeleteColumn = true;
							break;
					}
				}
				
				// Once all four flags are true, no further cell can change the outcome, so both
				// loops stop early.
				if(hasAppendColumn && hasAppendRow && hasDeleteColumn && hasDeleteRow) {
					break;
				}
			}
			if(hasAppendColumn && hasAppendRow && hasDeleteColumn && hasDeleteRow) {
				break;
			}
		}

		if(hasValueVerifier) {
			sb.append(",");
			sb.append(HTMLWriterUtils.writeToolbarButton(rwa, servletURL, "/com/fr/web/images/verify.gif", Inter.getLocText("Verify-Verify"), "mainEl.verifyReport", "mainEl"));
		}
		
		if(hasAppendRow) {
            sb.append(",");
            sb.append(HTMLWriterUtils.writeToolbarButton(rwa, servletURL, "/com/fr/web/images/appendRow.png", Inter.getLocText("Utils-Add_Row"), "mainEl.appendReportRow", "mainEl"));
		}
		
		if(hasAppendColumn) {
            sb.append(",");
            sb.append(HTMLWriterUtils.writeToolbarButton(rwa, servletURL, "/com/fr/web/images/appendColumn.png", Inter.getLocText("Utils-Add_Column"), "mainEl.appendReportColumn", "mainEl"));
		}
		
		if(hasDeleteRow) {
            sb.append(",");
            sb.append(HTMLWriterUtils.writeToolbarButton(rwa, servletURL, "/com/fr/web/images/deleteRow.png", Inter.getLocText("Utils-Delete_Row"), "mainEl.deleteReportRow", "mainEl"));
		}
		
		if(hasDeleteColumn) {
            sb.append(",");
            sb.append(HTMLWriterUtils.writeToolbarButton(rwa, servletURL, "/com/fr/web/images/deleteColumn.png", Inter.getLocText("Utils-Delete_Column"), "mainEl.deleteReportColumn", "mainEl"));
		}
		
		// The print and export buttons follow the report web attribute switches in this fixed
		// order. The three client print variants share the same label and differ only in icon and
		// handler.
		if(rwa.isShowPrintClientFlash()) {
			sb.append(",");
			sb.append(HTMLWriterUtils.writeToolbarButton(rwa, servletURL, rwa.getFlashPrintIconObject(), Inter.getLocText("Utils-Print[Client]"), "mainEl.flashPrint", "mainEl"));
		}
		if(rwa.isShowPrintClientPDF()) {
			sb.append(",");
			sb.append(HTMLWriterUtils.writeToolbarButton(rwa, servletURL, rwa.getPdfPrintIconObject(), Inter.getLocText("Utils-Print[Client]"), "mainEl.pdfPrint", "mainEl"));
		}
		if(rwa.isShowAppletPrint()) {
			sb.append(",");
			sb.append(HTMLWriterUtils.writeToolbarButton(rwa, servletURL, rwa.getAppletPrintIconObject(), Inter.getLocText("Utils-Print[Client]"), "mainEl.appletPrint", "mainEl"));
		}
		if(rwa.isShowPrint()) {
			sb.append(",");
			sb.append(HTMLWriterUtils.writeToolbarButton(rwa, servletURL, rwa.getServerPrintIconObject(), Inter.getLocText("ReportServerP-Print[Server]"), "mainEl.printReportServer", "mainEl"));
		}
		if(rwa.isShowPDF()) {
			sb.append(",");
			sb.append(HTMLWriterUtils.writeToolbarButton(rwa, servletURL, rwa.getPdfIconObject(), Inter.getLocText("ReportServerP-PDF"), "mainEl.exportReportToPDF", "mainEl"));
		}
		if(rwa.isShowExcel()) {
			sb.append(",");
			sb.append(HTMLWriterUtils.writeToolbarButton(rwa, servletURL, rwa.getExcelIconObject(), Inter.getLocText("Excel"), "mainEl.exportReportToExcel", "mainEl"));
		}
		if(rwa.isShowExport()) {
			sb.append(",");
			sb.append(HTMLWriterUtils.writeToolbarButton(rwa, servletURL, rwa.getExportIconObject(), Inter.getLocText("Export"), "mainEl.exportReport", "mainEl"));
		}
		if(rwa.isShowEmail()) {
			sb.append(",");
			sb.append(HTMLWriterUtils.writeToolbarButton(rwa, servletURL, rwa.getEmailIconObject(), Inter.getLocText("Email"), "mainEl.emailReport", "mainEl"));
		}
		
		return sb.append("]");
	}
	
	/**
	 * The "__pending__" parameter must be a JSON array of formula strings. Each string is
	 * evaluated by one Calculator created without a report, and the results keep the input order.
	 * A Date result is replaced by an object holding its millisecond time; a Date whose getTime()
	 * is 1000 is written as {"date":1000}. A malformed array throws from the JSONArray constructor
	 * before anything is written.
	 */
	private static void calculate(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String json = WebUtils.getHTTPRequestParameter(req, "__pending__");
		JSONArray ja = new JSONArray(json);
		Calculator ca = new Calculator();
		int len = ja.length();
		Object[] objs = new Object[len];
		for(int i = 0; i < len; i++) {
			Object result = ca.eval(ja.getString(i));
			if(result instanceof Date) {
				result = new JSONObject().put("date", new Long(((Date)result).getTime()));
			}
			objs[i] = result;
		}
		PrintWriter pw = WebUtils.createPrintWriter(res);
		new JSONArray(objs).write(pw);
		pw.flush();
		pw.close();
	}

	/**
	 * The session is fetched again without a null check; dealWithRequest has already rejected
	 * missing sessions. Each ERROR is inserted at index 0 and each WARNING is appended, while
	 * other types are dropped. Example: checks returning [E1, W1, E2] give the order [E2, E1, W1],
	 * so errors come first in reverse order and warnings follow in their original order.
	 */
	private static void verifyReportResult(String sessionID,
			HttpServletRequest req, HttpServletResponse res) throws IOException {
		SessionIDInfor si = (SessionIDInfor)FRCoreContext.getSessionIDMap().get(sessionID);
		WorkBook wb = si.getExecutedWorkBook();

		ValueVerifier[] errors = wb.checkValueVerifiers();

		List warningList = new ArrayList();
		
		for (int index = 0; index < errors.length; index++) {
			ValueVerifier error = errors[index];
			int type = error.getType();
			if(type == ValueVerifier.ERROR){
				
				warningList.add(0, error);
			} else if(type == ValueVerifier.WARNING){
				
				warningList.add(error);
			}
		}
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.write("[");

		int size = warningList.size();
		for (int index = 0; index < size; index++) {
			if(index > 0){
				pw.write(",");
			}
			ValueVerifier error = (ValueVerifier)warningList.get(index);
			// The object keys are written unquoted, so the output is a JavaScript literal rather
			// than strict JSON. Only the string values go through JSONObject.quote.
			pw.write("{expression:" + JSONObject.quote(error.getExpression()) + ",message:");
			// ERROR entries carry their own message, while WARNING entries get the fixed localized
			// text "Verify-Formular_Parser_Error" instead.
			if(error.getType() == ValueVerifier.ERROR){
				pw.write(JSONObject.quote(error.getMessage()));
			} else {
				pw.write(JSONObject.quote(Inter.getLocText("Verify-Formular_Parser_Error")));
			}
			pw.write("}");
		}
		pw.write("]");
		pw.flush();
		pw.close();
	}
	
	/**
	 * Writes only the localized success text followed by "!"; no report data is touched here.
	 */
	private static void saveContent(HttpServletResponse res) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(Inter.getLocText("HTML-Write_Content_Save_Successfully") + "!");
		writer.flush();
		writer.close();
	}
	
	/**
	 * Submits the form data. The response body is "true" or "false", optionally followed by
	 * ",;,window.location=\"url\"" when the write attribute's named link "success" or "fail" is a
	 * Hyperlink. In that URL, "#(servletURL)" is replaced with the current servlet URL.
	 */
	private static void writeContent(SessionIDInfor si, HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		// The executed workbook is passed on as a Report; writeReportData recognises it as a
		// WorkBook and recurses into each sheet.
		Report report = si.getExecutedWorkBook();

		ReportWriteAttr rwAttr = report.getReportWriteAttr();
		NameJavaScriptGroup formSubmitHyperLinkGroup = null;
		if (rwAttr != null && rwAttr.getLinks() != null) {
			formSubmitHyperLinkGroup = rwAttr.getLinks();
		}
		try {
			// All request parameters collected by storeHttpParameters form the parameter map used
			// by every sheet's submit.
			writeReportData(si, report, WebUtils.storeHttpParameters(req), req, res);
			
			//通过配置文件中的处理器，提交表单数据后进行处理
			String strProcessor = FRContext.getConfigManager().getProcessorPath();
			// When a processor class is configured, a new instance is created through reflection
			// on every request. A missing class, a failed constructor or a failed cast throws into
			// the catch below, so the client gets "false" even if the data submit already ran.
			if(strProcessor != null) {
				Class cls = FRCoreContext.classForName(strProcessor);
				Processor processor = (Processor)cls.newInstance();
				if(processor != null) {
					processor.dealWithOperation(req, res, report, sessionID);
				}
			}
			
			PrintWriter pw = WebUtils.createPrintWriter(res);
			pw.print("true");
			// The redirect suffix is added only after "true" has been printed, and only for a
			// Hyperlink script.
			if (formSubmitHyperLinkGroup != null) {
				NameJavaScript nameJavaScript = formSubmitHyperLinkGroup.getNameHyperlink("success");
				if(nameJavaScript != null && nameJavaScript.getJavaScript() != null) {
					JavaScript js = nameJavaScript.getJavaScript();
					if(js instanceof Hyperlink) {
						String url = ((Hyperlink)js).createURL(req, si.getOriginalParametersList());
						String realURL = Utils.replaceAllString(url, "#(servletURL)", WebUtils.createHttpURL(req));
						pw.print(",;,window.location=\"" + realURL + "\"");
					}
				}
			}
			pw.flush();
			pw.close();
		} catch (Exception exception) { 
            FRContext.getLogger().log(Level.WARNING,exception.getMessage(),exception);
			PrintWriter pw = WebUtils.createPrintWriter(res);
			pw.print("false");
			if (formSubmitHyperLinkGroup != null) {
				NameJavaScript nameJavaScript = formSubmitHyperLinkGroup.getNameHyperlink("fail");
				if(nameJavaScript != null && nameJavaScript.getJavaScript() != null) {
					JavaScript js = nameJavaScript.getJavaScript();
					if(js instanceof Hyperlink) {
						String url = ((Hyperlink)js).createURL(req, si.getOriginalParametersList());
						String realURL = Utils.replaceAllString(url, "#(servletURL)", WebUtils.createHttpURL(req));
						pw.print(",;,window.location=\"" + realURL + "\"");
					}
				}
			}
			pw.flush();
			pw.close();
		}
	}
	
	/**
	 * A WorkBook is expanded into its reports recursively. A report without a write attribute is
	 * skipped. For the others, rwa.submit runs first and the ORIGINAL attribute is then removed
	 * from every cell. If submit throws, the attributes stay and the remaining sheets are not
	 * processed.
	 */
	private static void writeReportData(SessionIDInfor si, Report report, Map paraMap,HttpServletRequest req,HttpServletResponse res) throws Exception {
		if(report instanceof WorkBook) {
			WorkBook wb = (WorkBook)report;
			int reportCount = wb.getReportCount();
			for(int i = 0; i < reportCount; i++) {
				writeReportData(si, wb.getReport(i), paraMap, req, res);
			}
		} else if(report != null){
			ReportWriteAttr rwa = report.getReportWriteAttr();
			if(rwa == null) {
				return;
			}
			rwa.submit(report, paraMap);

			final Iterator it = report.cellIterator();
			while(it.hasNext()) {
				CellElement ce = (CellElement)it.next();
				ce.removeAttribute(CellElementAttribute.ORIGINAL);
			}
		}
	}

	/**
	 * Runs tmpSaveReportData with an empty parameter map, then the same configured processor hook
	 * as writeContent. It answers with the localized save-succeeded or save-failed text followed
	 * by "!".
	 */
	private static void tmpSaveContent(SessionIDInfor si, HttpServletRequest req,
			HttpServletResponse res, String sessionID) throws Exception {
		WorkBook wb = si.getExecutedWorkBook();

		try {
			tmpSaveReportData(si, wb, Collections.EMPTY_MAP, req);

			String strProcessor = FRContext.getConfigManager().getProcessorPath();
			if(strProcessor != null) {
				Class cls = FRCoreContext.classForName(strProcessor);
				Processor processor = (Processor)cls.newInstance();
				if(processor != null) {
					processor.dealWithOperation(req, res, wb, sessionID);
				}
			}

			PrintWriter pw = WebUtils.createPrintWriter(res);
			pw.print(Inter.getLocText("HTML-Write_Content_Save_Successfully") + "!");
			pw.flush();
			pw.close();
		} catch (Exception exception) {
            FRContext.getLogger().log(Level.WARNING,exception.getMessage(),exception);
			PrintWriter pw = WebUtils.createPrintWriter(res);
			pw.print(Inter.getLocText("HTML-Write_Content_Save_Failed") + "!");
			pw.flush();
			pw.close();
		}
	}
	
	private static void tmpSaveReportData(SessionIDInfor si, Report report, Map paraMap, HttpServletRequest req) throws Exception {
		if(report instanceof WorkBook) {
			WorkBook wb = (WorkBook)report;
			int reportCount = wb.getReportCount();
			for(int i = 0; i < reportCount; i++) {
				tmpSaveReportData(si, wb.getReport(i), paraMap, req);
			}
		}
	}


	/**
	 * Works only in a ServerEnv; otherwise it returns without writing any response. Only the first
	 * uploaded file is used. The response is {image:<bool>,url:"<url>"}; with no files, the url
	 * points to the error image and image stays true.
	 */
	private static void submitUpload(String sessionID, SessionIDInfor si, HttpServletRequest req, HttpServletResponse res) throws Exception {
		Env env = FRContext.getCurrentEnv();
		if(!(env instanceof ServerEnv)) {
			return;
		}
		
		// ServletContext
		ServletContext sc = ((ServerEnv)env).getServletContext();

		boolean isImage = true;
		StringBuffer sb = new StringBuffer();
		SmartUpload smartUpload = new SmartUpload();
		
		smartUpload.initialize(sc, req, res);

		smartUpload.upload();
		
		SmartFiles files = smartUpload.getFiles();
		
		if(files.getCount() <= 0) {
			sb.append(WebUtils.createHttpURL(req)).append("?op=resource&resource=/com/fr/web/images/error.png");
		} else {
        	WorkBook wb = si.getExecutedWorkBook();
        	int reportIndex = 0;
        	// reportIndex, col and row each default to 0 when missing; a non-numeric value prints
        	// its stack trace and also keeps 0.
        	String reportIndex_value = WebUtils.getHTTPRequestParameter(req, "reportIndex");
        	if (reportIndex_value != null) {
        		try {
				reportIndex = Integer.parseInt(reportIndex_value);
				}catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
        	
        	int col = 0;
        	String col_value = WebUtils.getHTTPRequestParameter(req, "col");
        	if (col_value != null) {
        		try {
				col= Integer.parseInt(col_value);
        		}catch (NumberFormatException e) {
        			e.printStackTrace();
        		}
        	}
        	
        	int row = 0;
        	String row_value = WebUtils.getHTTPRequestParameter(req, "row");
        	if (row_value != null) {
        		try {
				row = Integer.parseInt(row_value);
        		}catch (NumberFormatException e) {
        			e.printStackTrace();
        		}
        	}

        	// When reportIndex is not below the sheet count, no cell changes and the response is
        	// {image:true,url:""}.
        	if(wb.getReportCount() > reportIndex) {
        		Report report = wb.getReport(reportIndex);
                CellElement ce = report.getCellElement(col, row);
                
                //单元格不存在时新建
                if(ce == null){
                	ce = new CellElement(col, row);
                	report.addCellElement(ce, false);
                }
        		SmartFile file = files.getFile(0);
				byte[] b = file.getBytes();
				// The content type decides the branch; for example "image/png" contains "image"
				// and is stored as an UploadedImage.
				isImage = file.getContentType().indexOf("image") >= 0;
				if(isImage) {
					UploadedImage image = new UploadedImage(b);
					ce.setValue(image);
					// The image is registered in the session, and the returned index builds a
					// page_image URL requesting PNG format.
					int index = si.addReportPageImage(image.getImage());
					sb.append(WebUtils.createHttpURL(req));
					sb.append("?op=page_image&sessionID=");
					sb.append(sessionID);
					sb.append("&imageIndex=");
					sb.append(index);
					sb.append("&format=png");
				} else {
					// Non-image files store their raw bytes as the cell value.
					ce.setValue(b);
					String fileName = file.getFileName();
					String serverCharset = FRContext.getConfigManager().getServerCharset();
					// The file name is encoded with the server charset and its bytes decoded as
					// UTF-8. The name and bytes are stored in the session, and the returned sidx
					// builds the download URL.
					int sidx = si.addSerializable(new String(fileName.getBytes(serverCharset), "UTF8"), b);
                    sb.append(WebUtils.createHttpURL(req)).append("?op=download&sessionID=").append(sessionID).append("&sidx=").append(sidx);
				}
			}
		}
		
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.print("{image:" + isImage + ",url:\"" + sb + "\"}");
		pw.flush();
		pw.close();
	}
	
	/**
	 * Created once per sheet render and used for every cell of that sheet. It turns each cell into
	 * a td carrying the id, span, privilege, editor, format and value attributes the client uses.
	 * The Calculator is created lazily at the first DictPresent cell and reused for the rest of
	 * the render.
	 */
	private static class FormCellWriter implements CellHtmlWriter {
		private int reportIndex;
		private SessionIDInfor si;
		private HttpServletRequest req;
		private String sessionID;
		private Calculator ca;

		public FormCellWriter(int reportIndex, SessionIDInfor si,
				HttpServletRequest req, String sessionID) {
			this.reportIndex = reportIndex;
			this.si = si;
			this.req = req;
			this.sessionID = sessionID;
		}
		
		public Tag cell2Tag(CellElement ce, Report report) {
			Tag td = new Tag("td");
			
			// The id joins the cell's ColumnRow text with the report index, so the same cell on
			// different sheets gets distinct ids.
			td.attr("id", ColumnRow.valueOf(ce.getColumn(), ce.getRow()) + "-" + reportIndex);
			
			if(ce.getColumnSpan() > 1) {
				td.attr("colSpan", ce.getColumnSpan() + "");
			}
			if(ce.getRowSpan() > 1) {
				td.attr("rowSpan", ce.getRowSpan() + "");
			}

			int height = 0;
			// Sums the heights of the rows the cell spans; a cell at row 3 with rowSpan 2 adds
			// rows 3 and 4.
			for(int i = ce.getRow(), len = ce.getRowSpan() + ce.getRow(); i < len; i++) {
				height += report.getRowHeight(i);
			}
			// A cell whose spanned rows all have zero height gets only left and right borders,
			// with no editor, value or style.
			if(height == 0) {
				td.css("border-right", "1px solid #C0C0C0");
				td.css("border-left", "1px solid #C0C0C0");
				return td;
			}
			// As used below, index 0 gates the editor attributes, index 1 the append marker and
			// index 2 the delete marker.
			boolean[] privileges = PrivilegeUtils.formCellPrivileges(req, ce);


            CellWriteAttr cwa = ce.getCellWriteAttr();
			// The "ap" marker is set only when appending is enabled, append privilege is granted
			// and the cell expands DOWN (row) or RIGHT (col).
			if(cwa != null && cwa.getAppendType() != CellWriteAttr.APPEND_NONE )
            {
                if(privileges[1] && ce.getCellExpandAttr() != null){
                    if(ce.getCellExpandAttr().getDirection() == CellExpandAttr.DOWN){
                        td.attr("ap", "row");
                    }else if(ce.getCellExpandAttr().getDirection() == CellExpandAttr.RIGHT){
                        td.attr("ap", "col");
                    }
                }
            }

            if(cwa != null && cwa.getDeleteType() != CellWriteAttr.DELETE_NONE )
            {
                if(privileges[2] && ce.getCellExpandAttr() != null){
                    if(ce.getCellExpandAttr().getDirection() == CellExpandAttr.DOWN){
                        td.attr("del", "row");
                    }else if(ce.getCellExpandAttr().getDirection() == CellExpandAttr.RIGHT){
                        td.attr("del", "col");
                    }
                }
            }

            //这里如果没有使用默认的
            CellGUIAttr cellGUIAttr = ce.getCellGUIAttr();


            if(cellGUIAttr == null)
            {
                cellGUIAttr =  CellGUIAttr.DEFAULT_CELLGUIATTR;
            }

            String toolTipText = cellGUIAttr.getTooltipText();
            if(toolTipText != null){
                // The tooltip is wrapped in "&#10" on both sides.
                td.attr("title", "&#10" + toolTipText + "&#10");
            }

			boolean editable = false;
			// Editable state 0 defers to the report's GUI attribute, using a new ReportGUIAttr
			// when the report has none; 1 means editable and any other value means not editable.
			// editable="false" is written only on the deferring path.
			if(cellGUIAttr.getEditableState() == 0) {
				ReportGUIAttr rga = report.getReportGUIAttr();
				if(rga == null) {
					rga = new ReportGUIAttr();
				}
				editable = rga.isEditable();
				if(!rga.isEditable()) {
					td.attr("editable", "false");
				}
			} else{
                editable = cellGUIAttr.getEditableState() == 1;
            }

			CellEditorDef ced = ce.getCellEditorDef();
			// Editor attributes are written only when the cell has an editor, is editable and the
			// editor privilege is granted.
			if (ced != null && editable && privileges[0]) {
				if(ced instanceof TextCellEditorDef) {
					td.attr("editor", "text");
					String regex = null;
					// An empty regex and an empty error message are left out of the tag.
					if((regex = ((TextCellEditorDef)ced).getRegex()).length() > 0) {
						td.attr("regex", regex);
					}
					String errorMessage = null;
					if((errorMessage =((TextCellEditorDef)ced).getErrorMessage()).length() > 0) {
						td.attr("emsg", errorMessage);
					}
					if(((TextCellEditorDef)ced).isMultiLine()) {
						td.attr("multiline", "true");
					}
					if(!((TextCellEditorDef)ced).isAllowBlank()) {
						td.attr("blank", "false");
					}
				} else if(ced instanceof NumberCellEditorDef) {
					td.attr("editor", "number");
					NumberCellEditorDef nced = (NumberCellEditorDef)ced;
					// Bounds are written only when they differ from the ±Double.MAX_VALUE
					// defaults; a maximum of 100 becomes mxv="100.0".
					if(nced.getMaxValue() != Double.MAX_VALUE) {
						td.attr("mxv", nced.getMaxValue() + "");
					}
					if(nced.getMinValue() != -Double.MAX_VALUE) {
						td.attr("mnv", nced.getMinValue() + "");
					}
					td.attr("dec", nced.getMaxDecimalLength() + "");
					td.attr("isNeg", nced.isAllowNegative() + "");
					td.attr("isDec", nced.isAllowDecimals() + "");
				} else if (ced instanceof ComboBoxCellEditorDef) {
					// CheckBoxCellEditorDef is tested inside the combo branch, so a checkbox
					// editor is reported as "checkbox", not "combo". The dictionary is referenced
					// as "d" plus its index registered in the session.
					if(ced instanceof CheckBoxCellEditorDef) {
						td.attr("editor", "checkbox");
					} else {
						td.attr("editor", "combo");
					}
					Dictionary dict = ((ComboBoxCellEditorDef)ced).getDictionary();
					if(dict != null) {
						td.attr("dict", "d" + si.getDictionaryIndex(dict, true));
					}
					String filter = ((ComboBoxCellEditorDef)ced).getFilter();
					if(filter != null) {
						// The filter text is written after CodeUtils.cjkEncode.
						td.attr("fi", CodeUtils.cjkEncode(filter));
					}
				} else if(ced instanceof DateCellEditorDef) {
					td.attr("editor", "date");
				}else if(ced instanceof FileCellEditorDef) {
					td.attr("editor", "file");
				}
			}
			
			// Cells carrying a true DEL attribute get the CSS class "del".
			if(Boolean.TRUE.equals(ce.getAttribute(CellElementAttribute.DEL))) {
				td.cls("del");
			}
			
			Style style = ce.getStyle();
			Format fmt = style.getFormat();
			// A date editor supplies its own pattern when the style has no format.
			if(fmt == null && ced instanceof DateCellEditorDef) {
				String pattern = ((DateCellEditorDef)ced).getFormatText();
				fmt = new SimpleDateFormat(pattern);
			}
			// Date patterns are prefixed with "D", so "yyyy-MM-dd" becomes "Dyyyy-MM-dd". Decimal
			// patterns are written as they are, and the shared text format becomes "T".
			if(fmt instanceof SimpleDateFormat) {
				td.attr("fmt", "D" + ((SimpleDateFormat)fmt).toPattern().trim());
			} else if(fmt instanceof DecimalFormat) {
				td.attr("fmt", ((DecimalFormat)fmt).toPattern().trim());
			} else if(fmt == TextFormat.getInstance()) {
				td.attr("fmt", "T");
			}
			
			Object obj = ce.getValue();

			// This checks the cell's own GUI attribute, so a cell without one counts as visible.
			// Invisible cells keep the attributes above but get no formula, value, content or CSS.
			if(ce.getCellGUIAttr() != null && !ce.getCellGUIAttr().isVisible()){
				return td;
			}
			
			//公式
			if (obj instanceof Formula) {
				// "fm" gets the formula text without its first character, and the value shown is
				// the formula's computed result.
				td.attr("fm", ((Formula) obj).getContent().substring(1));
				obj = ((Formula) obj).getResult();
			}
			
			// A Blob is read as an image or as a string depending on showAsImage. If reading
			// fails, the failure is logged and the Blob itself stays as the value.
			if (obj instanceof Blob) {
				Blob blob = (Blob) obj;
				if (cellGUIAttr.isShowAsImage()) {
					try {
						obj = BaseUtils.readImage(blob.getBinaryStream());
					} catch (Exception e) {
						FRContext.getLogger().log(Level.WARNING,e.getMessage(),e);
					}
				} else {
					try {
						obj = Utils.inputStreamToString(blob.getBinaryStream());
					} catch (Exception e) {
						FRContext.getLogger().log(Level.WARNING,e.getMessage(),e);
					}
				}
			}
			Tag inner = td;
			NameJavaScriptGroup group = ce.getNameHyperlinkGroup();
			// With hyperlinks, the content goes inside a clickable span that calls FR.doHyperlink,
			// while the attributes stay on the td.
			if (group != null && group.size() > 0) {
				Tag a = new Tag("span");
				a.css("cursor", "pointer");
				
				a.attr("onclick", "FR.doHyperlink(event||window.event, " + HTMLWriterUtils.writeJSLinkContent(group, req, si) + ")");
				td.sub(a);
				inner = a;
			}
			
			Present present = ce.getPresent();
			DictPresent p = null;
			// The calculator is moved to this cell before presenting, and "dictP" references the
			// dictionary's session index.
			if(present != null && present instanceof DictPresent) {
				if(ca== null) {
					ca = new Calculator(report);
				}
				p = (DictPresent)present;
				ca.setCurrentColumnRow(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
				td.attr("dictP", 
						"d" + si.getDictionaryIndex( p.getDictionary(), true));
			}
			
			boolean needToPrint = true;
			String text = "";
			// Painters, images and cells shown as images are written by
			// writeCellElementImageValue, using the summed width of the spanned columns and the
			// row height computed above.
			if (obj instanceof Painter || obj instanceof Image || cellGUIAttr.isShowAsImage()) { // 复合单元格
				int width = 0;
				for(int i = ce.getColumn(), len = ce.getColumnSpan() + ce.getColumn(); i < len; i++) {
					width += report.getColumnWidth(i);
				}
				HTMLWriterUtils.writeCellElementImageValue(inner, ce, width,
						height, req, si, sessionID);
				needToPrint = false;
			} else if (obj != null) {
				if (obj instanceof Date) {
					// "cv" holds the raw value for the client. Dates use dateTimeFormat for cv and
					// fall back to dateFormat for display when no format is set.
					td.attr("cv", BaseCoreConstants.dateTimeFormat.format((Date) obj));
                    if (fmt == null) {
                    	fmt = BaseCoreConstants.dateFormat;
                    }
				} else if(obj.toString().length() > 0) {

					td.attr("cv", Utils.objectToString(obj));
				}
				// Non-empty strings without a format are marked as text.
				if(fmt == null && obj instanceof String && obj.toString().length() > 0) {
					td.attr("fmt", "T");
				}
				// The dictionary presentation changes only the displayed text; cv already holds
				// the underlying value.
				if(p != null) {
					obj = p.present(obj, ca);
				}

				text = PaintUtils.valueToText(obj, fmt);

				// The display text is HTML-encoded before being added to the td or the hyperlink
				// span.
				text = CodeUtils.htmlEncode(text);
				inner.sub(new TextHtml(text));
			

			}
			
			// 图片单元格去掉内边距和竖排
			if (!needToPrint) {
				// Image cells drop their padding and vertical text, so the image fills the cell.
				style = style.derivePadding(0, 0).deriveVerticalText(0);
			}

            // The style is converted to CSS last, so the padding change above is included.
            HTMLWriterUtils.style2css(style, td, new CellBackgroundDimension(ce, report), sessionID, si, req);
			
			return td;
		}
	}
}
