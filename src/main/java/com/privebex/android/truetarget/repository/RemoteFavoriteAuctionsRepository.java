/*
 * Declares favorite-auction calls keyed by user GUID. An update takes a list of
 * FavoriteAuctionLocation and returns nothing. Two reads return the favorites grouped by country
 * or by date. This interface has no entry in Repository, so Repository.getInstance rejects it.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.FavoriteAuctionLocation;
import com.privebex.android.truetarget.domain.FavoriteAuctionsByCountry;
import com.privebex.android.truetarget.domain.FavoriteAuctionsByDate;

import java.util.List;

public interface RemoteFavoriteAuctionsRepository {

    void updateFavoriteAuctions(String userGUID, List<FavoriteAuctionLocation> favoriteAuctionLocations);

    List<FavoriteAuctionsByCountry> getFavoriteAuctions(String userGUID);

    List<FavoriteAuctionsByDate> getFavoriteAuctionsByDate(String userGUID);
}
