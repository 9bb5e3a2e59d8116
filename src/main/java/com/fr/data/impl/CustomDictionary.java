package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.Dictionary;
import com.fr.data.core.DataUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A dictionary of key/value pairs kept in the order they were added.
 */
public class CustomDictionary implements Dictionary {

	private List entries = new ArrayList();

	public CustomDictionary() {
	}

	public void addEntry(Object key, Object value) {
		entries.add(new Entry(key, value));
	}

	/**
	 * The value of the first entry whose key equals the given one (numbers by value), or null.
	 */
	public Object get(Object key) {
		for (int i = 0; i < entries.size(); i++) {
			Entry entry = (Entry) entries.get(i);
			if (ComparatorUtils.equals(entry.getKey(), key)) {
				return entry.getValue();
			}
		}
		return null;
	}

	public Iterator entrys() {
		return entries.iterator();
	}

	/**
	 * Reads the Entry children; keys and values are in the dictionary-object text form.
	 */
	public void readXML(Element ele) {
		entries.clear();
		NodeList list = ele.getElementsByTagName("Entry");
		for (int i = 0; i < list.getLength(); i++) {
			Element entry = (Element) list.item(i);
			addEntry(DataUtils.readDictObject(BaseUtils.getAttrValue(entry, "key")),
					DataUtils.readDictObject(BaseUtils.getAttrValue(entry, "value")));
		}
	}

	public void writeXML(PrintWriter writer) {
		for (int i = 0; i < entries.size(); i++) {
			Entry entry = (Entry) entries.get(i);
			writer.println("<Entry key=\"" + BaseXMLUtils.xmlAttrEncode(DataUtils.writeDictObject(entry.getKey()))
					+ "\" value=\"" + BaseXMLUtils.xmlAttrEncode(DataUtils.writeDictObject(entry.getValue())) + "\"/>");
		}
	}

	public Object clone() throws CloneNotSupportedException {
		CustomDictionary dictionary = (CustomDictionary) super.clone();
		dictionary.entries = new ArrayList(entries);
		return dictionary;
	}
}
