package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.ExchangeBuyerVehicle;

import java.util.List;

/**
 * Keeps the parent's signature but reads the string as a sale type, not a dealer ID. The save
 * takes the same sale type.
 */
public interface LocalExchangeRepository extends
    ExchangeRepository {
    /**
     * Gets auction recommendations
     *
     * @param saleType
     */
    @Override
    public List<ExchangeBuyerVehicle> getAuctionRecommendations(String saleType);

    /**
     * Saves buy list to local store
     *
     * @param list
     * @param saleType
     */
    public void saveExchangeBuyRecommendations(final List<ExchangeBuyerVehicle> list, String saleType);

}
