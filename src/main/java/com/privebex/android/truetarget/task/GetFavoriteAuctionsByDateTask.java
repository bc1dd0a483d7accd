/*
 * Fetches a customer's favorite auctions grouped by date in the background and returns the list
 * sorted by date. A null list from the repository is returned as null, without sorting.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.FavoriteAuctionsByDate;
import com.privebex.android.truetarget.repository.web.WebFavoriteAuctionsRepository;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetFavoriteAuctionsByDateTask extends BackgroundAsyncTask<String, Void, List<FavoriteAuctionsByDate>> {

    //region Constructors

    public GetFavoriteAuctionsByDateTask() {
        TAG = GetFavoriteAuctionsByDateTask.class.getSimpleName();
    }

    //endregion

    //region Public Methods
    public void call(String customerId) {
        execute(customerId);
    }
    //endregion

    //region BackgroundAsyncTask Methods

    @Override
    protected List<FavoriteAuctionsByDate> doInBackground(String... params) {
        Log.v(TAG, "doInBackground");

        final String customerId = params[0];
        final List<FavoriteAuctionsByDate> favoriteAuctions = new WebFavoriteAuctionsRepository(TrueTargetApplication.getContext()).getFavoriteAuctionsByDate(customerId);
        if (favoriteAuctions != null) {
            // Sorts the repository's list in place rather than a copy, so the returned list is the
            // same object the repository returned.
            Collections.sort(favoriteAuctions, new CustomComparator());
        }
        return favoriteAuctions;
    }

    //endregion

    //region Private Classes
    private static class CustomComparator implements Comparator<FavoriteAuctionsByDate> {
        @Override
        public int compare(FavoriteAuctionsByDate favoriteAuctionsByDate1, FavoriteAuctionsByDate favoriteAuctionsByDate2) {
            // Ascending by the compareTo of the getDate values. An entry with a null date throws
            // here and aborts the sort.
            return favoriteAuctionsByDate1.getDate().compareTo(favoriteAuctionsByDate2.getDate());
        }
    }

    //endregion
}
