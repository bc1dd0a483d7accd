package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.BuySellItem;

import java.util.List;

/**
 * Adds a save for buy/sell lists. The list is passed without a VIN.
 */
public interface LocalBuySellRepository extends BuySellRepository {

    /**
     * Saves buy/sell list to local store
     *
     * @param list
     */
    public void saveBuySellList(List<BuySellItem> list);
}
