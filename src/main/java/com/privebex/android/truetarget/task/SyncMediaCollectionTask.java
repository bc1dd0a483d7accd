/*
 * Loads a vehicle's media list in the background, reading it either from the local store or from
 * the remote service. doInBackground accepts one argument, either an AuctionVehicle or a Vehicle,
 * and runs the same decision for both. If the vehicle reports its media as synced, or the local
 * database still holds media waiting to upload, the local repository fills the list. Otherwise the
 * remote repository fills it and, on success, the list is saved locally. The repositories are
 * created lazily through Repository.getInstance and kept in fields for later calls on the same
 * task instance.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.LocalMediaRepository;
import com.privebex.android.truetarget.repository.RemoteMediaRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.repository.db.DbMediaRepository;

import java.util.List;

public class SyncMediaCollectionTask extends BackgroundAsyncTask<Object, Void, Boolean> {

	private RemoteMediaRepository remoteMediaRepository;
	private LocalMediaRepository localMediaRepository;

	public SyncMediaCollectionTask() {
		TAG = "SyncMediaCollectionTask";
	}

	public void call(AuctionVehicle vehicle) {

		execute(vehicle);
	}

	public void call(Vehicle vehicle) {

		execute(vehicle);
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		Log.i(TAG, "doInBackground");

		boolean returnValue = false;
		// Created on every run. It is used only to look up media still queued for upload; the list
		// itself is read through the cached repositories.
		DbMediaRepository dbMediaRepository = new DbMediaRepository(TrueTargetApplication.getContext());
		// The runtime class is compared with ==, so only an object whose class is exactly
		// AuctionVehicle takes case 1. Every other argument takes case 0 and is cast to Vehicle.
		switch (params[0].getClass() == AuctionVehicle.class ? 1 : 0) {
			case 0 : {
				Vehicle vehicle = (Vehicle) params[0];
				List<Media> mediaToUpload =
						dbMediaRepository.getLocalMediaToUploadForVehicle(vehicle.getEid());

				// Either condition keeps the read local. For example, an unsynced vehicle with two
				// pending uploads still reads locally. Only an unsynced vehicle whose pending list
				// is null or empty goes to the remote repository.
				if (vehicle.isMediaSynced() || (mediaToUpload != null && mediaToUpload.size() > 0)) {
					returnValue = getLocalMediaRepository().getMediaList(vehicle);
				} else {
					returnValue = getRemoteMediaRepository().getMediaList(vehicle);
					// The list is saved only when the remote fetch returned true, so a failed
					// fetch leaves the local store unchanged and the task returns false.
					if (returnValue) {
						getLocalMediaRepository().saveMediaList(vehicle);
					}
				}
				break;
			}
			case 1 : {
				AuctionVehicle vehicle = (AuctionVehicle) params[0];
				List<Media> mediaToUpload =
						dbMediaRepository.getLocalMediaToUploadForVehicle(vehicle.getEid());

				if (vehicle.isMediaSynced() || (mediaToUpload != null && mediaToUpload.size() > 0)) {
					returnValue = getLocalMediaRepository().getMediaList(vehicle);
				} else {
					returnValue = getRemoteMediaRepository().getMediaList(vehicle);
					if (returnValue) {
						getLocalMediaRepository().saveMediaList(vehicle);
					}
				}
				break;
			}
		}

		return returnValue;
	}

	/**
	 * Created on first use and cached afterwards. The media-collection and auction branches share
	 * the same instance within one task.
	 */
	protected RemoteMediaRepository getRemoteMediaRepository() {
		if (remoteMediaRepository == null) {
			remoteMediaRepository =
					Repository.getInstance(RemoteMediaRepository.class,
							TrueTargetApplication.getContext());
		}

		return remoteMediaRepository;
	}

	protected LocalMediaRepository getLocalMediaRepository() {
		if (localMediaRepository == null) {
			localMediaRepository =
					Repository.getInstance(LocalMediaRepository.class,
							TrueTargetApplication.getContext());
		}

		return localMediaRepository;
	}
}
