/*
 * Bar style fixed to horizontal: the constructor sets the flag, and copying into another
 * HBarChartStyle forces it on again.
 */
package com.fr.chart.style;

/**
 * 条形图的属性
 */
public class HBarChartStyle extends BarChartStyle{

	public HBarChartStyle(){
		this.setIsHorizontal(true);
	}
	
	public void copyPropertiesTo(AbstractChartStyle style) {
		super.copyPropertiesTo(style);
        if(style instanceof HBarChartStyle){
        	((HBarChartStyle)style).setIsHorizontal(true);
        }
	}
	
}
