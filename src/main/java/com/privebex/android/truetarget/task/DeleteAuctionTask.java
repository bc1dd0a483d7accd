/*
 * Deletes a batch of auction vehicles, each on the server first and locally only when the server
 * delete succeeded. The task returns nothing, so per-vehicle outcomes are not passed back to the
 * caller. Repositories are looked up lazily and cached per task instance.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.List;

public class DeleteAuctionTask extends BackgroundAsyncTask<AuctionVehicle, Void, Void> {
  private RemoteVehicleRepository remoteVehicleRepository;
  private LocalVehicleRepository localVehicleRepository;

  public DeleteAuctionTask() {
    TAG = "DeleteAuctionTask";
  }

  public void call(List<AuctionVehicle> vehicleList) {
    // The list is copied into an array for execute's varargs; an empty list gives an empty array
    // and the loop below does nothing.
    execute(vehicleList.toArray(new AuctionVehicle[0]));
  }

  @Override
  protected Void doInBackground(AuctionVehicle... vehicleArray) {
    Log.v(TAG, "doInBackground");

    // Vehicles are handled in list order, one at a time; a failed remote delete skips only that
    // vehicle's local delete and the loop moves on.
    for (AuctionVehicle vehicle : vehicleArray) {
      // only delete local object if remote delete was ok
      if (getRemoteVehicleRepository().deleteAuctionVehicle(vehicle)) {
        // The local delete's return value is not checked.
        getLocalVehicleRepository().deleteAuctionVehicle(vehicle);
      }
    }

    return null;
  }

  /**
   * Looks the repository up on first use and caches it in the field.
   */
  protected RemoteVehicleRepository getRemoteVehicleRepository() {
    if (remoteVehicleRepository == null) {
      remoteVehicleRepository = Repository.getInstance(RemoteVehicleRepository.class, TrueTargetApplication.getContext());
    }

    return remoteVehicleRepository;
  }

  protected LocalVehicleRepository getLocalVehicleRepository() {
    if (localVehicleRepository == null) {
      localVehicleRepository = Repository.getInstance(LocalVehicleRepository.class, TrueTargetApplication.getContext());
    }

    return localVehicleRepository;
  }
}
