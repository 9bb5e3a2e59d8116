/*
 * Pairs a name with an object; both are set once at construction and either may be null.
 */
package com.fr.base.core;

/**
 * A name and an object.
 */
public class NameObject {

	private Object name;
	private Object object;

	public NameObject(Object name, Object object) {
		this.name = name;
		this.object = object;
	}

	public Object getName() {
		return name;
	}

	public Object getObject() {
		return object;
	}
}
