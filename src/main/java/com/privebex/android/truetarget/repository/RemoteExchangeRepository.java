/*
 * Adds one call to ExchangeRepository that returns a list of ExchangeBuyerVehicle recommendations
 * for a VIN.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.ExchangeBuyerVehicle;

import java.util.List;

public interface RemoteExchangeRepository extends ExchangeRepository {

    List<ExchangeBuyerVehicle> getAuctionRecommendations(String vin);

}
