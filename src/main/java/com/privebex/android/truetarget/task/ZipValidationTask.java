/*
 * Checks a ZIP code in the background. call passes the single ZIP string to execute, and
 * doInBackground returns whatever JsonNode the remote ZIP validation repository produces for it,
 * without further checks. The repository is looked up once and reused.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.repository.RemoteZipValidationRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.fasterxml.jackson.databind.JsonNode;

public class ZipValidationTask extends BackgroundAsyncTask<String,Void,JsonNode> {
    private RemoteZipValidationRepository remoteZipValidationRepository;

    public ZipValidationTask() {
        TAG = "ZipValidationTask";
    }

    public void call(String zip) {
        execute(zip);
    }

    @Override
    protected JsonNode doInBackground(String... params) {
        Log.v(TAG, "doInBackground");

        String zip = params[0];

        return getRemoteZipValidationRepository().validateZip(zip);
    }

    protected RemoteZipValidationRepository getRemoteZipValidationRepository() {
        // Created on first use with the application context and cached, so later runs through this
        // getter reuse one repository.
        if (remoteZipValidationRepository == null) {
            remoteZipValidationRepository = Repository.getInstance(RemoteZipValidationRepository.class, TrueTargetApplication.getContext());
        }

        return remoteZipValidationRepository;
    }
}
