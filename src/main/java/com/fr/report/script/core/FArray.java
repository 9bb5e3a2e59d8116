package com.fr.report.script.core;

import java.io.Serializable;
import java.util.List;

/**
 * An array value of the formula engine, such as the values of a cell range.
 */
public class FArray implements Serializable {

	private Object[] elements;

	public FArray(Object[] elements) {
		this.elements = elements;
	}

	public FArray(List list) {
		this(list.toArray());
	}

	public int length() {
		return elements.length;
	}

	public Object elementAt(int index) {
		return elements[index];
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < elements.length; i++) {
			sb.append(i > 0 ? ", " : "").append(elements[i]);
		}
		return sb.append("]").toString();
	}
}
