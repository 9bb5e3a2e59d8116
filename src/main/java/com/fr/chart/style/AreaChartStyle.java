/*
 * Adds area-chart fill settings on top of the inherited category style and carries them through
 * copying and XML: a float opacity, whether the area gets an outline, and the outline color.
 * writeXML appends an <AreaStyle> element after the parent's output. readXML picks that element
 * out of the children and hands every other child element to the parent reader.
 */
package com.fr.chart.style;

import com.fr.base.BaseUtils;

import java.awt.Color;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 面积图样式.
 * 
 */

public class AreaChartStyle extends CategoryChartStyle {
	/**
	 * Written as float text such as "0.5" and read back with Float.parseFloat.
	 */
	private float alpha = 0.5f;	//透明度
	private boolean isDrawBorder = true;	//描述面积图是否带有边框
	private Color borderLineColor = Color.black;	//描述边框颜色
	
	public float getAlpha() {
		return alpha;
	}
	
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public boolean isDrawBorder() {
		return isDrawBorder;
	}
	
	public void setDrawBorder(boolean isDrawBorder) {
		this.isDrawBorder = isDrawBorder;
	}
	
	public Color getBorderLineColor() {
		return borderLineColor;
	}
	
	public void setBorderLineColor(Color borderLineColor) {
		this.borderLineColor = borderLineColor;
	}
	
	public void copyPropertiesTo(AbstractChartStyle abstractChartStyle) {
		super.copyPropertiesTo(abstractChartStyle);
		// The area fields are copied only when the target is also an area style; other targets
		// receive just the inherited properties.
		if(abstractChartStyle instanceof AreaChartStyle) {
			((AreaChartStyle)abstractChartStyle).setAlpha(this.getAlpha());
			((AreaChartStyle)abstractChartStyle).setBorderLineColor(this.getBorderLineColor());
			((AreaChartStyle)abstractChartStyle).setDrawBorder(this.isDrawBorder());
		}
	}
	
	/**
	 * 读取图表样式
	 * @param element 节点
	 */
	public void readXML(Element element) {
		NodeList nodeList = element.getChildNodes();
		for (int i=0; i<nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if(node instanceof Element) {
				Element child = (Element)node;
				if(node.getNodeName().equals("AreaStyle")) {
					String alphaStr = BaseUtils.getAttrValue(child, "alpha");
					if(alphaStr != null) {
						setAlpha(Float.parseFloat(alphaStr));
					}
					String isDrawBorderStr = BaseUtils.getAttrValue(child, "isDrawBorder");
					if(isDrawBorderStr != null) {
						setDrawBorder(Boolean.valueOf(isDrawBorderStr).booleanValue());
					}
					String borderLineColorStr = BaseUtils.getAttrValue(child, "borderLineColor");
					if(borderLineColorStr != null) {
						setBorderLineColor(new Color(Integer.parseInt(borderLineColorStr), true));
					}
				} else {
					// The parent reader is handed each non-AreaStyle child element in turn rather
					// than the element passed in here.
					super.readXML(child);
				}			
			}
		}
	}
	
	/**
	 * 写入图表样式
	 * @param writer 输出器
	 */
	public void writeXML(PrintWriter writer) {
		super.writeXML(writer);
		
		// The border color attribute is left out when the color is null; readXML then keeps
		// whatever color the object already has.
		writer.print("<AreaStyle alpha=\"" + getAlpha() + "\"" + " isDrawBorder=\"" + isDrawBorder() + "\"");
		if (getBorderLineColor() != null) {
			writer.println(" borderLineColor=\"" + getBorderLineColor().getRGB() + "\" />");
		} else {
			writer.println(" />");
		}
	}
}
