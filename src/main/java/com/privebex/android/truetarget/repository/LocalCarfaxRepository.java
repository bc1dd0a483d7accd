package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.carfax.CarfaxReport;

/**
 * Repository for carfax reports
 */
public interface LocalCarfaxRepository {
    /**
     * Fetch the carfax report from local resource
     *
     * @param vin
     */
    public CarfaxReport fetchCarfax(String vin);
    /**
     * Saves the carfax report to local store
     *
     * @param carfax
     */
    public void saveCarfaxReport(CarfaxReport carfax);
}
