/*
 * A fill of one solid colour, made through getInstance; two fills are equal when their colours are
 * equal.
 */
package com.fr.base.background;

import java.awt.Color;

/**
 * A solid colour fill.
 */
public class ColorBackground extends Background {

	private Color color;

	private ColorBackground(Color color) {
		this.color = color;
	}

	public static ColorBackground getInstance(Color color) {
		return new ColorBackground(color);
	}

	public Color getColor() {
		return color;
	}

	/**
	 * The colour must be non-null. hashCode uses the same colour, so equal fills hash alike.
	 */
	public boolean equals(Object obj) {
		return obj instanceof ColorBackground && color.equals(((ColorBackground) obj).color);
	}

	public int hashCode() {
		return color.hashCode();
	}
}
