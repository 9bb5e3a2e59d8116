package com.fr.base.core;

import com.fr.report.script.Primitive;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Null-safe equality and ordering of any two values. Primitive.NULL counts as null; numbers
 * compare by value whatever their class.
 */
public class ComparatorUtils {

	private ComparatorUtils() {
	}

	public static boolean equals(Object a, Object b) {
		a = a == Primitive.NULL ? null : a;
		b = b == Primitive.NULL ? null : b;
		if (a == null || b == null) {
			return a == b;
		}
		if (a instanceof Number && b instanceof Number) {
			return toBigDecimal((Number) a).compareTo(toBigDecimal((Number) b)) == 0;
		}
		return a.equals(b);
	}

	/**
	 * Negative, zero or positive as a is less than, equal to or greater than b. Null is the
	 * smallest; numbers, dates, booleans and texts compare in their own order; other pairs by
	 * their texts.
	 */
	public static int compare(Object a, Object b) {
		a = a == Primitive.NULL ? null : a;
		b = b == Primitive.NULL ? null : b;
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number && b instanceof Number) {
			return toBigDecimal((Number) a).compareTo(toBigDecimal((Number) b));
		}
		if (a instanceof Date && b instanceof Date) {
			return ((Date) a).compareTo((Date) b);
		}
		if (a instanceof Boolean && b instanceof Boolean) {
			return ((Boolean) a).compareTo((Boolean) b);
		}
		return a.toString().compareTo(b.toString());
	}

	private static BigDecimal toBigDecimal(Number n) {
		return n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
	}
}
