/*
 * Keeps a report's data entry settings: value verifiers and submitters in the order they were
 * added, and an optional group of named links. submit hands the report and parameters to each
 * submitter in turn. readXML appends what it reads to the present lists, and writeXML emits the
 * matching Verifier, Submiter and NameJavaScriptGroup elements, each submitter tagged with its
 * class name so readXML can create it again.
 */
package com.fr.report;

import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.report.javaScript.NameJavaScriptGroup;
import com.fr.report.write.AbstractSubmiter;
import com.fr.report.write.ValueVerifier;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Data entry settings: value verifiers, submitters, and the "success"/"fail" links of a submit.
 */
public class ReportWriteAttr implements Cloneable, Serializable {

	private List verifiers = new ArrayList();
	private List submiters = new ArrayList();
	private NameJavaScriptGroup links;

	public int getValueVerifierCount() {
		return verifiers.size();
	}

	public ValueVerifier getValueVerifier(int index) {
		return (ValueVerifier) verifiers.get(index);
	}

	public void addValueVerifier(ValueVerifier verifier) {
		verifiers.add(verifier);
	}

	public void addSubmiter(AbstractSubmiter submiter) {
		submiters.add(submiter);
	}

	/**
	 * Runs every submitter on the report.
	 */
	public void submit(Report report, Map parameterMap) throws Exception {
		// Submitters run in the order added; an exception from one propagates and the later ones
		// do not run.
		for (int i = 0; i < submiters.size(); i++) {
			((AbstractSubmiter) submiters.get(i)).execute(report, parameterMap);
		}
	}

	public NameJavaScriptGroup getLinks() {
		return links;
	}

	public void setLinks(NameJavaScriptGroup links) {
		this.links = links;
	}

	/**
	 * Reads a ReportWriteAttr element: Verifier, Submiter (by class) and NameJavaScriptGroup
	 * children.
	 */
	public void readXML(Element ele) {
		// Parsed verifiers and submitters are appended to the existing lists, so reading into an
		// attr that already has entries keeps the old ones too.
		NodeList list = ele.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if ("Verifier".equals(node.getNodeName())) {
				Element el = (Element) node;
				ValueVerifier verifier = new ValueVerifier(el.getAttribute("expression"), el.getAttribute("message"));
				// A type attribute that is not an integer throws NumberFormatException out of
				// readXML.
				verifier.setType(Integer.parseInt(el.getAttribute("type")));
				addValueVerifier(verifier);
			} else if ("Submiter".equals(node.getNodeName())) {
				try {
					// The class is created by name through its no-argument constructor; any
					// failure here or in its readXML is logged as a warning and only that
					// submitter is dropped, the rest still load.
					AbstractSubmiter submiter = (AbstractSubmiter) FRCoreContext.classForName(((Element) node).getAttribute("class")).newInstance();
					submiter.readXML((Element) node);
					addSubmiter(submiter);
				} catch (Exception e) {
					FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				}
			} else if ("NameJavaScriptGroup".equals(node.getNodeName())) {
				// A later NameJavaScriptGroup replaces an earlier one.
				links = new NameJavaScriptGroup();
				links.readXML((Element) node);
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<ReportWriteAttr>");
		for (int i = 0; i < verifiers.size(); i++) {
			ValueVerifier verifier = getValueVerifier(i);
			writer.println("<Verifier type=\"" + verifier.getType() + "\" expression=\"" + BaseXMLUtils.xmlAttrEncode(verifier.getExpression())
					+ "\" message=\"" + BaseXMLUtils.xmlAttrEncode(verifier.getMessage()) + "\"/>");
		}
		for (int i = 0; i < submiters.size(); i++) {
			// The runtime class name is written so readXML can instantiate the same submitter
			// type.
			writer.println("<Submiter class=\"" + submiters.get(i).getClass().getName() + "\">");
			((AbstractSubmiter) submiters.get(i)).writeXML(writer);
			writer.println("</Submiter>");
		}
		if (links != null) {
			links.writeXML(writer);
		}
		writer.println("</ReportWriteAttr>");
	}

	public Object clone() throws CloneNotSupportedException {
		ReportWriteAttr attr = (ReportWriteAttr) super.clone();
		// The copy gets its own lists, so adding to it leaves this one unchanged, but the verifier
		// and submitter objects and links stay shared.
		attr.verifiers = new ArrayList(verifiers);
		attr.submiters = new ArrayList(submiters);
		return attr;
	}
}
