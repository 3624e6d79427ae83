// Stand-in for the chart library's chart view: draws each series of the dataset as a polyline in
// its series renderer's colour and line width, with the renderer's axis ranges stretched over the
// whole view. Titles, labels, grid, fills and legend are not drawn.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Series without a renderer at the same position are skipped, and nothing is drawn while an
	 * axis range is empty (max not above min).
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		double xMin = renderer.getXAxisMin();
		double xRange = renderer.getXAxisMax() - xMin;
		double yMin = renderer.getYAxisMin();
		double yRange = renderer.getYAxisMax() - yMin;
		if (xRange <= 0 || yRange <= 0) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
		for (int i = 0; i < count; i++) {
			XYSeries series = dataset.getSeriesAt(i);
			if (series.getItemCount() < 2) {
				continue;
			}
			XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
			Path path = new Path();
			for (int j = 0; j < series.getItemCount(); j++) {
				float x = (float) ((series.getX(j) - xMin) / xRange * width);
				float y = (float) (height - (series.getY(j) - yMin) / yRange * height);
				if (j == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			paint.setColor(seriesRenderer.getColor());
			paint.setStrokeWidth(seriesRenderer.getLineWidth());
			canvas.drawPath(path, paint);
		}
	}
}
