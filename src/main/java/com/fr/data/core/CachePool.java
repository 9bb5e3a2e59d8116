/*
 * Keeps an ordered, index-addressed list of values for a serializable pool, wrapping each value on
 * the way in and unwrapping it on the way out. Object arrays go into an ObjectArraySerializable
 * and anything else into an ObjectSerializable, so callers of get, set and remove receive their
 * own value back rather than the wrapper.
 */
package com.fr.data.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询池
 */
public class CachePool implements Serializable{
	/**
	 * Every add and set stores a wrapper; the branches that hand back an element unchanged cover
	 * any element that is neither wrapper type.
	 */
	private List objectPoolList = new ArrayList();

	public CachePool() {

	}

	public void addObject(Object obj) {
		if (obj instanceof Object[]) {
			objectPoolList.add(new ObjectArraySerializable((Object[]) obj));	
		} else {
			objectPoolList.add(new ObjectSerializable(obj));
		}
	}

	public void clear() {
		objectPoolList.clear();
	}

	public int size() {
		return objectPoolList.size();
	}

	/**
	 * Returns the unwrapped previous value at index i; an index outside the list throws as
	 * List.set does.
	 */
	public Object setObject(int i, Object obj) {
		Object replaced;
		if (obj instanceof Object[]) {
			replaced = objectPoolList.set(i, new ObjectArraySerializable(
					(Object[]) obj));
		} else {
			replaced = objectPoolList.set(i, new ObjectSerializable(obj));
		}
		if (replaced instanceof ObjectArraySerializable) {
			return ((ObjectArraySerializable) replaced).getObjectArray();
		} else if (replaced instanceof ObjectSerializable) {
			return ((ObjectSerializable) replaced).getObject();
		} else {
			return replaced;
		}
	}

	public void addObject(int i, Object obj) {
		if (obj instanceof Object[]) {
			objectPoolList.add(i,	new ObjectArraySerializable((Object[]) obj));
		} else {
			objectPoolList.add(i,	new ObjectSerializable(obj));
		}
	}

	public Object removeObject(int i) {
		Object removed = objectPoolList.remove(i);
		if (removed instanceof ObjectArraySerializable) {
			return ((ObjectArraySerializable) removed).getObjectArray();
		} else if (removed instanceof ObjectSerializable) {
			return ((ObjectSerializable) removed).getObject();
		} else {
			return removed;
		}
	}

	public Object getObject(int i) {
		if (objectPoolList.get(i) instanceof ObjectArraySerializable) {
			return ((ObjectArraySerializable) objectPoolList.get(i))
					.getObjectArray();
		} else if (objectPoolList.get(i) instanceof ObjectSerializable) {
			return ((ObjectSerializable) objectPoolList.get(i)).getObject();
		} else {
			return objectPoolList.get(i);
		}
	}
}
