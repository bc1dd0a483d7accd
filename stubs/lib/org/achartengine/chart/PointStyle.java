// Stand-in for the parts of the app's modified AChartEngine (org.achartengine) missing from the tree.
package org.achartengine.chart;

/**
 * Marker drawn at each point of a series; POINT draws none.
 */
public enum PointStyle {
    /**
     * AChartEngine's PointStyle also has X, TRIANGLE and SQUARE.
     */
    POINT, CIRCLE, DIAMOND
}
