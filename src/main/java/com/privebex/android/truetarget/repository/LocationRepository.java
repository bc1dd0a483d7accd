package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.location.Location;

/**
 * Location details lookup by postal code and country.
 */
public interface LocationRepository {
    /**
     * Gets location details for a postal code
     *
     * @param postalCode
     * @param country
     */
    public Location getPostalCodeDetails(String postalCode, String country);
}
