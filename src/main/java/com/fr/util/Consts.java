package com.fr.util;

/**
 * Product constants.
 */
public class Consts {

	private static final String VERSION = "1.0";

	private Consts() {
	}

	public static String getVersion() {
		return VERSION;
	}
}
