// Stand-in for the parts of the app's modified AChartEngine (org.achartengine) missing from the tree.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYRegionSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Joins each series' points with lines. A region series with a fill color first gets its band
 * filled: from its top extent above the line to its bottom extent below it. Series whose renderer
 * has a marker style also get their markers, through the points chart.
 */
public class LineChart extends XYChart {

    private final ScatterChart pointsChart;

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
        pointsChart = new ScatterChart(dataset, renderer);
    }

    public ScatterChart getPointsChart() {
        return pointsChart;
    }

    @Override
    public void drawSeries(Canvas canvas, Paint paint, float[] points, float startAngle, float endAngle,
                           SimpleSeriesRenderer renderer, float yAxis, int seriesIndex) {
        XYSeriesRenderer xyRenderer = (XYSeriesRenderer) renderer;
        if (mDataset.getSeriesAt(seriesIndex) instanceof XYRegionSeries && xyRenderer.getFillColor() != 0 && points.length >= 4) {
            XYRegionSeries region = (XYRegionSeries) mDataset.getSeriesAt(seriesIndex);
            float up = region.getTopExtent() == Double.MAX_VALUE ? 0 : (float) region.getTopExtent() * getYPixelsPerUnit();
            float down = region.getBottomExtent() == Double.MAX_VALUE ? 0 : (float) region.getBottomExtent() * getYPixelsPerUnit();
            Path band = new Path();
            band.moveTo(points[0], points[1] - up);
            for (int i = 2; i + 1 < points.length; i += 2) {
                band.lineTo(points[i], points[i + 1] - up);
            }
            for (int i = points.length - 2; i >= 0; i -= 2) {
                band.lineTo(points[i], points[i + 1] + down);
            }
            band.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xyRenderer.getFillColor());
            canvas.drawPath(band, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(xyRenderer.getColor());
        paint.setStrokeWidth(xyRenderer.getLineWidth());
        for (int i = 0; i + 3 < points.length; i += 2) {
            canvas.drawLine(points[i], points[i + 1], points[i + 2], points[i + 3], paint);
        }
        if (xyRenderer.getPointStyle() != PointStyle.POINT) {
            pointsChart.drawSeries(canvas, paint, points, startAngle, endAngle, renderer, yAxis, seriesIndex);
        }
    }
}
