// Stand-in for the chart library's chart-wide style: the setters keep their values. The stand-in
// view reads only the series renderers and the axis ranges.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XYMultipleSeriesRenderer {

	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new HashMap<Double, String>();
	private double xAxisMin;
	private double xAxisMax;
	private double yAxisMin;
	private double yAxisMax;
	private String chartTitle;
	private float chartTitleTextSize;
	private String yTitle;
	private boolean showGrid;
	private int gridColor;
	private boolean showCustomTextGrid;
	private float xLabelsAngle;
	private float yLabelsAngle;
	private int xLabels;
	private int yLabels;
	private int axesColor;
	private int labelsColor;
	private boolean applyBackgroundColor;
	private int backgroundColor;
	private float labelsTextSize;
	private float axisTitleTextSize;
	private float legendTextSize;
	private boolean fitLegend;
	private boolean showLegend;
	private int legendHeight;
	private int[] margins;
	private int marginsColor;
	private double[] panLimits;
	private Paint.Align xLabelsAlign;
	private Paint.Align yLabelsAlign;
	private boolean clickEnabled;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return seriesRenderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public void setXAxisMin(double min) {
		this.xAxisMin = min;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMax(double max) {
		this.xAxisMax = max;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setYAxisMin(double min) {
		this.yAxisMin = min;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMax(double max) {
		this.yAxisMax = max;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public void setChartTitle(String title) {
		this.chartTitle = title;
	}

	public void setChartTitleTextSize(float size) {
		this.chartTitleTextSize = size;
	}

	public void setYTitle(String title) {
		this.yTitle = title;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public void setGridColor(int color) {
		this.gridColor = color;
	}

	public void setShowCustomTextGrid(boolean show) {
		this.showCustomTextGrid = show;
	}

	public void setXLabelsAngle(float angle) {
		this.xLabelsAngle = angle;
	}

	public void setYLabelsAngle(float angle) {
		this.yLabelsAngle = angle;
	}

	public void setXLabels(int count) {
		this.xLabels = count;
	}

	public void setYLabels(int count) {
		this.yLabels = count;
	}

	public void setAxesColor(int color) {
		this.axesColor = color;
	}

	public void setLabelsColor(int color) {
		this.labelsColor = color;
	}

	public void setApplyBackgroundColor(boolean apply) {
		this.applyBackgroundColor = apply;
	}

	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	public void setLabelsTextSize(float size) {
		this.labelsTextSize = size;
	}

	public void setAxisTitleTextSize(float size) {
		this.axisTitleTextSize = size;
	}

	public void setLegendTextSize(float size) {
		this.legendTextSize = size;
	}

	public void setFitLegend(boolean fit) {
		this.fitLegend = fit;
	}

	public void setShowLegend(boolean show) {
		this.showLegend = show;
	}

	public void setLegendHeight(int height) {
		this.legendHeight = height;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setMarginsColor(int color) {
		this.marginsColor = color;
	}

	public void setPanLimits(double[] panLimits) {
		this.panLimits = panLimits;
	}

	public void setXLabelsAlign(Paint.Align align) {
		this.xLabelsAlign = align;
	}

	public void setYLabelsAlign(Paint.Align align) {
		this.yLabelsAlign = align;
	}

	public void setClickEnabled(boolean enabled) {
		this.clickEnabled = enabled;
	}
}
