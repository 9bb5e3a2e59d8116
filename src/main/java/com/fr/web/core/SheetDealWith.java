/*
 * Serves the pages of a sheet-style report over HTTP, looking up each request's session in the
 * shared session map by sessionID. dealWithPageHtml renders the outer page from a template,
 * filling one map with the toolbar button array and with a script that is itself rendered from a
 * second template using that same map. readReportPageContent writes the HTML of one sheet, and
 * readReportPageImage streams an image held by the session. A static block runs once when the
 * class loads and sets flagString from registration bytes; readReportPageContent checks that
 * value. Each of the three handlers returns without writing anything when the session is unknown.
 */
package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.report.Report;
import com.fr.report.ReportWebAttr;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.util.Consts;
import com.fr.web.core.chwriter.PageCellWriter;
import com.fr.web.core.html.Tag;
import com.fr.web.core.html.TextHtml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sheet Report请求处理.
 */
public class SheetDealWith {
    /**
     * readReportPageContent compares this with "success"; any other value ("regerror" or
     * "unregistered") adds the registration tag to the sheet.
     */
    private static String flagString = "regerror";

    static {
        // flag1 marks a version or MAC address mismatch and flag2 marks a vt4 mismatch; either one
        // makes the result "regerror".
        int flag1 = 0;
        int flag2 = 0;
        byte[] bs = FRCoreContext.getBytes();
        // Null or empty bytes give "unregistered" rather than "regerror"; both values still cause
        // the registration tag to be shown.
        if (bs == null || bs.length == 0) {
            flagString = "unregistered";
        } else {
            Properties p = new Properties();
            try {
                // The bytes are parsed in Java properties format, and the keys version, macaddress
                // and vt4 are then read as strings.
                p.load(new ByteArrayInputStream(bs));
                // The version is compared case-insensitively with Consts.getVersion(). The check
                // also fails when getMacAddress2 returns an empty string for the stored macaddress
                // value.
                if (!Consts.getVersion().equalsIgnoreCase((String) p.get("version")) ||
                        BaseCoreUtils.getMacAddress2((String) p.get("macaddress")).equals("")) {
                    flag1 = 1;
                }
                // The vt4 key is optional, so flag2 stays 0 when it is absent. A value that is not
                // an integer throws NumberFormatException, which is swallowed here and also leaves
                // flag2 at 0.
                try {
                    if (p.get("vt4") != null &&
                            VT4FR.V_T_4_FR != Integer.parseInt((String) p.get("vt4"))) {
                        flag2 = 1;
                    }
                } catch (Exception ex) {
                }
                if (flag1 == 0 && flag2 == 0) {
                    flagString = "success";
                } else {
                    flagString = "regerror";
                }

            } catch (IOException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                flagString = "regerror";
            }
        }
    }

    /**
     * No instances are created; every entry point is static.
     */
    private SheetDealWith() {
    }

    /**
     * Writes page.html to the response for a known session, with every template value collected
     * first in one map.
     */
    public static void dealWithPageHtml(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor sessionIDInfor = (SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID);
        if (sessionIDInfor == null) {
            return;
        }
        Map map = WebUtils.createTemplateMap(req);
        map.put("charset", FRContext.getConfigManager().getServerCharset());
        map.put("reportlet.title", sessionIDInfor.displayReportName());
        map.put("sessionID", sessionID);

        map.put("FRPane", "SheetPane");

        // Holds the text of a JavaScript array literal of buttons built from the session's web
        // attributes, for example "[]" when none are enabled.
        map.put("toolbarButtons", writePageToolbar(WebUtils.createHttpURL(req), sessionIDInfor));

        map.put("showToolBar", sessionIDInfor.getReportWebAttr().isShowToolBar() + "");

        // Every position value other than ReportWebAttr.SOUTH renders as "north".
        map.put("position", sessionIDInfor.getReportWebAttr().getToolbarPosition() == ReportWebAttr.SOUTH ? "south" : "north");
        // The script template gets this map as it stands at this point, so it can use the keys put
        // above. The csslink and jslink entries, which are added below, are not in the map yet
        // when it is rendered.
        map.put("script", writePageScript(map));

        map.put("csslink", HTMLWriterUtils.writeCssLink(sessionIDInfor, WebUtils.createHttpURL(req)));
        map.put("jslink", HTMLWriterUtils.writeJsLink(sessionIDInfor, WebUtils.createHttpURL(req)));

        // An IOException while writing is logged and not rethrown, so the client may receive a
        // partial page.
        try {
            PrintWriter fw = WebUtils.createPrintWriter(res);
            ReportUtils.dealWithTemplate("/com/fr/web/core/page.html", fw, map);
            fw.flush();
            fw.close();
        } catch (IOException io_e) {
            FRContext.getLogger().log(Level.WARNING, io_e.getMessage(), io_e);
        }
    }

    /**
     * Renders tpl_sheet_script.js into memory and returns its text. On IOException it logs the
     * error and returns whatever was written before the failure, which may be empty.
     */
    private static StringBuffer writePageScript(Map map) {
        StringWriter sw = new StringWriter();
        try {
            PrintWriter fw = new PrintWriter(sw);
            ReportUtils.dealWithTemplate("/com/fr/web/core/tpl_sheet_script.js", fw, map);
            fw.flush();
            fw.close();
        } catch (IOException io_e) {
            FRContext.getLogger().log(Level.WARNING, io_e.getMessage(), io_e);
        }

        return sw.getBuffer();
    }

    /**
     * reportIndex is parsed before the session lookup, so a missing or non-numeric value throws
     * before anything is checked. The response writer is also created first, so an unknown session
     * leads to an empty response.
     */
    public static void readReportPageContent(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String httpURL = WebUtils.createHttpURL(req);
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        PrintWriter printw = WebUtils.createPrintWriter(res);
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));

        SessionIDInfor sessionIDInfor = (SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID);
        if (sessionIDInfor == null) {
            return;
        }
        Report report = sessionIDInfor.getExecutedWorkBook().getReport(reportIndex);
        sessionIDInfor.clearReportPageImages();

        int h = 0, w = 0;
        // When a background is set, it goes into its own absolutely positioned div at 100% size,
        // written ahead of the sheet container. Its dimension is the sum of all row heights and
        // all column widths.
        if (!(report.getReportWebAttr().getBackground() == null)) {
            h = ReportHelper.getRowHeightList(report).getRangeValue(0, report.getRowCount());
            w = ReportHelper.getColumnWidthList(report).getRangeValue(0, report.getColumnCount());
            Tag bgTag = new Tag("div");
            HTMLWriterUtils.writeBackground(
                    bgTag,
                    report.getReportWebAttr().getBackground(),
                    new ReportBackgroundDimension(w, h), true,
                    sessionID,
                    sessionIDInfor,
                    req
            );
            bgTag.css("height", "100%");
            bgTag.css("width", "100%");
            bgTag.css("position", "absolute");

            bgTag.writeHtml(printw);
        }

        // The totals are computed again here because the background branch above may have been
        // skipped. For example, rows summing 600 and columns summing 800 give a container 700px
        // high and 900px wide.
        h = ReportHelper.getRowHeightList(report).getRangeValue(0, report.getRowCount());
        w = ReportHelper.getColumnWidthList(report).getRangeValue(0, report.getColumnCount());

        Tag containerDiv = new Tag("div");
        containerDiv.css("position", "absolute");
        containerDiv.css("height", (h + 100) + "px");
        containerDiv.css("width", (w + 100) + "px");

        Tag sheetDiv = new Tag("div");
        containerDiv.sub(sheetDiv);
        sheetDiv.attr("id", "sheet-" + reportIndex);
        // vv is "true" only when the report has at least one value verifier.
        boolean hasValueVerifier = report.getReportWriteAttr().getValueVerifierCount() > 0;
        sheetDiv.attr("vv", hasValueVerifier + "");
        sheetDiv.cls("sheet");
        // The 50px left and top offsets, together with the extra 100px in the container, leave a
        // 50px margin on every side of the sheet.
        sheetDiv.css("left", "50px");
        sheetDiv.css("top", "50px");
        sheetDiv.sub(HTMLWriterUtils.writeJSReport(
                report, reportIndex, new PageCellWriter(sessionIDInfor, req, sessionID),
                sessionID, sessionIDInfor, req
        ));

        Tag fdDiv = new Tag("div");
        sheetDiv.sub(fdDiv);
        // Each id carries the report index as a suffix; for sheet 0 the ids are sheet-0, fD-0,
        // tS-0 and fSC-0.
        fdDiv.attr("id", "fD-" + reportIndex);
        fdDiv.cls("fD");

        Tag tsSpan = new Tag("span");
        fdDiv.sub(tsSpan);
        tsSpan.attr("id", "tS-" + reportIndex);
        tsSpan.cls("tS");
        tsSpan.css("display", "none");
        // The 1x1 image is requested through the server's resource operation at the request's own
        // URL.
        tsSpan.sub(
                new TextHtml("<img width=\"1\" height=\"1\" " + "src=\"" + httpURL + "?op=resource&resource=/com/fr/web/images/s.gif\"/>"
                )
        );

        Tag fscDiv = new Tag("div");
        fdDiv.sub(fscDiv);
        fscDiv.attr("id", "fSC-" + reportIndex);
        fscDiv.cls("fSC");
        fscDiv.sub(
                new TextHtml("<img width=\"1\" height=\"1\" style=\"display:none;\"src=\"" + httpURL + "?op=resource&resource=/com/fr/web/images/s.gif\"/>"
                )
        );

        // The registration tag is appended inside the container after the sheet div, so it is
        // written in the same call as the sheet.
        if (!flagString.equals("success")) {
            containerDiv.sub(WebUtils.createRegistrationTag(req));

        }
        // The whole tag tree is written in one call, and the writer is then closed.
        containerDiv.writeHtml(printw);
        printw.flush();
        printw.close();

    }

    /**
     * format defaults to png and also forms the content type, so format=jpg sends the header
     * image/jpg.
     */
    public static void readReportPageImage(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        SessionIDInfor sessionIDInfor = (SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID);
        if (sessionIDInfor == null) {
            return;
        }
        String format = WebUtils.getHTTPRequestParameter(req, "format");
        if (format == null) {
            format = "png";
        }

        String imageIndexString = null;

        res.setContentType("image/" + format);
        OutputStream out = res.getOutputStream();
        // Without an imageIndex parameter, -1 is passed to getReportPageImage; a non-numeric value
        // throws NumberFormatException after the content type is already set.
        int imageIndex = -1;
        imageIndexString = WebUtils.getHTTPRequestParameter(req, "imageIndex");
        if (imageIndexString != null) {
            imageIndex = Integer.parseInt(imageIndexString);
        }
        BaseUtils.writeImage(sessionIDInfor.getReportPageImage(imageIndex), format, out);
        // A failure to flush is ignored, and close is still attempted.
        try {
            out.flush();
        } catch (Exception e) {
        }

        out.close();
    }

    /**
     * Builds the text of a JavaScript array literal of toolbar buttons, e.g. "[...,...]". Buttons
     * appear in the order of the checks below, separated by commas.
     */
    private static StringBuffer writePageToolbar(String httpURL, SessionIDInfor sessionIDInfor) {
        ReportWebAttr reportWebAttr = sessionIDInfor.getReportWebAttr();
        StringBuffer sb = new StringBuffer().append("[");
        // Page setup is the only button written without a leading comma; every later button is
        // prefixed with ",".
        if (reportWebAttr.isShowPageSetup()) {
            sb.append(HTMLWriterUtils.writeToolbarButton(
                    reportWebAttr,
                    httpURL,
                    reportWebAttr.getPageSetupIconObject(),
                    Inter.getLocText("PageSetup-Page_Setup"),
                    "mainEl.pageSetup",
                    "mainEl"
            ));
        }
        if (reportWebAttr.isShowPrintClientFlash()) {
            sb.append(",").append(HTMLWriterUtils.writeToolbarButton(
                    reportWebAttr,
                    httpURL,
                    reportWebAttr.getFlashPrintIconObject(),
                    Inter.getLocText("Utils-Print[Client]"),
                    "mainEl.flashPrint",
                    "mainEl"
            ));
        }
        if (reportWebAttr.isShowPrintClientPDF()) {
            sb.append(",").append(HTMLWriterUtils.writeToolbarButton(
                    reportWebAttr,
                    httpURL,
                    reportWebAttr.getPdfPrintIconObject(),
                    Inter.getLocText("Utils-Print[Client]"),
                    "mainEl.pdfPrint",
                    "mainEl"
            ));
        }
        if (reportWebAttr.isShowAppletPrint()) {
            sb.append(",").append(HTMLWriterUtils.writeToolbarButton(
                    reportWebAttr,
                    httpURL,
                    reportWebAttr.getAppletPrintIconObject(),
                    Inter.getLocText("Utils-Print[Client]"),
                    "mainEl.appletPrint",
                    "mainEl"
            ));
        }
        if (reportWebAttr.isShowPrint()) {
            sb.append(",").append(HTMLWriterUtils.writeToolbarButton(
                    reportWebAttr,
                    httpURL,
                    reportWebAttr.getServerPrintIconObject(),
                    Inter.getLocText("ReportServerP-Print[Server]"),
                    "mainEl.printReportServer",
                    "mainEl"
            ));
        }
        if (reportWebAttr.isShowPDF()) {
            sb.append(",").append(HTMLWriterUtils.writeToolbarButton(
                    reportWebAttr,
                    httpURL,
                    reportWebAttr.getPdfIconObject(),
                    Inter.getLocText("ReportServerP-PDF"),
                    "mainEl.exportReportToPDF",
                    "mainEl"
            ));
        }
        if (reportWebAttr.isShowExcel()) {
            sb.append(",").append(HTMLWriterUtils.writeToolbarButton(
                    reportWebAttr,
                    httpURL,
                    reportWebAttr.getExcelIconObject(),
                    Inter.getLocText("Excel"),
                    "mainEl.exportReportToExcel",
                    "mainEl"
            ));
        }
        if (reportWebAttr.isShowExport()) {
            sb.append(",").append(HTMLWriterUtils.writeToolbarButton(
                    reportWebAttr,
                    httpURL, reportWebAttr.getExportIconObject(),
                    Inter.getLocText("Export"),
                    "mainEl.exportReport",
                    "mainEl"
            ));
        }
        if (reportWebAttr.isShowEmail()) {
            sb.append(",").append(HTMLWriterUtils.writeToolbarButton(
                    reportWebAttr,
                    httpURL, reportWebAttr.getEmailIconObject(),
                    Inter.getLocText("Email"),
                    "mainEl.emailReport",
                    "mainEl"
            ));
        }

        // Without the page-setup button the first button's comma would lead the array.
        if (sb.length() > 1 && sb.charAt(1) == ',') {
            // For example, with only PDF and Excel enabled the buffer is "[,pdf,excel"; removing
            // the comma at index 1 gives "[pdf,excel". With no buttons the buffer is just "[", and
            // the result is "[]".
            sb.deleteCharAt(1);
        }
        // Appends to the same buffer and returns it, so the result is the complete array text.
        return sb.append("]");
    }
}
