/*
 * A mutable request holder. Callers use the setters to fill in the metric aggregations, the
 * contexts to list by and their type, and a single dealer context and vehicle context, then read
 * them back. getContext chooses between the two single contexts. The class does no validation, and
 * every field starts as null.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.truetarget.domain.iim.IIMAggregation;
import com.privebex.android.truetarget.domain.iim.IIMContext;

import java.util.List;

public class IIMBaseRequest {
    /**
     * The getters return these lists exactly as they were stored, so changes a caller makes to a
     * returned list show up in this request.
     */
    private List<IIMAggregation> metricAggregations;
    private List<IIMContext> listByContexts;

    private IIMContext dealerContext;
    private IIMContext vehicleContext;
    private String listByContextType;


    public List<IIMAggregation> getMetricAggregations() {
        return metricAggregations;
    }

    public void setMetricAggregations(List<IIMAggregation> metricAggregations) {
        this.metricAggregations = metricAggregations;
    }

    public List<IIMContext> getListByContexts() {
        return listByContexts;
    }

    public void setListByContexts(List<IIMContext> listByContexts) {
        this.listByContexts = listByContexts;
    }

    public IIMContext getDealerContext() {
        return dealerContext;
    }

    public void setDealerContext(IIMContext dealerContext) {
        this.dealerContext = dealerContext;
    }

    public IIMContext getVehicleContext() {
        return vehicleContext;
    }

    public void setVehicleContext(IIMContext vehicleContext) {
        this.vehicleContext = vehicleContext;
    }

    public String getListByContextType() {
        return listByContextType;
    }

    public void setListByContextType(String listByContextType) {
        this.listByContextType = listByContextType;
    }

    /**
     * The vehicle context wins when both are set, and the dealer context is the fallback. For
     * example, a dealer context with a null vehicle context returns the dealer context. The result
     * is null only when neither has been set.
     */
    public IIMContext getContext() {
        return vehicleContext != null ? vehicleContext : dealerContext;
    }



}
