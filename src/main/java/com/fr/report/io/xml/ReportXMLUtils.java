package com.fr.report.io.xml;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.data.impl.TableColumn;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TextFormat;
import com.fr.report.core.UploadedImage;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Primitive;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML of formats, parameters and plain values.
 */
public class ReportXMLUtils {

	private ReportXMLUtils() {
	}

	/**
	 * Reads a Format element (decimal, date or plain text); null for a class it does not know.
	 */
	public static Format readFormat(Element ele) {
		String cls = BaseUtils.getAttrValue(ele, "class");
		String pattern = BaseUtils.getAttrValue(ele, "pattern");
		if (DecimalFormat.class.getName().equals(cls)) {
			return new DecimalFormat(pattern);
		} else if (SimpleDateFormat.class.getName().equals(cls)) {
			return new SimpleDateFormat(pattern);
		} else if (TextFormat.class.getName().equals(cls)) {
			return TextFormat.getInstance();
		}
		return null;
	}

	public static void writeFormat(PrintWriter writer, Format format) {
		String pattern = "";
		if (format instanceof DecimalFormat) {
			pattern = ((DecimalFormat) format).toPattern();
		} else if (format instanceof SimpleDateFormat) {
			pattern = ((SimpleDateFormat) format).toPattern();
		}
		writer.println("<Format class=\"" + format.getClass().getName() + "\" pattern=\""
				+ BaseXMLUtils.xmlAttrEncode(pattern) + "\"/>");
	}

	/**
	 * Reads a Parameter element: its name and the value in its O child.
	 */
	public static Parameter readParameter(Element ele) {
		Object value = null;
		NodeList list = ele.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (node instanceof Element && ("O".equals(node.getNodeName()) || "Object".equals(node.getNodeName()))) {
				value = readObject((Element) node);
			}
		}
		return new Parameter(BaseUtils.getAttrValue(ele, "name"), value);
	}

	public static void writeParameter(PrintWriter writer, Parameter parameter) {
		writer.println("<Parameter name=\"" + BaseXMLUtils.xmlAttrEncode(parameter.getName()) + "\">");
		writeObject(writer, parameter.getValue());
		writer.println("</Parameter>");
	}

	/**
	 * Reads an O (or Object) element. Its t attribute names the value's class, which is rebuilt
	 * from the element text; "null", "date", "image", "bytes", "upload" (an UploadedImage),
	 * "formula" and "column" (a TableColumn: table data name as text, column index in the index
	 * attribute) are the special kinds.
	 */
	public static Object readObject(Element ele) {
		String t = BaseUtils.getAttrValue(ele, "t");
		String text = ele.getTextContent();
		try {
			if (t == null || "null".equals(t)) {
				return null;
			} else if ("formula".equals(t)) {
				return new Formula(text);
			} else if ("column".equals(t)) {
				return new TableColumn(text, Integer.parseInt(BaseUtils.getAttrValue(ele, "index")));
			} else if ("date".equals(t)) {
				return new Date(Long.parseLong(text));
			} else if ("bytes".equals(t)) {
				return Base64.getDecoder().decode(text);
			} else if ("upload".equals(t)) {
				return new UploadedImage(Base64.getDecoder().decode(text));
			} else if ("image".equals(t)) {
				return BaseUtils.readImage(new ByteArrayInputStream(Base64.getDecoder().decode(text)));
			}
			return FRCoreContext.classForName(t).getConstructor(new Class[]{String.class}).newInstance(new Object[]{text});
		} catch (Exception e) {
			return text;
		}
	}

	/**
	 * Writes a value as an O element. Texts, numbers and booleans keep their class; dates,
	 * images, byte arrays, uploaded images, formulas and table columns have their own kinds; any
	 * other value is written as its text.
	 */
	public static void writeObject(PrintWriter writer, Object value) {
		String t;
		String text;
		if (value == null || value == Primitive.NULL) {
			writer.println("<O t=\"null\"/>");
			return;
		} else if (value instanceof TableColumn) {
			writer.println("<O t=\"column\" index=\"" + ((TableColumn) value).getColumnIndex() + "\">"
					+ BaseXMLUtils.xmlAttrEncode(((TableColumn) value).getTableDataName()) + "</O>");
			return;
		} else if (value instanceof Formula) {
			t = "formula";
			text = ((Formula) value).getContent();
		} else if (value instanceof Date) {
			t = "date";
			text = String.valueOf(((Date) value).getTime());
		} else if (value instanceof byte[]) {
			t = "bytes";
			text = Base64.getEncoder().encodeToString((byte[]) value);
		} else if (value instanceof UploadedImage) {
			t = "upload";
			text = Base64.getEncoder().encodeToString(((UploadedImage) value).getBytes());
		} else if (value instanceof Image) {
			t = "image";
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				BaseUtils.writeImage((Image) value, "png", out);
			} catch (IOException e) {
				// an image that cannot be encoded is written empty
			}
			text = Base64.getEncoder().encodeToString(out.toByteArray());
		} else if (value instanceof Number || value instanceof Boolean) {
			t = value.getClass().getName();
			text = value.toString();
		} else {
			t = String.class.getName();
			text = value.toString();
		}
		writer.println("<O t=\"" + t + "\">" + BaseXMLUtils.xmlAttrEncode(text) + "</O>");
	}
}
