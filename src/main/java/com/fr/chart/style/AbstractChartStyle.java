/*
 * Holds the settings that chart styles share for value labels, plot-area background and border,
 * and a shadow flag, and carries them between objects and XML. The value-label settings cover
 * visibility, number format, background, font, text orientation, rotation and border. There are
 * two ways to duplicate a style: copyPropertiesTo writes into an existing style through its
 * setters, and clone deep-copies the mutable reference fields. readXML expects the element layout
 * that writeXML emits: a <Values> element with a Format child and a TextAttributes block holding
 * Border, background and font children. The plot-area fields are not part of that XML. The
 * subclasses shown call copyPropertiesTo and writeXML of this class before adding their own
 * settings.
 */
package com.fr.chart.style;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Color;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.Format;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 图表样式中比较通用的属性的父类.
 */

public abstract class AbstractChartStyle implements ChartStyle {
	private boolean isShowValues = false;	//是否显示数据
	/**
	 * The "0" pattern formats values as whole numbers, e.g. 3.7 is shown as "4".
	 */
	private Format valuesFormat = new DecimalFormat("0");		//数据格式
	private Background valuesBackground = null;	//数据的底色
	/**
	 * Filled in by the constructor from the context's default font rather than here.
	 */
	private FRFont valuesFRFont;		//数据的字体
	private int isVerticalText = 0;	//是否是竖排文字
	private int textDirection = 0;	//文字方向, 0既后台文字方向.
	private int valuesRotation = 0;	//值的旋转角度.
	private int valuesBorderStyle = 0;	//数据边框样式
	/**
	 * Written to XML as its ARGB integer, so the alpha byte survives a round trip.
	 */
	private Color valuesBorderColor = Color.black;	//数据边框颜色
	private Background plotBackground = ColorBackground.getInstance(new Color(171, 222, 239));		//绘图区背景
	private int plotBorderLineStyle = 1;	//描述绘图区边框样式
	private Color plotBorderLineColor = new Color(82, 185, 219);		//描述绘图区边框颜色
	
	private boolean shownShallow = true;  //柱形、面积的阴影
	
	public AbstractChartStyle() {
		// The default font comes from the shared context at construction time, so each new style
		// starts with whatever default is current then.
		valuesFRFont = FRContext.getDefaultValues().getFRFont();
	}
	
	public boolean isShowValues() {
		return isShowValues;
	}
	
	public void setShowValues(boolean isShowValues) {
		this.isShowValues = isShowValues;
	}
	
	public Format getValuesFormat() {
		return valuesFormat;
	}

	public void setValuesFormat(Format valuesFormat) {
		this.valuesFormat = valuesFormat;
	}

	public Background getValuesBackground() {
		return this.valuesBackground;
	}

	public void setValuesBackground(Background valuesBackground) {
		this.valuesBackground = valuesBackground;
	}

	public FRFont getValuesFRFont() {
		return this.valuesFRFont;
	}

	public void setValuesFRFont(FRFont valuesFRFont) {
		this.valuesFRFont = valuesFRFont;
	}

	public void setIsVerticalText(int isVerticalText) {
		this.isVerticalText = isVerticalText;
	}
	
	public int getIsVerticalText() {
		return this.isVerticalText;
	}
	
	public void setTextDirection(int textDirection) {
		this.textDirection = textDirection;
	}

	public int getTextDirection() {
		return this.textDirection;
	}
	
	public int getValuesRotation() {
		return valuesRotation;
	}
	
	public void setValuesRotation(int valuesRotation) {
		this.valuesRotation = valuesRotation;
	}
	
	public int getValuesBorderStyle() {
		return this.valuesBorderStyle;
	}

	public void setValuesBorderStyle(int valuesBorderStyle) {
		this.valuesBorderStyle = valuesBorderStyle;
	}

	public Color getValuesBorderColor() {
		return this.valuesBorderColor;
	}

	public void setValuesBorderColor(Color valuesBorderColor) {
		this.valuesBorderColor = valuesBorderColor;
	}

	public Background getPlotBackground() {
		return this.plotBackground;
	}

	public void setPlotBackground(Background plotBackground) {
		this.plotBackground = plotBackground;
	}

	public int getPlotBorderLineStyle() {
		return this.plotBorderLineStyle;
	}

	public void setPlotBorderLineStyle(int plotBorderLineStyle) {
		this.plotBorderLineStyle = plotBorderLineStyle;
	}

	public Color getPlotBorderLineColor() {
		return this.plotBorderLineColor;
	}

	public void setPlotBorderLineColor(Color plotBorderLineColor) {
		this.plotBorderLineColor = plotBorderLineColor;
	}
	
	public boolean shownShallow() {
		return this.shownShallow;
	}
	
	public void setShownShallow(boolean shownShallow) {
		this.shownShallow = shownShallow;
	}
	
	public void copyPropertiesTo(AbstractChartStyle abstractChartStyle) {
		// A null target or the style itself gets nothing copied, so calling this with itself is a
		// no-op.
		if(abstractChartStyle == null || abstractChartStyle == this) {
			return;
		}

		// Primitive and Color values are copied unconditionally; java.awt.Color is immutable, so
		// sharing it between styles is harmless.
		abstractChartStyle.setShowValues(this.isShowValues());
		abstractChartStyle.setIsVerticalText(this.getIsVerticalText());
		abstractChartStyle.setPlotBorderLineColor(this.getPlotBorderLineColor());
		abstractChartStyle.setPlotBorderLineStyle(this.getPlotBorderLineStyle());
		abstractChartStyle.setShownShallow(this.shownShallow());
		abstractChartStyle.setTextDirection(this.getTextDirection());
		abstractChartStyle.setValuesBorderColor(this.getValuesBorderColor());
		abstractChartStyle.setValuesBorderStyle(this.getValuesBorderStyle());
		abstractChartStyle.setValuesRotation(this.getValuesRotation());
		
		// Reference fields are copied only when non-null, so a null here leaves the target's own
		// value in place instead of clearing it. The objects are handed over as they are, not
		// cloned, so source and target share them afterward.
		if(this.getValuesFormat() != null) {
			abstractChartStyle.setValuesFormat(this.getValuesFormat());
		}
		if(this.getValuesBackground() != null) {
			abstractChartStyle.setValuesBackground(this.getValuesBackground());
		}
		if(this.getValuesFRFont() != null) {
			abstractChartStyle.setValuesFRFont(this.getValuesFRFont());
		}
		if(this.getPlotBackground() != null) {
			abstractChartStyle.setPlotBackground(this.getPlotBackground());
		}
	}
	
	/**
	 * 克隆
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone gives a field-by-field copy; the steps below swap in clones of the four
		// mutable references so that editing the copy's format, backgrounds or font does not
		// change this style. A null reference stays null.
		AbstractChartStyle abstractChartStyle = (AbstractChartStyle)super.clone();

		if(this.getValuesFormat() != null) {
            abstractChartStyle.setValuesFormat((Format) this.getValuesFormat().clone());
        }
		if(this.getValuesBackground() != null) {
			abstractChartStyle.setValuesBackground((Background) this.getValuesBackground().clone());
        }
		if(this.getValuesFRFont() != null) {
			abstractChartStyle.setValuesFRFont((FRFont) this.getValuesFRFont().clone());
        }
		if(this.getPlotBackground() != null) {
			abstractChartStyle.setPlotBackground((Background) this.getPlotBackground().clone());
        }
		
		return abstractChartStyle;
	}

	/**
	 * 读取图表样式
	 * @param element 节点
	 */
	public void readXML(Element element) {
		// A missing attribute leaves the current value unchanged. Boolean.valueOf yields true only
		// for "true" in any letter case, and false for any other text.
		String isShowValuesStr = BaseUtils.getAttrValue(element, "isShowValues");
		if(isShowValuesStr != null) {
			setShowValues(Boolean.valueOf(isShowValuesStr).booleanValue());
		}
		
		String isShowShallowStr = BaseUtils.getAttrValue(element, "shownShallow");
		if(isShowShallowStr != null) {
			setShownShallow(Boolean.valueOf(isShowShallowStr).booleanValue());
		}
		
		// Only element children are examined; text nodes and elements with other names are
		// ignored.
		NodeList nodeList = element.getChildNodes();
		for (int i=0; i<nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if(node instanceof Element) {
				Element child = (Element)node;
				String childName = child.getNodeName();
				
				if (childName.equals("Format")) {
					this.setValuesFormat(ReportXMLUtils.readFormat(child));
				} else if (childName.equals("TextAttributes")) {
					readStyleValuesAttributes(child);
				}			
			}
		}
	}
	
	private void readStyleValuesAttributes(Element element) {
		// Integer.parseInt throws NumberFormatException on non-integer text, which stops the read
		// with the earlier fields already set.
		String isVerticalTextStr = BaseUtils.getAttrValue(element, "isVerticalText");
		if(isVerticalTextStr != null) {
			setIsVerticalText(Integer.parseInt(isVerticalTextStr));
		}
		
		String textDirectionStr = BaseUtils.getAttrValue(element, "textDirection");
		if(textDirectionStr != null) {
			setTextDirection(Integer.parseInt(textDirectionStr));
		}
		
		String valuesRotationStr = BaseUtils.getAttrValue(element, "rotation");
		if(valuesRotationStr != null) {
			setValuesRotation(Integer.parseInt(valuesRotationStr));
		}
		
		NodeList nodeList = element.getChildNodes();
		for (int i=0; i<nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if(node instanceof Element) {
				Element child = (Element)node;
				String childName = child.getNodeName();
				
				if (childName.equals("Border")) {
					String borderStyleStr = BaseUtils.getAttrValue(child, "style");
					if(borderStyleStr != null) {
						setValuesBorderStyle(Integer.parseInt(borderStyleStr));
					}
					
					String valueBorderColorStr = BaseUtils.getAttrValue(child, "color");
					if(valueBorderColorStr != null) {
						// The value is the ARGB integer written by getRGB, and hasalpha=true keeps
						// its alpha byte; e.g. "-16777216" (0xFF000000) becomes opaque black.
						setValuesBorderColor(new Color(Integer.parseInt(valueBorderColorStr), true));
					}
				} else if (childName.equals("Background")) {
					this.setValuesBackground(BaseXMLUtils.readBackground(child));
				} else if (BaseXMLUtils.isFRFontTagName(childName)) {
					this.setValuesFRFont(BaseXMLUtils.readFRFont(child));
				}			
			}
		}	
	}
	
	/**
	 * 写入图表样式
	 * @param writer 输出器
	 */
	public void writeXML(PrintWriter writer) {
		// All attribute values here are booleans or ints, so they need no XML escaping.
		// TextAttributes is nested inside Values, matching the layout readXML expects.
		writer.println("<Values isShowValues=\"" + isShowValues() + "\"" + " shownShallow=\"" + shownShallow() + "\">");
		
		if(getValuesFormat() != null) {
			ReportXMLUtils.writeFormat(writer, getValuesFormat());
		}

		writer.println("<TextAttributes isVerticalText=\"" + getIsVerticalText() + "\"" + " textDirection=\"" + getTextDirection() + "\"" + " rotation=\"" + getValuesRotation() + "\">");
		
		writer.print("<Border style=\"" + getValuesBorderStyle() + "\"");
		// When the color is null the attribute is omitted, and readStyleValuesAttributes then
		// keeps the target's existing border color (black by default).
		if (getValuesBorderColor() != null) {
			writer.println(" color=\"" + getValuesBorderColor().getRGB() + "\" />");
		} else {
			writer.println(" />");
		}
		
		BaseXMLUtils.writeBackground(writer, this.getValuesBackground());

		if(getValuesFRFont() != null) {
			BaseXMLUtils.writeFRFont(writer, getValuesFRFont());
		}
		writer.println("</TextAttributes>");
		
		writer.println("</Values>");	
	}
}
