/*
 * Extends IIMRepository with two valuation calls. Each takes its own request type plus a VIN and
 * returns the matching valuation type, TrueScoreValuation or BuySell2Valuation.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.iim.BuySell2Request;
import com.privebex.android.truetarget.domain.iim.BuySell2Valuation;
import com.privebex.android.truetarget.domain.iim.TrueScoreRequest;
import com.privebex.android.truetarget.domain.iim.TrueScoreValuation;

public interface RemoteIIMRepository extends IIMRepository {

    TrueScoreValuation getTrueScoreData(TrueScoreRequest request, String vin);

    BuySell2Valuation getBuySell2Data(BuySell2Request request, String vin);

}
