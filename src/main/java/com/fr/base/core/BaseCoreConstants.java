package com.fr.base.core;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Shared date formats and the image shown where an image cannot be read.
 */
public class BaseCoreConstants {

	public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static Image defaultImage;

	private BaseCoreConstants() {
	}

	/**
	 * A blank 16 x 16 image.
	 */
	public static Image getDefaultImage() {
		if (defaultImage == null) {
			defaultImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		}
		return defaultImage;
	}
}
