/*
 * A plain holder filled by setters, holding a section label and its filters, both null until set.
 */
package com.privebex.android.truetarget.domain.filter;

import java.util.List;

/**
 * A labelled group of filters shown together as one section of the drill-down.
 */
public class InventoryFilterSet {

    private String label;
    /**
     * The wildcard accepts a list of any InventoryFilter subtype; reading yields InventoryFilter,
     * but nothing can be added through this reference.
     */
    private List<? extends InventoryFilter> filters;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<? extends InventoryFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<? extends InventoryFilter> filters) {
        this.filters = filters;
    }
}
