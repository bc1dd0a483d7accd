/*
 * Generic holder of the found vehicles, set and read as one list, and null until setVehicles is
 * called.
 */
package com.privebex.android.truetarget.domain;

import java.util.List;

/**
 * The vehicles a search found.
 */
public class SearchResult<T> {

    private List<T> vehicles;

    public List<T> getVehicles() {
        return vehicles;
    }

    public void setVehicles(List<T> vehicles) {
        this.vehicles = vehicles;
    }
}
