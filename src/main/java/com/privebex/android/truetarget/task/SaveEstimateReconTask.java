/*
 * Sends an estimate recon request to the remote vehicle repository on a background thread and
 * returns its result as the task result. The repository is fetched on first use and kept in a
 * field for later calls on the same task.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.EstimateReconResult;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.web.WebServiceRequest;

public class SaveEstimateReconTask extends
		BackgroundAsyncTask<WebServiceRequest, Void, EstimateReconResult> {
	private RemoteVehicleRepository remoteVehicleRepository;
	
	public SaveEstimateReconTask() {
		super();
		TAG = SaveEstimateReconTask.class.getSimpleName();
	}

	public void call(WebServiceRequest reconRequest) {
		execute(reconRequest);
	}

	@Override
	protected EstimateReconResult doInBackground(WebServiceRequest... params) {
		Log.v(TAG, "doInBackground");

		WebServiceRequest reconRequest = params[ 0 ];
		// Nothing is stored locally; the repository's result is returned unchanged.
		return getRemoteVehicleRepository().saveEstimateReconResult( reconRequest );
	}
	
	protected RemoteVehicleRepository getRemoteVehicleRepository() {
		if( remoteVehicleRepository == null ) {
			remoteVehicleRepository = Repository.getInstance(RemoteVehicleRepository.class, TrueTargetApplication.getContext());
		}
		return remoteVehicleRepository;
	}
}
