package com.fr.base.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRFont;
import com.fr.base.XMLable;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;

import java.awt.Color;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * XML helpers: attribute encoding, Background and FRFont elements, whole files.
 */
public class BaseXMLUtils {

	private BaseXMLUtils() {
	}

	/**
	 * Escapes the text for an attribute value or element text; null gives "".
	 */
	public static String xmlAttrEncode(String text) {
		if (text == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\n': sb.append("&#10;"); break;
				case '\r': sb.append("&#13;"); break;
				case '\t': sb.append("&#9;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Reads a Background element; a "NullBackground" gives null.
	 */
	public static Background readBackground(Element ele) {
		String color = BaseUtils.getAttrValue(ele, "color");
		if ("ColorBackground".equals(BaseUtils.getAttrValue(ele, "name")) && color != null) {
			return ColorBackground.getInstance(new Color(Integer.parseInt(color), true));
		}
		return null;
	}

	/**
	 * Writes the background as a Background element; null is written as a "NullBackground".
	 */
	public static void writeBackground(PrintWriter writer, Background background) {
		if (background instanceof ColorBackground) {
			writer.println("<Background name=\"ColorBackground\" color=\""
					+ ((ColorBackground) background).getColor().getRGB() + "\"/>");
		} else {
			writer.println("<Background name=\"NullBackground\"/>");
		}
	}

	public static boolean isFRFontTagName(String tagName) {
		return "FRFont".equals(tagName);
	}

	public static FRFont readFRFont(Element ele) {
		String fg = BaseUtils.getAttrValue(ele, "foreground");
		return FRFont.getInstance(BaseUtils.getAttrValue(ele, "name"),
				Integer.parseInt(BaseUtils.getAttrValue(ele, "style")),
				Integer.parseInt(BaseUtils.getAttrValue(ele, "size")),
				fg == null ? Color.black : new Color(Integer.parseInt(fg), true));
	}

	public static void writeFRFont(PrintWriter writer, FRFont font) {
		writer.println("<FRFont name=\"" + xmlAttrEncode(font.getName()) + "\" style=\"" + font.getStyle()
				+ "\" size=\"" + font.getSize() + "\" foreground=\"" + font.getForeground().getRGB() + "\"/>");
	}

	/**
	 * Writes a whole UTF-8 XML file whose root is what the object writes.
	 */
	public static void writeXMLFile(OutputStream out, XMLable xmlable) throws Exception {
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
		writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xmlable.writeXML(writer);
		writer.flush();
	}

	/**
	 * Parses an XML file and gives its root element.
	 */
	public static Element readXMLFile(InputStream in) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
	}
}
