/*
 * Builds the td tag for one cell of the page and sheet views. cell2Tag first sets the spans. Only
 * for a visible cell does it then add a tooltip, an optional clickable span for hyperlinks, and
 * the content. Image-like values go to HTMLWriterUtils, which writes the image reference, and
 * other values become encoded, formatted text. The style is turned into CSS last and on every
 * path, so a hidden cell still gets its CSS.
 */
package com.fr.web.core.chwriter;

import com.fr.base.CodeUtils;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.PaintUtils;
import com.fr.report.javaScript.NameJavaScriptGroup;
import com.fr.web.core.CellBackgroundDimension;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.html.Tag;
import com.fr.web.core.html.TextHtml;

import java.awt.Image;

import javax.servlet.http.HttpServletRequest;

/**
 * Writes a cell of the page and sheet views: its spans, text through its format (images through
 * op=page_image), hyperlinks, tooltip and style.
 */
public class PageCellWriter implements CellHtmlWriter {

	private SessionIDInfor si;
	private HttpServletRequest req;
	private String sessionID;

	public PageCellWriter(SessionIDInfor si, HttpServletRequest req, String sessionID) {
		this.si = si;
		this.req = req;
		this.sessionID = sessionID;
	}

	public Tag cell2Tag(CellElement ce, Report report) {
		Tag td = new Tag("td");
		if (ce.getColumnSpan() > 1) {
			td.attr("colSpan", String.valueOf(ce.getColumnSpan()));
		}
		if (ce.getRowSpan() > 1) {
			td.attr("rowSpan", String.valueOf(ce.getRowSpan()));
		}
		// A cell with no GUI attributes falls back to the shared default, so gui is never null
		// below.
		CellGUIAttr gui = ce.getCellGUIAttr() == null ? CellGUIAttr.DEFAULT_CELLGUIATTR : ce.getCellGUIAttr();
		Style style = ce.getStyle();
		CellBackgroundDimension dimension = new CellBackgroundDimension(ce, report);
		if (gui.isVisible()) {
			if (gui.getTooltipText() != null) {
				td.attr("title", gui.getTooltipText());
			}
			// Content goes into inner, which is the td itself, or the link span when the cell has
			// hyperlinks, so the text or image sits inside the clickable span.
			Tag inner = td;
			NameJavaScriptGroup group = ce.getNameHyperlinkGroup();
			if (group != null && group.size() > 0) {
				inner = new Tag("span").cls("fr-link").attr("onclick", "FR.doHyperlink(event||window.event, "
						+ HTMLWriterUtils.writeJSLinkContent(group, req, si) + ")");
				td.sub(inner);
			}
			// A formula cell shows its computed result, not the formula.
			Object value = ce.getValue() instanceof Formula ? ((Formula) ce.getValue()).getResult() : ce.getValue();
			if (value instanceof Image || value instanceof Painter || gui.isShowAsImage()) {
				HTMLWriterUtils.writeCellElementImageValue(inner, ce, dimension.getWidth(), dimension.getHeight(), req, si, sessionID);
				style = style.derivePadding(0, 0);
			} else {
				if (ce.getPresent() != null) {
					// The present step runs before formatting, so the style's format applies to
					// the presented value.
					value = ce.getPresent().present(value, null);
				}
				inner.sub(new TextHtml(CodeUtils.htmlEncode(PaintUtils.valueToText(value, style.getFormat()))));
			}
		}
		HTMLWriterUtils.style2css(style, td, dimension, sessionID, si, req);
		return td;
	}
}
