/*
 * Mutable, serializable holder that pairs a page index with its ReportPage; PageDealWith gets one
 * per requested page from the session info and reads both values back.
 */
package com.fr.web.core;

import com.fr.report.ReportPage;

import java.io.Serializable;

/**
 * 描述分页操作相关的参数类
 */
public class IndexAndReportPage implements Serializable, Cloneable {
	/**
	 * Sent to the browser as currentPageIndex.
	 */
	private int index; //页码
    private ReportPage reportPage;
    
    
    public IndexAndReportPage(int index, ReportPage reportPage){
        this.index = index;
        this.reportPage = reportPage;
    }
    
    
    //getter
    public int getIndex(){
        return this.index;
    }
    
    
    //setter
    public void setIndex(int index){
        this.index = index;
    }
    
    
    //getter
    public ReportPage getReportPage(){
        return this.reportPage;
    }
    
    
    //setter
    public void setReportPage(ReportPage reportPage){
        this.reportPage = reportPage;
    }
    
}
