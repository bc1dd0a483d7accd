/*
 * Declares a single lookup that returns the list of generic vehicle colors.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.options.VehicleGenericColor;

import java.util.List;

public interface VehicleGenericColorRepository {

	public List<VehicleGenericColor> getGenericColors();

}
