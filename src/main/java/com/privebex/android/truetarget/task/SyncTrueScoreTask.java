/*
 * Fills a vehicle's TrueScore in the background. If the vehicle does not report its TrueScore as
 * synced, it asks the remote vehicle repository and saves the result locally on success. Otherwise
 * it reads the TrueScore from the local vehicle repository. The Boolean result comes from
 * whichever fetch ran.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

public class SyncTrueScoreTask extends BackgroundAsyncTask<Vehicle, Void, Boolean> {

	private RemoteVehicleRepository remoteVehicleRepository;
	private LocalVehicleRepository localVehicleRepository;

	public SyncTrueScoreTask() {
		TAG = "SyncTrueScoreTask";
	}

	public void call(Vehicle vehicle) {

		execute(vehicle);
	}

	@Override
	protected Boolean doInBackground(Vehicle... vehicles) {
		Log.v(TAG, "doInBackground");

		boolean returnValue = false;

		Vehicle vehicle = vehicles[0];
		// The synced flag alone decides the path. An already synced vehicle never goes to the
		// remote repository in this task.
		if (!vehicle.isTrueScoreSynced()) {
			returnValue = getRemoteVehicleRepository().getTrueScore(vehicle);
			// The save runs only after the remote call returns true. Its own outcome is not
			// checked.
			if (returnValue) {
				getLocalVehicleRepository().saveTrueScore(vehicle);
			}
		} else {
			returnValue = getLocalVehicleRepository().getTrueScore(vehicle);
		}

		return returnValue;
	}

	protected RemoteVehicleRepository getRemoteVehicleRepository() {
		if (remoteVehicleRepository == null) {
			remoteVehicleRepository =
					Repository.getInstance(RemoteVehicleRepository.class,
							TrueTargetApplication.getContext());
		}

		return remoteVehicleRepository;
	}

	/**
	 * Created lazily, then shared by the save and the local read within one task instance.
	 */
	protected LocalVehicleRepository getLocalVehicleRepository() {
		if (localVehicleRepository == null) {
			localVehicleRepository =
					Repository.getInstance(LocalVehicleRepository.class,
							TrueTargetApplication.getContext());
		}

		return localVehicleRepository;
	}
}
