/*
 * Loads ACV tracker data of one kind for one vehicle. When that kind is not yet synced, it fetches
 * from the remote repository and saves the data locally on success; otherwise it reads the data
 * from local storage.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.LocalACVTrackerRepository;
import com.privebex.android.truetarget.repository.RemoteACVTrackerRepository;
import com.privebex.android.truetarget.repository.Repository;

/**
 * The params are Object so that one array can carry both the type string and the vehicle.
 */
public class SyncACVTrackerTask extends BackgroundAsyncTask<Object, Void, Boolean> {

    public SyncACVTrackerTask() {
        TAG = "SyncACVTrackerTask";
    }

    public void call(String type, Vehicle vehicle) {
        execute(type, vehicle);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        Log.v(TAG, "doInBackground");
        String type = (String)params[0];
        Vehicle vehicle = (Vehicle)params[1];

        // Type strings are compared ignoring case. For example, "ACVTRACKER" with
        // isACVDetailSynced false goes remote, while any type other than the two listed always
        // reads locally.
        if((!vehicle.isACVSynced() && type.equalsIgnoreCase("acvtracker_summary")) || (!vehicle.isACVDetailSynced() && type.equalsIgnoreCase("acvtracker"))) {
            RemoteACVTrackerRepository remoteACVTrackerRepository = Repository.getInstance(RemoteACVTrackerRepository.class, TrueTargetApplication.getContext());
            boolean returnVal = remoteACVTrackerRepository.getACVTrackerList(vehicle, type);
            if(returnVal) {
                LocalACVTrackerRepository localACVTrackerRepository = Repository.getInstance(LocalACVTrackerRepository.class, TrueTargetApplication.getContext());
                // The local save runs only after a successful remote fetch; a failed fetch returns
                // false and makes no local call.
                localACVTrackerRepository.saveACVTrackerList(vehicle, type);
            }
            return returnVal;
        } else {
            LocalACVTrackerRepository localACVTrackerRepository = Repository.getInstance(LocalACVTrackerRepository.class, TrueTargetApplication.getContext());
            return localACVTrackerRepository.getACVTrackerList(vehicle, type);
        }
    }

}
