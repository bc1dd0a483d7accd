package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Vehicle;

/**
 * Local store for history reports. The AutoCheck and Carfax getters return nothing.
 */
public interface LocalHistoryReportRepository extends
    HistoryReportRepository {

    /**
     * Gets AutoCheck report from local store
     *
     * @param vehicle
     */
    public void getAutoCheckReport(AuctionVehicle vehicle);

    /**
     * Gets Carfax report from local store
     *
     * @param vehicle
     */
    public void getCarfaxReportReport(AuctionVehicle vehicle);

    /**
     * Overload for auction vehicles. The argument's static type decides whether this or the
     * Vehicle overload is called.
     */
    public void saveHistoryReports(AuctionVehicle vehicle);

    /**
     * Save history report for vehicle
     *
     * @param vehicle
     */
    public void saveHistoryReports(Vehicle vehicle);
}
