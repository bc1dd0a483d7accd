/*
 * Sends a CARFAX logout for one token in the background, using a newly built WebCarfaxRepository
 * on the application context each run.
 */
package com.privebex.android.truetarget.task.carfax;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.repository.web.WebCarfaxRepository;
import com.privebex.android.truetarget.task.BackgroundAsyncTask;

public class LogoutCarfaxTask extends BackgroundAsyncTask<String, Void, Void> {
    public LogoutCarfaxTask() {
        TAG = "LogoutCarfaxTask";
    }

    public void call(String token) {
        execute(token);
    }

    @Override
    protected Void doInBackground(String... params) {
        Log.i(TAG, "doInBackground");

        String token = params[0];

        new WebCarfaxRepository(TrueTargetApplication.getContext()).logout(token);

        // The task's result type is Void, so no outcome is passed on.
        return null;
    }
}
