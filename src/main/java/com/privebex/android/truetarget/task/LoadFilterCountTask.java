/*
 * Asks the local vehicle repository for an appraisal filter result, given a query, a dealer entity
 * id and a filter value, all passed as strings. The fixed numbers 0 and 100 are always passed as
 * the last two arguments.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalFilterResult;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

public class LoadFilterCountTask extends BackgroundAsyncTask<String, Void, AppraisalFilterResult> {
    private LocalVehicleRepository localVehicleRepository;

    public LoadFilterCountTask() {
        TAG = "LoadFilterCountTask";
    }

    public void call(String q, String dealerEid, String doFilter) {
        execute(q, dealerEid, doFilter);
    }

    @Override
    protected AppraisalFilterResult doInBackground(String... params) {
        Log.v(TAG, "doInBackground");

        // Fewer than three arguments returns null instead of indexing past the array; call always
        // passes three.
        if (params.length < 3) {
            return null;
        }

        String q = params[0];
        String dealerEid = params[1];
        String doFilter = params[2];

        return getLocalVehicleRepository().getAppraisalsCount(q, dealerEid, doFilter, 0, 100);
    }

    /**
     * Created on the first doInBackground run through Repository.getInstance, then reused by this
     * task.
     */
    protected LocalVehicleRepository getLocalVehicleRepository() {
        if (localVehicleRepository == null) {
            localVehicleRepository = Repository.getInstance(LocalVehicleRepository.class,
                    TrueTargetApplication.getContext());
        }
        return localVehicleRepository;
    }
}
