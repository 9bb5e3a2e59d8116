/*
 * Line chart settings on top of the category style: whether lines and markers show, the marker
 * size, starting from zero, and 3D. readXML walks the children of the element it is given. It
 * reads the LineStyle child's attributes itself and passes every other child to
 * CategoryChartStyle.readXML, which picks its branch by tag. writeXML appends a self-closing
 * LineStyle element after the superclass output, and that same loop reads it back.
 */
package com.fr.chart.style;

import com.fr.base.BaseUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 折线图
 */
public class LineChartStyle extends CategoryChartStyle {

    private boolean isShowLine = true;      // 是否显示点之间的连接线
    private boolean isShowMarker = true;    // 是否显示marker
    private int markerSize = 5;             // marker的大小
    private boolean startFromZero=false;    //起始位置是否从0点开始
    
    private boolean is3D=false;    //是否3D
    
    public LineChartStyle() {
    }
    
    /**
     * 返回是否显示连接线
     * @return   是否显示连接线
     */
    public boolean isShowLine() {
        return isShowLine;
    }

    /**
     * 设置是否显示连接线
     * @param isShowLine   是否显示连接线
     */
    public void setShowLine(boolean isShowLine) {
        this.isShowLine = isShowLine;
    }

    /**
     * 返回是否显示marker
     * @return   是否显示marker
     */
    public boolean isShowMarker() {
        return isShowMarker;
    }

    /**
     * 设置是否显示marker
     * @param isShowMarker   是否显示marker
     */
    public void setShowMarker(boolean isShowMarker) {
        this.isShowMarker = isShowMarker;
    }

    /**
     * 返回marker的大小
     * @return   marker的大小
     */
    public int getMarkerSize() {
        return markerSize;
    }

    /**
     * 设置marker的大小
     * @param markerSize    marker的大小
     */
    public void setMarkerSize(int markerSize) {
        this.markerSize = markerSize;
    }
    
    
    /**
     * 返回图表是否从0点开始
     * @return 图表是否从0点开始
     */
    public boolean isStartFromZero(){
        return this.startFromZero;
    }
    
    /**
     * 设置图表是否从0点开始
     * @param startFromZero 图表是否从0点开始
     */
    public void setStartFromZero(boolean startFromZero){
        this.startFromZero=startFromZero;
    }
    
    /**
     * 设置是否3D
     * @param is3D 是否3D
     */
    public void setIs3D(boolean is3D){
    	this.is3D = is3D;
    }
    
    
    public boolean is3D(){
    	return is3D;
    }
    
    /**
     * 拷贝属性到指定风格.
     */    
    public void copyPropertiesTo(AbstractChartStyle style) {
        
        // The category and superclass fields are copied first, through
        // CategoryChartStyle.copyPropertiesTo.
        super.copyPropertiesTo(style);    
       
        // Line fields go only to LineChartStyle targets; any other target receives just the
        // category and superclass fields.
        if(style instanceof LineChartStyle){
        	((LineChartStyle)style).setIs3D(this.is3D());
            ((LineChartStyle)style).setShowLine(this.isShowLine());
            ((LineChartStyle)style).setShowMarker(this.isShowMarker());
            ((LineChartStyle)style).setMarkerSize(this.getMarkerSize());
            ((LineChartStyle)style).setStartFromZero(this.isStartFromZero());
        }
    }

    /**
     * 读取XML文件
     * @param   ele XML元素
     */
    public void readXML(Element ele){
        String sAtr  = "";
        // Unlike CategoryChartStyle.readXML, this method takes the parent element and walks its
        // children.
        NodeList nodes = ele.getChildNodes();
        for(int i = 0; i < nodes.getLength(); i++){
            Node node = nodes.item(i);
            if(node instanceof Element) {
            	Element nodeEle = (Element)node;
	            String tagName = node.getNodeName();
	            
	            // Absent attributes keep the current values; the boolean attributes read as true
	            // only for "true" in any letter case.
	            if (tagName.equals("LineStyle")) {
	            	if((sAtr = BaseUtils.getAttrValue(nodeEle, "isShowLine")) != null){
	                    this.setShowLine(Boolean.valueOf(sAtr).booleanValue());
	                }

	                if((sAtr = BaseUtils.getAttrValue(nodeEle, "is3D")) != null){
	                    this.setIs3D(Boolean.valueOf(sAtr).booleanValue());
	                }
	                
	                if((sAtr = BaseUtils.getAttrValue(nodeEle, "isShowMarker")) != null){
	                    this.setShowMarker(Boolean.valueOf(sAtr).booleanValue());
	                }
	                // A non-numeric markerSize throws NumberFormatException and stops the read.
	                if((sAtr = BaseUtils.getAttrValue(nodeEle, "markerSize")) != null){
	                    this.setMarkerSize(Integer.parseInt(sAtr));
	                }
	                
	                if((sAtr = BaseUtils.getAttrValue(nodeEle, "startFromZero")) != null){
	                    this.setStartFromZero(Boolean.valueOf(sAtr).booleanValue());
	                }
	            }else{
	            	// Every other child, such as Values, Plot or CategoryStyle, goes to
	            	// CategoryChartStyle.readXML, which dispatches on its tag and ignores unknown
	            	// ones.
	            	super.readXML(nodeEle);
	            } 
            }
        }
    }
    
    /**
     * 写入XML文件.
     * 
     * @param   writer XML输出流
     */
    public void writeXML(PrintWriter writer){
        // Superclass elements come first and LineStyle last; readXML matches by tag, so this order
        // is not needed for reading back.
        super.writeXML(writer);
        // Booleans print as true or false and markerSize as a decimal int, the forms that readXML
        // parses.
        writer.println("<LineStyle isShowLine=\"" + this.isShowLine() + "\"" +
            " is3D=\"" + this.is3D() + "\"" +
        	" isShowMarker=\"" + this.isShowMarker() + "\"" + 
        	" markerSize=\"" + this.getMarkerSize() + "\"" +
        	" startFromZero=\"" + this.isStartFromZero() + "\"" +
        	" />");
       
    }    
}
