/*
 * Pairs a date with the auction location names for that date, read from JSON, and sorts the
 * location list each time it is read.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FavoriteAuctionsByDate {
    public Date getDate() {
        return date;
    }


    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * By default, Jackson's Date handling reads a JSON number as epoch milliseconds.
     */
    @JsonProperty("date")
    private Date date;

    public ArrayList<String> getLocations() {
        // Sorts the stored list in place on every call, in natural String order, so callers get
        // the same list reordered. A null list makes Collections.sort throw NullPointerException.
        Collections.sort(locations);
        return locations;
    }

    public void setLocations(ArrayList<String> locations) {
        this.locations = locations;
    }

    @JsonProperty("locations")
    private ArrayList<String> locations;

}
