/*
 * Exchanges a CARFAX refresh token for a new CarfaxAuth in the background. call passes the refresh
 * token to execute, and doInBackground posts it through a newly built WebCarfaxRepository and
 * returns that repository's result unchanged.
 */
package com.privebex.android.truetarget.task.carfax;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.carfax.CarfaxAuth;
import com.privebex.android.truetarget.repository.web.WebCarfaxRepository;
import com.privebex.android.truetarget.task.BackgroundAsyncTask;

public class RefreshCarfaxTokenTask extends BackgroundAsyncTask<String, Void, CarfaxAuth> {
    public RefreshCarfaxTokenTask() {
        TAG = "RefreshCarfaxTokenTask";
    }

    public void call(String refreshToken) {
        execute(refreshToken);
    }

    @Override
    protected CarfaxAuth doInBackground(String... params) {
        Log.v(TAG, "doInBackground");

        String refreshToken = params[0];

        return new WebCarfaxRepository(TrueTargetApplication.getContext()).postRefreshToken(refreshToken);
    }
}
