/*
 * Sends an appraisal evaluation with recon cost, add-to-stock price, max liquidation price and a
 * code to the server, and saves the appraisal's evaluation locally only when the server reports
 * success. Because execute takes Object varargs, call packs the typed arguments into a positional
 * array and doInBackground casts them back, so both must keep the same order. Both repositories
 * are looked up lazily and cached per task instance.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

public class EvaluateAppraisalTask extends BackgroundAsyncTask<Object, Void, Boolean> {

    private LocalVehicleRepository localVehicleRepository;
    private RemoteVehicleRepository remoteVehicleRepository;

    public EvaluateAppraisalTask() {
        TAG = "EvaluateAppraisalTask";
    }

    public void call(AppraisalVehicle appraisalVehicle, Integer reconCost, Integer addToStockPrice, Integer maxLiquidationPrice, String code) {
        // Always passes five elements: index 0 must be an AppraisalVehicle and indexes 1 to 3
        // Integers, or the casts below throw ClassCastException; null Integers pass the casts.
        execute(appraisalVehicle, reconCost, addToStockPrice, maxLiquidationPrice, code);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        Log.v(TAG, "doInBackground");

        AppraisalVehicle appraisalVehicle = (AppraisalVehicle) params[0];
        Integer reconCost = (Integer) params[1];
        Integer addToStockPrice = (Integer) params[2];
        Integer maxLiquidationPrice = (Integer) params[3];
        // The length check lets a direct execute with only four values fall back to an empty code;
        // through call the code is always present, though it may be null.
        String code = params.length > 4 ? (String) params[4] : "";

        boolean isSuccess = getRemoteVehicleRepository().evaluateAppraisal(
                appraisalVehicle, reconCost, addToStockPrice, maxLiquidationPrice, code);

        // The local save happens only after the server accepts the evaluation, so a failure leaves
        // local data unchanged.
        if (isSuccess) {
            // update local repository
            getLocalVehicleRepository().saveAppraisalEvaluation(appraisalVehicle);
        }

        // Reports the server outcome, which also decides the local save.
        return isSuccess;
    }

    /**
     * Looks the repository up on first use and caches it in the field.
     */
    protected RemoteVehicleRepository getRemoteVehicleRepository() {
        if (remoteVehicleRepository == null) {
            remoteVehicleRepository = Repository.getInstance(RemoteVehicleRepository.class, TrueTargetApplication.getContext());
        }

        return remoteVehicleRepository;
    }

    protected LocalVehicleRepository getLocalVehicleRepository() {
        if (localVehicleRepository == null) {
            localVehicleRepository = Repository.getInstance(LocalVehicleRepository.class, TrueTargetApplication.getContext());
        }

        return localVehicleRepository;
    }
}
