package com.fr.web.core;

import com.fr.base.FRFont;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ReportWebAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.PaintUtils;
import com.fr.report.javaScript.Hyperlink;
import com.fr.report.javaScript.NameJavaScriptGroup;
import com.fr.util.Utils;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.PageCellWriter;
import com.fr.web.core.html.Tag;
import com.fr.web.core.html.TextHtml;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.servlet.http.HttpServletRequest;

/**
 * Writers of the HTML and script the views are made of.
 */
public class HTMLWriterUtils {

	private HTMLWriterUtils() {
	}

	/**
	 * The text as a quoted script string.
	 */
	public static String jsString(String text) {
		return "'" + (text == null ? "" : text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "")
				.replace("</", "<\\/")) + "'";
	}

	private static String resourceURL(String servletURL, Object path) {
		return servletURL + "?op=resource&resource=" + path;
	}

	public static String writeCssLink(SessionIDInfor si, String servletURL) {
		return "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + resourceURL(servletURL, "/com/fr/web/css/report.css") + "\"/>";
	}

	public static String writeJsLink(SessionIDInfor si, String servletURL) {
		return "<script type=\"text/javascript\" src=\"" + resourceURL(servletURL, "/com/fr/web/js/report.js") + "\"></script>";
	}

	/**
	 * A toolbar button for the script: {text, icon, handler}, the handler calling the named
	 * method, e.g. "mainEl.gotoNextPage", of the pane in scope.
	 */
	public static String writeToolbarButton(ReportWebAttr attr, String servletURL, Object icon, String text, String handler, String scope) {
		return "{text:" + jsString(text) + ",icon:" + jsString(resourceURL(servletURL, icon)) + ",handler:function(){" + handler + "();}}";
	}

	public static String toCssColor(Color color) {
		return "#" + Integer.toHexString(color.getRGB() | 0xFF000000).substring(2);
	}

	public static void writeBackground(Tag tag, Background background, ReportBackgroundDimension dimension, boolean repeat,
			String sessionID, SessionIDInfor si, HttpServletRequest req) {
		if (background instanceof ColorBackground) {
			tag.css("background-color", toCssColor(((ColorBackground) background).getColor()));
		}
	}

	/**
	 * The rows of the page as a table.
	 */
	public static void writePage(Tag html, ReportPage page, SessionIDInfor si, HttpServletRequest req, String sessionID, String servletURL) {
		html.sub(writeTable(page.getReport(), page.getReportIndex(), page.getStartRow(), page.getEndRow(), new PageCellWriter(si, req, sessionID)));
	}

	/**
	 * The whole sheet as a table, each cell written by the writer.
	 */
	public static Tag writeJSReport(Report report, int reportIndex, CellHtmlWriter writer, String sessionID, SessionIDInfor si, HttpServletRequest req) {
		return writeTable(report, reportIndex, 0, report.getRowCount(), writer);
	}

	private static Tag writeTable(Report report, int reportIndex, int startRow, int endRow, CellHtmlWriter writer) {
		int columns = report.getColumnCount();
		Tag table = new Tag("table").cls("x-table").attr("id", "table-" + reportIndex).attr("cellspacing", "0").attr("cellpadding", "0");
		Tag colgroup = new Tag("colgroup");
		int width = 0;
		for (int c = 0; c < columns; c++) {
			colgroup.sub(new Tag("col").css("width", report.getColumnWidth(c) + "px"));
			width += report.getColumnWidth(c);
		}
		table.css("width", width + "px").sub(colgroup);
		boolean[][] covered = new boolean[Math.max(0, endRow - startRow)][columns];
		for (int r = startRow; r < endRow; r++) {
			Tag tr = new Tag("tr").css("height", report.getRowHeight(r) + "px");
			table.sub(tr);
			for (int c = 0; c < columns; c++) {
				if (covered[r - startRow][c]) {
					continue;
				}
				CellElement ce = report.getCellElement(c, r);
				if (ce == null) {
					tr.sub(new Tag("td"));
					continue;
				}
				for (int i = r; i < Math.min(endRow, r + ce.getRowSpan()); i++) {
					for (int j = c; j < Math.min(columns, c + ce.getColumnSpan()); j++) {
						covered[i - startRow][j] = true;
					}
				}
				tr.sub(writer.cell2Tag(ce, report));
			}
		}
		return table;
	}

	/**
	 * The cell's value drawn as an image of the cell's size, kept in the session and shown
	 * through op=page_image.
	 */
	public static void writeCellElementImageValue(Tag tag, CellElement ce, int width, int height, HttpServletRequest req,
			SessionIDInfor si, String sessionID) {
		BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		Object value = ce.getValue() instanceof Formula ? ((Formula) ce.getValue()).getResult() : ce.getValue();
		if (value instanceof Image) {
			g.drawImage((Image) value, 0, 0, width, height, null);
		} else if (value instanceof Painter) {
			((Painter) value).paint(g, width, height, ce.getStyle());
		} else {
			g.setFont(ce.getStyle().getFRFont());
			g.setColor(ce.getStyle().getFRFont().getForeground());
			g.drawString(PaintUtils.valueToText(value, ce.getStyle().getFormat()), 2, height - 4);
		}
		g.dispose();
		int index = si.addReportPageImage(image);
		tag.sub(new TextHtml("<img width=\"" + width + "\" height=\"" + height + "\" src=\"" + WebUtils.createHttpURL(req)
				+ "?op=page_image&sessionID=" + sessionID + "&imageIndex=" + index + "&format=png\"/>"));
	}

	/**
	 * The hyperlinks as a script array of {url, target}, their parameters filled and
	 * #(servletURL) replaced.
	 */
	public static String writeJSLinkContent(NameJavaScriptGroup group, HttpServletRequest req, SessionIDInfor si) {
		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < group.size(); i++) {
			if (group.getNameHyperlink(i).getJavaScript() instanceof Hyperlink) {
				Hyperlink link = (Hyperlink) group.getNameHyperlink(i).getJavaScript();
				String url = Utils.replaceAllString(link.createURL(req, si.getOriginalParametersList()), "#(servletURL)", WebUtils.createHttpURL(req));
				sb.append(sb.length() > 1 ? "," : "").append("{url:").append(jsString(url)).append(",target:").append(jsString(link.getTarget())).append("}");
			}
		}
		return sb.append("]").toString();
	}

	/**
	 * The style as CSS of the cell: font (Java's logical fonts falling back to the browser's
	 * generic ones), colour, alignment, padding, background, vertical text.
	 */
	public static void style2css(Style style, Tag tag, CellBackgroundDimension dimension, String sessionID, SessionIDInfor si, HttpServletRequest req) {
		FRFont font = style.getFRFont();
		String generic = "Serif".equalsIgnoreCase(font.getFamily()) ? "serif" : "Monospaced".equalsIgnoreCase(font.getFamily()) ? "monospace" : "sans-serif";
		tag.css("font-family", "'" + font.getFamily() + "', " + generic).css("font-size", font.getSize() + "pt").css("color", toCssColor(font.getForeground()));
		if (font.isBold()) {
			tag.css("font-weight", "bold");
		}
		if (font.isItalic()) {
			tag.css("font-style", "italic");
		}
		tag.css("text-align", style.getHorizontalAlignment() == Style.CENTER ? "center" : style.getHorizontalAlignment() == Style.RIGHT ? "right" : "left");
		tag.css("padding-left", style.getPaddingLeft() + "px").css("padding-right", style.getPaddingRight() + "px");
		if (style.getVerticalText() != 0) {
			tag.css("writing-mode", "vertical-rl");
		}
		writeBackground(tag, style.getBackground(), dimension, false, sessionID, si, req);
	}
}
