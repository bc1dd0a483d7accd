/*
 * Turns watching on or off for a retail comparable vehicle, either by its VIN or by its dealer.
 * The change goes first to the remote pricing report repository and then to the local one. The
 * local change runs only after the remote call reports success, and its result becomes the task
 * result. Comparables for which canWatchDealer is false are refused with false before any call.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.pricing.RetailComparableVehicle;
import com.privebex.android.truetarget.repository.LocalPricingReportRepository;
import com.privebex.android.truetarget.repository.RemotePricingReportRepository;
import com.privebex.android.truetarget.repository.Repository;

public class WatchComparableTask extends BackgroundAsyncTask<Object, Void, Boolean> {
    private RemotePricingReportRepository remotePricingReportRepository;
    private LocalPricingReportRepository localPricingReportRepository;

    public WatchComparableTask() { TAG = WatchComparableTask.class.getSimpleName(); }

    /**
     * isVin is unboxed in the branch test, so it must not be null. The arguments are read back
     * from indexes 0, 1 and 2 in this order.
     */
    public void call(Boolean watch, Boolean isVin, RetailComparableVehicle comparable) {
        execute(watch, isVin, comparable);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        Log.v(TAG, "doInBackground");
        final Boolean watch = (Boolean) params[0];
        final Boolean isVin = (Boolean) params[1];
        final RetailComparableVehicle comparable = (RetailComparableVehicle) params[2];

        // This check guards both paths, so a VIN watch is also refused when canWatchDealer is
        // false.
        if (!comparable.canWatchDealer()) {
            return false;
        }
        else if (isVin) {
            // Remote state is changed first. If this call fails, local state is left as is and
            // execution falls through to false.
            final boolean success = getRemotePricingReportRepository().setVinWatched(comparable, watch);
            if (success) {
                return getLocalPricingReportRepository().setVinWatched(comparable, watch);
            }
        } else {
            // Same order for the dealer path: remote first, local only on remote success.
            final boolean success = getRemotePricingReportRepository().setDealerWatched(comparable, watch);
            if (success) {
                return getLocalPricingReportRepository().setDealerWatched(comparable, watch);
            }
        }
        // Reached when the remote call fails on either path.
        return false;
    }

    /**
     * Both getters look their repository up once through Repository.getInstance and reuse the
     * cached field after that.
     */
    protected RemotePricingReportRepository getRemotePricingReportRepository() {
        if (remotePricingReportRepository == null) {
            remotePricingReportRepository = Repository.getInstance(RemotePricingReportRepository.class, TrueTargetApplication.getContext());
        }
        return remotePricingReportRepository;
    }

    protected LocalPricingReportRepository getLocalPricingReportRepository() {
        if (localPricingReportRepository == null) {
            localPricingReportRepository = Repository.getInstance(LocalPricingReportRepository.class, TrueTargetApplication.getContext());
        }
        return localPricingReportRepository;
    }
}
