/*
 * Decodes a vehicle's VIN into a list of style categories in the background, passing the VIN and
 * country abbreviation to the remote style repository. A vehicle without a VIN yields a null
 * result without any remote call. The remote repository is created lazily on first use.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.helper.SimpleVehicle;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.StyleCategory;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteStyleRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.List;

public class SyncStyleTask extends BackgroundAsyncTask<SimpleVehicle, Void, List<StyleCategory>> {

	private RemoteStyleRepository webStyleRepository;
	private LocalVehicleRepository localVehicleRepository;

	public SyncStyleTask() {
		TAG = "SyncStyleTask";
	}

	public void call(SimpleVehicle vehicle) {

		execute(vehicle);
	}

	@Override
	protected List<StyleCategory> doInBackground(SimpleVehicle... vehicles) {
		Log.v(TAG, "doInBackground");

		// Only the first vehicle is read. The country abbreviation is passed as is, even when it
		// is null.
		SimpleVehicle vehicle = vehicles[0];
		String vin = vehicle.getVin();
		String countryAbbreviation = vehicle.getCountryAbbreviation();
		List<StyleCategory> styleCategories;
		// A null VIN short-circuits to a null result. An empty but non-null VIN is still sent to
		// decodeVin.
		if (vin != null) {
			styleCategories =
					getWebStyleRepository().decodeVin(vin, countryAbbreviation);
		} else {
			styleCategories = null;
		}
		return styleCategories;
	}

	/**
	 * Public, so callers outside the task can reach the same cached remote repository.
	 */
	public RemoteStyleRepository getWebStyleRepository() {
		if (webStyleRepository == null) {
			webStyleRepository =
					Repository.getInstance(RemoteStyleRepository.class,
							TrueTargetApplication.getContext());
		}

		return webStyleRepository;
	}

	/**
	 * Follows the same lazy pattern. Nothing in doInBackground calls it.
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
