/*
 * Tests chart styles and the meter plot. Each style is configured, written to XML through TestXML
 * and read into a fresh instance to check that its settings survive. clone is checked for separate
 * axes and formats, and copyPropertiesTo is checked between bar, line and area styles. The meter
 * tests paint a MeterPlot onto a 430x200 image and inspect its pixels. They also check
 * valueToAngle for 270- and 180-degree meters, and that an unknown dial shape throws
 * IllegalStateException.
 */
package com.fr.chart;

import static org.junit.Assert.*;

import com.fr.TestXML;
import com.fr.base.FRFont;
import com.fr.base.background.ColorBackground;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.plot.MeterPlot;
import com.fr.chart.style.AreaChartStyle;
import com.fr.chart.style.BarChartStyle;
import com.fr.chart.style.HBarChartStyle;
import com.fr.chart.style.LineChartStyle;
import com.fr.chart.style.MeterChartStyle;
import com.fr.chart.style.MeterInterval;
import com.fr.data.core.NormalChartData;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;

import org.junit.Test;

public class ChartTest {

	/**
	 * Three categories and one series, so the meter test expects three dials.
	 */
	private static final NormalChartData DATA = new NormalChartData(new Object[]{"A", "B", "C"}, new Object[]{"s"},
			new Number[][]{{new Integer(20), new Integer(50), new Integer(90)}});

	/**
	 * Fills the whole image first, so any pixel that differs from the fill colour was drawn by the
	 * plot.
	 */
	private static BufferedImage paint(MeterPlot plot, NormalChartData data, Color fill) {
		BufferedImage image = new BufferedImage(430, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(fill);
		g.fillRect(0, 0, 430, 200);
		plot.paint(g, new Rectangle2D.Double(0, 0, 430, 200), data);
		return image;
	}

	@Test
	public void stylesAreWrittenAndReadBack() throws Exception {
		BarChartStyle bar = new BarChartStyle();
		bar.set3D(true);
		bar.setBarSpacePercent(0.4);
		bar.setBorderLineColor(Color.red);
		bar.setStacked(true);
		bar.setPlotGridLineStyle(2);
		bar.setShowValues(true);
		bar.setValuesFormat(new DecimalFormat("0.0"));
		bar.setPlotBackground(ColorBackground.getInstance(Color.yellow));
		BarChartStyle barRead = new BarChartStyle();
		barRead.readXML(TestXML.written(bar));
		assertTrue(barRead.is3D() && barRead.isStacked() && barRead.isShowValues());
		assertEquals(0.4, barRead.getBarSpacePercent(), 0);
		assertEquals(Color.red, barRead.getBorderLineColor());
		assertEquals(2, barRead.getPlotGridLineStyle());
		// The pattern "0.0" formats 2 as "2.0", which shows that the format itself survives the
		// round trip, not only its presence.
		assertEquals("2.0", barRead.getValuesFormat().format(new Integer(2)));
		assertEquals(ColorBackground.getInstance(Color.yellow), barRead.getPlotBackground());
		assertEquals(CategoryAxis.class, barRead.getXAxis().getClass());

		HBarChartStyle hbar = new HBarChartStyle();
		hbar.setIsCubic3D(true);
		HBarChartStyle hbarRead = new HBarChartStyle();
		hbarRead.readXML(TestXML.written(hbar));
		assertTrue(hbarRead.isCubic3D() && hbarRead.isHorizontal());

		LineChartStyle line = new LineChartStyle();
		line.setShowMarker(false);
		line.setMarkerSize(9);
		line.setStartFromZero(true);
		line.setbgStagger(true);
		LineChartStyle lineRead = new LineChartStyle();
		lineRead.readXML(TestXML.written(line));
		assertTrue(!lineRead.isShowMarker() && lineRead.isStartFromZero() && lineRead.getbgStagger());
		assertEquals(9, lineRead.getMarkerSize());

		AreaChartStyle area = new AreaChartStyle();
		area.setAlpha(0.25f);
		area.setDrawBorder(false);
		area.setValuesFRFont(FRFont.getInstance("Serif", Font.BOLD, 14, Color.blue));
		area.setPlotBackground(null);
		AreaChartStyle areaRead = new AreaChartStyle();
		areaRead.readXML(TestXML.written(area));
		assertEquals(0.25f, areaRead.getAlpha(), 0);
		assertFalse(areaRead.isDrawBorder());
		assertEquals(FRFont.getInstance("Serif", Font.BOLD, 14, Color.blue), areaRead.getValuesFRFont());
		// setPlotBackground(null) must read back as null rather than as some default background.
		assertNull(areaRead.getPlotBackground());
	}

	@Test
	public void cloneIsIndependent() throws Exception {
		BarChartStyle bar = new BarChartStyle();
		BarChartStyle copy = (BarChartStyle) bar.clone();
		assertNotSame(bar.getXAxis(), copy.getXAxis());
		assertNotSame(bar.getYAxis(), copy.getYAxis());
		((DecimalFormat) copy.getValuesFormat()).applyPattern("0.000");
		copy.setBarSpacePercent(0.1);
		// The original keeps its default format and its 0.6 spacing after the copy is changed, so
		// clone copies the format instead of sharing it.
		assertEquals("2", bar.getValuesFormat().format(new Integer(2)));
		assertEquals(0.6, bar.getBarSpacePercent(), 0);
	}

	@Test
	public void copyPropertiesToAcrossKinds() {
		LineChartStyle line = new LineChartStyle();
		line.setShowValues(true);
		line.setIsHorizontal(true);
		line.setShowMarker(false);
		line.setPlotGridLineStyle(3);
		line.setStacked(true);
		line.setMarkerSize(9);
		BarChartStyle bar = new BarChartStyle();
		line.copyPropertiesTo(bar);
		// Shared settings, horizontal among them, pass from the line style to the bar style.
		// Marker settings are checked only on another line style.
		assertTrue(bar.isShowValues() && bar.isHorizontal() && bar.isStacked());
		assertEquals(3, bar.getPlotGridLineStyle());
		// The axis object is shared after copying, not cloned.
		assertSame(line.getXAxis(), bar.getXAxis());
		AreaChartStyle area = new AreaChartStyle();
		line.copyPropertiesTo(area);
		// The area style stays not horizontal even though the line style was set horizontal.
		assertFalse(area.isHorizontal());
		LineChartStyle otherLine = new LineChartStyle();
		line.copyPropertiesTo(otherLine);
		assertFalse(otherLine.isShowMarker());
		assertEquals(9, otherLine.getMarkerSize());
		BarChartStyle fromHBar = new BarChartStyle();
		new HBarChartStyle().copyPropertiesTo(fromHBar);
		assertTrue(fromHBar.isHorizontal());
	}

	@Test
	public void meterPlotPaintsOneDialPerCategory() {
		MeterChartStyle style = new MeterChartStyle();
		style.addInterval(new MeterInterval("", 80, 100, Color.red, 2, Color.pink));
		BufferedImage image = paint(new MeterPlot(new ChartDescriptor(style)), DATA, Color.white);
		for (int dial = 0; dial < 3; dial++) {
			int painted = 0;
			// Dial i is checked in the column band from 30+130i to 120+130i and in rows 60 to 190;
			// dial 1, for example, covers x from 160 to 249. More than 1000 non-white pixels
			// counts as a painted dial.
			for (int x = 30 + dial * 130; x < 120 + dial * 130; x++) {
				for (int y = 60; y < 190; y++) {
					painted += (image.getRGB(x, y) & 0xFFFFFF) == 0xFFFFFF ? 0 : 1;
				}
			}
			assertTrue("dial " + dial, painted > 1000);
		}
		// With no categories nothing may be drawn: the magenta fill, sampled every 7 pixels, must
		// stay untouched.
		NormalChartData empty = new NormalChartData(new Object[0], new Object[]{"s"}, new Number[][]{{}});
		BufferedImage untouched = paint(new MeterPlot(new ChartDescriptor(style)), empty, Color.magenta);
		for (int x = 0; x < 430; x += 7) {
			for (int y = 0; y < 200; y += 7) {
				assertEquals(Color.magenta.getRGB(), untouched.getRGB(x, y));
			}
		}
	}

	@Test
	public void valueToAngleFor270And180DegreeMeters() {
		MeterChartStyle style = new MeterChartStyle();
		MeterPlot plot = new MeterPlot(new ChartDescriptor(style));
		paint(plot, DATA, Color.white);
		// At 270 degrees, values from 0 to 100 map linearly from 225 down to -45, so 50 gives 225
		// - 135 = 90.
		assertEquals(225, plot.valueToAngle(0), 1e-9);
		assertEquals(90, plot.valueToAngle(50), 1e-9);
		assertEquals(-45, plot.valueToAngle(100), 1e-9);
		// Changing the style after the paint still changes the result, so the plot reads the meter
		// angle from its style: 0 now maps to 180 and 100 maps to 0.
		style.setMeterAngle(180);
		assertEquals(180, plot.valueToAngle(0), 1e-9);
		assertEquals(0, plot.valueToAngle(100), 1e-9);
	}

	@Test(expected = IllegalStateException.class)
	public void unknownDialShapeIsRefused() {
		MeterChartStyle style = new MeterChartStyle();
		style.setDialShape("STAR");
		paint(new MeterPlot(new ChartDescriptor(style)), DATA, Color.white);
	}
}
