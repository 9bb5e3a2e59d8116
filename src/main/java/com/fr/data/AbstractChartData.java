/*
 * Empty abstract base for ChartData implementations; it adds no members of its own.
 */
package com.fr.data;

public abstract class AbstractChartData implements ChartData {
}
