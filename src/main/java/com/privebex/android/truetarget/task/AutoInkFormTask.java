/*
 * Fetches the AutoInk form for one vin from the remote repository on the base class's background
 * executor. The form is returned to onPostExecute on the main thread, and it is the same
 * AutoInkForm type that AutoInkFormBuildTask sends back with a vin.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.autoink.AutoInkForm;
import com.privebex.android.truetarget.repository.RemoteAutoInkRepository;
import com.privebex.android.truetarget.repository.Repository;

public class AutoInkFormTask extends BackgroundAsyncTask<String, Void, AutoInkForm> {
    private RemoteAutoInkRepository remoteAutoInkRepository;

    public AutoInkFormTask() {
        TAG = "AutoInkFormTask";
    }

    public void call(String vin) {
        execute(vin);
    }

    @Override
    protected AutoInkForm doInBackground(String... params) {
        Log.v(TAG, "doInBackground");
        String vin = params[0];
        return getRemoteAutoInkRepository().getAutoInkForm(vin);
    }

    /**
     * The repository is fetched on first use and reused for any later call on this task.
     */
    protected RemoteAutoInkRepository getRemoteAutoInkRepository() {
        if (remoteAutoInkRepository == null) {
            remoteAutoInkRepository = Repository.getInstance(RemoteAutoInkRepository.class, TrueTargetApplication.getContext());
        }
        return remoteAutoInkRepository;
    }
}
