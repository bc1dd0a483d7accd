// Stand-in for the parts of the app's modified AChartEngine (org.achartengine) missing from the tree.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYRegionSeries;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Draws the dataset into a rectangle: margins, grid, axis labels, then each series through
 * drawSeries with its points already in screen pixels. The x range is the renderer's (else the
 * data's), the y range the data's including region extents, both kept inside the pan limits.
 */
public abstract class XYChart {

    /**
     * The label count is fixed here, giving five labels per axis, whereas AChartEngine takes the x
     * and y label counts from the renderer.
     */
    private static final int LABEL_STEPS = 4;

    protected XYMultipleSeriesDataset mDataset;
    protected XYMultipleSeriesRenderer mRenderer;

    private float left, top, right, bottom;
    private double minX, maxX, minY, maxY;

    protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        int[] margins = mRenderer.getMargins();
        left = x + margins[1];
        top = y + margins[0];
        right = x + width - margins[3];
        bottom = y + height - margins[2];
        computeRange();

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(mRenderer.getMarginsColor());
        canvas.drawRect(x, y, x + width, top, paint);
        canvas.drawRect(x, bottom, x + width, y + height, paint);
        canvas.drawRect(x, top, left, bottom, paint);
        canvas.drawRect(right, top, x + width, bottom, paint);
        // No chart title, axis titles or legend are drawn here, although AChartEngine draws them
        // when the renderer asks for them.
        drawAxesAndLabels(canvas, paint);

        float room = mRenderer.getPointSize() * 2;
        canvas.save();
        canvas.clipRect(left - room, top - room, right + room, bottom + room);
        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            XYSeries series = mDataset.getSeriesAt(i);
            float[] points = new float[series.getItemCount() * 2];
            for (int p = 0; p < series.getItemCount(); p++) {
                points[2 * p] = toScreenX(series.getX(p));
                points[2 * p + 1] = toScreenY(series.getY(p));
            }
            paint.reset();
            paint.setAntiAlias(true);
            drawSeries(canvas, paint, points, 0, 0, mRenderer.getSeriesRendererAt(i), bottom, i);
        }
        canvas.restore();
    }

    private void computeRange() {
        minX = minY = Double.MAX_VALUE;
        maxX = maxY = -Double.MAX_VALUE;
        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            XYSeries series = mDataset.getSeriesAt(i);
            double up = 0, down = 0;
            if (series instanceof XYRegionSeries) {
                XYRegionSeries region = (XYRegionSeries) series;
                up = region.getTopExtent() == Double.MAX_VALUE ? 0 : region.getTopExtent();
                down = region.getBottomExtent() == Double.MAX_VALUE ? 0 : region.getBottomExtent();
            }
            for (int p = 0; p < series.getItemCount(); p++) {
                minX = Math.min(minX, series.getX(p));
                maxX = Math.max(maxX, series.getX(p));
                minY = Math.min(minY, series.getY(p) - down);
                maxY = Math.max(maxY, series.getY(p) + up);
            }
        }
        // Only the x range can be fixed through the renderer here. AChartEngine's chart also uses
        // the renderer's y minimum and maximum when they are set.
        if (mRenderer.isMinXSet()) {
            minX = mRenderer.getXAxisMin();
        }
        if (mRenderer.isMaxXSet()) {
            maxX = mRenderer.getXAxisMax();
        }
        double[] limits = mRenderer.getPanLimits();
        if (limits != null) {
            minX = Math.max(minX, limits[0]);
            maxX = Math.min(maxX, limits[1]);
            minY = Math.max(minY, limits[2]);
            maxY = Math.min(maxY, limits[3]);
        }
        if (minX == Double.MAX_VALUE || maxX <= minX) {
            minX = minX == Double.MAX_VALUE ? 0 : minX - 1;
            maxX = minX + 2;
        }
        if (minY == Double.MAX_VALUE || maxY <= minY) {
            minY = minY == Double.MAX_VALUE ? 0 : minY - 1;
            maxY = minY + 2;
        }
    }

    private void drawAxesAndLabels(Canvas canvas, Paint paint) {
        paint.setTextSize(mRenderer.getLabelsTextSize());
        for (int i = 0; i <= LABEL_STEPS; i++) {
            double xValue = minX + (maxX - minX) * i / LABEL_STEPS;
            double yValue = minY + (maxY - minY) * i / LABEL_STEPS;
            float sx = toScreenX(xValue);
            float sy = toScreenY(yValue);
            if (mRenderer.isShowGrid()) {
                // The grid colour is fixed here, while AChartEngine takes it from the renderer's
                // grid colour.
                paint.setColor(Color.argb(75, 200, 200, 200));
                canvas.drawLine(sx, top, sx, bottom, paint);
                canvas.drawLine(left, sy, right, sy, paint);
            }
            paint.setColor(mRenderer.getLabelsColor());
            String xLabel = mRenderer.getXTextLabel(xValue);
            paint.setTextAlign(mRenderer.getXLabelsAlign());
            canvas.drawText(xLabel != null ? xLabel : getXLabel(xValue), sx, bottom + paint.getTextSize() + 4, paint);
            paint.setTextAlign(mRenderer.getYLabelsAlign());
            canvas.drawText(getYLabel(yValue), left + 4, sy - 4, paint);
        }
        paint.setColor(mRenderer.getLabelsColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
    }

    protected float toScreenX(double x) {
        return (float) (left + (x - minX) / (maxX - minX) * (right - left));
    }

    protected float toScreenY(double y) {
        return (float) (bottom - (y - minY) / (maxY - minY) * (bottom - top));
    }

    /** Pixels per y unit in the last drawing. */
    protected float getYPixelsPerUnit() {
        return (float) ((bottom - top) / (maxY - minY));
    }

    protected String getXLabel(double value) {
        return formatNumber(value);
    }

    protected String getYLabel(double value) {
        return formatNumber(value);
    }

    private static String formatNumber(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /**
     * Draws one series. points holds x0, y0, x1, y1, ... in pixels; yAxis is the pixel row of the x
     * axis. startAngle and endAngle are not used by XY charts (always 0).
     */
    public abstract void drawSeries(Canvas canvas, Paint paint, float[] points, float startAngle, float endAngle,
                                    SimpleSeriesRenderer renderer, float yAxis, int seriesIndex);

    /**
     * Tells the dataset's listeners of the interactive series point nearest to the pixel (x, y), if
     * one lies within twice the point size (at least 30 px) of it in the last drawing.
     */
    public boolean selectPointAt(float x, float y) {
        double best = Math.max(mRenderer.getPointSize() * 2, 30);
        XYSeries bestSeries = null;
        int bestIndex = -1;
        for (int i = mDataset.getSeriesCount() - 1; i >= 0; i--) {
            XYSeries series = mDataset.getSeriesAt(i);
            if (!series.isInteractive()) {
                continue;
            }
            for (int p = 0; p < series.getItemCount(); p++) {
                double distance = Math.hypot(toScreenX(series.getX(p)) - x, toScreenY(series.getY(p)) - y);
                if (distance < best) {
                    best = distance;
                    bestSeries = series;
                    bestIndex = p;
                }
            }
        }
        if (bestSeries == null) {
            return false;
        }
        mDataset.notifyDataPointSelected(bestSeries, bestIndex);
        return true;
    }
}
