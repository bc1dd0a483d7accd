// Stand-in for the parts of the app's modified AChartEngine (org.achartengine) missing from the tree.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series of one chart, drawn in the order added, and the listeners told of a tapped point.
 */
public class XYMultipleSeriesDataset {

    private final List<XYSeries> series = new ArrayList<>();
    private final List<DataSetListener> listeners = new ArrayList<>();

    /**
     * This dataset has no removeSeries or clear, unlike AChartEngine's dataset, which has both.
     */
    public void addSeries(XYSeries xySeries) {
        series.add(xySeries);
    }

    public XYSeries getSeriesAt(int index) {
        return series.get(index);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public void addDatasetListener(DataSetListener listener) {
        listeners.add(listener);
    }

    public void notifyDataPointSelected(XYSeries xySeries, int pointIndex) {
        for (DataSetListener listener : new ArrayList<>(listeners)) {
            listener.dataPointSelected(xySeries, pointIndex);
        }
    }
}
