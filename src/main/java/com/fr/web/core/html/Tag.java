/*
 * Holds one HTML element as a builder. attr, cls, css and sub return the tag so calls chain, and
 * writeHtml prints it and its children recursively. Attributes and CSS keep insertion order
 * through LinkedHashMap, and setting a key twice keeps its first position with the last value.
 * Attribute and CSS values are encoded on output, while keys and classes are written as given.
 */
package com.fr.web.core.html;

import com.fr.base.core.BaseXMLUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTML element with attributes, classes, CSS properties and children. A tag named null has no
 * element of its own: it writes only its children.
 */
public class Tag {

	private String name;
	private Map attributes = new LinkedHashMap();
	private Map css = new LinkedHashMap();
	private StringBuffer classes = new StringBuffer();
	private List children = new ArrayList();

	public Tag(String name) {
		this.name = name;
	}

	public Tag attr(String key, String value) {
		attributes.put(key, value);
		return this;
	}

	public Tag cls(String cls) {
		// Classes accumulate space-separated, e.g. cls("a") then cls("b") gives class="a b".
		classes.append(classes.length() > 0 ? " " : "").append(cls);
		return this;
	}

	public Tag css(String key, String value) {
		css.put(key, value);
		return this;
	}

	/**
	 * Adds a child tag or text.
	 */
	public Tag sub(Tag child) {
		children.add(child);
		return this;
	}

	public void writeHtml(PrintWriter writer) {
		if (name != null) {
			writer.print("<" + name);
			for (Iterator it = attributes.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry) it.next();
				writer.print(" " + entry.getKey() + "=\"" + BaseXMLUtils.xmlAttrEncode((String) entry.getValue()) + "\"");
			}
			if (classes.length() > 0) {
				writer.print(" class=\"" + classes + "\"");
			}
			if (!css.isEmpty()) {
				writer.print(" style=\"");
				for (Iterator it = css.entrySet().iterator(); it.hasNext(); ) {
					Map.Entry entry = (Map.Entry) it.next();
					writer.print(entry.getKey() + ":" + BaseXMLUtils.xmlAttrEncode((String) entry.getValue()) + ";");
				}
				writer.print("\"");
			}
			writer.print(">");
		}
		// Children print in the order added, each through its own writeHtml, so TextHtml children
		// write their text unencoded.
		for (int i = 0; i < children.size(); i++) {
			((Tag) children.get(i)).writeHtml(writer);
		}
		if (name != null) {
			writer.print("</" + name + ">");
		}
	}
}
