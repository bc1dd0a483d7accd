/*
 * Fills the price histories of a retail comparable vehicle in the background. If the vehicle does
 * not report its histories as synced, it fetches them remotely and saves them locally when the
 * fetch succeeds. Otherwise it reads them from the local pricing report repository. The outcome of
 * either path is not passed on to the caller.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.pricing.RetailComparableVehicle;
import com.privebex.android.truetarget.repository.LocalPricingReportRepository;
import com.privebex.android.truetarget.repository.RemotePricingReportRepository;
import com.privebex.android.truetarget.repository.Repository;

public class SyncPriceHistoryTask extends BackgroundAsyncTask<RetailComparableVehicle, Void, Boolean> {

	private RemotePricingReportRepository remotePricingReportRepository;
	private LocalPricingReportRepository localPricingReportRepository;

	public SyncPriceHistoryTask() {
		TAG = "SyncPriceHistoryTask";
	}

	public void call(RetailComparableVehicle vehicle) {

		execute(vehicle);
	}

	@Override
	protected Boolean doInBackground(RetailComparableVehicle... vehicles) {
		Log.v(TAG, "doInBackground");

		RetailComparableVehicle vehicle = vehicles[0];

		// The synced flag on the vehicle alone chooses the source. No age or expiry check is made
		// here.
		if (!vehicle.arePriceHistoriesSynced()) {
			// The boolean from the remote fetch gates only the save. A failed fetch simply skips
			// the save and the task still completes normally.
			if (getRemotePricingReportRepository().getPriceHistories(vehicle)) {
				getLocalPricingReportRepository().savePriceHistories(vehicle);
			}
		} else {
			// The result of the local read is discarded. The vehicle object is the only carrier of
			// whatever it loads.
			getLocalPricingReportRepository().getPriceHistories(vehicle);
		}
		// always reports success, whatever the sync result
		return true;
	}

	protected RemotePricingReportRepository getRemotePricingReportRepository() {
		if (remotePricingReportRepository == null) {
			remotePricingReportRepository =
					Repository.getInstance(RemotePricingReportRepository.class,
							TrueTargetApplication.getContext());
		}

		return remotePricingReportRepository;
	}

	protected LocalPricingReportRepository getLocalPricingReportRepository() {
		if (localPricingReportRepository == null) {
			localPricingReportRepository =
					Repository.getInstance(LocalPricingReportRepository.class,
							TrueTargetApplication.getContext());
		}

		return localPricingReportRepository;
	}
}
