/*
 * Holds one auction location as a name and an is_favorite flag read from JSON, and
 * FavoriteAuctionVendor sorts lists of these by name. A missing is_favorite key leaves the flag
 * false, and a missing name leaves it null.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FavoriteAuctionLocation {

    @JsonProperty("name")
    private String auctionName;

    @JsonProperty("is_favorite")
    private boolean isFavorite;


    public String getAuctionName() {
        return auctionName;
    }

    public void setAuctionName(String auctionName) {
        this.auctionName = auctionName;
    }

    public boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }
}
