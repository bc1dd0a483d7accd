/*
 * Holds one generic color parsed from JSON and stored in vehicle_generic_color, with eid as its
 * @SyncKey field and value as the display text. Unlike the engine and transmission rows it has no
 * vehicle foreign key, so a row is not tied to one vehicle.
 */
package com.privebex.android.truetarget.domain.options;

import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A generic exterior color (e.g. "Blue") offered for auction vehicles.
 */
@Table(value = "vehicle_generic_color")
@JsonIgnoreProperties(ignoreUnknown = true)
public class VehicleGenericColor implements Serializable {

    @PrimaryKey
    private Long id;
    @SyncKey
    private String eid;
    private String value;

    public String getEid() {
        return eid;
    }

    public String getValue() {
        return value;
    }
}
