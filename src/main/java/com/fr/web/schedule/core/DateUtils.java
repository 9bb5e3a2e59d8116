package com.fr.web.schedule.core;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time stamps for the names of scheduled files.
 */
public class DateUtils {

	private DateUtils() {
	}

	/**
	 * The date as yyyyMMddHHmmssSSS.
	 */
	public static String getDate2AllIncludeSSS(Date date) {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date);
	}
}
