/*
 * Fetches the dealers of a dealer group from the web dealer repository. call hands the entity id
 * to execute, and doInBackground reads it back as its only argument and returns the repository's
 * string map unchanged.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.repository.web.WebDealerRepository;

import java.util.Map;

public class GetGroupDealersTask extends BackgroundAsyncTask<String, Void, Map<String, String>> {

    public GetGroupDealersTask() {
        TAG = "GetGroupDealersTask";
    }

    public void call(String eid) {
        execute(eid);
    }

    @Override
    protected Map<String, String> doInBackground(String... params) {
        Log.v(TAG, "doInBackground");

        // Only the first argument is read, and call always passes exactly one.
        String eid = params[0];

        return new WebDealerRepository(TrueTargetApplication.getContext()).getGroupDealers(eid);
    }

}
