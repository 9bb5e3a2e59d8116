package com.fr.report.write;

import com.fr.base.Style;

import java.awt.Graphics;
import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * Base for notes whose paint, readXML and writeXML do nothing, so subclasses override only what
 * they need; clone defers to Object.clone.
 */
public abstract class AbstractNote implements Note {

	public AbstractNote() {
	}
	

	public void paint(Graphics g, double paintX, double paintY, Style style) {
	}

	/**
	 * read xml.
	 * @param el element
	 */
	public void readXML(Element el) {
	}


	/**
	 * write to xml. 
	 * @param writer xml writer
	 */
	public void writeXML(PrintWriter writer) {
	}


	/**
	 * Object 克隆
	 * 
	 * @return 一个克隆出来的实例
	 * 
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {

		return super.clone();
	}
}
