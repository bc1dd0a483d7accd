/*
 * Adds saving a Location locally to LocationRepository's postal code lookup.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.location.Location;

public interface LocalLocationRepository extends LocationRepository {
    void saveLocation(final Location location);
}
