/*
 * Declares a lookup of history reports for a vehicle that returns a success flag;
 * LocalHistoryReportRepository extends it with local storage.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.Vehicle;

public interface HistoryReportRepository {

    /**
     * Gets history reports
     *
     * @param vehicle
     */
    public boolean getHistoryReports(Vehicle vehicle);
}
