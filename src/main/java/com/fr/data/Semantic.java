/*
 * Maps column names to semantic strings and reads and writes that map as a ColumnMap element made
 * of Column entries with name and semantic attributes. readXML empties the map before loading, and
 * putColumnSemantic removes a column when given a null semantic. writeXML skips null values. clone
 * gives the copy its own map.
 */
package com.fr.data;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.util.ListMap;
import com.fr.data.core.DataUtils;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * class Semantic
 */
public class Semantic implements Cloneable, Serializable, XMLable {

	/**
	 * Starts as a HashMap, whose iteration order is not set; setColumnMap can swap in another map.
	 */
	private Map columnMap;

	/**
	 * 构造函数
	 */
	public Semantic() {
		columnMap = new HashMap();
	}

	/**
	 * setColumnMap
	 *
	 * @param map map
	 */
	public void setColumnMap(ListMap map) {
		// Stores the given map itself, not a copy, so later changes through either reference
		// affect both.
		columnMap = map;
	}

	/**
	 * getColumnNameIterator
	 *
	 * @return Iterator
	 */
	public Iterator getColumnNameIterator() {
		return columnMap.keySet().iterator();
	}

	/**
	 * getColumnSemantic
	 *
	 * @param columnName columnName
	 * @return String
	 */
	public String getColumnSemantic(String columnName) {
		return (String) columnMap.get(columnName);
	}

	/**
	 * 返回当前的多少
	 *
	 * @return int
	 */
	public int size() {
		return columnMap.size();
	}

	/**
	 * put
	 *
	 * @param columnName columnName
	 * @param semantic semantic
	 */
	public void putColumnSemantic(String columnName, String semantic) {
		// A null semantic removes the column instead of storing null.
		if (semantic == null) {
			columnMap.remove(columnName);
			return;
		}

		columnMap.put(columnName, semantic);
	}

	/**
	 * 移除列
	 *
	 * @param columnName 列名
	 */
	public void removeColumn(String columnName) {
		columnMap.remove(columnName);
	}

	/**
	 * 清除all
	 */
	public void clearAllColumn() {
		columnMap.clear();
	}

	/**
	 * xml 读取
	 *
	 * @param ele 元素
	 */
	public void readXML(Element ele) {
		clearAllColumn();

		NodeList list = ele.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (node instanceof Element) {
				Element el = (Element) node;
				String name = el.getTagName();
				if ("ColumnMap".equals(name)) {
					readColumnMap(el);
				}
			}
		}

	}

	private void readColumnMap(Element ele) {
		NodeList list = ele.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {

			Node node = list.item(i);
			if (node instanceof Element) {
				Element el = (Element) node;
				String name = el.getTagName();
				if ("Column".equals(name)) {
					String columnName = null;
					String semantic = null;
					String attr;
					if ((attr = BaseUtils.getAttrValue(el, "name")) != null) {
						columnName = attr;
					}

					// A Column without a name is skipped; one with a name but no semantic
					// attribute passes null and so removes that column, e.g. <Column name="a"/>
					// deletes any earlier entry for a.
					if (columnName != null) {
						if ((attr = BaseUtils.getAttrValue(el, "semantic")) != null) {
							semantic = attr;
						}

						putColumnSemantic(columnName, semantic);
					}
				}
			}
		}
	}

    /**
     * xml 输出
     *
     * @param writer 输出流
     */
	public void writeXML(PrintWriter writer) {
		writer.println("<ColumnMap>");
		for (Iterator it = getColumnNameIterator(); it.hasNext();) {
			String name = (String) it.next();
			String semantic = getColumnSemantic(name);
			// Null values are not written, so such columns are absent from the output.
			if (semantic == null) {
				continue;
			}
			writer.println("<Column name=\"" + BaseXMLUtils.xmlAttrEncode(name) + "\""
					+ " semantic=\"" + BaseXMLUtils.xmlAttrEncode(semantic) + "\" />");
		}
		writer.println("</ColumnMap>");
	}

    /**
     * clone
     *
     * @return clone
     * @throws CloneNotSupportedException 异常
     */
	public Object clone() throws CloneNotSupportedException {
		// The clone gets its own copy of columnMap, so its columns change apart from this one's.
		Semantic cloned = (Semantic) super.clone();
		cloned.columnMap = DataUtils.cloneMap(columnMap);
		return cloned;
	}
}
