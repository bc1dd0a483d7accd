/*
 * Extends ACVTrackerRepository with one call that returns a WebServiceResponse for a report PDF
 * URL, given a VIN, a member uid and a go-live date.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.web.WebServiceResponse;

public interface RemoteACVTrackerRepository extends ACVTrackerRepository {

    WebServiceResponse getAcvTrackerReportPDFURL(String vin, String memberUid, String go_live_date);

}
