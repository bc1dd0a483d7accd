/*
 * Sends a condition-report request to the remote vehicle repository on a background thread and
 * returns the repository's result as the task result. The repository is looked up on first use and
 * cached in a field.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.ConditionReportResult;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.web.WebServiceRequest;

public class SaveAppraisalConditionReportTask extends
		BackgroundAsyncTask<WebServiceRequest, Void ,ConditionReportResult> {
	private RemoteVehicleRepository remoteVehicleRepository;
	
	public SaveAppraisalConditionReportTask() {
		super();
		TAG = SaveAppraisalConditionReportTask.class.getSimpleName();
	}

	public void call(WebServiceRequest conditionRequest) {
		execute(conditionRequest);
	}

	@Override
	protected ConditionReportResult doInBackground(WebServiceRequest... params) {
		Log.v(TAG, "doInBackground");
		WebServiceRequest conditionRequest = params[ 0 ];
		// No local persistence happens here. Whatever the repository returns, null included, is
		// passed straight through as the task result.
		return getRemoteVehicleRepository().saveConditionReport( conditionRequest );
	}
	
	protected RemoteVehicleRepository getRemoteVehicleRepository() {
		if( remoteVehicleRepository == null ) {
			remoteVehicleRepository = Repository.getInstance(RemoteVehicleRepository.class, TrueTargetApplication.getContext());
		}
		return remoteVehicleRepository;
	}
}
