/*
 * Holds a vendor name and its list of auction locations from JSON, and keeps that list ordered by
 * location name. The ordering is applied when the list is passed through
 * setFavoriteAuctionLocations, which sorts it with CustomComparator.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FavoriteAuctionVendor {


    @JsonProperty("name")
    private String vendorName;

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public List<FavoriteAuctionLocation> getFavoriteAuctionLocations() {
        return favoriteAuctionLocations;
    }

    public void setFavoriteAuctionLocations(List<FavoriteAuctionLocation> favoriteAuctionLocations) {
        this.favoriteAuctionLocations = favoriteAuctionLocations;
        // Sorts the caller's list in place, so the caller sees the new order too. The list and
        // every name must be non-null, because Collections.sort and compareTo throw
        // NullPointerException on null. For example, names ["b","A","a"] become ["A","a","b"]
        // under case-sensitive compareTo.
        Collections.sort(favoriteAuctionLocations, new CustomComparator());
    }

    @JsonProperty("locations")
    private List<FavoriteAuctionLocation> favoriteAuctionLocations;

    /**
     * CustomComparator is an inner, non-static class, so each instance needs an enclosing vendor,
     * which the setter supplies. It orders locations by String.compareTo on their names.
     */
    public class CustomComparator implements Comparator<FavoriteAuctionLocation> {
        @Override
        public int compare(FavoriteAuctionLocation e1, FavoriteAuctionLocation e2) {
            return e1.getAuctionName().compareTo(e2.getAuctionName());
        }
    }

}
