package com.fr.base;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * An object that reads and writes itself as XML and can be cloned.
 */
public interface XMLable extends Cloneable, Serializable {

	/**
	 * Reads this object's state from the element.
	 */
	public void readXML(Element ele);

	/**
	 * Writes this object's state as XML.
	 */
	public void writeXML(PrintWriter writer);

	public Object clone() throws CloneNotSupportedException;
}
