/*
 * Downloads a dealer's wish list, sorts it in place with a Guava ComparisonChain, and returns the
 * same list object.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.WishListItem;
import com.privebex.android.truetarget.repository.web.WebWishListRepository;
import com.google.common.collect.ComparisonChain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GetWishListTask extends BackgroundAsyncTask<String, Void, ArrayList<WishListItem>> {

    public GetWishListTask() {
        TAG = "GetWishListTask";
    }

    public void call(String dealerEid) {
        execute(dealerEid);
    }

    @Override
    protected ArrayList<WishListItem> doInBackground(String... params) {
        Log.v(TAG, "doInBackground");

        String dealerEid = params[0];

        ArrayList<WishListItem> items = new WebWishListRepository(TrueTargetApplication.getContext())
                .getWishList(dealerEid);

        // The sort runs directly on the repository's list, so the repository has to return a list
        // rather than null, or this line throws NullPointerException.
        Collections.sort(items, new CustomComparator());

        return items;
    }

    // Sort items by expiration date first then by description.
    private static class CustomComparator implements Comparator<WishListItem> {
        @Override
        public int compare(WishListItem o1, WishListItem o2) {
            // ComparisonChain stops at the first non-zero comparison, so the description decides
            // order only between items with equal expiration dates. Both values must be non-null,
            // or compare throws.
            return ComparisonChain.start()
                    .compare(o1.getExpiresDate(), o2.getExpiresDate())
                    .compare(o1.getDescription(), o2.getDescription())
                    .result();
        }
    }
}
