package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.iim.BuySell2Valuation;
import com.privebex.android.truetarget.domain.iim.TrueScoreValuation;

/**
 * Local store for BuySell2 data, looked up by VIN and postal code. It also holds true score data,
 * looked up by auto appraiser ID and VIN.
 */
public interface LocalIIMRepository extends
        IIMRepository {

    /**
     * Get local BuySell2 data
     *
     * @param vin
     * @param postalCode
     */
    public BuySell2Valuation getBuySell2Valuation(String vin, String postalCode);


    /**
     * Saves buysell2 data to local DB
     *
     * @param buySell2Valuation
     */
    public void saveBuySell2Data(BuySell2Valuation buySell2Valuation);

    /**
     * Get true score data from local DB
     *
     * @param autoAppraiserId
     * @param vin
     */
    public TrueScoreValuation getTrueScoreData(final Long autoAppraiserId, final String vin);
    /**
     * Saves true score data to local DB
     *
     * @param trueScoreValuation
     */
    public void saveTrueScoreData(final TrueScoreValuation trueScoreValuation);
}
