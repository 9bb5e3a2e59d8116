/*
 * Describes how a cell is drawn: format, font, background, horizontal alignment, left and right
 * padding, and text direction. New styles start from DEFAULT_STYLE and change one property at a
 * time through the derive methods. Each derive method clones the receiver and sets one field on
 * the copy, so the existing style is left as it was. The clone is shallow, so the copy shares its
 * format, font and background objects with the original.
 */
package com.fr.base;

import com.fr.base.background.Background;

import java.io.Serializable;
import java.text.Format;

/**
 * A cell style. Styles are not changed once made: every derive method returns a new style.
 */
public class Style implements Cloneable, Serializable {

	/** horizontal alignments, as javax.swing.SwingConstants */
	public static final int CENTER = 0;
	public static final int LEFT = 2;
	public static final int RIGHT = 4;

	/**
	 * Built when the class loads, so it takes whatever font FRContext's default values hold at
	 * that moment.
	 */
	public static final Style DEFAULT_STYLE = new Style();

	private Format format;
	private FRFont frFont;
	private Background background;
	/**
	 * A new style is left-aligned with padding 2 on each side and horizontal text.
	 */
	private int horizontalAlignment = LEFT;
	private int paddingLeft = 2;
	private int paddingRight = 2;
	private int verticalText = 0;

	private Style() {
		frFont = FRContext.getDefaultValues().getFRFont();
	}

	public Format getFormat() {
		return format;
	}

	public FRFont getFRFont() {
		return frFont;
	}

	public Background getBackground() {
		return background;
	}

	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public int getPaddingLeft() {
		return paddingLeft;
	}

	public int getPaddingRight() {
		return paddingRight;
	}

	/**
	 * 0 for horizontal text, 1 for vertical text.
	 */
	public int getVerticalText() {
		return verticalText;
	}

	/**
	 * Style implements Cloneable, so clone succeeds here; the checked exception is still wrapped
	 * in an unchecked one to satisfy the compiler.
	 */
	private Style copy() {
		try {
			return (Style) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	public Style deriveFormat(Format format) {
		Style style = copy();
		style.format = format;
		return style;
	}

	public Style deriveFRFont(FRFont frFont) {
		Style style = copy();
		style.frFont = frFont;
		return style;
	}

	public Style deriveBackground(Background background) {
		Style style = copy();
		style.background = background;
		return style;
	}

	public Style deriveHorizontalAlignment(int horizontalAlignment) {
		Style style = copy();
		style.horizontalAlignment = horizontalAlignment;
		return style;
	}

	public Style derivePadding(int paddingLeft, int paddingRight) {
		Style style = copy();
		style.paddingLeft = paddingLeft;
		style.paddingRight = paddingRight;
		return style;
	}

	public Style deriveVerticalText(int verticalText) {
		Style style = copy();
		style.verticalText = verticalText;
		return style;
	}
}
