package com.fr.report.write;

import com.fr.base.Style;
import com.fr.base.XMLable;

import java.awt.Graphics;

/**
 * A cell note: paints itself and is kept as XML.
 */
public interface Note extends XMLable {

	public void paint(Graphics g, double paintX, double paintY, Style style);
}
