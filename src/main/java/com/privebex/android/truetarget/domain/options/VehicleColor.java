/*
 * Describes one color of a vehicle, both as a row of the vehicle_color table and as a JSON object
 * from which unknown keys are dropped. vehicleId links the row to its vehicle. The JSON keys
 * factory, generic and color_code map to the name and code fields. toRGB turns the hex code into
 * an Android color int. Both sorting and toString use the factory name.
 */
package com.privebex.android.truetarget.domain.options;

import android.graphics.Color;
import android.util.Log;

import com.privebex.android.database.annotation.ForeignKey;
import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Class will contain database model for SQLITE
 */
@Table(value = "vehicle_color")
@JsonIgnoreProperties(ignoreUnknown = true)
public class VehicleColor implements Serializable, Comparable<VehicleColor> {

    @PrimaryKey
    private Long id;
    @SyncKey
    private String eid;
    @ForeignKey
    @SyncKey
    private Long vehicleId;
    private ColorType type;
    @JsonProperty("factory")
    private String factoryName;
    @JsonProperty("generic")
    private String genericName;
    @JsonProperty("color_code")
    private String colorCode;

    /**
     * Accepts only a 6- or 8-character code without "#", then prefixes "#" for Color.parseColor.
     * Six digits give an opaque color, so "FF0000" becomes 0xFFFF0000, and eight digits are read
     * as alpha first. Any other length, a null code, or hex that fails to parse returns 0.
     */
    public int toRGB() {
        int colorCodeInt = 0x000000;
        try {
            if (this.colorCode != null && (this.colorCode.length() == 6 || this.colorCode.length() == 8)) {
                colorCodeInt = Color.parseColor("#" + this.colorCode);
            }
        } catch (NumberFormatException e) {
            Log.e("Vehicle Color", "toRGB() " + e);
        }
        return colorCodeInt;
    }

    @Override
    public String toString() {
        // The display string is the factory name and can be null.
        return this.factoryName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public Long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public ColorType getType() {
        return type;
    }

    public void setType(ColorType type) {
        this.type = type;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    public String getGenericName() {
        return genericName;
    }

    public void setGenericName(String genericName) {
        this.genericName = genericName;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    @Override
    public int compareTo(VehicleColor other) {
        // Orders colors by factory name, case-sensitively. Both names must be non-null, or a
        // NullPointerException is thrown.
        return this.getFactoryName().compareTo(other.getFactoryName());
    }

}
