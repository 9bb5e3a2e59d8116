package com.fr.chart;

import com.fr.base.FRContext;
import com.fr.base.FRFont;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * A chart title: its text in its font.
 */
public class Title {

	private String text;
	private FRFont frFont = FRContext.getDefaultValues().getFRFont();

	public Title(String text) {
		this.text = text;
	}

	public FRFont getFRFont() {
		return frFont;
	}

	public void setFRFont(FRFont frFont) {
		this.frFont = frFont;
	}

	/**
	 * The size of the text in its font.
	 */
	public Dimension2D getTitleDimension() {
		Rectangle2D bounds = frFont.getStringBounds(text, new FontRenderContext(null, true, true));
		return new Dimension((int) Math.ceil(bounds.getWidth()), (int) Math.ceil(bounds.getHeight()));
	}

	/**
	 * Paints the text, its font scaled by the factor, centred in the bounds.
	 */
	public void paint(Graphics2D g, Rectangle2D bounds, double scale) {
		g.setFont(frFont.deriveFont((float) (frFont.getSize2D() * scale)));
		g.setColor(frFont.getForeground());
		Rectangle2D text = g.getFontMetrics().getStringBounds(this.text, g);
		g.drawString(this.text, (float) (bounds.getCenterX() - text.getWidth() / 2),
				(float) (bounds.getCenterY() - text.getHeight() / 2 - text.getY()));
	}
}
