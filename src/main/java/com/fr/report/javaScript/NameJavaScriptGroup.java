/*
 * Keeps an ordered list of named actions and moves it to and from a NameJavaScriptGroup XML
 * element. readXML appends one Hyperlink action for each Hyperlink element, with its Parameter
 * elements as parameters. writeXML writes each Hyperlink action back in that same shape. clone
 * copies the list, so two groups can be changed apart while sharing the actions themselves.
 */
package com.fr.report.javaScript;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Named actions of a cell or of a form ("success" and "fail" after a submit).
 */
public class NameJavaScriptGroup implements Cloneable, Serializable {

	/**
	 * Holds only NameJavaScript objects, since the getters cast each entry to that type.
	 */
	private List list = new ArrayList();

	public void addNameHyperlink(NameJavaScript nameJavaScript) {
		list.add(nameJavaScript);
	}

	public int size() {
		return list.size();
	}

	public NameJavaScript getNameHyperlink(int index) {
		return (NameJavaScript) list.get(index);
	}

	/**
	 * The action of that name, or null.
	 */
	public NameJavaScript getNameHyperlink(String name) {
		// A linear search, so when names repeat the earliest added action wins.
		for (int i = 0; i < list.size(); i++) {
			if (getNameHyperlink(i).getName().equals(name)) {
				return getNameHyperlink(i);
			}
		}
		return null;
	}

	/**
	 * Reads the Hyperlink children of a NameJavaScriptGroup element.
	 */
	public void readXML(Element ele) {
		// getElementsByTagName finds matches at any depth; the actions found are appended without
		// clearing the list, so reading twice doubles them.
		NodeList links = ele.getElementsByTagName("Hyperlink");
		for (int i = 0; i < links.getLength(); i++) {
			Element link = (Element) links.item(i);
			NodeList ps = link.getElementsByTagName("Parameter");
			Parameter[] parameters = new Parameter[ps.getLength()];
			for (int k = 0; k < parameters.length; k++) {
				parameters[k] = ReportXMLUtils.readParameter((Element) ps.item(k));
			}
			addNameHyperlink(new NameJavaScript(BaseUtils.getAttrValue(link, "name"),
					new Hyperlink(BaseUtils.getAttrValue(link, "url"), BaseUtils.getAttrValue(link, "target"), parameters)));
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<NameJavaScriptGroup>");
		for (int i = 0; i < list.size(); i++) {
			NameJavaScript nameJavaScript = getNameHyperlink(i);
			// Actions of any other kind are left out of the written XML.
			if (nameJavaScript.getJavaScript() instanceof Hyperlink) {
				Hyperlink link = (Hyperlink) nameJavaScript.getJavaScript();
				writer.println("<Hyperlink name=\"" + BaseXMLUtils.xmlAttrEncode(nameJavaScript.getName()) + "\" url=\""
						+ BaseXMLUtils.xmlAttrEncode(link.getURL()) + "\" target=\"" + BaseXMLUtils.xmlAttrEncode(link.getTarget()) + "\">");
				for (int k = 0; k < link.getParameters().length; k++) {
					ReportXMLUtils.writeParameter(writer, link.getParameters()[k]);
				}
				writer.println("</Hyperlink>");
			}
		}
		writer.println("</NameJavaScriptGroup>");
	}

	public Object clone() throws CloneNotSupportedException {
		NameJavaScriptGroup group = (NameJavaScriptGroup) super.clone();
		// The new list holds the same NameJavaScript objects, so only adding or removing is
		// independent.
		group.list = new ArrayList(list);
		return group;
	}
}
