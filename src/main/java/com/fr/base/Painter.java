package com.fr.base;

import java.awt.Graphics;

/**
 * A cell value that paints itself instead of being shown as text.
 */
public interface Painter {

	/**
	 * Paints the value into a box of the given size.
	 */
	public void paint(Graphics g, int width, int height, Style style);
}
