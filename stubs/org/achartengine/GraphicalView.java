package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Stand-in for AChartEngine's chart view: draws each series as a line in its renderer's colour,
 * scaled to the renderer's axis ranges, on its background colour.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// AChartEngine also draws axes, labels, grid, legend and points; this stub draws only the
		// background and the series lines.
		canvas.drawColor(renderer.backgroundColor);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
			paint.setColor(seriesRenderer.getColor());
			paint.setStrokeWidth(seriesRenderer.lineWidth);
			for (int i = 1; i < series.getItemCount(); i++) {
				canvas.drawLine(x(series.getX(i - 1)), y(series.getY(i - 1)), x(series.getX(i)),
						y(series.getY(i)), paint);
			}
		}
	}

	private float x(double value) {
		return (float) ((value - renderer.xAxisMin) / (renderer.xAxisMax - renderer.xAxisMin) * getWidth());
	}

	private float y(double value) {
		return (float) ((1 - (value - renderer.yAxisMin) / (renderer.yAxisMax - renderer.yAxisMin)) * getHeight());
	}
}
