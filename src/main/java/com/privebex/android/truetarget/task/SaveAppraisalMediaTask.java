/*
 * Walks one page of appraisal vehicles on a background thread and stores each vehicle's media list
 * through the local media repository. Vehicles with no media list are skipped, and nothing is
 * returned.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.Page;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.LocalMediaRepository;
import com.privebex.android.truetarget.repository.Repository;

public class SaveAppraisalMediaTask extends BackgroundAsyncTask< Page<AppraisalVehicle>, Void, Void > {
	private LocalMediaRepository localMediaRepository;
	
	public SaveAppraisalMediaTask() {
		super();
		TAG = SaveAppraisalMediaTask.class.getSimpleName();
	}
	
	public void call( Page<AppraisalVehicle> vehicles ) {
		execute( vehicles );
	}

	@Override
	protected Void doInBackground(Page<AppraisalVehicle>... params) {
		Log.v(TAG, "doInBackground");
		
		Page<AppraisalVehicle> vehicles = params[ 0 ];
		
		// Only the results of this one page are processed. A vehicle whose media list is null is
		// left untouched, including its sync date.
		for( Vehicle vehicle : vehicles.getResults() ) {
			if( vehicle.getMediaList() != null ) {
				// The sync date is cleared on the vehicle object before the save, so saveMediaList
				// receives the vehicle with a null sync date.
				vehicle.setMediaSyncDate(null);
				getLocalMediaRepository().saveMediaList(vehicle, false);
			}
		}
		return null;
	}
	
	protected LocalMediaRepository getLocalMediaRepository() {
		if( localMediaRepository == null ) {
			localMediaRepository = Repository.getInstance(LocalMediaRepository.class, TrueTargetApplication.getContext());
		}
		return localMediaRepository;
	}
}
