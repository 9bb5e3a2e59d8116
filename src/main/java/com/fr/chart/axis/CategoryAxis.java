package com.fr.chart.axis;

/**
 * The category (x) axis.
 */
public class CategoryAxis extends Axis {
}
