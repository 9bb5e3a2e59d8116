package com.fr.web.core.html;

import java.io.PrintWriter;

/**
 * HTML text written as it is.
 */
public class TextHtml extends Tag {

	private String html;

	public TextHtml(String html) {
		super(null);
		this.html = html;
	}

	public void writeHtml(PrintWriter writer) {
		writer.print(html);
	}
}
