package com.fr.data.core;

import java.io.Serializable;

/**
 * Serializable holder of one value (null allowed).
 */
public class ObjectSerializable implements Serializable {

	private Object object;

	public ObjectSerializable(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}
}
