// Stand-in for the parts of the app's modified AChartEngine (org.achartengine) missing from the tree.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws each point as its renderer's marker, sized by the chart's point size: filled with the fill
 * color (else the color) when fillPoints is set, then outlined in the color at the line width.
 */
public class ScatterChart extends XYChart {

    public ScatterChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    @Override
    public void drawSeries(Canvas canvas, Paint paint, float[] points, float startAngle, float endAngle,
                           SimpleSeriesRenderer renderer, float yAxis, int seriesIndex) {
        XYSeriesRenderer xyRenderer = (XYSeriesRenderer) renderer;
        float size = mRenderer.getPointSize();
        paint.setStrokeWidth(xyRenderer.getLineWidth());
        for (int i = 0; i + 1 < points.length; i += 2) {
            float x = points[i];
            float y = points[i + 1];
            if (xyRenderer.getPointStyle() == PointStyle.POINT) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(xyRenderer.getColor());
                canvas.drawPoint(x, y, paint);
                continue;
            }
            Path shape = new Path();
            if (xyRenderer.getPointStyle() == PointStyle.CIRCLE) {
                shape.addCircle(x, y, size, Path.Direction.CW);
            } else {
                shape.moveTo(x, y - size);
                shape.lineTo(x + size, y);
                shape.lineTo(x, y + size);
                shape.lineTo(x - size, y);
                shape.close();
            }
            if (xyRenderer.isFillPoints()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(xyRenderer.getFillColor() != 0 ? xyRenderer.getFillColor() : xyRenderer.getColor());
                canvas.drawPath(shape, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(xyRenderer.getColor());
            canvas.drawPath(shape, paint);
        }
    }
}
