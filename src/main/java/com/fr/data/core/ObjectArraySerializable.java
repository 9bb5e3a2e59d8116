package com.fr.data.core;

import java.io.Serializable;

/**
 * Serializable holder of an array of values.
 */
public class ObjectArraySerializable implements Serializable {

	private Object[] objectArray;

	public ObjectArraySerializable(Object[] objectArray) {
		this.objectArray = objectArray;
	}

	public Object[] getObjectArray() {
		return objectArray;
	}
}
