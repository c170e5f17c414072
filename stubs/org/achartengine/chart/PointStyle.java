package org.achartengine.chart;

/**
 * Stand-in for AChartEngine's point styles.
 */
public enum PointStyle {
	CIRCLE
}
