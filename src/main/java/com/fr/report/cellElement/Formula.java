package com.fr.report.cellElement;

import java.io.Serializable;

/**
 * A cell formula: its content starts with "="; the result is the last computed value.
 */
public class Formula implements Cloneable, Serializable {

	private String content;
	private Object result;

	public Formula(String content) {
		setContent(content);
	}

	public String getContent() {
		return content;
	}

	/**
	 * Sets the content, adding the leading "=" where it is missing.
	 */
	public void setContent(String content) {
		this.content = content != null && content.startsWith("=") ? content : "=" + content;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String toString() {
		return content;
	}
}
