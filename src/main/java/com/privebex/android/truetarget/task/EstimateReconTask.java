/*
 * Requests an estimate-recon result for one vehicle from the remote repository and returns it to
 * the caller unchanged, storing nothing locally. The repository is looked up on first use and
 * cached per task instance.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.EstimateReconResult;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

public class EstimateReconTask extends BackgroundAsyncTask<Vehicle, Void, EstimateReconResult> {
  private RemoteVehicleRepository remoteVehicleRepository;

  public EstimateReconTask() {
    TAG = "EstimateReconTask";
  }

  public void call(Vehicle vehicle) {
    execute(vehicle);
  }

  @Override
  protected EstimateReconResult doInBackground(Vehicle... vehicleArray) {
    Log.v(TAG, "doInBackground");

    Vehicle vehicle = vehicleArray[0];

    // Whatever the repository returns, including null, reaches the caller as is.
    return getRemoteVehicleRepository().getEstimateRecon(vehicle);
  }

  /**
   * Looks the repository up with the application context on first use and caches it in the field.
   */
  protected RemoteVehicleRepository getRemoteVehicleRepository() {
    if (remoteVehicleRepository == null) {
      remoteVehicleRepository = Repository.getInstance(RemoteVehicleRepository.class, TrueTargetApplication.getContext());
    }

    return remoteVehicleRepository;
  }
}
