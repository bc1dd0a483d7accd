/*
 * Multi-series renderer that turns the grid on and formats mileage text labels as comma-grouped
 * whole numbers.
 */
package com.privebex.android.truetarget.chart;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class PricingChartRenderer extends XYMultipleSeriesRenderer {

    public PricingChartRenderer() {
        super();

        this.setShowGrid(true);
    }

    @Override
    public String getXTextLabel(Double mileage) {
        // intValue truncates, so 48999.7 shows as "48,999".
        return String.format("%,d", mileage.intValue());
    }
}
