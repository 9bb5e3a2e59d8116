/*
 * Holds the settings every category chart shares and moves them between styles by copying, cloning
 * and XML. These settings are an x category axis, a y value axis, stacking, the plot grid line
 * style and color, a staggered background and a horizontal flag. readXML handles a single element
 * chosen by its tag name, so the caller passes each child in turn, as LineChartStyle.readXML does.
 * writeXML emits the superclass output, then a Plot element, then a CategoryStyle element with
 * both axes nested in it. The Plot and CategoryStyle elements are the ones that readXML's own
 * branches take back.
 */
package com.fr.chart.style;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.ValueAxis;

import java.awt.Color;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 类别图表的公共属性
 */
public abstract class CategoryChartStyle extends AbstractChartStyle implements PlotableStyle {
    
    /**
     * Tag name of the element that writeXML opens and closes and that readXML matches for the
     * stacking, stagger, horizontal and axis settings.
     */
    public static final String XML_TAG = "CategoryStyle";    // 在xml中的tag标签
    
    /**
     * Both axes start as default instances; clone() replaces them with copies, while
     * copyPropertiesTo hands these same instances to the target.
     */
    private CategoryAxis xAxis = new CategoryAxis();          // x轴属性
    private ValueAxis yAxis = new ValueAxis();                // y轴属性
    
    private boolean isStacked = false;           // 是否堆积显示
    /**
     * Style code kept as an int, written and parsed as a decimal number on the GridLine element;
     * the default is 0.
     */
    private int    plotGridLineStyle = 0;        // plot中的垂直网格线样式                            
    /**
     * The default is an opaque color with red 82, green 185 and blue 219, written on the GridLine
     * element as the packed ARGB int from getRGB().
     */
    private Color  plotGridLineColor = new Color(82, 185, 219);  // plot中的部分水平网格线颜色
    
    private boolean bgStagger = false;          //图片背景是否交错
    private boolean isHorizontal = false;       //bar、line 是否水平展示
    

    public CategoryChartStyle() {
    }

    /**
     * 返回x轴属性
     * @return   x轴属性
     */
    public CategoryAxis getXAxis() {
        return xAxis;
    }

    /**
     * 设置x轴属性
     * @param xAxis   x轴属性
     */
    public void setXAxis(CategoryAxis xAxis) {
        this.xAxis = xAxis;
    }

    /**
     * 返回y轴属性
     * @return   y轴属性
     */
    public ValueAxis getYAxis() {
        return yAxis;
    }

    /**
     * 设置y轴属性
     * @param yAxis   y轴属性
     */
    public void setYAxis(ValueAxis yAxis) {
        this.yAxis = yAxis;
    }
    
    /**
     * 返回是否堆积显示
     * @return   是否堆积显示
     */
    public boolean isStacked() {
        return isStacked;
    }

    /**
     * 设置是否堆积显示
     * @param isStacked   是否堆积显示
     */
    public void setStacked(boolean isStacked) {
        this.isStacked = isStacked;
    }

 
    /**
      * 返回plot中的垂直网格线样式  
      * @return plot中的垂直网格线样式
    */
    public int getPlotGridLineStyle() {
        return plotGridLineStyle;
    }
    
    /**
      * 设置plot中的垂直网格线样式     
      * @param plotGridLineStyle plot中的垂直网格线样式
    */
    public void setPlotGridLineStyle(int plotGridLineStyle){
    	this.plotGridLineStyle = plotGridLineStyle;
    }            

    /**
      * 返回plot中的水平网格线颜色  
      * @return plot中的水平网格线颜色
    */
    public Color getPlotGridLineColor() {
        return plotGridLineColor;
    }
    
    /**
      * 设置plot中的水平网格线颜色     
      * @param plotGridLineColor plot中的水平网格线颜色
    */
    public void setPlotGridLineColor(Color plotGridLineColor){
    	this.plotGridLineColor = plotGridLineColor;
    }

    /**
     * 设置背景是否交错
     * @param bgStagger 是否交错
     */
    public void setbgStagger(boolean bgStagger){
        this.bgStagger = bgStagger;
    }
    
    /**
     * 获得背景是否交错
     * @return bgStagger 是否交错
     */
   public boolean getbgStagger(){
        return bgStagger;
    }
    

   /**
    * 设置bar或line是否水平展示
    * @param isHorizontal
    */
   public void setIsHorizontal(boolean isHorizontal){
       this.isHorizontal = isHorizontal;
   }
   
   
   /**
    * 返回bar或line是否水平展示
    * @return boolean
    */
   public boolean isHorizontal(){
       return isHorizontal;
   }
   
   
    
    /**
     * 拷贝属性到指定风格.
     */    
    public void copyPropertiesTo(AbstractChartStyle style) {
        
        // Superclass fields are copied first; a target that is not a CategoryChartStyle receives
        // only those.
        super.copyPropertiesTo(style);    
       
        if(style instanceof CategoryChartStyle){
            CategoryChartStyle categoryStyle = (CategoryChartStyle)style;
            categoryStyle.setbgStagger(this.getbgStagger());
            categoryStyle.setStacked(this.isStacked());
            // Only bar targets receive the horizontal flag; any other category target keeps its
            // own value.
            if(style instanceof BarChartStyle){ // Category style 无需设置,子类bar需要设置
                categoryStyle.setIsHorizontal(this.isHorizontal());
            }
            categoryStyle.setPlotGridLineColor(this.getPlotGridLineColor());
            categoryStyle.setPlotGridLineStyle(this.getPlotGridLineStyle());
            // The target receives the same axis objects, not copies, so a later change to an axis
            // through either style shows in both; the null checks leave the target's axes alone
            // when this style has none.
            if(this.getXAxis() != null){                
                categoryStyle.setXAxis(this.getXAxis());
            }
            if(this.getYAxis() != null){                
                categoryStyle.setYAxis(this.getYAxis());
            }
        }
    }
   
    /**
     * 克隆
     */
    public Object clone() throws CloneNotSupportedException{
        
        // super.clone() is shallow, so without the following steps the clone would share both axes
        // with this style; null axes stay null in the clone.
        CategoryChartStyle cloned = (CategoryChartStyle)super.clone();
                
        if (this.getXAxis() != null){      
            cloned.setXAxis((CategoryAxis)this.getXAxis().clone());
        }  
        
        if (this.getYAxis() != null){      
            cloned.setYAxis((ValueAxis)this.getYAxis().clone());
        }
        
        return cloned;
    }            

    /**
     * 读取XML文件
     * @param   ele XML元素
     */
    public void readXML(Element ele){
        String tagName = ele.getNodeName();
        // A tag name that matches none of the three branches falls through and is ignored.
        if (tagName.equals("Values")) {  // values标签
            super.readXML(ele);     
        } else if (tagName.equals("Plot")) {
            readPlotableXML(ele);
        } else  if (tagName.equals(CategoryChartStyle.XML_TAG)) {
            String sAtr  = "";
            // An absent attribute leaves the current value; Boolean.valueOf yields true only for
            // "true" in any letter case, so any other text gives false.
            if ((sAtr = BaseUtils.getAttrValue(ele, "isStacked")) != null){
                 this.setStacked(Boolean.valueOf(sAtr).booleanValue());
            }
            
            // 背景是否交错
            if((sAtr = BaseUtils.getAttrValue(ele, "bgStagger")) != null){
                this.setbgStagger((Boolean.valueOf(sAtr).booleanValue()));
            }
            
            if((sAtr = BaseUtils.getAttrValue(ele, "isHorizontal")) != null){
                this.setIsHorizontal((Boolean.valueOf(sAtr).booleanValue()));
            }
            
            NodeList nodes = ele.getChildNodes();
            // Text and other non-element children, such as whitespace between tags, are skipped.
            for(int i = 0; i < nodes.getLength(); i++){
                Node node = nodes.item(i);
                if(node instanceof Element == false) {
                	continue;
                }
                Element nodeEle = (Element)node;
                if (nodeEle.getNodeName().equals("Axis")) {
                	sAtr = BaseUtils.getAttrValue(nodeEle, "class");
                	// An Axis element without a class attribute is skipped and leaves the current
                	// axis in place.
                	if(sAtr == null){
                		continue;
                	}
                    Axis axis = null;
					try {
						// The axis type comes from the class attribute and is built with its
						// no-argument constructor; any reflection failure, such as an unknown
						// class name, is rethrown as a RuntimeException, which aborts the whole
						// read.
						axis = (Axis)FRCoreContext.classForName(sAtr).newInstance();
					} catch (Exception e) {
						throw new RuntimeException(e.getMessage(), e);
					}
					if (axis != null){
                       axis.readXML(nodeEle);
                       // Only the exact classes are kept: an axis of any other class, subclasses
                       // included, is read and then dropped, so the current axis stays.
                       if (axis.getClass().equals(CategoryAxis.class)) { // X轴属性
                           setXAxis((CategoryAxis)axis);
                       } else if (axis.getClass().equals(ValueAxis.class)) { // Y轴属性
                            setYAxis((ValueAxis)axis);
                       }
                    }                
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
        super.writeXML(writer);
        writePlotableXML(writer);
        // Booleans print as true or false, the form that readXML parses back.
        writer.println("<" + CategoryChartStyle.XML_TAG + " isStacked=\"" + this.isStacked() + "\"" +
            " bgStagger=\"" + this.getbgStagger() + "\"" + " isHorizontal=\"" + this.isHorizontal() + "\"" + ">");      
        if (this.getXAxis() != null){
            this.getXAxis().writeXML(writer);
        }
        if (this.getYAxis() != null){
             this.getYAxis().writeXML(writer);
        }
        writer.println("</" + CategoryChartStyle.XML_TAG + ">");
      
    }
    
    /**
     * 读取XML中Plot类型的属性设置.
     * 
     * @param   ele XML元素
     */
    public void readPlotableXML(Element ele){
        String sAtr = "";
        // Reads Border, Background and GridLine children in any order; other tags are ignored, and
        // a missing attribute keeps the current value.
        NodeList nodes = ele.getChildNodes();        
        for(int i = 0; i < nodes.getLength(); i++){
            Node node = nodes.item(i);
            if(node instanceof Element){
            	Element nodeEle = (Element)node;
                String tagName = nodeEle.getNodeName();
                if(tagName.equals("Border")){       
                	if((sAtr = BaseUtils.getAttrValue(nodeEle, "style")) != null){
                		// Integer.parseInt throws NumberFormatException on a non-numeric style,
                		// which stops the read.
                		this.setPlotBorderLineStyle(Integer.parseInt(sAtr));           	            
                	}
                	if((sAtr = BaseUtils.getAttrValue(nodeEle, "color")) != null){
                		// The color is a packed ARGB int with alpha honored, matching getRGB() in
                		// writePlotableXML. For example, the default grid color is written as
                		// "-11355685" and parses back to alpha 255, red 82, green 185 and blue
                		// 219.
                		this.setPlotBorderLineColor(new Color(Integer.parseInt(sAtr), true));           	            
                	}                    
                }else if(tagName.equals("Background")){
                	setPlotBackground(BaseXMLUtils.readBackground(nodeEle));
                } else if (tagName.equals("GridLine")){
                	if((sAtr = BaseUtils.getAttrValue(nodeEle, "style")) != null){
                		this.setPlotGridLineStyle(Integer.parseInt(sAtr));           	            
                	}
                	if((sAtr = BaseUtils.getAttrValue(nodeEle, "color")) != null){
                		this.setPlotGridLineColor(new Color(Integer.parseInt(sAtr), true));           	            
                	}  
                }
            }
        }
    }
    
    /**
     * 写入XML文件.
     * 
     * @param   writer XML输出流
     */
    public void writePlotableXML(PrintWriter writer){
        writer.println("<Plot>");
        // Border and GridLine are started with print so that either the color attribute or only
        // the closing " />" finishes the same line.
        writer.print("<Border style=\"" + this.getPlotBorderLineStyle() + "\"");
        // A null color omits the attribute, so reading it back keeps whatever color the reading
        // style already holds.
        if (this.getPlotBorderLineColor() != null){                    
            writer.println(" color=\"" + this.getPlotBorderLineColor().getRGB() +"\" />");
        }else{
            writer.println(" />");
        }        
        writer.print("<GridLine style=\"" + this.getPlotGridLineStyle() + "\"");
        if (this.getPlotGridLineColor() != null){                    
            writer.println(" color=\"" + this.getPlotGridLineColor().getRGB() + "\" />");
        }else{
            writer.println(" />");
        }      
        BaseXMLUtils.writeBackground(writer, this.getPlotBackground());      
        writer.println("</Plot>");    
    }
}
