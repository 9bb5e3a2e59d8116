package com.fr.base;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;

/**
 * XML attribute and image helpers.
 */
public class BaseUtils {

	private BaseUtils() {
	}

	/**
	 * The attribute's value, or null when the element has no such attribute.
	 */
	public static String getAttrValue(Element ele, String name) {
		return ele.hasAttribute(name) ? ele.getAttribute(name) : null;
	}

	/**
	 * Decodes an image; null when the stream is null or holds no image.
	 */
	public static Image readImage(InputStream in) throws IOException {
		return in == null ? null : ImageIO.read(in);
	}

	/**
	 * Encodes the image in the given format ("png", "jpg", ...). A null image writes nothing.
	 */
	public static void writeImage(Image image, String format, OutputStream out) throws IOException {
		if (image == null) {
			return;
		}
		BufferedImage buffered;
		if (image instanceof BufferedImage && ((BufferedImage) image).getType() == BufferedImage.TYPE_INT_RGB) {
			buffered = (BufferedImage) image;
		} else {
			buffered = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)),
					"png".equalsIgnoreCase(format) ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
			Graphics g = buffered.getGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
		ImageIO.write(buffered, format, out);
	}
}
