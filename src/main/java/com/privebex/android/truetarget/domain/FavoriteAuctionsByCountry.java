/*
 * Jackson maps the country's "name" onto countryName and its "vendors" array onto a list of
 * FavoriteAuctionVendor. Both stay null when the JSON omits them, so callers check before
 * iterating.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One entry of "countries": the country and its auction vendors with their locations.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FavoriteAuctionsByCountry {

    @JsonProperty("name")
    private String countryName;

    @JsonProperty("vendors")
    private List<FavoriteAuctionVendor> favoriteAuctionVendors;

    public String getCountryName() {
        return countryName;
    }

    public List<FavoriteAuctionVendor> getFavoriteAuctionVendors() {
        return favoriteAuctionVendors;
    }
}
