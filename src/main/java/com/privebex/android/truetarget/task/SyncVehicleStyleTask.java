/*
 * Sends a chosen book drill-down style for an appraisal or inventory vehicle to the remote
 * valuation repository. If the remote side accepts it, the vehicle's valuation and then the
 * vehicle itself are saved locally. The three repositories are created on first use and cached per
 * task instance. The Boolean result comes from the local vehicle save, or is false when the remote
 * step fails.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.book.dtv.BookDrillDownValue;
import com.privebex.android.truetarget.repository.LocalBookValuationRepository;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteBookValuationRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.ArrayList;

public class SyncVehicleStyleTask extends BackgroundAsyncTask<Object, Void, Boolean> {

    private RemoteBookValuationRepository remoteBookValuationRepository;
    private LocalBookValuationRepository localBookValuationRepository;
    private LocalVehicleRepository localVehicleRepository;
    
    public SyncVehicleStyleTask() { TAG = SyncVehicleStyleTask.class.getSimpleName(); }
    
    /**
     * doInBackground casts index 0 to the drill-down list, index 1 to the vehicle and index 2 to
     * the user id, so argument order must be kept.
     */
    public void call(ArrayList<BookDrillDownValue> bookDrillDownValues, Vehicle vehicle, String userId) {
        execute(bookDrillDownValues, vehicle, userId);
    }

	@SuppressWarnings("unchecked")
    @Override
	protected Boolean doInBackground(Object... params) {
		Log.v(TAG, "doInBackground");

		// The list's element type is not checked at run time; this is why the method carries
		// SuppressWarnings("unchecked").
		ArrayList<BookDrillDownValue> bookDrillDownValues = (ArrayList<BookDrillDownValue>) params[0];
		Vehicle vehicle = (Vehicle) params[1];
		String userId = (String) params[2];
		
		boolean styleSynced = getRemoteBookValuationRepository().saveStyle(bookDrillDownValues, vehicle, userId);
		if (styleSynced) {
			// The outcome of the valuation save is not checked; only the vehicle save decides the
			// return value.
			getLocalBookValuationRepository().saveValuation(vehicle, userId);
            // Callers must pass either an AppraisalVehicle or an InventoryVehicle. Any other
            // Vehicle subtype falls to the else branch and fails the InventoryVehicle cast with
            // ClassCastException.
            if (vehicle instanceof AppraisalVehicle) {
                return getLocalVehicleRepository().saveAppraisal((AppraisalVehicle) vehicle);
            } else {
                return getLocalVehicleRepository().saveInventory((InventoryVehicle) vehicle);
            }
		}
		
		// Reached only when the remote style save reports failure; nothing is written locally
		// then.
		return false;
	}

    /**
     * Each getter looks its repository up once through Repository.getInstance and returns the
     * cached field afterwards; subclasses may override these.
     */
    protected RemoteBookValuationRepository getRemoteBookValuationRepository() {
        if (remoteBookValuationRepository == null) {
            remoteBookValuationRepository = Repository.getInstance(RemoteBookValuationRepository.class, TrueTargetApplication.getContext());
        }
        return remoteBookValuationRepository;
    }

    protected LocalBookValuationRepository getLocalBookValuationRepository() {
        if (localBookValuationRepository == null) {
            localBookValuationRepository = Repository.getInstance(LocalBookValuationRepository.class, TrueTargetApplication.getContext());
        }
        return localBookValuationRepository;
    }

    protected LocalVehicleRepository getLocalVehicleRepository() {
        if (localVehicleRepository == null) {
            localVehicleRepository = Repository.getInstance(LocalVehicleRepository.class, TrueTargetApplication.getContext());
        }
        return localVehicleRepository;
    }
}
