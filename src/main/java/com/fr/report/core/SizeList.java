package com.fr.report.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Row heights or column widths in pixels: a default size and the sizes set by index.
 */
public class SizeList implements Cloneable, Serializable {

	private int defaultSize;
	private List sizes = new ArrayList();

	public SizeList(int defaultSize) {
		this.defaultSize = defaultSize;
	}

	public int get(int index) {
		Object size = index < sizes.size() ? sizes.get(index) : null;
		return size == null ? defaultSize : ((Integer) size).intValue();
	}

	public void set(int index, int size) {
		while (sizes.size() <= index) {
			sizes.add(null);
		}
		sizes.set(index, new Integer(size));
	}

	/**
	 * Inserts a size at the index; the later ones move up by one.
	 */
	public void insert(int index, int size) {
		set(index, get(index));
		sizes.add(index, new Integer(size));
	}

	/**
	 * The total of the sizes from index "from" up to, not including, "to".
	 */
	public int getRangeValue(int from, int to) {
		int total = 0;
		for (int i = from; i < to; i++) {
			total += get(i);
		}
		return total;
	}

	/**
	 * The text form: the default, then index:size of each size set, e.g. "19 0:30 4:25".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer().append(defaultSize);
		for (int i = 0; i < sizes.size(); i++) {
			if (sizes.get(i) != null) {
				sb.append(' ').append(i).append(':').append(sizes.get(i));
			}
		}
		return sb.toString();
	}

	public static SizeList parse(String text) {
		String[] parts = text.trim().split("\\s+");
		SizeList list = new SizeList(Integer.parseInt(parts[0]));
		for (int i = 1; i < parts.length; i++) {
			int colon = parts[i].indexOf(':');
			list.set(Integer.parseInt(parts[i].substring(0, colon)), Integer.parseInt(parts[i].substring(colon + 1)));
		}
		return list;
	}

	public Object clone() throws CloneNotSupportedException {
		SizeList list = (SizeList) super.clone();
		list.sizes = new ArrayList(sizes);
		return list;
	}
}
