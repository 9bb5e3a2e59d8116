package com.fr.report.io.xml;

import com.fr.base.BaseUtils;
import com.fr.base.core.NameObject;
import com.fr.data.TableData;
import com.fr.data.core.DataXMLUtils;

import org.w3c.dom.Element;

/**
 * Readers of elements from older files.
 */
public class ReportDeprecatedXMLUtils {

	private ReportDeprecatedXMLUtils() {
	}

	/**
	 * Reads an old NamedDatasource element, a table data with its name and class on the element
	 * itself, into name and table data; null when either is missing.
	 */
	public static NameObject readNamedDatasource_2006_02(Element ele) {
		String name = BaseUtils.getAttrValue(ele, "name");
		TableData tableData = DataXMLUtils.readXMLTableData(ele);
		return name == null || tableData == null ? null : new NameObject(name, tableData);
	}
}
