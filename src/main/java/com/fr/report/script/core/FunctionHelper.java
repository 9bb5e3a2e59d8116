package com.fr.report.script.core;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Formats shared by the formula functions.
 */
public class FunctionHelper {

	/** date and time, as dates are stored in texts */
	public static final DateFormat Date_FORMAT1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private FunctionHelper() {
	}
}
