// Stand-in for the chart library's point marker styles; the stand-in view draws no markers.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
