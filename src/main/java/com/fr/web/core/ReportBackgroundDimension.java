package com.fr.web.core;

/**
 * The size in pixels of what a report background covers.
 */
public class ReportBackgroundDimension {

	private int width;
	private int height;

	public ReportBackgroundDimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
