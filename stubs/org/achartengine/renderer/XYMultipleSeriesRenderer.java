package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AChartEngine's chart renderer: the axis ranges, the background colour and the
 * series renderers are drawn, the other settings are accepted and unused.
 */
public class XYMultipleSeriesRenderer {
	public enum Orientation {
		HORIZONTAL
	}

	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	/**
	 * Unset ranges stay at 0 to 1 here, whereas AChartEngine fits any unset axis range to the
	 * series data.
	 */
	public double xAxisMin, xAxisMax = 1, yAxisMin, yAxisMax = 1;
	public int backgroundColor;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public void setXAxisMin(double min) {
		xAxisMin = min;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setPanEnabled(boolean enabled) {
	}

	public void setOrientation(Orientation orientation) {
	}

	public void setChartTitle(String title) {
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setXTitle(String title) {
	}

	public void setYTitle(String title) {
	}

	public void setAxisTitleTextSize(float size) {
	}

	public void setLabelsColor(int color) {
	}

	public void setAxesColor(int color) {
	}

	public void setShowGrid(boolean showGrid) {
	}

	public void setGridColor(int color) {
	}

	public void setXLabels(int labels) {
	}

	public void setXLabelsColor(int color) {
	}

	public void setYLabels(int labels) {
	}

	public void setYLabelsColor(int scale, int color) {
	}

	public void setLabelsTextSize(float size) {
	}

	public void setLegendTextSize(float size) {
	}

	public void setMargins(int[] margins) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setPointSize(float size) {
	}

	/**
	 * This stub draws the background colour whether or not this is set, whereas AChartEngine
	 * paints it only after setApplyBackgroundColor(true).
	 */
	public void setApplyBackgroundColor(boolean apply) {
	}

	public void setMarginsColor(int color) {
	}

	public void setClickEnabled(boolean enabled) {
	}

	public void setSelectableBuffer(int buffer) {
	}
}
