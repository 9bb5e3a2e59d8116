package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.data.Dictionary;
import com.fr.report.ReportPage;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkBook;

import java.awt.Image;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One opened report: its template, the workbook executed for the request's parameters, its web
 * settings, and the images, files and dictionaries its pages refer to.
 */
public class SessionIDInfor {

	private static SecureRandom random = new SecureRandom();

	private String sessionID;
	private String reportletPath;
	private WorkBook originalWorkBook;
	private WorkBook executedWorkBook;
	private Map parameters;
	private ReportWebAttr reportWebAttr;
	private List images = new ArrayList();
	// {file name, content} pairs
	private List serializables = new ArrayList();
	private List dictionaries = new ArrayList();

	/**
	 * Executes the template (as forms for the write view) and registers the new session.
	 */
	public SessionIDInfor(String reportletPath, WorkBook template, Map parameters, boolean form) throws Exception {
		this.reportletPath = reportletPath;
		this.originalWorkBook = template;
		this.parameters = parameters;
		this.executedWorkBook = template.execute(parameters, form);
		this.reportWebAttr = template.getReportWebAttr() != null ? template.getReportWebAttr() : FRContext.getConfigManager().getReportWebAttr();
		executedWorkBook.setReportWebAttr(reportWebAttr);
		this.sessionID = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
		FRCoreContext.getSessionIDMap().put(sessionID, this);
	}

	public String getSessionID() {
		return sessionID;
	}

	/**
	 * The template's file name without its folder and extension, e.g. "sales".
	 */
	public String displayReportName() {
		String name = reportletPath.substring(reportletPath.lastIndexOf('/') + 1);
		return name.indexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
	}

	public WorkBook getOriginalWorkBook() {
		return originalWorkBook;
	}

	public WorkBook getExecutedWorkBook() {
		return executedWorkBook;
	}

	/**
	 * The template's web settings where it has them, else the server's.
	 */
	public ReportWebAttr getReportWebAttr() {
		return reportWebAttr;
	}

	/**
	 * The request's parameters, once for every sheet.
	 */
	public List getParaMapList() {
		return Collections.nCopies(executedWorkBook.getReportCount(), parameters);
	}

	public List getOriginalParametersList() {
		return Collections.singletonList(parameters);
	}

	/**
	 * The page numbered pn, with pn brought into 1 to the number of pages.
	 */
	public IndexAndReportPage getIndexAndReportPage(int pn) {
		ReportPage[] pages = executedWorkBook.getReportPages();
		int index = Math.max(1, Math.min(pn, pages.length));
		return new IndexAndReportPage(index, pages[index - 1]);
	}

	public synchronized void clearReportPageImages() {
		images.clear();
	}

	/**
	 * Keeps an image for op=page_image; gives its index.
	 */
	public synchronized int addReportPageImage(Image image) {
		images.add(image);
		return images.size() - 1;
	}

	public synchronized Image getReportPageImage(int index) {
		return index >= 0 && index < images.size() ? (Image) images.get(index) : null;
	}

	/**
	 * Keeps a file for op=download; gives its index.
	 */
	public synchronized int addSerializable(String name, Object content) {
		serializables.add(new Object[]{name, content});
		return serializables.size() - 1;
	}

	/**
	 * The {file name, content} pair of that index.
	 */
	public synchronized Object[] getSerializable(int index) {
		return (Object[]) serializables.get(index);
	}

	/**
	 * The index of the dictionary for op=dict, kept here the first time where add is set; -1 for
	 * one not kept.
	 */
	public synchronized int getDictionaryIndex(Dictionary dictionary, boolean add) {
		int index = dictionaries.indexOf(dictionary);
		if (index < 0 && add) {
			dictionaries.add(dictionary);
			index = dictionaries.size() - 1;
		}
		return index;
	}

	public synchronized Dictionary getDictionary(int index) {
		return (Dictionary) dictionaries.get(index);
	}
}
