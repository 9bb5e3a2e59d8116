/*
 * Parses a multipart request with commons-fileupload and collects each non-empty file field as a
 * SmartFile. initialize must be called first to set the request. upload then fills the list that
 * getFiles returns.
 */
package com.fr.web.core.upload;

import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Reads the files of a multipart (file upload) request, through commons-fileupload.
 */
public class SmartUpload {

	private HttpServletRequest request;
	private SmartFiles files = new SmartFiles();

	public SmartUpload() {
	}

	public void initialize(ServletContext context, HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
	}

	/**
	 * Reads the request; every non-empty file field becomes a SmartFile.
	 */
	public void upload() throws Exception {
		// A request that is not multipart leaves the list empty instead of failing.
		if (!ServletFileUpload.isMultipartContent(request)) {
			return;
		}
		for (Iterator it = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request).iterator(); it.hasNext(); ) {
			FileItem item = (FileItem) it.next();
			// Form fields and file inputs left blank (size 0) are skipped, and item.get() gives
			// the whole file content as a byte array.
			if (!item.isFormField() && item.getSize() > 0) {
				files.addFile(new SmartFile(item.getName(), item.getContentType(), item.get()));
			}
		}
	}

	public SmartFiles getFiles() {
		return files;
	}
}
