/*
 * Fills a vehicle's book valuations for a list of valuation sources in the background. Unsynced
 * vehicles are fetched from the remote book valuation repository. On success the valuations are
 * saved locally, and an InventoryVehicle is also saved as inventory. Synced vehicles are read from
 * the local repository instead. The task always returns true, so callers cannot tell from the
 * result whether any fetch worked.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.LocalBookValuationRepository;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteBookValuationRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.List;

public class SyncValuationsTask extends BackgroundAsyncTask<Object, Void, Boolean> {

	private RemoteBookValuationRepository remoteBookValuationRepository;
	private LocalBookValuationRepository localBookValuationRepository;
	private LocalVehicleRepository localVehicleRepository;

	public SyncValuationsTask() {
		TAG = "SyncValuationsTask";
	}

	public void call(Vehicle vehicle, List<String> bookValuationSources) {

		// Arguments are passed as an untyped array; doInBackground recovers them by position,
		// vehicle first and sources second.
		execute(vehicle, bookValuationSources);
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		Log.v(TAG, "doInBackground");

		Vehicle vehicle = (Vehicle) params[0];
		// This cast is unchecked, so the element type of the list is not verified at runtime.
		List<String> bookValuationSources = (List<String>) params[1];

		// The synced flag alone chooses the path. An already synced vehicle is never refreshed
		// remotely by this task.
		if (!vehicle.areBookValuationsSynced()) {

			boolean result = getRemoteBookValuationRepository().getValuations(vehicle, bookValuationSources);

			if (result) {

				getLocalBookValuationRepository().saveValuations(vehicle);

				// Only vehicles that are InventoryVehicle instances get the extra inventory save,
				// and it runs after their valuations are saved.
				if (vehicle instanceof InventoryVehicle) {
					getLocalVehicleRepository().saveInventory((InventoryVehicle) vehicle);
				}
			}
		} else {
			// The outcome of the local read is discarded, like the remote result above, and the
			// task returns true regardless.
			getLocalBookValuationRepository().getValuations(vehicle, bookValuationSources);
		}
		return true;
	}

	protected RemoteBookValuationRepository getRemoteBookValuationRepository() {
		if (remoteBookValuationRepository == null) {
			remoteBookValuationRepository =
					Repository.getInstance(RemoteBookValuationRepository.class,
							TrueTargetApplication.getContext());
		}

		return remoteBookValuationRepository;
	}

	protected LocalBookValuationRepository getLocalBookValuationRepository() {
		if (localBookValuationRepository == null) {
			localBookValuationRepository =
					Repository.getInstance(LocalBookValuationRepository.class,
							TrueTargetApplication.getContext());
		}

		return localBookValuationRepository;
	}

	protected LocalVehicleRepository getLocalVehicleRepository() {
		if (localVehicleRepository == null) {
			localVehicleRepository =
					Repository.getInstance(LocalVehicleRepository.class,
							TrueTargetApplication.getContext());
		}

		return localVehicleRepository;
	}
}
