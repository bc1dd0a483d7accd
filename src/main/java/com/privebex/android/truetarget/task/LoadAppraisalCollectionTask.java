/*
 * Reads one page of appraisals from the local vehicle repository, filtered by a query string and a
 * dealer entity id. When the flag is set, it walks the page and calls the local appraisal-central
 * repository once for each appraisal. The page object is returned as read, and the return values
 * of the central calls are discarded. Both repositories are created on first use and kept in
 * fields.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.Page;
import com.privebex.android.truetarget.repository.LocalAppraisalCentralRepository;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

/**
 * Load appraisals with the option to also load each appraisal's appraisal central.
 */
public class LoadAppraisalCollectionTask extends BackgroundAsyncTask<Object, Void, Page<AppraisalVehicle>> {
    private LocalVehicleRepository localVehicleRepository;
    private LocalAppraisalCentralRepository localAppraisalCentralRepository;

    public LoadAppraisalCollectionTask() {
        TAG = "LoadAppraisalCollectionTask";
    }

    public void call(String query, String dealerEid, Integer pageNum, Integer pageSize, Boolean fetchCentral) {
        execute(query, dealerEid, pageNum, pageSize, fetchCentral);
    }

    @Override
    protected Page<AppraisalVehicle> doInBackground(Object... params) {
        Log.v(TAG, "doInBackground");

        // Fewer than five arguments returns null instead of failing on an index; call always
        // supplies five.
        if (params.length < 5) {
            return null;
        }

        String query = (String) params[0];
        String dealerEid = (String) params[1];
        Integer pageNum = (Integer) params[2];
        Integer pageSize = (Integer) params[3];
        // fetchCentral is unboxed in the condition below, so a null Boolean throws
        // NullPointerException once a page has been found.
        Boolean fetchCentral = (Boolean) params[4];

        Page<AppraisalVehicle> withoutAppraisalCentral = getLocalVehicleRepository().getAppraisalsPage(query, dealerEid, pageNum, pageSize);

        // The null check runs first, so a missing page skips the loop and null is returned.
        if (withoutAppraisalCentral != null && fetchCentral) {
            // The result of getCentralAppraisal is ignored, so any effect comes from the call
            // itself acting on the appraisal object.
            for (final AppraisalVehicle appraisalVehicle : withoutAppraisalCentral.getResults()) {
                // Load the appraisal central of each appraisal.
                getLocalAppraisalCentralRepository().getCentralAppraisal(appraisalVehicle);
            }
        }

        // The same page object is returned, with or without central lookups made for its entries.
        return withoutAppraisalCentral;
    }

    protected LocalVehicleRepository getLocalVehicleRepository() {
        if (localVehicleRepository == null) {
            localVehicleRepository = Repository.getInstance(LocalVehicleRepository.class,
                    TrueTargetApplication.getContext());
        }
        return localVehicleRepository;
    }

    protected LocalAppraisalCentralRepository getLocalAppraisalCentralRepository() {
        if (localAppraisalCentralRepository == null) {
            localAppraisalCentralRepository = Repository.getInstance(LocalAppraisalCentralRepository.class,
                    TrueTargetApplication.getContext());
        }
        return localAppraisalCentralRepository;
    }
}
