/*
 * A single shared Format that formats any value as Utils.objectToString's text and parses by
 * returning the rest of the source. Both clone and deserialization hand back that one instance.
 */
package com.fr.report.cellElement;

import com.fr.util.Utils;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * The "plain text" format: a value is shown as its text and kept as text.
 */
public class TextFormat extends Format {

	private static final TextFormat INSTANCE = new TextFormat();

	private TextFormat() {
	}

	public static TextFormat getInstance() {
		return INSTANCE;
	}

	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		return toAppendTo.append(Utils.objectToString(obj));
	}

	public Object parseObject(String source, ParsePosition pos) {
		// Parsing takes the text from the position to the end and moves the position there, e.g.
		// "ab12" at index 2 gives "12".
		String text = source.substring(pos.getIndex());
		pos.setIndex(source.length());
		return text;
	}

	public Object clone() {
		return INSTANCE;
	}

	private Object readResolve() {
		return INSTANCE;
	}
}
