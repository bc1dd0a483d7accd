/*
 * Loads a vehicle's pricing report for one pricing data source in the background. Arguments travel
 * as an untyped array in a fixed order: the exception flag, the data source, then the vehicle. If
 * the vehicle is not pricing-synced for that source, the report comes from the remote repository
 * and is saved locally when the fetch succeeds. Otherwise it is read from the local repository.
 * The Boolean result is the outcome of whichever fetch ran.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.PricingDataSource;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.LocalPricingReportRepository;
import com.privebex.android.truetarget.repository.RemotePricingReportRepository;
import com.privebex.android.truetarget.repository.Repository;

public class SyncPricingReportForSourceTask extends BackgroundAsyncTask<Object, Void, Boolean> {

	private RemotePricingReportRepository remotePricingReportRepository;
	private LocalPricingReportRepository localPricingReportRepository;

	public SyncPricingReportForSourceTask() {
		TAG = "SyncPricingReportForSourceTask";
	}

	public void call(boolean throwSyncException, PricingDataSource pricingDataSource, Vehicle vehicle) {

		// This order must match the casts in doInBackground. The boolean is autoboxed to Boolean,
		// which the (Boolean) cast then unboxes.
		execute(throwSyncException, pricingDataSource, vehicle);
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		Log.i(TAG, "doInBackground");

		boolean returnValue = false;
		// Casting by position means a caller using execute directly with a different order or type
		// fails here with a ClassCastException.
		boolean throwSyncException = (Boolean) params[0];
		PricingDataSource pricingDataSource = (PricingDataSource) params[1];
		Vehicle vehicle = (Vehicle) params[2];

		// The source's eid is passed as the update type. With a null source the update type is
		// null too, and the null source is still handed on to the sync check and both
		// repositories.
		String pricingUpdateType = pricingDataSource != null ? pricingDataSource.getEid() : null;
		if (!vehicle.isPricingSynced(pricingDataSource)) {
			
			returnValue = getRemotePricingReportRepository().getPricingReportForSource(pricingDataSource, vehicle, pricingUpdateType, throwSyncException);
			// The local save happens only after a successful remote fetch. Its own result is not
			// checked.
			if (returnValue) {
				getLocalPricingReportRepository().savePricingReport(vehicle, pricingDataSource);
			}
		} else {
			returnValue = getLocalPricingReportRepository().getPricingReportForSource(vehicle, pricingDataSource);
		}

		return returnValue;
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
