/*
 * Groups the offers for one vehicle under a host auction. It keeps vehicle_eid and host_auction_id
 * as strings and the offers array as a list of OfferItem, and Jackson fills each field from its
 * key while skipping unknown keys.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExchangeSellOffers implements Serializable {

    @JsonProperty("host_auction_id")
    protected String hostAuctionId;
    @JsonProperty("vehicle_eid")
    protected String vehicleEid;

    public String getVehicleEid() {
        return vehicleEid;
    }

    public void setVehicleEid(String vehicleEid) {
        this.vehicleEid = vehicleEid;
    }

    public String getHostAuctionId() {
        return hostAuctionId;
    }

    public void setHostAuctionId(String hostAuctionId) {
        this.hostAuctionId = hostAuctionId;
    }

    public List<OfferItem> getOfferItemsList() {
        return offerItemsList;
    }

    public void setOfferItemsList(List<OfferItem> offerItemsList) {
        this.offerItemsList = offerItemsList;
    }

    /**
     * The offers array is bound to this field even though it is declared after its accessors. The
     * list is returned as the same reference and is null when the key is absent.
     */
    @JsonProperty("offers")
    protected List<OfferItem> offerItemsList;

}
