/*
 * Holds one report cell: its column and row, spans, value, style, and optional settings for
 * expansion, data entry, GUI, editor, presentation and hyperlinks. It also holds a free attribute
 * map and, in executed sheets, the template address it came from. readXML and writeXML map these
 * onto a C element whose children are matched by tag, with readStyle and writeStyle handling the
 * style. deriveCellElement copies a cell to a new place, while plain clone shares the attribute
 * map and the value.
 */
package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.cellElement.CellEditorDef;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellWriteAttr;
import com.fr.report.cellElement.DictPresent;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.Present;
import com.fr.report.core.AnDSColumn;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.javaScript.NameJavaScriptGroup;
import com.fr.report.parameter.Parameter;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A report cell: its place and spans, value, style, and the settings of its expansion, data
 * entry, GUI, editor, presentation and hyperlinks. In an executed sheet it also knows the
 * template cell it came from.
 */
public class CellElement implements Cloneable, Serializable {

	private int column;
	private int row;
	/**
	 * Spans count the cells covered, 1 meaning a single cell; writeXML writes cs and rs only above
	 * 1 and readXML defaults them to 1, so the two agree.
	 */
	private int columnSpan = 1;
	private int rowSpan = 1;
	private Object value;
	/**
	 * setStyle maps null to the default, and writeXML skips the Style element only for this very
	 * instance.
	 */
	private Style style = Style.DEFAULT_STYLE;
	private CellExpandAttr cellExpandAttr;
	private CellWriteAttr cellWriteAttr;
	private CellGUIAttr cellGUIAttr;
	private CellEditorDef cellEditorDef;
	private Present present;
	private NameJavaScriptGroup nameHyperlinkGroup;
	/**
	 * Shared by plain clones; deriveCellElement gives the copy its own map, though the objects in
	 * it stay shared.
	 */
	private Map attributes = new HashMap();
	private ColumnRow templateColumnRow;

	public CellElement(int column, int row) {
		this(column, row, null);
	}

	public CellElement(int column, int row, Object value) {
		this.column = column;
		this.row = row;
		this.value = value;
	}

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}

	public void setColumnRow(int column, int row) {
		this.column = column;
		this.row = row;
	}

	public int getColumnSpan() {
		return columnSpan;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setSpan(int columnSpan, int rowSpan) {
		this.columnSpan = columnSpan;
		this.rowSpan = rowSpan;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style == null ? Style.DEFAULT_STYLE : style;
	}

	public CellExpandAttr getCellExpandAttr() {
		return cellExpandAttr;
	}

	public void setCellExpandAttr(CellExpandAttr cellExpandAttr) {
		this.cellExpandAttr = cellExpandAttr;
	}

	public CellWriteAttr getCellWriteAttr() {
		return cellWriteAttr;
	}

	public CellGUIAttr getCellGUIAttr() {
		return cellGUIAttr;
	}

	public CellEditorDef getCellEditorDef() {
		return cellEditorDef;
	}

	public void setCellEditorDef(CellEditorDef cellEditorDef) {
		this.cellEditorDef = cellEditorDef;
	}

	public Present getPresent() {
		return present;
	}

	public NameJavaScriptGroup getNameHyperlinkGroup() {
		return nameHyperlinkGroup;
	}

	public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	public void setAttribute(Object key, Object value) {
		attributes.put(key, value);
	}

	public void removeAttribute(Object key) {
		attributes.remove(key);
	}

	/**
	 * The address of the template cell this executed cell came from; null in a template.
	 */
	public ColumnRow getTemplateColumnRow() {
		return templateColumnRow;
	}

	public void setTemplateColumnRow(ColumnRow templateColumnRow) {
		this.templateColumnRow = templateColumnRow;
	}

	/**
	 * A data column that expands (one without a function), or null.
	 */
	public AnDSColumn getExpandingColumn() {
		return value instanceof AnDSColumn && ((AnDSColumn) value).getFunction() == null ? (AnDSColumn) value : null;
	}

	/**
	 * 0 for down, 1 for right; down where no expansion is set.
	 */
	public int getExpandDirection() {
		return cellExpandAttr == null ? CellExpandAttr.DOWN : cellExpandAttr.getDirection();
	}

	/**
	 * A copy at another place; the attributes and a formula are copied, not shared.
	 */
	public CellElement deriveCellElement(int column, int row) {
		try {
			CellElement ce = (CellElement) clone();
			ce.setColumnRow(column, row);
			// The map is copied shallowly and only a Formula value is cloned; the style, the other
			// settings and any other value stay shared with the source cell.
			ce.attributes = new HashMap(attributes);
			if (value instanceof Formula) {
				ce.value = ((Formula) value).clone();
			}
			return ce;
		} catch (CloneNotSupportedException e) {
			// Cannot happen, as the class implements Cloneable; it is wrapped so that callers need
			// not catch it.
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Reads a C element: c, r, cs and rs attributes, the value and the setting children.
	 */
	public void readXML(Element ele) {
		// c and r must be present: a missing attribute reads as "" in DOM, and parseInt then
		// throws NumberFormatException.
		column = Integer.parseInt(ele.getAttribute("c"));
		row = Integer.parseInt(ele.getAttribute("r"));
		setSpan(ele.hasAttribute("cs") ? Integer.parseInt(ele.getAttribute("cs")) : 1,
				ele.hasAttribute("rs") ? Integer.parseInt(ele.getAttribute("rs")) : 1);
		// Only settings found here are replaced; anything absent from the element keeps its
		// current value, and when several value children appear the last one wins.
		NodeList list = ele.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (!(node instanceof Element)) {
				continue;
			}
			Element el = (Element) node;
			String tag = el.getTagName();
			if ("O".equals(tag)) {
				value = ReportXMLUtils.readObject(el);
			} else if ("Formula".equals(tag)) {
				value = new Formula(el.getTextContent());
			} else if ("AnDSColumn".equals(tag)) {
				AnDSColumn dsColumn = new AnDSColumn();
				dsColumn.readXML(el);
				value = dsColumn;
			} else if ("Parameter".equals(tag)) {
				value = ReportXMLUtils.readParameter(el);
			} else if ("Style".equals(tag)) {
				style = readStyle(el);
			} else if ("Expand".equals(tag)) {
				cellExpandAttr = new CellExpandAttr(Integer.parseInt(el.getAttribute("dir")));
			} else if ("Write".equals(tag)) {
				// Both append and delete must be numbers; a missing one throws
				// NumberFormatException.
				cellWriteAttr = new CellWriteAttr(Integer.parseInt(el.getAttribute("append")), Integer.parseInt(el.getAttribute("delete")));
			} else if ("GUI".equals(tag)) {
				// image is true only for the exact text "true", while visible is true unless it is
				// exactly "false", so a missing visible attribute means visible.
				cellGUIAttr = new CellGUIAttr(Integer.parseInt(el.getAttribute("editable")), BaseUtils.getAttrValue(el, "tooltip"),
						"true".equals(el.getAttribute("image")), !"false".equals(el.getAttribute("visible")));
			} else if ("Editor".equals(tag)) {
				try {
					// If creating the editor fails, the old editor stays; if its readXML fails,
					// the new editor is already in place. Either error is logged and reading goes
					// on.
					cellEditorDef = (CellEditorDef) FRCoreContext.classForName(el.getAttribute("class")).newInstance();
					cellEditorDef.readXML(el);
				} catch (Exception e) {
					FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				}
			} else if ("Present".equals(tag)) {
				// Only the first Dict element inside Present is read, and the result is always
				// wrapped as a DictPresent.
				present = new DictPresent(DataXMLUtils.readDictionary((Element) el.getElementsByTagName("Dict").item(0)));
			} else if ("NameJavaScriptGroup".equals(tag)) {
				nameHyperlinkGroup = new NameJavaScriptGroup();
				nameHyperlinkGroup.readXML(el);
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<C c=\"" + column + "\" r=\"" + row + "\""
				+ (columnSpan > 1 ? " cs=\"" + columnSpan + "\"" : "") + (rowSpan > 1 ? " rs=\"" + rowSpan + "\"" : "") + ">");
		if (value instanceof Formula) {
			writer.println("<Formula>" + BaseXMLUtils.xmlAttrEncode(((Formula) value).getContent()) + "</Formula>");
		} else if (value instanceof AnDSColumn) {
			((AnDSColumn) value).writeXML(writer);
		} else if (value instanceof Parameter) {
			ReportXMLUtils.writeParameter(writer, (Parameter) value);
		} else if (value != null) {
			ReportXMLUtils.writeObject(writer, value);
		}
		// Compared by identity, so an equal but separate Style object is still written out.
		if (style != Style.DEFAULT_STYLE) {
			writeStyle(writer, style);
		}
		if (cellExpandAttr != null) {
			writer.println("<Expand dir=\"" + cellExpandAttr.getDirection() + "\"/>");
		}
		if (cellWriteAttr != null) {
			writer.println("<Write append=\"" + cellWriteAttr.getAppendType() + "\" delete=\"" + cellWriteAttr.getDeleteType() + "\"/>");
		}
		if (cellGUIAttr != null) {
			writer.println("<GUI editable=\"" + cellGUIAttr.getEditableState() + "\""
					+ (cellGUIAttr.getTooltipText() == null ? "" : " tooltip=\"" + BaseXMLUtils.xmlAttrEncode(cellGUIAttr.getTooltipText()) + "\"")
					+ " image=\"" + cellGUIAttr.isShowAsImage() + "\" visible=\"" + cellGUIAttr.isVisible() + "\"/>");
		}
		if (cellEditorDef != null) {
			cellEditorDef.writeXML(writer);
		}
		// Only a DictPresent is written; other kinds of Present are left out of the XML.
		if (present instanceof DictPresent) {
			writer.println("<Present>");
			DataXMLUtils.writeDictionary(writer, ((DictPresent) present).getDictionary(), null);
			writer.println("</Present>");
		}
		if (nameHyperlinkGroup != null) {
			nameHyperlinkGroup.writeXML(writer);
		}
		writer.println("</C>");
	}

	/**
	 * A Style element: align, padding ("left,right") and vertical attributes, FRFont, Background
	 * and Format children.
	 */
	private static Style readStyle(Element ele) {
		// align and vertical must be numbers; each derive call builds on the previous result,
		// starting from the default style.
		Style style = Style.DEFAULT_STYLE.deriveHorizontalAlignment(Integer.parseInt(ele.getAttribute("align")))
				.deriveVerticalText(Integer.parseInt(ele.getAttribute("vertical")));
		// padding holds "left,right", e.g. "2,4" gives left 2 and right 4; both parts must be
		// numbers, or parsing throws.
		String[] padding = ele.getAttribute("padding").split(",");
		style = style.derivePadding(Integer.parseInt(padding[0]), Integer.parseInt(padding[1]));
		NodeList list = ele.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (BaseXMLUtils.isFRFontTagName(node.getNodeName())) {
				style = style.deriveFRFont(BaseXMLUtils.readFRFont((Element) node));
			} else if ("Background".equals(node.getNodeName())) {
				style = style.deriveBackground(BaseXMLUtils.readBackground((Element) node));
			} else if ("Format".equals(node.getNodeName())) {
				style = style.deriveFormat(ReportXMLUtils.readFormat((Element) node));
			}
		}
		return style;
	}

	private static void writeStyle(PrintWriter writer, Style style) {
		writer.println("<Style align=\"" + style.getHorizontalAlignment() + "\" padding=\"" + style.getPaddingLeft() + ","
				+ style.getPaddingRight() + "\" vertical=\"" + style.getVerticalText() + "\">");
		// The font is always written, while Background and Format are written only when set; these
		// are the children readStyle looks for.
		BaseXMLUtils.writeFRFont(writer, style.getFRFont());
		if (style.getBackground() != null) {
			BaseXMLUtils.writeBackground(writer, style.getBackground());
		}
		if (style.getFormat() != null) {
			ReportXMLUtils.writeFormat(writer, style.getFormat());
		}
		writer.println("</Style>");
	}

	public Object clone() throws CloneNotSupportedException {
		// Shallow: the copy shares the attribute map, the value and the settings objects.
		return super.clone();
	}

	public String toString() {
		return ColumnRow.valueOf(column, row) + "=" + value;
	}
}
