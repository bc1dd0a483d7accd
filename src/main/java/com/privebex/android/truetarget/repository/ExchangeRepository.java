package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.ExchangeBuyerVehicle;

import java.util.List;

/**
 * Here the argument is a dealer ID. LocalExchangeRepository reuses the same method with a sale
 * type instead.
 */
public interface ExchangeRepository {

    /**
     * Gets buy recommendations for a dealer
     *
     * @param dealerId
     */
    public List<ExchangeBuyerVehicle> getAuctionRecommendations(String dealerId);


}
