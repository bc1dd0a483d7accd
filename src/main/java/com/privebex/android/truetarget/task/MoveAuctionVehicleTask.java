/*
 * Sends a move request for an auction vehicle to the remote vehicle repository on a background
 * thread. call boxes its five arguments into an Object array in a fixed order, and doInBackground
 * casts them back by position, so the two must change together. Invalid input and a null
 * repository result both give an empty map, so every run that does not throw returns a non-null
 * map.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.HashMap;
import java.util.Map;

public class MoveAuctionVehicleTask extends BackgroundAsyncTask<Object, Void, Map<String, String>>{
	/*
	 * Repository used to retrieve data
	 */
	private RemoteVehicleRepository remoteVehicleRepository;

	/*
	 * Constructor
	 */
	public MoveAuctionVehicleTask() {
		super();
		TAG = MoveAuctionVehicleTask.class.getSimpleName();
	}
	
	/*
	 * Method called by caller to start the async task[UI Thread]
	 */
	@SuppressWarnings("unchecked")
	public void call(final AuctionVehicle vehicle, final boolean includeDetails, final String transportationType, final int transportationTypeIndex, final String comments) {
		// The order is vehicle, includeDetails (boxed as Boolean), transportationType,
		// transportationTypeIndex (boxed as Integer), comments.
		this.execute(vehicle, includeDetails, transportationType, transportationTypeIndex, comments);
	}

	/*
	 * Perform work on a background thread
	 */
	@Override
	protected Map<String, String> doInBackground(final Object... params) {
		Log.v(TAG, "doInBackground");

		AuctionVehicle vehicle = (AuctionVehicle)params[0];
		boolean includeDetails = (Boolean)params[1];
		String transportationType = (String)params[2];
		int transportationTypeIndex = (Integer)params[3];
		String comments = (String)params[4];
		
		//Validate Parameters
		if (hasInvalidData(vehicle, includeDetails, transportationType, comments)){
			// An empty map here looks the same to the caller as a null repository result below.
			return new HashMap<String, String>();
		}
		
		//Move Auction Vehicle
		Map<String, String> result = getRemoteVehicleRepository().moveAuctionVehicle(vehicle, includeDetails, transportationType, transportationTypeIndex, comments);
		if (result == null) {
			return new HashMap<String, String>();
		}
		
		return result;
	}

	private boolean hasInvalidData(AuctionVehicle vehicle, boolean includeDetails, String transportationType, String comments) {
		// With includeDetails, the vehicle eid, transportation type and comments must all be
		// non-empty, so empty comments are rejected. Without it, only the eid is required.
		// transportationTypeIndex is never checked in either case.
		if (includeDetails && (vehicle == null || vehicle.getEid() == null || vehicle.getEid().length() == 0
				|| transportationType == null || transportationType.length() == 0
				|| comments == null || comments.length() == 0)) {

			return true;
		}
		else if (!includeDetails && (vehicle == null || vehicle.getEid() == null || vehicle.getEid().length() == 0)) {
			return true;
		}
		
		return false;
	}

	/*
	 * Returns the repository used to retrieve vehicle data
	 */
	protected RemoteVehicleRepository getRemoteVehicleRepository() {
		if (remoteVehicleRepository == null) {
			remoteVehicleRepository = Repository.getInstance(RemoteVehicleRepository.class,
					TrueTargetApplication.getContext());
		}

		return remoteVehicleRepository;
	}
}
