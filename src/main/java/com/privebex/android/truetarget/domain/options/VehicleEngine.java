/*
 * Holds one engine entry parsed from JSON and stored in the vehicle_engine table. It is linked to
 * its vehicle through vehicleId, which the caller sets after parsing. Engines order themselves by
 * name through compareTo, so Collections.sort or a sorted collection needs no separate comparator.
 */
package com.privebex.android.truetarget.domain.options;

import com.privebex.android.database.annotation.ForeignKey;
import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One engine offered for a vehicle's style.
 */
@Table(value = "vehicle_engine")
@JsonIgnoreProperties(ignoreUnknown = true)
public class VehicleEngine implements Serializable, Comparable<VehicleEngine> {

    @PrimaryKey
    private Long id;
    @SyncKey
    private String eid;
    @ForeignKey
    @SyncKey
    private Long vehicleId;
    private String name;

    public String getEid() {
        return eid;
    }

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getName() {
        return name;
    }

    /**
     * Equal names give 0, so a sorted set of engines keeps just one engine per name.
     */
    @Override
    public int compareTo(VehicleEngine other) {
        // Orders by name, case-sensitively. Both names must be non-null.
        return this.getName().compareTo(other.getName());
    }
}
