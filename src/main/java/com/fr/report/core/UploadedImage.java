package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.Painter;
import com.fr.base.Style;

import java.awt.Graphics;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * An image the user uploaded, kept as its file bytes and decoded on use.
 */
public class UploadedImage implements Painter, Serializable {

	private byte[] bytes;
	private transient Image image;

	public UploadedImage(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * The decoded image, or null where the bytes hold none.
	 */
	public Image getImage() {
		if (image == null) {
			try {
				image = BaseUtils.readImage(new ByteArrayInputStream(bytes));
			} catch (IOException e) {
				return null;
			}
		}
		return image;
	}

	public void paint(Graphics g, int width, int height, Style style) {
		g.drawImage(getImage(), 0, 0, width, height, null);
	}
}
