/*
 * Adds bar-chart drawing settings on top of the inherited category style: border on/off and color,
 * three 3D flags, a cascade flag, transparency, and two spacing fractions. The constructor calls
 * the inherited setIsHorizontal with false. writeXML emits the parent's XML followed by one
 * <BarStyle> element that carries every field as an attribute. readXML reads that element back and
 * hands every other child element to the parent reader. copyPropertiesTo copies all nine fields
 * when the target is also a bar style.
 */
package com.fr.chart.style;

import com.fr.base.BaseUtils;

import java.awt.Color;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 柱形图的样式
 */
public class BarChartStyle extends CategoryChartStyle {
	private boolean isDrawBorder = true;	//是否要画出边框
	private Color borderLineColor = Color.black;	//边框的颜色	
	private boolean is3D = false;	//是否是3D
	private boolean isCubic3D = false;	//true:圆柱图,false:棱柱图
	private boolean is3DSimulation = true; 
	private boolean isCascade = false;	//是否是嵌套图.
	private boolean isTransparency = false;	//是否是透明的
	/**
	 * Stored as a fraction, not a 0–100 number: the default 0.6 means 60% and is written as "0.6".
	 */
	private double barSpacePercent = 0.6;		//柱形图的每个柱有占总间距的百分比
	/**
	 * Same fraction form as barSpacePercent, written and read as double text.
	 */
	private double offSetPercent = 0.6;		//所有柱的偏移占总间距的百分比
	
	public BarChartStyle() {
		this.setIsHorizontal(false);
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
	
	public boolean is3D() {
		return is3D;
	}
	
	public void set3D(boolean is3D) {
		this.is3D = is3D;
	}
	
	public void setIsCubic3D(boolean isCubic3D) {
		this.isCubic3D = isCubic3D;
	}
	
	public boolean isCubic3D() {
		return isCubic3D;
	}
	
	public void setIs3DSimulation(boolean is3DSimulation) {
		this.is3DSimulation = is3DSimulation;
	}
	
	public boolean is3DSimulation() {
		return is3DSimulation;
	}
	
	public void setTransparency(boolean isTransparency) {
		this.isTransparency = isTransparency;
	}
	
	public boolean isTransparency() {
		return isTransparency;
	}
	
	public void setBarSpacePercent(double barSpacePercent) {
		this.barSpacePercent = barSpacePercent;
	}
	
	public double getBarSpacePercent() {
		return barSpacePercent;
	}
	
	public void setOffSetPercent(double offSetPercent) {
		this.offSetPercent = offSetPercent;
	}
	
	public double getOffSetPercent() {
		return offSetPercent;
	}
	
	public void setIsCascade(boolean isCascade) {
		this.isCascade = isCascade;
	}
	
	public boolean isCascade() {
		return isCascade;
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
				// Only the BarStyle element is read here; absent attributes keep their current
				// values, including the defaults set on the fields.
				if(node.getNodeName().equals("BarStyle")) {
					String isDrawBorderStr = BaseUtils.getAttrValue(child, "isDrawBorder");
					if(isDrawBorderStr != null) {
						setDrawBorder(Boolean.valueOf(isDrawBorderStr).booleanValue());
					}
					
					String borderLineColorStr = BaseUtils.getAttrValue(child, "borderLineColor");
					if(borderLineColorStr != null) {
						// ARGB integer from getRGB; hasalpha=true preserves transparency, e.g.
						// "-16777216" is opaque black.
						setBorderLineColor(new Color(Integer.parseInt(borderLineColorStr), true));
					}
					
					String is3DStr = BaseUtils.getAttrValue(child, "is3D");
					if(is3DStr != null) {
						set3D(Boolean.valueOf(is3DStr).booleanValue());
					}
					
					String isCubic3DStr = BaseUtils.getAttrValue(child, "isCubic3D");
					if(isCubic3DStr != null) {
						setIsCubic3D(Boolean.valueOf(isCubic3DStr).booleanValue());
					}
					
					String is3DSimulationStr = BaseUtils.getAttrValue(child, "is3DSimulation");
					if(is3DSimulationStr != null) {
						setIs3DSimulation(Boolean.valueOf(is3DSimulationStr).booleanValue());
					}
					
					String isTransparencyStr = BaseUtils.getAttrValue(child, "isTransparency");
					if(isTransparencyStr != null) {
						setTransparency(Boolean.valueOf(isTransparencyStr).booleanValue());
					}
					
					String isCascadeStr = BaseUtils.getAttrValue(child, "isCascade");
					if(isCascadeStr != null) {
						setIsCascade(Boolean.valueOf(isCascadeStr).booleanValue());
					}
					
					// "barSpacePecent" and "offSetPecent" must match the names writeXML emits
					// exactly; renaming only one side would make saved values silently fall back
					// to the defaults, because missing attributes are skipped.
					String barSpacePercentStr = BaseUtils.getAttrValue(child, "barSpacePecent");
					if(barSpacePercentStr != null) {
						// Double.valueOf throws NumberFormatException on non-numeric text, which
						// aborts the read with earlier attributes already applied.
						setBarSpacePercent(Double.valueOf(barSpacePercentStr).doubleValue());
					}
					
					String offsetPercentStr = BaseUtils.getAttrValue(child, "offSetPecent");
					if(offsetPercentStr != null) {
						setOffSetPercent(Double.valueOf(offsetPercentStr).doubleValue());
					}
				} else {
					// Each other child element goes to the parent reader on its own.
					super.readXML(child);
				}			
			}
		}
	}
	
	public void copyPropertiesTo(AbstractChartStyle abstractChartStyle) {
		super.copyPropertiesTo(abstractChartStyle);
		// The bar fields are copied only into another bar style; any other target gets just the
		// inherited settings.
		if(abstractChartStyle instanceof BarChartStyle) {
			BarChartStyle barChartStyle = (BarChartStyle)abstractChartStyle;
				
			barChartStyle.setBarSpacePercent(this.getBarSpacePercent());
			barChartStyle.setBorderLineColor(this.getBorderLineColor());
			barChartStyle.set3D(this.is3D());
			barChartStyle.setIs3DSimulation(this.is3DSimulation());
			barChartStyle.setIsCascade(this.isCascade());
			barChartStyle.setIsCubic3D(this.isCubic3D());
			barChartStyle.setDrawBorder(this.isDrawBorder());
			barChartStyle.setTransparency(this.isTransparency());
			barChartStyle.setOffSetPercent(this.getOffSetPercent());
		}
	}
	
	/**
	 * 写入图表样式
	 * @param writer 输出器
	 */
	public void writeXML(PrintWriter writer) {
		super.writeXML(writer);

		// All values are booleans or doubles, so they need no escaping. This element comes after
		// the parent's output, where readXML will find it among the children.
		writer.print("<BarStyle isDrawBorder=\"" + isDrawBorder() + "\"" + " is3D=\"" + is3D() + "\"" + " isCubic3D=\"" + isCubic3D() + "\"" + " is3DSimulation=\"" + is3DSimulation() + "\"" +
				" isTransparency=\"" + isTransparency() + "\"" + " isCascade=\"" + isCascade() + "\"" + " barSpacePecent=\"" + getBarSpacePercent() + "\"" + " offSetPecent=\"" + getOffSetPercent() + "\"");
		// When the color is null the attribute is omitted, and reading it back keeps the target's
		// existing border color.
		if (getBorderLineColor() != null) {
			writer.print(" borderLineColor=\"" + getBorderLineColor().getRGB() + "\" />");
		} else {
			writer.print(" />");
		}
	}
}
