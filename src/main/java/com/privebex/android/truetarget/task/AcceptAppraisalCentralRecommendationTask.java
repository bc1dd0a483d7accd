/*
 * Accepts the appraisal-central recommendation for one appraisal vehicle through the remote
 * repository, off the main thread. call() hands the vehicle to the inherited execute(). That runs
 * doInBackground on a single-thread executor and posts the returned string to onPostExecute on the
 * main looper.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.repository.RemoteAppraisalCentralRepository;
import com.privebex.android.truetarget.repository.Repository;

public class AcceptAppraisalCentralRecommendationTask extends BackgroundAsyncTask<AppraisalVehicle, Void, String> {
    private RemoteAppraisalCentralRepository remoteAppraisalCentralRepository;

    /**
     * TAG has to be set here, before execute() runs, because the base class logs under it and
     * checks analytics reports by it.
     */
    public AcceptAppraisalCentralRecommendationTask() {
        TAG = "AcceptAppraisalCentralRecommendationTask";
    }

    public void call(AppraisalVehicle appraisalVehicle) {
        execute(appraisalVehicle);
    }

    @Override
    protected String doInBackground(AppraisalVehicle... appraisalVehicle) {
        Log.i(TAG, "doInBackground");
        // Only the first element is read; call() always passes exactly one vehicle.
        AppraisalVehicle vehicle = appraisalVehicle[0];
        return getRemoteAppraisalCentralRepository().acceptRecommendation(vehicle);
    }

    /**
     * The repository is fetched on first use and reused for the life of this task. The method is
     * protected, so a subclass may override it to supply another instance.
     */
    protected RemoteAppraisalCentralRepository getRemoteAppraisalCentralRepository() {
        if (remoteAppraisalCentralRepository == null) {
            remoteAppraisalCentralRepository = Repository.getInstance(RemoteAppraisalCentralRepository.class,
                    TrueTargetApplication.getContext());
        }
        return remoteAppraisalCentralRepository;
    }
}
