/*
 * Holds one optional equipment entry parsed from JSON and stored in the optional_equipment table,
 * with unknown JSON keys ignored. vehicleId and included are the only fields with setters. A
 * caller fills in the owning vehicle after parsing and changes included as items are picked.
 * SortComparator gives the name order used for display lists.
 */
package com.privebex.android.truetarget.domain.options;

import com.privebex.android.database.annotation.ForeignKey;
import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

/**
 * One optional equipment item of a vehicle's style. included marks the items chosen for the
 * vehicle.
 */
@Table(value = "optional_equipment")
@JsonIgnoreProperties(ignoreUnknown = true)
public class OptionalEquipment implements Serializable {

    @PrimaryKey
    private Long id;
    @SyncKey
    private String eid;
    @ForeignKey
    @SyncKey
    private Long vehicleId;
    private String code;
    private String name;
    private String header;
    private int msrp;
    private List<String> details;
    /**
     * Starts false unless the parsed JSON sets it; setIncluded is the only way a caller changes it
     * afterwards.
     */
    private boolean included;

    public String getEid() {
        return eid;
    }

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getHeader() {
        return header;
    }

    public int getMsrp() {
        return msrp;
    }

    public List<String> getDetails() {
        return details;
    }

    public boolean isIncluded() {
        return included;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

    /**
     * Orders items by name, case-sensitively. Names must be non-null.
     */
    public static class SortComparator implements Comparator<OptionalEquipment> {
        @Override
        public int compare(OptionalEquipment e1, OptionalEquipment e2) {
            // Two items with equal names compare as 0, so a TreeSet or TreeMap built with this
            // comparator keeps only one of them.
            return e1.getName().compareTo(e2.getName());
        }
    }
}
