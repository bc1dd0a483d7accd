package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.BuySellItem;
import com.privebex.android.truetarget.domain.SellItem;

import java.util.List;

/**
 * Buy/sell lookups that return lists. The sell-list dates are plain strings, so their format is
 * left to implementations.
 */
public interface BuySellRepository {

    /**
     * Gets list of buy/sell matches for a VIN
     *
     * @param vin vin to match
     * @return list of matches
     */
    public List<BuySellItem> getBuySellList(String vin);

    /**
     * Gets list of sell outcomes for a dealer between a start and end date.
     *
     * @param dealerId
     * @param startDate start date
     * @param endDate   end date
     */
    public List<SellItem> getSellList(String dealerId, String startDate,
                                      String endDate);
}
