package org.achartengine.model;

/**
 * An XY series for managing regions (XY value and top/bottom extents).
 */
public class XYRegionSeries extends XYSeries {

    // The data item extent values
    private double topExtent = Double.MAX_VALUE;
    /**
     * Bottom also defaults to Double.MAX_VALUE, like top, so an extent that was never set reads as
     * MAX_VALUE.
     */
    private double bottomExtent = Double.MAX_VALUE;

    public XYRegionSeries(String title) {
        super(title);
    }

    public double getTopExtent() {
        return topExtent;
    }

    public void setTopExtent(double topExtent) {
        this.topExtent = topExtent;
    }

    public double getBottomExtent() {
        return bottomExtent;
    }

    public void setBottomExtent(double bottomExtent) {
        this.bottomExtent = bottomExtent;
    }
}
