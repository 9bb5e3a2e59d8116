package com.fr.web.core.upload;

/**
 * One uploaded file.
 */
public class SmartFile {

	private String fileName;
	private String contentType;
	private byte[] bytes;

	public SmartFile(String fileName, String contentType, byte[] bytes) {
		this.fileName = fileName;
		this.contentType = contentType;
		this.bytes = bytes;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * The MIME type the browser sent, e.g. "image/png"; "" where it sent none.
	 */
	public String getContentType() {
		return contentType == null ? "" : contentType;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
