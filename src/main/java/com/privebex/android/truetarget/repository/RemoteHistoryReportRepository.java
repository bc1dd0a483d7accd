/*
 * Extends HistoryReportRepository with run and save calls for three report kinds. Run calls return
 * a boolean; runCarProofReport also takes a CarProofReportType. Save calls take the Vehicle plus
 * the WebServiceResponse to store, and return nothing.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.CarProofReportType;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.web.WebServiceResponse;

public interface RemoteHistoryReportRepository extends HistoryReportRepository {

    /**
     * Only two of the three report kinds have an AuctionVehicle run form; CarProof runs accept a
     * Vehicle only.
     */
    boolean runCarfaxForAuctionVehicle(AuctionVehicle av);

    boolean runAutoCheckForAuctionVehicle(AuctionVehicle av);

    boolean runCarfaxReport(Vehicle vehicle);

    boolean runAutoCheckReport(Vehicle vehicle);

    void saveCarfaxReport(Vehicle vehicle, WebServiceResponse carFaxResponse);

    void saveAutoCheckReport(Vehicle vehicle, WebServiceResponse autoCheckResponse);

    boolean runCarProofReport(Vehicle vehicle, CarProofReportType reportType);

    void saveCarProofReport(Vehicle vehicle, WebServiceResponse carProofResponse);
}
