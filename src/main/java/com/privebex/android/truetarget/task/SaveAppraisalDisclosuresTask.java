/*
 * Sends an appraisal disclosures request to the remote vehicle repository on a background thread.
 * The task has no result type, so whether the save succeeded is not reported back through it. The
 * repository is fetched on first use and cached.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.web.WebServiceRequest;

public class SaveAppraisalDisclosuresTask extends
		BackgroundAsyncTask<WebServiceRequest, Void, Void> {
	private RemoteVehicleRepository remoteVehicleRepository;
	
	public SaveAppraisalDisclosuresTask() {
		super();
		TAG = SaveAppraisalDisclosuresTask.class.getSimpleName();
	}

	public void call( WebServiceRequest disclosureRequest ) {
		execute( disclosureRequest );
	}

	@Override
	protected Void doInBackground(WebServiceRequest... params) {
		Log.v(TAG, "doInBackground");
		WebServiceRequest disclosureRequest = params[ 0 ];
		// Any return value from the repository is discarded, and the task always completes with
		// null.
		getRemoteVehicleRepository().saveAppraisalDisclosures( disclosureRequest );
		return null;
	}
	
	protected RemoteVehicleRepository getRemoteVehicleRepository() {
		if( remoteVehicleRepository == null ) {
			remoteVehicleRepository = Repository.getInstance(RemoteVehicleRepository.class, TrueTargetApplication.getContext());
		}
		return remoteVehicleRepository;
	}
}
