package com.fr.chart.axis;

/**
 * The value (y) axis.
 */
public class ValueAxis extends Axis {
}
