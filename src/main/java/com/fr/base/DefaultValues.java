/*
 * Holds the application's default font: plain 12-point SansSerif in black.
 */
package com.fr.base;

/**
 * Application defaults.
 */
public class DefaultValues {

	private FRFont frFont = FRFont.getInstance("SansSerif", FRFont.PLAIN, 12);

	public FRFont getFRFont() {
		return frFont;
	}
}
