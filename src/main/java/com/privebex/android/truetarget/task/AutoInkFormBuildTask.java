/*
 * Sends a filled-in AutoInk form for a vin to the remote AutoInk repository, which builds a
 * description from it. The description is delivered to onPostExecute on the main thread. call()
 * passes the vin first and the form second, and doInBackground casts them back by that position,
 * so the order must match.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.autoink.AutoInkDescription;
import com.privebex.android.truetarget.domain.autoink.AutoInkForm;
import com.privebex.android.truetarget.repository.RemoteAutoInkRepository;
import com.privebex.android.truetarget.repository.Repository;

public class AutoInkFormBuildTask extends BackgroundAsyncTask<Object, Void, AutoInkDescription> {
    private RemoteAutoInkRepository remoteAutoInkRepository;

    public AutoInkFormBuildTask() {
        TAG = "AutoInkFormBuildTask";
    }

    public void call(String vin, AutoInkForm autoInkForm) {
        execute(vin, autoInkForm);
    }

    @Override
    protected AutoInkDescription doInBackground(Object... params) {
        Log.v(TAG, "doInBackground");
        String vin = (String) params[0];
        AutoInkForm autoInkForm = (AutoInkForm) params[1];
        return getRemoteAutoInkRepository().buildDescription(vin, autoInkForm);
    }

    /**
     * The repository is fetched on first use and kept for the life of this task. The method is
     * protected, so a subclass may override it to supply another repository.
     */
    protected RemoteAutoInkRepository getRemoteAutoInkRepository() {
        if (remoteAutoInkRepository == null) {
            remoteAutoInkRepository = Repository.getInstance(RemoteAutoInkRepository.class, TrueTargetApplication.getContext());
        }
        return remoteAutoInkRepository;
    }
}
