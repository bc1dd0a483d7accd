/*
 * Sends a registration ID to the backend through WebGCMRepository in the background and returns
 * whether the repository reported success.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.repository.web.WebGCMRepository;

public class SendRegistrationIdToBackendTask extends BackgroundAsyncTask<String, Void, Boolean> {

    public SendRegistrationIdToBackendTask() {
        TAG = "SendRegistrationIdToBackendTask";
    }

    public void call(String registrationId){
        execute(registrationId);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Log.v(TAG, "doInBackground");
        String registrationId = params[0];
        // Only params[0] is read, so call passes exactly one value; a new repository is built on
        // each run.
        return new WebGCMRepository(TrueTargetApplication.getContext()).sendGCMResponse(registrationId);
    }
}
