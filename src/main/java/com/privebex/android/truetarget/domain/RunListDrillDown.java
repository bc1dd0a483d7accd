/*
 * A plain tree node filled through setters, with no JSON annotations. Callers walk getDrillDown
 * recursively, and each node's param and value pair is applied at its level.
 */
package com.privebex.android.truetarget.domain;

import java.util.ArrayList;

/**
 * One node of the run list drill-down (year, make or model): the search parameter it sets, its
 * value, and its child nodes (empty for a leaf).
 */
public class RunListDrillDown {

    private String param;
    private String value;
    /**
     * Null until setDrillDown is called, so a node that was never given children returns null
     * rather than an empty list.
     */
    private ArrayList<RunListDrillDown> drillDown;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ArrayList<RunListDrillDown> getDrillDown() {
        return drillDown;
    }

    public void setDrillDown(ArrayList<RunListDrillDown> drillDown) {
        this.drillDown = drillDown;
    }
}
