/*
 * A remote marker for VehicleGenericColorRepository that adds no methods; Repository maps it to
 * WebVehicleGenericColorRepository.
 */
package com.privebex.android.truetarget.repository;

public interface RemoteVehicleGenericColorRepository extends VehicleGenericColorRepository {

}
