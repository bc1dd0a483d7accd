/*
 * Fills a vehicle's options in the background. If the vehicle does not report its options as
 * synced, it fetches them from the remote repository and, on success, saves them locally.
 * Otherwise it reads them from the local repository. The task's Boolean result is the outcome of
 * whichever fetch ran.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.LocalOptionsRepository;
import com.privebex.android.truetarget.repository.RemoteOptionsRepository;
import com.privebex.android.truetarget.repository.Repository;

public class SyncOptionsTask extends BackgroundAsyncTask<Vehicle, Void, Boolean> {

	private RemoteOptionsRepository remoteOptionsRepository;
	private LocalOptionsRepository localOptionsRepository;

	public SyncOptionsTask() {
		TAG = "SyncOptionsTask";
	}

	public void call(Vehicle vehicle) {

		execute(vehicle);
	}

	@Override
	protected Boolean doInBackground(Vehicle... vehicles) {
		Log.v(TAG, "doInBackground");

		boolean returnValue = false;

		Vehicle vehicle = vehicles[0];
		// Only the first vehicle passed to execute is used; any extra arguments are ignored.
		if (!vehicle.areOptionsSynced()) {
			returnValue = getRemoteOptionsRepository().getOptions(vehicle);
			// The save runs only after a successful remote fetch. Its own outcome is not checked
			// and does not affect the returned value.
			if (returnValue) {
				getLocalOptionsRepository().saveOptions(vehicle);
			}
		} else {
			returnValue = getLocalOptionsRepository().getOptions(vehicle);
		}

		return returnValue;
	}

	protected RemoteOptionsRepository getRemoteOptionsRepository() {
		if (remoteOptionsRepository == null) {
			remoteOptionsRepository =
					Repository.getInstance(RemoteOptionsRepository.class,
							TrueTargetApplication.getContext());
		}

		return remoteOptionsRepository;
	}

	/**
	 * Public, unlike the remote getter. It is created lazily and then reused for both the save and
	 * the local read.
	 */
	public LocalOptionsRepository getLocalOptionsRepository() {
		if (localOptionsRepository == null) {
			localOptionsRepository =
					Repository.getInstance(LocalOptionsRepository.class,
							TrueTargetApplication.getContext());
		}

		return localOptionsRepository;
	}
}
