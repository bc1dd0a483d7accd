/*
 * Fetches the wish-list style set for a single VIN from the web wish-list repository and returns
 * it unchanged. call passes the VIN as the only argument.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.WishListStyleSet;
import com.privebex.android.truetarget.repository.web.WebWishListRepository;

public class GetWishListVinStyleSetsTask extends BackgroundAsyncTask<String, Void, WishListStyleSet> {

    public GetWishListVinStyleSetsTask() {
        TAG = "GetWishListVinStyleSetsTask";
    }

    public void call(String vin) {
        execute(vin);
    }

    @Override
    protected WishListStyleSet doInBackground(String... params) {
        Log.v(TAG, "doInBackground");

        // Only params[0] is read.
        String vin = params[0];

        return new WebWishListRepository(TrueTargetApplication.getContext()).getVinStyleSet(vin);
    }

}
