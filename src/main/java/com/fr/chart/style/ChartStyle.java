package com.fr.chart.style;

import com.fr.base.FRFont;
import com.fr.base.background.Background;

import java.awt.Color;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.Format;

import org.w3c.dom.Element;

/**
 * 图表的外观接口
 */
public interface ChartStyle extends Cloneable, Serializable {
    
    /**
     * 返回是否显示数值
     * @return   是否显示数值
     */
    public boolean isShowValues();
    
    /**
     * 设置是否显示数值
     * @param isShowValues   是否显示数值
     */
    public void setShowValues(boolean isShowValues) ;
    
    /**
     * 返回图表数值的format
     * @return   图表数值的format
     */
    public Format getValuesFormat();

    /**
     * 设置图表数值的format
     * @param valuesFormat   图表数值的format
     */
    public void setValuesFormat(Format valuesFormat);     
            
    /**
     * 返回图表数值的背景
     * @return   图表数值的背景
     */
    public Background getValuesBackground();

    /**
     * 设置图表数值的背景
     * @param valuesBackground   图表数值的背景
     */
    public void setValuesBackground(Background valuesBackground);              
            
    /**
     * 返回图表数值的FRFont
     * @return   图表数值的FRFont
     */
    public FRFont getValuesFRFont();

    /**
     * 设置图表数值的FRFont
     * @param valuesFRFont   图表数值的FRFont
     */
    public void setValuesFRFont(FRFont valuesFRFont);   
    
    /**
     * 返回是否竖直显示
     * @return   是否竖直显示
     */
    public int getIsVerticalText();

    /**
     * 设置是否竖直显示
     * @param verticalText   是否竖直显示
     */
    public void setIsVerticalText(int verticalText); 
    
    /**
     * 返回图表数值的旋转角度
     * @return   图表数值的旋转角度
     */
    public int getValuesRotation();
    
    /**
     * 设置图表数值的旋转角度
     * @param rotation   图表数值的旋转角度
     */
    public void setValuesRotation(int rotation); 
    
    /**
     * 返回图表数值的边框样式
     * @return   图表数值的边框样式
     */
    public int getValuesBorderStyle();

    /**
     * 设置图表数值的边框样式
     * @param borderStyle   图表数值的边框样式
     */
    public void setValuesBorderStyle(int borderStyle);
            
    /**
     * 返回图表数值的边框颜色
     * @return   图表数值的边框颜色
     */
    public Color getValuesBorderColor();
        
    /**
     * 设置图表数值的边框颜色
     * @param borderColor   图表数值的边框颜色
     */
    public void setValuesBorderColor(Color borderColor);   
    
    /**
     * 获取主体背景
     * @return  主体背景
     */
    public Background getPlotBackground();
    
    /**
     * 设置主体背景
     * @param back  主体背景
     */
    public void setPlotBackground(Background back);
    
    
    /**
      * 返回plot的边框线样式
      * @return plot的边框线样式
    */
    public int getPlotBorderLineStyle();
    
    /**
      * 设置plot的边框线样式
      * @param plotBorderStyle plot的边框线样式     
    */
    public void setPlotBorderLineStyle(int plotBorderStyle); 

    /**
      * 返回plot的边框线颜色
      * @return plot的边框线颜色
    */
    public Color getPlotBorderLineColor();
    
    /**
      * 设置plot中的边框线颜色     
      * @param plotBorderColor plot中的边框线颜色
    */
    public void setPlotBorderLineColor(Color plotBorderColor); 
    
    
    /**
     * 返回是否带有阴影效果
     * @return  是否带有阴影效果
     */
    public boolean shownShallow();
    
    /**
     * 设置是否带有阴影效果
     * @param   shownShallow 是否带有阴影效果
     */
    public void setShownShallow(boolean shownShallow);
    
    /**
     * 克隆
     */
    public Object clone() throws CloneNotSupportedException;
            
    /**
     * 读取XML文件
     * @param   ele XML元素
     */
    public void readXML(Element ele);
    
    /**
     * 写入XML文件.
     * 
     * @param   writer XML输出流
     */
    public void writeXML(PrintWriter writer);    
}
