/*
 * Serves the paged HTML view of a report session. dealWithPageHtml renders the page.html shell
 * with its toolbar and script, readReportPageContent writes the HTML for one page, and
 * readReportPageImage streams a stored image. Each looks up SessionIDInfor by sessionID in
 * FRCoreContext's session map and returns without output when the session is unknown. A static
 * initializer sets flagString once at class load, and page content gets a registration tag
 * appended whenever that value is not success.
 */
package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.report.ReportPage;
import com.fr.report.ReportWebAttr;
import com.fr.report.core.ReportUtils;
import com.fr.util.Consts;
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
 * 分页操作管理
 */
public class PageDealWith {
	
    /**
     * Holds unregistered, regerror or success, and only the static initializer writes it.
     */
    private static String flagString;
    
    /**
     * 构造函数
     */
    private PageDealWith(){

    }
    
    
    /**
     * 对注册信息做基本的验证
     */
    static{
    	byte[] readBytes = FRCoreContext.getBytes();
    	// Absent or empty bytes give unregistered without any parsing.
    	if(readBytes == null || readBytes.length == 0){
			flagString = "unregistered";
		} else {
			Properties properties=new Properties();
			try {
				// The bytes are read as Properties text; the keys version, macaddress and vt4 are
				// checked below.
				properties.load(new ByteArrayInputStream(readBytes));

				// True only when the version property equals Consts.getVersion() ignoring case,
				// which fails if the property is missing, and getMacAddress2 returns a non-empty
				// string for macaddress.
				boolean stringflag = Consts.getVersion().equalsIgnoreCase(properties.getProperty(
						"version"))
						&& !BaseCoreUtils.getMacAddress2((String)properties.get("macaddress")).equals("")
						;
				// Set only when vt4 is present and parses to a number other than VT4FR.V_T_4_FR; a
				// missing or non-numeric vt4 leaves it false.
				boolean vtFlag = false;
				try{
					if((String)properties.get("vt4") != null){
						if(VT4FR.V_T_4_FR != Integer.parseInt((String)properties.get("vt4"))){
							vtFlag = true;
						}
					}
				} catch(Exception e){
					vtFlag = false;
				}
				
				// Either check failing gives regerror; both passing gives success.
				if(stringflag == false || vtFlag == true){
				    flagString = "regerror";
				}else{
	                flagString = "success";
				}
			} catch (IOException e) {
			    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			    // Bytes that cannot be loaded also count as regerror.
			    flagString = "regerror";
			}
		}
    }

    
    /**
     * read the page template and write all its content to printwriter
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @param sessionID the session id of reportlet
     * @throws Exception  e
     */
    public static void dealWithPageHtml(HttpServletRequest request, HttpServletResponse response, String sessionID) throws Exception {
        SessionIDInfor nowSessionIDInfor = (SessionIDInfor)FRCoreContext.getSessionIDMap().get(sessionID);
    	// An unknown session ends the request with nothing written.
    	if (nowSessionIDInfor == null) {
            return;
        }
        
        // The map starts from the request's template values, and the keys put below overwrite any
        // of the same name.
        Map paraMap = WebUtils.createTemplateMap(request);
    	paraMap.put("charset", FRContext.getConfigManager().getServerCharset());
    	paraMap.put("reportlet.title", nowSessionIDInfor.displayReportName()); //标题
    	paraMap.put("sessionID", sessionID);  //sessionID
    	
    	//仅供模板的变量用
    	paraMap.put("FRPane", "PagePane");
    	paraMap.put("toolbarButtons", writePageToolbar(WebUtils.createHttpURL(request), nowSessionIDInfor));
    	
    	// The boolean becomes the string true or false for the template.
    	paraMap.put("showToolBar", nowSessionIDInfor.getReportWebAttr().isShowToolBar() + "");
    	//工具栏位置值为3时放在下方,否则放在上方
    	paraMap.put("position", nowSessionIDInfor.getReportWebAttr().getToolbarPosition() == ReportWebAttr.SOUTH ? "south":"north");
        
        //输出控件部分
        paraMap.put("script", writePageScript(paraMap));
        // The script was rendered from the map before these links were added, so
        // tpl_page_script.js sees every key above but not csslink or jslink.
        paraMap.put("csslink", HTMLWriterUtils.writeCssLink(nowSessionIDInfor, WebUtils.createHttpURL(request)));
        paraMap.put("jslink", HTMLWriterUtils.writeJsLink(nowSessionIDInfor, WebUtils.createHttpURL(request)));
        
        // An IOException while writing is logged and swallowed; other exceptions propagate to the
        // caller.
        try {
        	PrintWriter printWriter = WebUtils.createPrintWriter(response);
            ReportUtils.dealWithTemplate("/com/fr/web/core/page.html", printWriter, paraMap);
            printWriter.flush();
            printWriter.close();
        } catch (IOException e) {
        	FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    
    /**
     * Renders tpl_page_script.js with the page's map into memory; on IOException it returns
     * whatever was written so far, possibly nothing.
     */
    private static StringBuffer writePageScript(Map paraMap){
	    StringWriter stringWriter = new StringWriter();
	    try {
	        PrintWriter printWriter = new PrintWriter(stringWriter);
	        ReportUtils.dealWithTemplate("/com/fr/web/core/tpl_page_script.js", printWriter, paraMap);
	        printWriter.flush();
	        printWriter.close();
	    } catch (IOException e) {
	    	FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
	    }
	    return stringWriter.getBuffer();
    }
    
    
    /**
     * put page of current reportlet into stringbuffer
     * this method is used for page.html
     * @param request HttpServletRequest
     * @exception Exception e
     */
    public static void readReportPageContent(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(request, "sessionID");
        // The page number defaults to 0 when pn is absent; a non-numeric pn throws
        // NumberFormatException out of this method.
        int pn = 0;
        String pnString = WebUtils.getHTTPRequestParameter(request,  "pn");
        if (pnString != null) {
            pn = Integer.parseInt(pnString);
        }

        SessionIDInfor nowSessionIDInfor = (SessionIDInfor)FRCoreContext.getSessionIDMap().get(sessionID);
        if (nowSessionIDInfor == null) {
            return;
        }
        
        //获取存在操作上下文session中的ReportPage和页码
        IndexAndReportPage iarp = nowSessionIDInfor.getIndexAndReportPage(pn);
        // If the session has no page for pn, the request ends with nothing written.
        if (iarp == null) {
            return;
        }
        
        ReportPage rp = iarp.getReportPage();
        // The browser is told the holder's index, not pn itself.
        int currentPage = iarp.getIndex();
        int reportTotalPage = rp.getTotalPages();
        
        // The session's stored page images are cleared before this page is written.
        nowSessionIDInfor.clearReportPageImages();
        
        //输出ReportPage的内容
        Tag html = new Tag(null)
                    .sub(new Tag("script")
                    	.sub(new TextHtml("FR._p=FR.SessionMgr.get(\"" + sessionID + "\");"
                    			+ "FR._p.currentPageIndex=" + currentPage + ";"
                    			+ "FR._p.reportTotalPage=" + reportTotalPage + ";"
                    			+ "delete FR._p;")));
		    // The script before the page body records the position in the client's session object.
		    // For session s1 showing index 2 of 5 it reads
		    // FR._p=FR.SessionMgr.get("s1");FR._p.currentPageIndex=2;FR._p.reportTotalPage=5;delete
		    // FR._p; writePage then appends the page itself to the same tag.
		    HTMLWriterUtils.writePage(html, rp, nowSessionIDInfor, request, sessionID, WebUtils.createHttpURL(request));
		    // The registration tag follows the page when flagString is unregistered or regerror.
		    if(!flagString.equals("success")){
		    	html.sub(WebUtils.createRegistrationTag(request));
		    }
	    // The whole tag tree is built before the writer is opened, so nothing reaches the response
	    // until writePage has finished.
	    PrintWriter printWriter = WebUtils.createPrintWriter(response);
		html.writeHtml(printWriter);

		printWriter.flush();
		printWriter.close();
    }
    
    
    public static void readReportPageImage(HttpServletRequest request, HttpServletResponse response) throws Exception{
    	String sessionID = WebUtils.getHTTPRequestParameter(request,  "sessionID");

        SessionIDInfor nowSessionIDInfor = (SessionIDInfor)FRCoreContext.getSessionIDMap().get(sessionID);
	    if (nowSessionIDInfor == null) {
	        return;
	    }

	    //输出ReportPage的内容
	    String format = WebUtils.getHTTPRequestParameter(request, "format");
	    // format defaults to png; the content type names the format the image is written in.
	    if (format == null) {
	        format = "png";
	    }

	    // This is set before the output stream is fetched and written to, since headers cannot
	    // change once the response is committed.
	    response.setContentType("image/" + format);
	    OutputStream wrt = response.getOutputStream();
	    // imageIndex stays -1 when absent and is passed to getReportPageImage unchanged; a
	    // non-numeric value throws NumberFormatException.
	    int imageIndex = -1;
	    String imageIndexString = WebUtils.getHTTPRequestParameter(request, "imageIndex");
	    if (imageIndexString != null) {
	        imageIndex = Integer.parseInt(imageIndexString);
	    }
	    BaseUtils.writeImage(nowSessionIDInfor.getReportPageImage(imageIndex), format, wrt);
	    // Flush errors are ignored so that close still runs.
	    try {
	    	wrt.flush();
	    } catch (Exception e) {	//忽略flush时的异常
	    }
	    wrt.close();
    }

    /**
     * Builds a JavaScript array literal of toolbar items for the page template. First, previous, a
     * 50-wide read-only page field, next and last are always present, so each optional entry can
     * begin with a comma and the literal stays valid. Each button pairs an icon and a localized
     * label with a mainEl action; the three client print buttons share one label and differ only
     * by action.
     */
    private static StringBuffer writePageToolbar(String reportlet, SessionIDInfor sessionIDInfor){
    	ReportWebAttr webAttr = sessionIDInfor.getReportWebAttr();
		StringBuffer sb = new StringBuffer().append("[");
			sb.append(HTMLWriterUtils.writeToolbarButton(webAttr, reportlet, webAttr.getFirstIconObject(), Inter.getLocText("ReportServerP-First"), "mainEl.gotoFirstPage", "mainEl"));
			sb.append(",").append(HTMLWriterUtils.writeToolbarButton(webAttr, reportlet, webAttr.getPreviousIconObject(), Inter.getLocText("ReportServerP-Previous"), "mainEl.gotoPreviousPage", "mainEl"));
			sb.append(",").append("{type:'textfield', width:50, editable:false, render:false}");
			sb.append(",").append(HTMLWriterUtils.writeToolbarButton(webAttr, reportlet, webAttr.getNextIconObject(), Inter.getLocText("ReportServerP-Next"), "mainEl.gotoNextPage", "mainEl"));
			sb.append(",").append(HTMLWriterUtils.writeToolbarButton(webAttr, reportlet, webAttr.getLastIconObject(), Inter.getLocText("ReportServerP-Last"), "mainEl.gotoLastPage", "mainEl"));
			// Page setup is the first optional item, and each later flag adds its button in this
			// fixed order.
			if(webAttr.isShowPageSetup()){
				sb.append(",").append(HTMLWriterUtils.writeToolbarButton(webAttr, reportlet, webAttr.getPageSetupIconObject(), Inter.getLocText("PageSetup-Page_Setup"), "mainEl.pageSetup", "mainEl"));
			}
		
		if(webAttr.isShowPrintClientFlash()){
    		sb.append(",").append(HTMLWriterUtils.writeToolbarButton(webAttr, reportlet, webAttr.getFlashPrintIconObject(), Inter.getLocText("Utils-Print[Client]"), "mainEl.flashPrint", "mainEl"));
    	}
		if(webAttr.isShowPrintClientPDF()){
    		sb.append(",").append(HTMLWriterUtils.writeToolbarButton(webAttr, reportlet, webAttr.getPdfPrintIconObject(), Inter.getLocText("Utils-Print[Client]"), "mainEl.pdfPrint", "mainEl"));
    	}
		
		if(webAttr.isShowAppletPrint()){
			sb.append(",").append(HTMLWriterUtils.writeToolbarButton(webAttr, reportlet, webAttr.getAppletPrintIconObject(), Inter.getLocText("Utils-Print[Client]"), "mainEl.appletPrint", "mainEl"));
		}
		
		if(webAttr.isShowPrint()){
			sb.append(",").append(HTMLWriterUtils.writeToolbarButton(webAttr, reportlet, webAttr.getServerPrintIconObject(), Inter.getLocText("ReportServerP-Print[Server]"), "mainEl.printReportServer", "mainEl"));
		}
		if(webAttr.isShowPDF()){
			sb.append(",").append(HTMLWriterUtils.writeToolbarButton(webAttr, reportlet, webAttr.getPdfIconObject(), Inter.getLocText("ReportServerP-PDF"), "mainEl.exportReportToPDF", "mainEl"));
		}
		if(webAttr.isShowExcel()){
			sb.append(",").append(HTMLWriterUtils.writeToolbarButton(webAttr, reportlet, webAttr.getExcelIconObject(), Inter.getLocText("Excel"), "mainEl.exportReportToExcel", "mainEl"));
		}
		if(webAttr.isShowExport()){
			sb.append(",").append(HTMLWriterUtils.writeToolbarButton(webAttr, reportlet, webAttr.getExportIconObject(), Inter.getLocText("Export"), "mainEl.exportReport", "mainEl"));
		}
		if(webAttr.isShowEmail()){
    		sb.append(",").append(HTMLWriterUtils.writeToolbarButton(webAttr, reportlet, webAttr.getEmailIconObject(), Inter.getLocText("Email"), "mainEl.emailReport", "mainEl"));
    	}
		
		// With every flag off, the result holds exactly the five fixed entries.
		return sb.append("]");
    }
}
