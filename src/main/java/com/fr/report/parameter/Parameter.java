package com.fr.report.parameter;

import java.io.Serializable;

/**
 * A named report parameter. Its value may be plain, a Formula or a TableColumn.
 */
public class Parameter implements Cloneable, Serializable {

	private String name;
	private Object value;

	public Parameter(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String toString() {
		return "$" + name;
	}
}
