/*
 * Walks a page of appraisals that has already been loaded. For each appraisal it optionally
 * requests the appraisal central, then requests the media list, both from local repositories.
 * Nothing is returned, so callers learn only that the work has finished; the repository calls'
 * results are discarded. Both repositories are created lazily and kept in fields.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.Page;
import com.privebex.android.truetarget.repository.LocalAppraisalCentralRepository;
import com.privebex.android.truetarget.repository.LocalMediaRepository;
import com.privebex.android.truetarget.repository.Repository;

public class LoadAppraisalMediaTask extends BackgroundAsyncTask<Object, Void, Void> {
    private LocalMediaRepository localMediaRepository;
    private LocalAppraisalCentralRepository localAppraisalCentralRepository;

    public LoadAppraisalMediaTask() {
        TAG = "LoadAppraisalMediaTask";
    }

    public void call(Page<AppraisalVehicle> page, Boolean fetchCentral) {
        execute(page, fetchCentral);
    }

    @Override
    protected Void doInBackground(Object... params) {
        Log.v(TAG, "doInBackground");

        // Unchecked cast. The page must be non-null, because getResults is called on it directly
        // below.
        Page<AppraisalVehicle> appraisalVehiclePage = (Page<AppraisalVehicle>) params[0];
        Boolean fetchCentral = (Boolean) params[1];

        for (final AppraisalVehicle appraisalVehicle : appraisalVehiclePage.getResults()) {
            // fetchCentral is unboxed on every iteration, so it must be non-null whenever the page
            // has results. An empty page never reads it.
            if (fetchCentral) {
                getLocalAppraisalCentralRepository().getCentralAppraisal(appraisalVehicle);
            }

            // Get Media for each of the page objects
            getLocalMediaRepository().getMediaList(appraisalVehicle);
        }

        // The result type is Void, so null is the only value that can be returned.
        return null;
    }

    protected LocalMediaRepository getLocalMediaRepository() {
        if (localMediaRepository == null) {
            localMediaRepository = Repository.getInstance(LocalMediaRepository.class,
                    TrueTargetApplication.getContext());
        }
        return localMediaRepository;
    }

    protected LocalAppraisalCentralRepository getLocalAppraisalCentralRepository() {
        if (localAppraisalCentralRepository == null) {
            localAppraisalCentralRepository = Repository.getInstance(LocalAppraisalCentralRepository.class,
                    TrueTargetApplication.getContext());
        }
        return localAppraisalCentralRepository;
    }
}
