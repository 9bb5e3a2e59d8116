package com.fr.data.util.function;

import java.io.Serializable;

/**
 * A function over the values of a data column. Its class name ends in "Function".
 */
public interface DataFunction extends Cloneable, Serializable {

	public void reset();

	public void addData(Object data);

	public Object getResult();
}
