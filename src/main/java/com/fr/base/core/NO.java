package com.fr.base.core;

/**
 * A name and an object.
 */
public class NO {

	private Object name;
	private Object object;

	public NO(Object name, Object object) {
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
