/*
 * Replaces the locally stored generic vehicle colors with the list fetched from the remote
 * repository, off the UI thread. A successful replacement records the current time in shared
 * preferences under "generic.colors.sync.timestamp". The local store is cleared only when the
 * remote list has at least one entry, so an empty or null reply keeps the previous colors. The
 * result is true only when both the local save and the preference commit succeed.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.options.VehicleGenericColor;
import com.privebex.android.truetarget.repository.LocalVehicleGenericColorRepository;
import com.privebex.android.truetarget.repository.RemoteVehicleGenericColorRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.ArrayList;
import java.util.List;

public class SyncVehicleGenericColorsTask extends BackgroundAsyncTask<Void, Void, Boolean> {
    private RemoteVehicleGenericColorRepository remoteVehicleGenericColorRepository;
    private LocalVehicleGenericColorRepository localVehicleGenericColorRepository;

    public SyncVehicleGenericColorsTask() { TAG = SyncVehicleGenericColorsTask.class.getSimpleName(); }

    public void call() { execute(); }

	@Override
	protected Boolean doInBackground(Void... params) {
        Log.v(TAG, "doInBackground");

        List<VehicleGenericColor> genericColors = getRemoteVehicleGenericColorRepository().getGenericColors();
        // A null reply is treated like an empty list: the local update is skipped and the task
        // returns false.
        if (genericColors == null) {
            genericColors = new ArrayList<VehicleGenericColor>();
        }

        if (!genericColors.isEmpty()) {
            // Delete runs before save so the stored set matches the remote list exactly. If the
            // save then fails, the old colors are already gone, no timestamp is written, and the
            // result is false.
            getLocalVehicleGenericColorRepository().deleteGenericColors();
            boolean successful = getLocalVehicleGenericColorRepository().saveGenericColors(genericColors);
            // commit() writes synchronously and its own boolean becomes the task result, so a
            // failed preference write also yields false.
            if (successful)
                return Prefs.get(TrueTargetApplication.getContext()).edit().putLong("generic.colors.sync.timestamp", System.currentTimeMillis()).commit();
        }
        return false;
	}

    /**
     * Both getters create their repository on first use and reuse it afterwards for the life of
     * this task instance.
     */
    protected RemoteVehicleGenericColorRepository getRemoteVehicleGenericColorRepository() {
        if (remoteVehicleGenericColorRepository == null) {
            remoteVehicleGenericColorRepository = Repository.getInstance(RemoteVehicleGenericColorRepository.class, TrueTargetApplication.getContext());
        }
        return remoteVehicleGenericColorRepository;
    }

    protected LocalVehicleGenericColorRepository getLocalVehicleGenericColorRepository() {
        if (localVehicleGenericColorRepository == null) {
            localVehicleGenericColorRepository = Repository.getInstance(LocalVehicleGenericColorRepository.class, TrueTargetApplication.getContext());
        }
        return localVehicleGenericColorRepository;
    }
}
