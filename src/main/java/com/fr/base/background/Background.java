package com.fr.base.background;

import java.io.Serializable;

/**
 * A fill for plots, values, cells and reports.
 */
public abstract class Background implements Cloneable, Serializable {

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
