/*
 * Deletes one appraisal on the server and then, only if that succeeded, from the local store,
 * returning the outcome as a Boolean. call passes the single vehicle through execute, and
 * doInBackground reads it as element 0. Both repositories are looked up on first use and cached in
 * their fields for the life of the task instance.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

public class DeleteAppraisalTask extends BackgroundAsyncTask<AppraisalVehicle, Void, Boolean> {
  private RemoteVehicleRepository remoteVehicleRepository;
  private LocalVehicleRepository localVehicleRepository;

  public DeleteAppraisalTask() {
    TAG = "DeleteAppraisalTask";
  }

  public void call(AppraisalVehicle appraisalVehicle) {
    execute(appraisalVehicle);
  }

  @Override
  protected Boolean doInBackground(AppraisalVehicle... appraisalVehicleArray) {
    Log.v(TAG, "doInBackground");

    AppraisalVehicle appraisalVehicle = appraisalVehicleArray[0];

    // only delete local object if remote delete was ok
    if (getRemoteVehicleRepository().deleteAppraisal(appraisalVehicle)) {
      // The result is the local delete's outcome; a failed remote delete returns false without
      // touching local data, so the local copy stays in place.
      return getLocalVehicleRepository().deleteAppraisal(appraisalVehicle);
    }

    return false;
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

  protected LocalVehicleRepository getLocalVehicleRepository() {
    if (localVehicleRepository == null) {
      localVehicleRepository = Repository.getInstance(LocalVehicleRepository.class, TrueTargetApplication.getContext());
    }

    return localVehicleRepository;
  }
}
