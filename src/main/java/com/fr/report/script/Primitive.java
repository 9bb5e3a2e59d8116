package com.fr.report.script;

import java.io.Serializable;

/**
 * Sentinel values of the formula engine, compared by identity.
 */
public class Primitive implements Serializable {

	/** no value (SQL NULL) */
	public static final Primitive NULL = new Primitive("NULL");
	/** a filter value that lets every value pass */
	public static final Primitive NOFILTER = new Primitive("NOFILTER");

	private String name;

	private Primitive(String name) {
		this.name = name;
	}

	private Object readResolve() {
		return "NULL".equals(name) ? NULL : NOFILTER;
	}

	public String toString() {
		return "NULL".equals(name) ? "" : name;
	}
}
