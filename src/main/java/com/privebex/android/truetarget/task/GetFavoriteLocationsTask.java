/*
 * Fetches a customer's favorite auction locations grouped by country in the background. The list
 * is returned sorted by country name in descending order. A null list is returned as null without
 * sorting.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.FavoriteAuctionsByCountry;
import com.privebex.android.truetarget.repository.web.WebFavoriteAuctionsRepository;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetFavoriteLocationsTask extends BackgroundAsyncTask<String, Void, List<FavoriteAuctionsByCountry>> {

    //region Constructors

    public GetFavoriteLocationsTask() {
        TAG = GetFavoriteLocationsTask.class.getSimpleName();
    }

    //endregion

    //region Public Methods
    public void call(String customerId) {
        execute(customerId);
    }
    //endregion

    //region BackgroundAsyncTask Methods

    @Override
    protected List<FavoriteAuctionsByCountry> doInBackground(String... params) {
        Log.v(TAG, "doInBackground");

        final String customerId = params[0];
        final List<FavoriteAuctionsByCountry> favoriteAuctions = new WebFavoriteAuctionsRepository(TrueTargetApplication.getContext()).getFavoriteAuctions(customerId);

        // The null check keeps Collections.sort from being called on a missing list.
        if (favoriteAuctions != null) {
            Collections.sort(favoriteAuctions, new CustomComparator());
        }

        return favoriteAuctions;
    }

    //endregion

    //region Private Classes
    private static class CustomComparator implements Comparator<FavoriteAuctionsByCountry> {
        @Override
        public int compare(FavoriteAuctionsByCountry favoriteAuctionsByCountry1, FavoriteAuctionsByCountry favoriteAuctionsByCountry2) {
            // Comparing the second name to the first reverses the natural order, so names come out
            // descending, e.g. "Mexico" before "Canada". For string names, case matters, so all
            // lowercase names sort ahead of uppercase ones. A null country name throws here.
            return favoriteAuctionsByCountry2.getCountryName().compareTo(favoriteAuctionsByCountry1.getCountryName());
        }
    }

    //endregion
}
