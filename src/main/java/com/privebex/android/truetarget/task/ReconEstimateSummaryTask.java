/*
 * Fetches the reconditioning estimate summary for one appraisal from the remote vehicle repository
 * on a background thread. The summary becomes the task result, and the appraisal is stamped with
 * the time of the fetch.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.EstimateReconSummary;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.Date;

public class ReconEstimateSummaryTask extends BackgroundAsyncTask<AppraisalVehicle, Void, EstimateReconSummary> {

	/**
	 * Repository used to retrieve data
	 */
	private RemoteVehicleRepository remoteVehicleRepository;

	/*
	 * Constructor
	 */
	public ReconEstimateSummaryTask() {
		super();
		TAG = ReconEstimateSummaryTask.class.getSimpleName();
	}
	
	/*
	 * Method called by caller to start the async task[UI Thread]
	 */
	@SuppressWarnings("unchecked")
	public void call(final AppraisalVehicle appraisal) {
		this.execute(appraisal);
	}
	
	/*
	 * Perform work on a background thread
	 */
	@Override
	protected EstimateReconSummary doInBackground(final AppraisalVehicle... params) {
		Log.v(TAG, "doInBackground");

		AppraisalVehicle appraisal = params[0];
		
		EstimateReconSummary estimateReconSummary = getRemoteVehicleRepository().getEstimateReconSummary(appraisal);
		// The sync date is set after the fetch returns, whatever it returned, including null. This
		// changes the caller's appraisal object from the background thread, and nothing here saves
		// the change.
		appraisal.setEstimateReconSummarySyncDate(new Date());

		return estimateReconSummary;
	}
	
	/*
	 * Returns the repository used to retrieve vehicle data
	 */
	protected RemoteVehicleRepository getRemoteVehicleRepository() {
		// The repository is fetched on first use and cached, so later calls on this task reuse it.
		if (remoteVehicleRepository == null) {
			remoteVehicleRepository = Repository.getInstance(RemoteVehicleRepository.class,
					TrueTargetApplication.getContext());
		}

		return remoteVehicleRepository;
	}
}
