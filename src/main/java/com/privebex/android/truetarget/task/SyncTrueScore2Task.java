/*
 * Fetches a TrueScore valuation for a vehicle, preferring a cached local copy. Each call overload
 * builds a request through TrueScoreHelper: a dealer request paired with the type string
 * "vehicle/stats", or a market request for a location paired with "dealer/stats". Both pass them
 * with the vehicle and a clear-cache flag. doInBackground reads the local copy unless the flag is
 * set. When there is none, or it has expired, it fetches remotely. A fresh result is stamped with
 * the request context type, the vehicle id and eid, and the current date, then saved. The result
 * may be null.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.helper.iimHelper.TrueScoreHelper;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.iim.TrueScoreRequest;
import com.privebex.android.truetarget.domain.iim.TrueScoreValuation;
import com.privebex.android.truetarget.domain.location.Location;
import com.privebex.android.truetarget.repository.LocalIIMRepository;
import com.privebex.android.truetarget.repository.RemoteIIMRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.Date;

public class SyncTrueScore2Task extends BackgroundAsyncTask<Object, Void, TrueScoreValuation> {

	private RemoteIIMRepository remoteIIMRepository;
	private LocalIIMRepository localIIMRepository;

	public SyncTrueScore2Task() {
		TAG = "SyncTrueScore2Task";
	}

	public void call(Vehicle vehicle, Dealer dealer, boolean clearCache) {

		// Argument order is vehicle, request, type string, clearCache; doInBackground casts by
		// these positions. The dealer request uses the vehicle's make/model and body style.
		execute(vehicle, TrueScoreHelper.getTrueScoreDealerRequest(TrueTargetApplication.getContext(), dealer, vehicle.getMakeModel(), vehicle.getBodyStyle()), "vehicle/stats", clearCache);
	}

	public void call(Vehicle vehicle, Location location, boolean clearCache) {

		// The market request is built from the location and the make/model only; no body style is
		// passed.
		execute(vehicle, TrueScoreHelper.getTrueScoreMarketRequest(TrueTargetApplication.getContext(), location, vehicle.getMakeModel()), "dealer/stats", clearCache);
	}

	@Override
	protected TrueScoreValuation doInBackground(Object... params) {
		Log.v(TAG, "doInBackground");

		Vehicle vehicle = (Vehicle) params[0];
		TrueScoreRequest trueScoreRequest = (TrueScoreRequest) params[1];
		String type = (String) params[2];
		// The autoboxed Boolean is unboxed here, so it must not be null.
		boolean clearCache = (Boolean) params[3];

		TrueScoreValuation trueScoreValuation;

		Log.v(TAG, "==trueScoreValuation request===" + trueScoreRequest);

		// With clearCache set, the local lookup is skipped entirely, which forces the remote fetch
		// below.
		if (!clearCache) {
			// The local lookup is keyed by vehicle id and the request context type. The save below
			// stamps a fetched valuation with these same two values.
			trueScoreValuation = getLocalIIMRepository().getTrueScoreData(vehicle.getId(), trueScoreRequest.getContext().getType());
		} else {
			trueScoreValuation = null;
		}

		// A remote fetch happens when the value is missing, forced, or expired. A cached value
		// that has not expired is returned without any remote call.
		if (trueScoreValuation == null || trueScoreValuation.isExpired()) {
			Log.v(TAG, "==trueScoreValuation expired===" + trueScoreValuation);
			trueScoreValuation = getRemoteIIMRepository().getTrueScoreData(trueScoreRequest, type);
			if (trueScoreValuation != null) {
				// These fields are set before saving, so a later lookup with the same vehicle id
				// and context type can find this record. The sync date presumably feeds isExpired.
				trueScoreValuation.setType(trueScoreRequest.getContext().getType());
				trueScoreValuation.setVehicleId(vehicle.getId());
				trueScoreValuation.setVehicleEid(vehicle.getEid());
				trueScoreValuation.setSyncDate(new Date());

				getLocalIIMRepository().saveTrueScoreData(trueScoreValuation);
			}
		}

		// Null when the remote fetch returns nothing. An expired local copy is not returned as a
		// fallback, because the remote result replaces it.
		return trueScoreValuation;
	}

	protected RemoteIIMRepository getRemoteIIMRepository() {
		if (remoteIIMRepository == null) {
			remoteIIMRepository =
					Repository.getInstance(RemoteIIMRepository.class,
							TrueTargetApplication.getContext());
		}

		return remoteIIMRepository;
	}

	protected LocalIIMRepository getLocalIIMRepository() {
		if (localIIMRepository == null) {
			localIIMRepository =
					Repository.getInstance(LocalIIMRepository.class,
							TrueTargetApplication.getContext());
		}

		return localIIMRepository;
	}
}
