/*
 * Holds an editor's settings as name-to-text pairs, plus an optional dictionary. readXML fills the
 * settings from an element's attributes and a Dict element, and writeXML writes them back as an
 * Editor element. Subclasses read the settings through the typed getters, which fall back to a
 * default when a name is absent.
 */
package com.fr.report.cellElement;

import com.fr.base.core.BaseXMLUtils;
import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * The editor of a cell in the write view. Its settings are named texts, kept as the attributes
 * of its XML element; the editors give them typed, with their defaults.
 */
public abstract class CellEditorDef implements Cloneable, Serializable {

	/**
	 * A TreeMap keeps the names sorted, so writeXML emits attributes in name order, e.g.
	 * allowBlank before regex.
	 */
	private Map settings = new TreeMap();
	private Dictionary dictionary;

	public void setSetting(String name, String value) {
		settings.put(name, value);
	}

	protected String getSetting(String name, String defaultValue) {
		String value = (String) settings.get(name);
		return value == null ? defaultValue : value;
	}

	protected boolean getBoolean(String name, boolean defaultValue) {
		// Boolean.valueOf is true only for "true" in any case, so a stored "yes" reads as false,
		// not as the default.
		return Boolean.valueOf(getSetting(name, String.valueOf(defaultValue))).booleanValue();
	}

	protected double getDouble(String name, double defaultValue) {
		// The default applies only when the name is absent; stored text that is not a number makes
		// parseDouble throw NumberFormatException.
		return Double.parseDouble(getSetting(name, String.valueOf(defaultValue)));
	}

	public Dictionary getDictionary() {
		return dictionary;
	}

	public void setDictionary(Dictionary dictionary) {
		this.dictionary = dictionary;
	}

	/**
	 * Reads the settings from the element's attributes and a Dict child.
	 */
	public void readXML(Element ele) {
		NamedNodeMap attributes = ele.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attr = (Attr) attributes.item(i);
			// "class" is skipped because writeXML writes it from getClass(); keeping it would
			// write it twice.
			if (!"class".equals(attr.getName())) {
				settings.put(attr.getName(), attr.getValue());
			}
		}
		// This searches all descendants but reads only the first Dict; with none, the dictionary
		// keeps its current value.
		NodeList dicts = ele.getElementsByTagName("Dict");
		if (dicts.getLength() > 0) {
			dictionary = DataXMLUtils.readDictionary((Element) dicts.item(0));
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<Editor class=\"" + getClass().getName() + "\"");
		for (Iterator it = settings.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry) it.next();
			// Only the value goes through xmlAttrEncode; the name is written as it is.
			writer.print(" " + entry.getKey() + "=\"" + BaseXMLUtils.xmlAttrEncode((String) entry.getValue()) + "\"");
		}
		writer.println(">");
		if (dictionary != null) {
			DataXMLUtils.writeDictionary(writer, dictionary, null);
		}
		writer.println("</Editor>");
	}

	public Object clone() throws CloneNotSupportedException {
		CellEditorDef editor = (CellEditorDef) super.clone();
		// The copied map lets setSetting on the clone leave the original alone; the dictionary
		// stays shared.
		editor.settings = new TreeMap(settings);
		return editor;
	}
}
