/*
 * Extends AWT Font with a foreground colour that is never null, because a null colour given to the
 * constructor becomes black. Instances come only from the getInstance factories, and cloning
 * rebuilds the font from its name, style, size and colour.
 */
package com.fr.base;

import java.awt.Color;
import java.awt.Font;

/**
 * A font with a foreground colour.
 */
public class FRFont extends Font implements Cloneable {

	private Color foreground;

	private FRFont(String name, int style, int size, Color foreground) {
		super(name, style, size);
		this.foreground = foreground == null ? Color.black : foreground;
	}

	public static FRFont getInstance(String name, int style, int size) {
		return new FRFont(name, style, size, Color.black);
	}

	public static FRFont getInstance(String name, int style, int size, Color foreground) {
		return new FRFont(name, style, size, foreground);
	}

	public Color getForeground() {
		return foreground;
	}

	/**
	 * Font.equals compares the font's own attributes first, and only when those match is the
	 * foreground compared as well.
	 */
	public boolean equals(Object obj) {
		return super.equals(obj) && foreground.equals(((FRFont) obj).foreground);
	}

	/**
	 * Builds a new instance instead of calling Object.clone, so the copy carries the same four
	 * values.
	 */
	public Object clone() {
		return new FRFont(getName(), getStyle(), getSize(), foreground);
	}
}
