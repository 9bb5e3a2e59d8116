/*
 * Converts connections, table data and dictionaries to and from XML elements that carry a class
 * attribute. Each read method makes an object of the named class and lets it read the rest of the
 * element itself. Each write method opens the element with optional name and class attributes,
 * lets the object write its content, and closes the element. The element's tag is written but
 * never checked on reading.
 */
package com.fr.data.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.impl.Connection;

import java.io.PrintWriter;
import java.util.logging.Level;

import org.w3c.dom.Element;

/**
 * XML of connections, table data and dictionaries. Each element names the class of its object,
 * which then reads and writes its own content.
 */
public class DataXMLUtils {

	private DataXMLUtils() {
	}

	/**
	 * A new instance of the element's class attribute; null, and a log line, when there is none
	 * or it cannot be made.
	 */
	private static Object newInstance(Element ele) {
		String cls = BaseUtils.getAttrValue(ele, "class");
		if (cls == null) {
			return null;
		}
		try {
			// Class.newInstance needs an accessible no-argument constructor; any failure here, an
			// unknown class included, ends in the warning and a null result, so callers get null
			// rather than an exception.
			return FRCoreContext.classForName(cls).newInstance();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, "Cannot create " + cls + ": " + e.getMessage(), e);
			return null;
		}
	}

	private static void writeStart(PrintWriter writer, String tag, String name, Object obj) {
		// The name attribute is left out when name is null; the class written is the object's
		// runtime class, which newInstance later reads back.
		writer.println("<" + tag + (name == null ? "" : " name=\"" + BaseXMLUtils.xmlAttrEncode(name) + "\"")
				+ " class=\"" + obj.getClass().getName() + "\">");
	}

	public static Connection readXMLConnection(Element ele) {
		// The cast is outside newInstance's try, so a class of another type throws
		// ClassCastException to the caller.
		Connection connection = (Connection) newInstance(ele);
		if (connection != null) {
			connection.readXML(ele);
		}
		return connection;
	}

	public static void writeXMLConnection(PrintWriter writer, Connection connection, String name) {
		writeStart(writer, "Connection", name, connection);
		connection.writeXML(writer);
		writer.println("</Connection>");
	}

	public static TableData readXMLTableData(Element ele) {
		TableData tableData = (TableData) newInstance(ele);
		if (tableData != null) {
			tableData.readXML(ele);
		}
		return tableData;
	}

	public static void writeXMLTableData(PrintWriter writer, TableData tableData, String name) {
		writeStart(writer, "TableData", name, tableData);
		tableData.writeXML(writer);
		writer.println("</TableData>");
	}

	public static Dictionary readDictionary(Element ele) {
		Dictionary dictionary = (Dictionary) newInstance(ele);
		if (dictionary != null) {
			dictionary.readXML(ele);
		}
		return dictionary;
	}

	public static void writeDictionary(PrintWriter writer, Dictionary dictionary, String name) {
		writeStart(writer, "Dict", name, dictionary);
		dictionary.writeXML(writer);
		writer.println("</Dict>");
	}
}
