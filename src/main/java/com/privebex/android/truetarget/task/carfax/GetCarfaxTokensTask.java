/*
 * Requests CARFAX tokens in the background from a username and password. call passes both to
 * execute in that order. doInBackground builds a fresh WebCarfaxRepository on the application
 * context and returns its CarfaxAuth result.
 */
package com.privebex.android.truetarget.task.carfax;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.carfax.CarfaxAuth;
import com.privebex.android.truetarget.repository.web.WebCarfaxRepository;
import com.privebex.android.truetarget.task.BackgroundAsyncTask;

public class GetCarfaxTokensTask extends BackgroundAsyncTask<String,Void,CarfaxAuth> {
    public GetCarfaxTokensTask() {
        TAG = "GetCarfaxTokensTask";
    }

    public void call(String username, String password) {
        execute(username, password);
    }

    @Override
    protected CarfaxAuth doInBackground(String... params) {
        Log.i(TAG, "doInBackground");

        String username = params[0];
        String password = params[1];

        // Nothing is cached here; each run creates its own repository.
        return new WebCarfaxRepository(TrueTargetApplication.getContext()).getCarfaxTokens(username, password);
    }
}
