// Stand-in for the parts of the app's modified AChartEngine (org.achartengine) missing from the tree.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * Line and marker style of one series. A fill color of 0 means none.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {

    private int fillColor;
    private boolean fillPoints;
    private float lineWidth = 1;
    private PointStyle pointStyle = PointStyle.POINT;

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }
}
