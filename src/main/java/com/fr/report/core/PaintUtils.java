package com.fr.report.core;

import com.fr.base.core.BaseCoreConstants;
import com.fr.report.cellElement.Formula;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Primitive;
import com.fr.util.Utils;

import java.text.Format;
import java.util.Date;

/**
 * The text a cell shows for its value.
 */
public class PaintUtils {

	private PaintUtils() {
	}

	/**
	 * The value's text through the format where it applies; a formula shows its result, a
	 * parameter its value, a date without format as yyyy-MM-dd, nothing as "".
	 */
	public static String valueToText(Object value, Format format) {
		if (value instanceof Formula) {
			value = ((Formula) value).getResult();
		} else if (value instanceof Parameter) {
			value = ((Parameter) value).getValue();
		}
		if (value == null || value == Primitive.NULL) {
			return "";
		}
		if (format != null) {
			try {
				return format.format(value);
			} catch (IllegalArgumentException e) {
				// the format does not apply to this value
			}
		}
		if (value instanceof Date) {
			return BaseCoreConstants.dateFormat.format((Date) value);
		}
		return Utils.objectToString(value);
	}
}
