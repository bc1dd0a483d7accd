package org.achartengine.model;

/**
 * This interface is a data set listener.
 */
public interface DataSetListener {

    /**
     * Perform an action when a series data point is selected.
     *
     * @param series    series
     * @param pointIndex        series point index
     */
    void dataPointSelected(XYSeries series, int pointIndex);

}
