package com.fr.base.core.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A map that keeps its entries in insertion order, with positional operations.
 */
public class ListMap extends LinkedHashMap {

	public ListMap() {
	}

	/**
	 * The position of the key, or -1.
	 */
	public int indexOf(Object key) {
		int i = 0;
		for (Iterator it = keySet().iterator(); it.hasNext(); i++) {
			Object k = it.next();
			if (k == null ? key == null : k.equals(key)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Replaces the entry at the index by key and value, keeping every other entry in its place.
	 */
	public void put(int index, Object key, Object value) {
		List keys = new ArrayList(keySet());
		List values = new ArrayList(values());
		clear();
		for (int i = 0; i < keys.size(); i++) {
			super.put(i == index ? key : keys.get(i), i == index ? value : values.get(i));
		}
	}
}
