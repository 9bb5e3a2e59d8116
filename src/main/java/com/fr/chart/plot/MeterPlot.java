/*
 * Draws gauge dials side by side, one per category label, each showing that category's value from
 * the first series. paint reads the style from the chart descriptor into the meterChartStyle field
 * and splits the bounds into equal-width columns. It then calls drawDial for each column, which
 * places a square dial below a title and paints the background, colored arcs, ticks, value text
 * and needle through the helper methods. valueToAngle reads meterChartStyle, and so does every
 * helper that calls it, so paint must run before any of them. Angles are degrees counterclockwise
 * from the positive x axis, as Arc2D expects, and points use y minus the sine to match screen
 * coordinates.
 */
package com.fr.chart.plot;

import com.fr.base.FRFont;
import com.fr.base.core.util.ListMap;
import com.fr.chart.ChartDescriptor;
import com.fr.chart.Title;
import com.fr.chart.style.MeterChartStyle;
import com.fr.chart.style.MeterInterval;
import com.fr.data.ChartData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 仪表盘绘图类
 */
public class MeterPlot extends AbstractPlot {
	
	//仪表图的样式属性，包括刻度间隔、刻度间隔标签、刻度标签、刻度标签字体颜色、仪表边框等等
	private MeterChartStyle meterChartStyle;
	
	/**
	 * 
	 * @param descriptor
	 * 构造函数
	 */
	public MeterPlot(ChartDescriptor descriptor) {
		super(descriptor);
	}

	/**
	 * Entry point for one render: stores the current style, exits early on empty data or columns
	 * that are too narrow, then draws one dial per entry of the category-to-value map.
	 */
	public void paint(Graphics2D graphics, Rectangle2D bounds, ChartData data) {
		
		// Overwritten on every call, so each helper sees the style of the latest paint.
		meterChartStyle = (MeterChartStyle)this.getChartDescriptor().getChartStyle();
		
		// Set clip
		Graphics2D plotGraphics = (Graphics2D) graphics.create();
		// Works on a copy so the clip, hints, paints and strokes set while drawing do not leak
		// into the caller's context; the copy is disposed on every exit path.
		plotGraphics.setClip(bounds);
		
		
		// Maps each category label's string form to its value and feeds the loop that draws the
		// dials.
		ListMap listMap = new ListMap();
		
		
		//如果无数据返回
		if(data.getCategoryLabelCount() <= 0) { 
    			// Each early return disposes the copy, as the normal path does at the end.
    			plotGraphics.dispose();
    			return;
		}
		//如果无数据返回
		if(data.getSeriesCount() <= 0){
			plotGraphics.dispose();
			return;
    		}
		

	    int categoryCount = data.getCategoryLabelCount();
	    
	    for( int j = 0; j < categoryCount; j++ ) {
	        String category = data.getCategoryLabel(j).toString();
	        
	        // Only series 0 is read; values for any other series are not shown.
	        listMap.put(category, new Double(data.getValueAt(0, j).doubleValue()));
	    }
		
		// The dial count comes from the map's size, and the rectangles below are laid out for that
		// count.
		int categoryNumber = listMap.size();
		
		
		List rectangleList = new ArrayList();
		double marginHorizontal = 10;
		double rangeStartX = bounds.getX();
	    double rangeStartY = bounds.getY();
	    // Used as each column's height, with every column starting at the top edge of the bounds.
	    double rangeEndY = bounds.getHeight();
		// There are n dials and n + 1 margins. A width of 430 with 3 categories gives (430 - 40) /
		// 3 = 130 per dial. Each rect starts one margin after the one before it.
		double rangeWidth = (bounds.getWidth() - (categoryNumber + 1) * marginHorizontal) / categoryNumber;
	    
		// No dial is drawn when the margins alone take the full width.
		if(rangeWidth <= 0) {
			plotGraphics.dispose();
			return;
		}
		
		for(int i = 0; i < categoryNumber; i ++) {
			
			// With x at 0 and the 430-wide example, the columns start at 10, 150 and 290 and are
			// each 130 wide, leaving a final 10 margin.
			Rectangle2D rect = new Rectangle2D.Double(rangeStartX + marginHorizontal + i * (rangeWidth + marginHorizontal), rangeStartY, rangeWidth, rangeEndY);
			rectangleList.add(rect);		
		}
		
		int index = 0;
		// index pairs each map entry, in the map's iteration order, with the rectangle of the same
		// position.
		for (Map.Entry entry : (Set<Map.Entry>) listMap.entrySet()) {
			
			String category = (String)entry.getKey();
			
			//得到的数据是double型的
			Number value = (Number)entry.getValue();
			
			
			drawDial(plotGraphics, (Rectangle2D)rectangleList.get(index), category, value);
			index += 1;
		}
		plotGraphics.dispose();
	}

	/**
	 * Paints one complete dial into its column: title, dial background, fixed and configured arcs,
	 * ticks, value text and, for in-range values, the needle.
	 */
	private void drawDial(Graphics2D g2, Rectangle2D bounds, String category, Number value) {
	    
	    // backup the clipping region of the graphics context...
	    Shape savedClip = g2.getClip();
	    
	    // Intersects with the column so nothing spills into a neighbouring dial; the previous clip
	    // is restored at the end.
	    g2.clip(bounds);
	    
	    // perform some antialiasing...
	    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
	        RenderingHints.VALUE_ANTIALIAS_ON);
	    
	    //首先绘背景
	    g2.setPaint(Color.white);
	    g2.fill(bounds);
	    
	    
	    
	    // Keeps a zero size at the origin unless the title below has a nonzero width and height.
	    Rectangle2D rect = new Rectangle2D.Double();
	    
	    Title title = new Title(category);
	    // Keeps the title font's name and style and sets its size to 24.
	    title.setFRFont(FRFont.getInstance(title.getFRFont().getName(), title.getFRFont().getStyle(), 24));
	    
	    if (title != null){
	        Dimension2D dim = title.getTitleDimension();
	        if (dim.getWidth() != 0 && dim.getHeight() != 0)
	        {
	          Rectangle2D titleBounds = new Rectangle2D.Double(bounds.getX() + ((bounds.getWidth() - dim.getWidth())/2), bounds.getY(), 
	              dim.getWidth(), dim.getHeight());
	          title.paint(g2, titleBounds, (bounds.getHeight()/dim.getHeight())*0.12);
	          
	          // The area below the title starts 4 pixels under it and takes the rest of the column
	          // height.
	          rect.setRect(bounds.getX(), bounds.getY() + dim.getHeight() + 4d, bounds.getWidth(), bounds.getHeight() - (dim.getHeight() + 4d));
	        }
	      }
	    
	    // adjust for dials inset...
	    rect.setRect(rect.getX() + 4, rect.getY() + 4, rect.getWidth() - 8, rect.getHeight() - 8);
	    
	    double x, y, h, w, c;
	    double equipoise = 2;
	    x = rect.getX() + equipoise/2;
	    y = rect.getY() + equipoise/2;
	    w = rect.getWidth() - equipoise;
	    // A dial of at most 180 degrees in a non-circular shape uses mainly its upper half, so the
	    // box is made taller. For a 200x100 area with a 180 degree chord dial, w is 198 and h is
	    // 98 + 80 = 178, so the dial square is 178 wide.
	    h = rect.getHeight() - equipoise +(meterChartStyle.getMeterAngle()<=180&& !meterChartStyle.getDialShape().equals("CIRCLE")?rect.getHeight()/1.25:0);
	    c = Math.min(w, h);
	    // Centers a square of side c within the w by h box.
	    x = (x + x + w) / 2 - c / 2;
	    y = (y + y + h) / 2 - c / 2;
	    Rectangle2D dialBounds = new Rectangle2D.Double(x, y, c, c);
	    //adjust for dials border size.
	    Rectangle2D dialF = new Rectangle2D.Double(dialBounds.getX() - 4, dialBounds.getY() - 4, dialBounds.getWidth() + 8, dialBounds.getHeight() + 8);
	    
	    // Adds the same 1 pixel as the r used for ticks, so the ticks and needle share one radius.
	    double dialRadius = (dialBounds.getWidth() / 2) + 1;
	    double centerX = dialBounds.getCenterX();
	    double centerY = dialBounds.getCenterY();
	    
	    
	    //如果有数据
	    if(value != null) {
	    	
	    	double maxValue = meterChartStyle.getEndValue();
	    	double minValue = meterChartStyle.getStartValue();
	    	
	    	Shape saveClip = g2.getClip();
		    // The clip is the dial square grown by 4 on each side. For a 178 square, r is 90 and
		    // the ring's outer radius of 92.7 stays inside the clip's 93 half-width.
		    g2.clip(dialF);
		    Composite savedComposite = g2.getComposite();
		    
		    //加分隔弧
		    Color outline = meterChartStyle.getBackgroundColor();
		    
	    	Shape arcF = new Arc2D.Double((centerX-0.9*dialRadius), 
	    			(centerY-0.9*dialRadius), (1.8*dialRadius), (1.8*dialRadius), 
	    			0, 360, Arc2D.OPEN);
	    	Area archF = new Area(arcF);
	    	
	    	if(outline != null) {
				// Fills the dial's sector or full disc, depending on the dial shape, in the
				// background color.
				this.fillArc(g2, dialBounds, minValue, maxValue, outline, true);	
	    	}
	    	
	    	// fillArc leaves the background color as the current paint, so this also fills a disc
	    	// of 0.9 times the radius in that color.
	    	g2.fill(archF);
	    	
	    	// The interval has no fill, so only a 10-wide outline arc over the whole range is
	    	// drawn.
	    	this.drawArcForInterval(g2, dialBounds, new MeterInterval("", minValue, maxValue, meterChartStyle.getOutlineColor(), 10, null));
	    	// Band edges split the range at 3/8 and 3/4 of the way from startValue to endValue.
	    	// Start 0 and end 80 give bands 0-30, 30-60 and 60-80.
	    	this.drawArcForInterval(g2, dialBounds, new MeterInterval("", minValue, minValue + 3*(maxValue - minValue)/8, new Color(172,45,44), 20, null));
	    	this.drawArcForInterval(g2, dialBounds, new MeterInterval("", minValue + 3*(maxValue - minValue)/8, minValue + 3*(maxValue - minValue)/4, new Color(174,179,57), 20, null));
	    	this.drawArcForInterval(g2, dialBounds, new MeterInterval("", minValue + 3*(maxValue - minValue)/4, maxValue, new Color(53,102,58), 20, null));
	    	
	    	
		    // Configured intervals are drawn after the three fixed bands, so they paint over them.
		    int intervalCount = meterChartStyle.getIntervalCount();
		    for (int i = 0; i < intervalCount; i++) {
		        drawArcForInterval(g2, dialBounds, meterChartStyle.getInterval(i));
		    }
		    // Ticks are drawn after every arc, so tick marks and labels sit on top of the colored
		    // bands.
		    drawTicks(g2, dialBounds, minValue,maxValue);
		    
		    	double v = value.doubleValue();
		    	
		    	// The value text is drawn even when the value lies outside the range and no needle
		    	// is shown.
		    	drawValueLabel(g2, dialBounds, value);
		    	
		    	if (v >= meterChartStyle.getStartValue() 
		                && v <= meterChartStyle.getEndValue()) {
		    		
		            g2.setPaint(this.meterChartStyle.getNeedleColor());
		            g2.setStroke(new BasicStroke(2f));
		            
		            // For a dial 178 wide, the needle is 0.8 * (90 + 15) = 84 pixels long.
		            double len = 0.8 * ((dialBounds.getWidth() / 2) + 1 + 15);
		            
		            double angle = valueToAngle(v);
		            double x1 = centerX + (len * Math.cos(Math.PI * (angle / 180.0)));
		            double y1 = centerY - (len * Math.sin(Math.PI * (angle / 180.0)));
		            
		            Polygon pol = new Polygon();
		            
		            //加一个左右厚度
		            if ((angle > 135 && angle < 225) || (angle < 45 && angle > -45)) {
		                double x2s = centerX;
		                double y2s = centerY - 2.5;
		                double x2e = centerX;
		                double y2e = centerY + 2.5;
		                pol.addPoint((int)x2s, (int)y2s);
		                pol.addPoint((int)x2e, (int)y2e);
		                
		            }else {
		            	 
		            	pol.addPoint((int)(centerX - 2.5), (int)centerY);
		            	pol.addPoint((int)(centerX + 2.5), (int)centerY);
		            }
		            // The third point is the needle tip, which closes the triangle.
		            pol.addPoint((int)x1, (int)y1);
		            
		            //指针圆点半径
		            double capRadius = (float)(20.0 / 3);
		            
		            //指针阴影
		            g2.translate(0,2);
		            // The shadow is the same triangle moved 2 pixels down with a gray gradient;
		            // the translation is undone before the needle itself is filled.
		            Paint needleShadowPaint = new GradientPaint((float)centerX, (float)(centerY - capRadius), Color.gray.darker(), 
		            		(float)centerX, (float)(centerY + capRadius), Color.gray);
		            g2.setPaint(needleShadowPaint);
		            g2.fill(pol);
		            g2.translate(0,-2);
		            
		            g2.setPaint(this.meterChartStyle.getNeedleColor());
		            g2.fill(pol);
		            
		            
		            
		            // The cap circle covers the needle's base and is filled after it, so it stays
		            // on top.
		            Shape cap = new Ellipse2D.Double(centerX - capRadius, centerY - capRadius, 
		            		2*capRadius, 2*capRadius);
		            
		            //圆点阴影
		            g2.translate(0,2);
		            Paint circleShadowPaint = new GradientPaint((float)centerX, (float)(centerY - capRadius), Color.gray.darker(), (float)centerX, (float)(centerY + capRadius), Color.gray.darker().darker());

		            
		            g2.setPaint(circleShadowPaint);
		            g2.fill(cap);
		            g2.translate(0,-2);
		            
		            
		            // The light gray cap is drawn over its shifted shadow, leaving only a 2-pixel
		            // dark rim below it.
		            g2.setPaint(Color.lightGray);
		            g2.fill(cap);
		           
		            
		          
		        }
		    
		    
		    // Drops the dial clip and restores the composite before the outer clip is restored.
		    g2.setClip(saveClip);
		    g2.setComposite(savedComposite);
	    }
	    
	    
	    // restore the clip...
	    g2.setClip(savedClip);
	}
	
	/**
	 * tickSize must be positive for this loop to end. From 0 to 100 with tickSize 20, major ticks
	 * are drawn at 0, 20, 40, 60, 80 and 100.
	 */
	protected void drawTicks(Graphics2D g2, Rectangle2D dialArea, double minValue, double maxValue) {
        for (double v = minValue; v <= maxValue; 
                v = v + this.meterChartStyle.getTickSize()) {
            this.drawTick(g2, dialArea, v);
        }
	}
	
	protected void drawTick(Graphics2D g2, Rectangle2D dialArea, double value) {
	    // Draws the tick with its label.
	    drawTick(g2, dialArea, value, true);
	}
	
	/**
	 * Draws one major tick from 0.8r to r. It also repaints all minor ticks and the outer ring
	 * and, when labels are on, places this tick's label at 0.7r.
	 */
	protected void drawTick(Graphics2D g2, Rectangle2D dialArea, double value, 
            boolean label) {
		double angle = valueToAngle(value);

		double arcWidth = dialArea.getWidth();
		double centerX = dialArea.getCenterX();
		double centerY = dialArea.getCenterY();
		
		g2.setPaint(meterChartStyle.getTickColor());
		g2.setStroke(new BasicStroke(2f));

		double sx1 = 0;
		double sx2 = 0;
		double sy1 = 0;
		double sy2 = 0;
		double lx1 = 0;
		double ly1 = 0;
		
		// Matches dialRadius in drawDial.
		double r = ((arcWidth / 2) + 1);
		
		//标签半径、主刻度内半径、副刻度内半径
		double r1 = r*0.7;
		double r2 = r*0.8;
		double r3 = r*0.86;
		//主刻度外端
		sx1 = centerX + (r * Math.cos(Math.PI * (angle / 180.0)));
		// Outer end of the major tick, on the radius r.
		sy1 = centerY - (r * Math.sin(Math.PI * (angle / 180.0)));		
		//刻度标签位置
		sx2 = centerX + (r1 * Math.cos(Math.PI * (angle / 180.0)));
		sy2 = centerY - (r1 * Math.sin(Math.PI * (angle / 180.0)));
		//主刻度内端
		lx1 = centerX + (r2 * Math.cos(Math.PI * (angle / 180.0)));
		ly1 = centerY - (r2 * Math.sin(Math.PI * (angle / 180.0)));
		
		
		// The ring filled later covers 0.9r to 1.03r, so only the part of each major tick between
		// 0.8r and 0.9r stays visible.
		Line2D line1 = new Line2D.Double(lx1, ly1, sx1, sy1);
		g2.draw(line1);
	
		// Draws five minor ticks per tickSize, counting from startValue. Start 0, end 100 and
		// tickSize 10 give 50 minor ticks. This runs on every major tick, so the minor
		// ticks and the ring below are repainted once per major tick.
		for(int i=1;i<=(meterChartStyle.getEndValue()-meterChartStyle.getStartValue())*5/meterChartStyle.getTickSize();i++){
			// Minor ticks run from 0.86r to 0.9r. i starts at 1, so the first minor tick is
			// tickSize/5 above the start value.
			double tx1 = centerX + (0.9*r * Math.cos(Math.PI * (valueToAngle(meterChartStyle.getStartValue() + i*(meterChartStyle.getTickSize()/5)) / 180.0)));
			double ty1 = centerY - (0.9*r * Math.sin(Math.PI * (valueToAngle(meterChartStyle.getStartValue() + i*(meterChartStyle.getTickSize()/5)) / 180.0)));
			double tx2 = centerX + (r3 * Math.cos(Math.PI * (valueToAngle(meterChartStyle.getStartValue() + i*(meterChartStyle.getTickSize()/5)) / 180.0)));
			double ty2 = centerY - (r3 * Math.sin(Math.PI * (valueToAngle(meterChartStyle.getStartValue() + i*(meterChartStyle.getTickSize()/5)) / 180.0)));
			Line2D longLine = new Line2D.Double(tx2, ty2, tx1, ty1);
			g2.setStroke(new BasicStroke(1f));
			g2.draw(longLine);
		}
		
		// ring
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
            RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Outer edge of the ring, 3% beyond r.
		Arc2D circleF = new Arc2D.Double((centerX-(r+0.03*r)),(centerY-(r+0.03*r)), 
				(2*(r+0.03*r)), (2*(r+0.03*r)), 0, 360, Arc2D.OPEN);
		
		g2.setColor(Color.white.darker());
		// Near-zero width, so this draws a hairline.
		g2.setStroke(new BasicStroke(0.001f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_MITER));
		g2.draw(circleF);
		
		// Inner edge of the ring, drawn in gray with a 2-pixel stroke.
		Arc2D circleN = new Arc2D.Double((centerX-(r*0.9)), (centerY-(r*0.9)), 
				(r*1.8), (r*1.8), 0, 360, Arc2D.OPEN);
		
		
		g2.setColor(Color.gray);   
		g2.setStroke(new BasicStroke(2f));
		g2.draw(circleN);
		
		
		Area ring = new Area(circleF);
		Area innerDisk = new Area(circleN);
		// Leaves an annulus from 0.9r to 1.03r.
		ring.subtract(innerDisk);
		
		// The gradient's end points follow this tick's angle and repeat cyclically. The ring is
		// refilled on every tick, so the last major tick's gradient is the one left on screen.
		Paint ringleft = new GradientPaint(
				(float)(centerX + r*Math.sin(Math.PI * (angle / 180.0))), 
				(float)(centerY + r*Math.sin(Math.PI * (angle / 180.0))), Color.white.brighter().brighter(),
				(float)(centerX + 1.1*r*Math.sin(Math.PI * (angle / 180.0))), 
				(float)(centerY - 1.1*r*Math.sin(Math.PI * (angle / 180.0))), Color.white.darker(),true); 
		g2.setPaint(ringleft);	
		g2.fill(ring);
		
		
	   
	    
		//画刻度标签
	    if (meterChartStyle.isTickLabelsVisible() && label) {
	    	// The style's format must be a NumberFormat, or the cast throws ClassCastException.
	    	String tickLabel = ((NumberFormat) meterChartStyle.getTickLabelsFormat()).format(value, new StringBuffer(), new FieldPosition(0)).toString();
	        
	    	// The label size scales with the radius: a radius of 90 gives a 9-point font.
	    	g2.setFont(meterChartStyle.getTickLabelsFont().deriveFont((float)(r*0.1)));
	    	g2.setPaint(meterChartStyle.getTickLabelColor());

	        Rectangle2D bounds = getTextBounds(tickLabel, g2, g2.getFontMetrics());
	        
	        
	        // Labels straight above or below the center are centered horizontally and lowered by a
	        // quarter of the text height.
	        if ((angle == 90) 
	                || (angle == 270)) {   
	            g2.drawString(tickLabel, (float)(sx2 - bounds.getWidth()/2), (float)(sy2 + bounds.getHeight()/4));
	        }
	        else if (angle < 90 || (angle > 270)) {
	            // Right-half labels use the anchor point as their baseline.
	            g2.drawString(tickLabel, (float)(sx2 - bounds.getWidth()/2), (float)(sy2));
	        }
	        else if (angle > 90 || (angle < 270)) {
	            // Left-half labels are lowered by half the text height.
	            g2.drawString(tickLabel, (float)(sx2 - bounds.getWidth()/2), (float)(sy2 + bounds.getHeight()/2));
	        }
	    }

	    
	    
	}
	
	
	/** 
     * 根据value值 得到其在仪表图上映射的angle值。
     * 
     * @param value 值
     *
     * @return double
     */ 
    public double valueToAngle(double value) {

        // Centers the sweep on the top of the dial: the start value maps to 90 + meterAngle/2 and
        // the end value to 90 - meterAngle/2. With meterAngle 270 from 0 to 100, 0 gives 225, 50
        // gives 90 and 100 gives -45.
        double meterAngle180 = 180 + (meterChartStyle.getMeterAngle() - 180) / 2;
        double ret = value - meterChartStyle.getStartValue();
        // Equal start and end values divide by zero in double arithmetic, which yields an infinite
        // or NaN angle.
        ret = ret / (meterChartStyle.getEndValue() - meterChartStyle.getStartValue());
        ret = meterAngle180 - (ret * meterChartStyle.getMeterAngle());
        return ret;

    }

	
	/**
	 * Writes the value and units, centered horizontally, below the dial center, in a font sized at
	 * a tenth of the dial width.
	 */
	protected void drawValueLabel(Graphics2D g2, Rectangle2D plotArea, Number value) {
		g2.setFont(this.meterChartStyle.getValuesFRFont().deriveFont((float)(plotArea.getWidth()*0.1)));
	    g2.setPaint(this.meterChartStyle.getValuesFRFont().getForeground());
	    
	    String label = "No value";
	    if (value != null) {
	        double v = value.doubleValue();
	        // Uses the tick label format, a space and the units; a null value shows "No value".
	        label = ((NumberFormat) meterChartStyle.getTickLabelsFormat()).format(v) + " " + meterChartStyle.getUnits();
	    }
	    
	    double r = (plotArea.getWidth() / 2) + 1;
	    
	    // The anchor is 0.75 times the radius below the center, inside the lower part of the dial.
	    drawAlignedString(label, g2, (float)plotArea.getCenterX(), 
	            (float)(plotArea.getCenterY() + (0.75 * r)));
	}
	
	/**
	 * Draws text centered horizontally on x with its baseline at y. It returns the text bounds,
	 * whose top is y minus the ascent.
	 */
	public Rectangle2D drawAlignedString(String text, Graphics2D g2, float x, float y) {

        Rectangle2D textBounds = new Rectangle2D.Double();
        float[] adjs = deriveTextBoundsAnchorOffsets(g2, text, textBounds);
        // Adding the third offset, the negative ascent, moves the rectangle from the baseline up
        // to the top of the text.
        textBounds.setRect(x + adjs[0], y + adjs[1] + adjs[2], textBounds.getWidth(), 
                textBounds.getHeight());

        g2.drawString(text, adjs[0] + x, adjs[1] + y);
        return textBounds;
	}
	
	/**
	 * Returns {x offset, y offset, -ascent} for centering text on a point. It also copies the
	 * measured size into textBounds when one is given.
	 */
	private static float[] deriveTextBoundsAnchorOffsets(Graphics2D g2, String text, Rectangle2D textBounds) {
        float[] offsets = new float[3];
        FontRenderContext frc = g2.getFontRenderContext();
        Font font = g2.getFont();
        FontMetrics fm = g2.getFontMetrics(font);
        Rectangle2D bounds = getTextBounds(text, g2, fm);
        LineMetrics metrics = font.getLineMetrics(text, frc);
        float ascent = metrics.getAscent();

        offsets[2] = -(ascent);
        float yAdj = 0.0f;
        // Half the text width to the left, so the text is centered on the anchor.
        float xAdj = (float) ((-bounds.getWidth())/2);
        
        if (textBounds != null) {
            // The caller later moves this rectangle to the drawing position and keeps its width
            // and height.
            textBounds.setRect(bounds);
        }
        offsets[0] = xAdj;
        offsets[1] = yAdj;

        return offsets;

    }
    /**
     * Measures the text width with the font metrics and takes its height from the line metrics.
     */
    public static Rectangle2D getTextBounds(String text, 
            Graphics2D g2, FontMetrics fm) {

        Rectangle2D bounds = fm.getStringBounds(text, g2);
        Font font = fm.getFont();
        LineMetrics metrics = font.getLineMetrics(text, g2.getFontRenderContext());
        // The line height, ascent plus descent plus leading, replaces the measured height.
        bounds.setRect(bounds.getX(), bounds.getY(), bounds.getWidth(), metrics.getHeight());
        return bounds;

    }
    /**
     * Paints one interval: an optional filled sector and an optional outline arc inset from the
     * dial edge.
     */
    protected void drawArcForInterval(Graphics2D g2, Rectangle2D dialArea,   
            MeterInterval meterInterval) {

    	double minV = meterInterval.getBeginValue();
		double maxV = meterInterval.getEndValue();
		Paint outlinePaint = meterInterval.getOutlineColor();
		Stroke outlineStroke = new BasicStroke(meterInterval.getOutlineStrokeSize());
		Paint fillPaint = meterInterval.getBackgroundColor();

		if (fillPaint != null) {
			// Filled with isMeterBackground false, so the CHORD shape gives a pie and the CIRCLE
			// shape follows the interval's own extent.
			fillArc(g2, dialArea, minV, maxV, fillPaint, false);
		}

		if (outlinePaint != null && outlineStroke != null) {

			// Shrinks the arc's radius by 10. For a dial 178 wide, the arc radius is 79, so a
			// 20-wide stroke covers radii 69 to 89.
			Rectangle2D dialF = new Rectangle2D.Double(dialArea.getX() + 10, 
					dialArea.getY() + 10, dialArea.getWidth() - 2 * 10,
					dialArea.getHeight() - 2 * 10);

			drawArc(g2, dialF, minV, maxV, outlinePaint, outlineStroke);
		}

    }
    
    /**
     * Strokes an open arc from minValue to maxValue in the given paint and stroke.
     */
    protected void drawArc(Graphics2D g2, Rectangle2D arcArea, double minValue,  
            double maxValue, Paint paint, Stroke stroke) {
            double start = valueToAngle(minValue);
    		// Angles fall as values rise, so the extent is negative and the arc runs clockwise.
    		// From 0 to 100 on a 180 degree dial, start is 180 and extent is -180.
    		double extent = valueToAngle(maxValue) - start;
    		
            double arcWidth = arcArea.getWidth();
            double arcHeight = arcArea.getHeight();
            // Arc2D takes the frame's top-left corner.
            double x = arcArea.getX();
            double y = arcArea.getY();

            g2.setPaint(paint);
            g2.setStroke(stroke);

            if (paint != null && stroke != null) {
                Arc2D arc = new Arc2D.Double(x, y, arcWidth, arcHeight, start, extent, Arc2D.OPEN);
                g2.setPaint(paint);
                g2.setStroke(stroke);
                g2.draw(arc);
            }
    }
    
    /**
     * Fills the sector from minValue to maxValue with the arc type chosen by the dial shape.
     * isMeterBackground widens the fill to a chord or a full disc for the dial background.
     */
    protected void fillArc(Graphics2D g2, Rectangle2D dialArea, double minValue, double maxValue, Paint paint, boolean isMeterBackground) {
        if (paint == null) {
            // A null paint is rejected before anything is drawn.
            throw new IllegalArgumentException("Null 'paint' argument");
        }
        double start = valueToAngle(minValue);
		double extent = valueToAngle(maxValue) - start;
		
        double arcWidth = dialArea.getWidth();
        double arcHeight = dialArea.getHeight();
        double x = dialArea.getX();
        double y = dialArea.getY();

        int arcType;
        
        if(meterChartStyle.getDialShape().equals("PIE")){
        	arcType = Arc2D.PIE;
        }
        else if(meterChartStyle.getDialShape().equals("CHORD")){
        	// The chord shape is used only for the background of dials wider than 180 degrees;
        	// smaller dials and interval fills use a pie.
        	if(isMeterBackground && meterChartStyle.getMeterAngle() > 180){
        		arcType = Arc2D.CHORD;
        	}
        	else{
        		arcType = Arc2D.PIE;
        	}
        }else if(meterChartStyle.getDialShape().equals("CIRCLE")){
        	arcType = Arc2D.PIE;
        	if(isMeterBackground){
        		// A circle-shaped background ignores the value range and fills the whole disc.
        		extent = 360;
        	}
        }else{
        	// Any dial shape other than PIE, CHORD or CIRCLE stops the drawing with an exception.
        	throw new IllegalStateException("DialShape not recognised.");
        }
        g2.setPaint(paint);
        Shape annulus = new Arc2D.Double(x, y, arcWidth, arcHeight, start, extent, arcType);
        g2.fill(annulus);
    }
}
