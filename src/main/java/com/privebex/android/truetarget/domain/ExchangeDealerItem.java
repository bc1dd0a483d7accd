/*
 * Stores a dealer entry tied to a vehicle. The storage annotations mark id as the primary key and
 * vehicleId as a foreign and sync key, which links the row to its vehicle. distance is the only
 * field bound from JSON by an explicit key, and it is read as a nested ExchangeDistanceItem.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.database.annotation.ForeignKey;
import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@Table("ExchangeDealerItem")
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExchangeDealerItem implements Serializable{
    @PrimaryKey
    private Long id;
    /**
     * vehicleId is a boxed Long, so it is null until it is set.
     */
    @ForeignKey
    @SyncKey
    private Long vehicleId;

    public Long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }

    @JsonProperty("distance")
    protected ExchangeDistanceItem distance;

    public ExchangeDistanceItem getDistance() {
        return distance;
    }

    public void setDistance(ExchangeDistanceItem distance) {
        this.distance = distance;
    }
}
