/*
 * Pairs a name with an action; NameJavaScriptGroup finds actions by this name and writes it as the
 * Hyperlink name attribute.
 */
package com.fr.report.javaScript;

import java.io.Serializable;

/**
 * A named action.
 */
public class NameJavaScript implements Cloneable, Serializable {

	private String name;
	private JavaScript javaScript;

	public NameJavaScript(String name, JavaScript javaScript) {
		this.name = name;
		this.javaScript = javaScript;
	}

	public String getName() {
		return name;
	}

	public JavaScript getJavaScript() {
		return javaScript;
	}
}
