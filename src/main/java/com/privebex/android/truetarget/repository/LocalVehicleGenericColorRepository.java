/*
 * Extends VehicleGenericColorRepository with local storage: saving a list of VehicleGenericColor
 * entries with a success flag, and deleting stored generic colors.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.options.VehicleGenericColor;

import java.util.List;

public interface LocalVehicleGenericColorRepository extends
    VehicleGenericColorRepository {

    /**
     * Saves generic colors
     *
     * @param genericColors
     */
    public boolean saveGenericColors(List<VehicleGenericColor> genericColors);

    /**
     * Deletes generic colors
     */
    public void deleteGenericColors();
}
