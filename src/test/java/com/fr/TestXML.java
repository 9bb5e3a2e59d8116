package com.fr;

import com.fr.base.core.BaseXMLUtils;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.w3c.dom.Element;

/**
 * XML round trips for tests.
 */
public class TestXML {

	/**
	 * What the object's writeXML(PrintWriter) writes, inside a Root element, parsed back.
	 */
	public static Element written(Object xmlWriter) throws Exception {
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		writer.print("<Root>");
		xmlWriter.getClass().getMethod("writeXML", new Class[]{PrintWriter.class}).invoke(xmlWriter, new Object[]{writer});
		writer.print("</Root>");
		writer.flush();
		return BaseXMLUtils.readXMLFile(new ByteArrayInputStream(out.toString().getBytes("UTF-8")));
	}

	/**
	 * The first element of that tag in what the object writes.
	 */
	public static Element written(Object xmlWriter, String tag) throws Exception {
		return (Element) written(xmlWriter).getElementsByTagName(tag).item(0);
	}
}
