/*
 * Posts a recommendation request for one appraisal to the remote Appraisal Central repository on a
 * background thread. The appraisal is recorded locally only when the post succeeds. The post's
 * boolean is also the task result, so false means nothing was saved locally. Both repositories are
 * fetched on first use from Repository.getInstance and cached in fields.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.repository.LocalAppraisalCentralRepository;
import com.privebex.android.truetarget.repository.RemoteAppraisalCentralRepository;
import com.privebex.android.truetarget.repository.Repository;

public class RequestAppraisalCentralRecommendationTask extends BackgroundAsyncTask<AppraisalVehicle, Void, Boolean>{

	/*
	 * Repository used to retrieve data
	 */
	private RemoteAppraisalCentralRepository remoteAppraisalCentralRepository;
	
	/*
	 * Repository used to retrieve data
	 */
	private LocalAppraisalCentralRepository localAppraisalCentralRepository;

	/*
	 * Constructor
	 */
	public RequestAppraisalCentralRecommendationTask() {
		super();
		TAG = RequestAppraisalCentralRecommendationTask.class.getSimpleName();
	}

	/*
	 * Method called by caller to start the async task[UI Thread]
	 */
	@SuppressWarnings("unchecked")
	public void call(final AppraisalVehicle appraisalVehicle) {
		this.execute(appraisalVehicle);
	}

	/*
	 * Perform work on a background thread
	 */
	@Override
	protected Boolean doInBackground(final AppraisalVehicle... params) {
		Log.v(TAG, "doInBackground");

		AppraisalVehicle appraisalVehicle = params[0];

		boolean requestSent = getRemoteAppraisalCentralRepository().postRecommendationRequest(appraisalVehicle);
		if (requestSent) {
			// Saving comes only after a successful post, so a failed request leaves the local
			// store unchanged; true is passed as the second argument.
			getLocalAppraisalCentralRepository().saveCentralAppraisal(appraisalVehicle, true);
		}

		return requestSent;
	}

	/*
	 * Returns the repository used to retrieve AppraisalCentral data
	 */
	protected RemoteAppraisalCentralRepository getRemoteAppraisalCentralRepository() {
		// The cached instance is reused on later calls; getLocalAppraisalCentralRepository below
		// follows the same pattern.
		if (remoteAppraisalCentralRepository == null) {
			remoteAppraisalCentralRepository = Repository.getInstance(RemoteAppraisalCentralRepository.class,
					TrueTargetApplication.getContext());
		}

		return remoteAppraisalCentralRepository;
	}

	/*
	 * Returns the repository used to retrieve AppraisalCentral data
	 */
	protected LocalAppraisalCentralRepository getLocalAppraisalCentralRepository() {
		if (localAppraisalCentralRepository == null) {
			localAppraisalCentralRepository = Repository.getInstance(LocalAppraisalCentralRepository.class,
					TrueTargetApplication.getContext());
		}

		return localAppraisalCentralRepository;
	}
}
