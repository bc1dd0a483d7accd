/*
 * Formats the axis labels of a line chart and picks how each series is drawn. X-axis labels are
 * comma-grouped whole numbers and Y-axis labels go through the legacy price formatter. A series
 * that is an XYRegionSeries is drawn by the normal line-chart path. Every other series is drawn
 * only as points.
 */
package com.privebex.android.truetarget.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.privebex.android.helper.StringFormatHelper;

import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYRegionSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class PricingChart extends LineChart {

    public PricingChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer pricingChartRenderer) {
        super(dataset, pricingChartRenderer);
    }

    @Override
    protected String getXLabel(double value) {
        // The cast truncates toward zero before grouping, so 12345.9 becomes "12,345" in a locale
        // that groups with commas.
        return String.format("%,d", (int) value);
    }

    @Override
    protected String getYLabel(double value) {
        return StringFormatHelper.legacyFormatPrice(value);
    }

    @Override
    public void drawSeries(Canvas canvas, Paint paint, float[] points, float startAngle, float endAngle, SimpleSeriesRenderer renderer, float yAxis, int seriesIndex) {
        // The dataset is looked up by seriesIndex, so the renderer order and the dataset order
        // must match for the right style to be used.
        if (mDataset.getSeriesAt(seriesIndex) instanceof XYRegionSeries) {
            super.drawSeries(canvas, paint, points, startAngle, endAngle, renderer, yAxis, seriesIndex);
        } else {
            // Non-region series are drawn as points only
            getPointsChart().drawSeries(canvas, paint, points, startAngle, endAngle, renderer, yAxis, seriesIndex);
        }
    }
}
