/*
 * Records, for each distinct parameter map, the file names a schedule run produced with it, and
 * writes and reads that record as XML. Entries are two-element arrays kept in insertion order.
 * addMapTemplateFileName appends the name to the entry whose map equals the given one, or starts a
 * new entry. readXML rebuilds the list through that same method, so saved groups whose maps are
 * equal merge into one entry. clone copies the outer list but shares the entry arrays, maps and
 * name lists with the original.
 */
package com.fr.web.schedule.core;

import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.util.ListMap;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Which files a schedule run made for which parameters; saved as info.xml beside them.
 */
public class ViewScheduleSavedInfo implements XMLable {

	// {parameter map, list of file names}
	private List saved = new ArrayList();

	public ViewScheduleSavedInfo() {
	}

	public void addMapTemplateFileName(Map parameters, String fileName) {
		for (int i = 0; i < saved.size(); i++) {
			Object[] entry = (Object[]) saved.get(i);
			// Matched by Map.equals, not by instance: giving {a=1} twice, with f1 and then f2,
			// yields one entry with names [f1, f2].
			if (entry[0].equals(parameters)) {
				((List) entry[1]).add(fileName);
				return;
			}
		}
		List names = new ArrayList();
		names.add(fileName);
		saved.add(new Object[]{parameters, names});
	}

	public boolean containTemplateFileName(String fileName) {
		for (int i = 0; i < saved.size(); i++) {
			if (((List) ((Object[]) saved.get(i))[1]).contains(fileName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads Saved children, each of Parameter and File elements.
	 */
	public void readXML(Element ele) {
		// Cleared first, so reading replaces the current contents rather than adding to them.
		saved.clear();
		NodeList list = ele.getElementsByTagName("Saved");
		for (int i = 0; i < list.getLength(); i++) {
			Element el = (Element) list.item(i);
			Map parameters = new ListMap();
			// getElementsByTagName searches all descendants, not only direct children.
			NodeList ps = el.getElementsByTagName("Parameter");
			for (int k = 0; k < ps.getLength(); k++) {
				Parameter p = ReportXMLUtils.readParameter((Element) ps.item(k));
				parameters.put(p.getName(), p.getValue());
			}
			NodeList files = el.getElementsByTagName("File");
			for (int k = 0; k < files.getLength(); k++) {
				addMapTemplateFileName(parameters, ((Element) files.item(k)).getAttribute("name"));
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<ViewScheduleSavedInfo>");
		for (int i = 0; i < saved.size(); i++) {
			Object[] entry = (Object[]) saved.get(i);
			writer.println("<Saved>");
			for (Iterator it = ((Map) entry[0]).entrySet().iterator(); it.hasNext(); ) {
				Map.Entry p = (Map.Entry) it.next();
				ReportXMLUtils.writeParameter(writer, new Parameter(String.valueOf(p.getKey()), p.getValue()));
			}
			List names = (List) entry[1];
			for (int k = 0; k < names.size(); k++) {
				writer.println("<File name=\"" + BaseXMLUtils.xmlAttrEncode((String) names.get(k)) + "\"/>");
			}
			writer.println("</Saved>");
		}
		writer.println("</ViewScheduleSavedInfo>");
	}

	public Object clone() throws CloneNotSupportedException {
		ViewScheduleSavedInfo info = (ViewScheduleSavedInfo) super.clone();
		info.saved = new ArrayList(saved);
		return info;
	}
}
