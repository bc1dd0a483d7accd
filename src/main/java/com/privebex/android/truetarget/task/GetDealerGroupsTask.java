/*
 * Fetches dealer groups for a dealer address in the background as a string-to-string map from a
 * new dealer web repository, returned unchanged.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.repository.web.WebDealerRepository;

import java.util.Map;

public class GetDealerGroupsTask extends BackgroundAsyncTask<String, Void, Map<String, String>> {

    //region Constructors

    public GetDealerGroupsTask() {
        TAG = GetDealerGroupsTask.class.getSimpleName();
    }

    //endregion

    //region Public Methods
    public void call(String dealerAddress) {
        execute(dealerAddress);
    }
    //endregion

    //region BackgroundAsyncTask Methods

    @Override
    protected Map<String, String> doInBackground(String... params) {
        Log.v(TAG, "doInBackground");

        // Only the first argument is used; a missing argument throws here.
        String dealerAddress = params[0];

        return new WebDealerRepository(TrueTargetApplication.getContext()).getDealerGroups(dealerAddress);
    }

    //endregion
}
