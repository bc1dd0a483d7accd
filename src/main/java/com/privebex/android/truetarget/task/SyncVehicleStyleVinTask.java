/*
 * Saves a chosen book drill-down style for an auction vehicle through the remote valuation
 * repository's VIN-based call. If the remote side accepts it, the auction valuation and then the
 * auction vehicle are stored locally. Repositories are looked up on first use through
 * Repository.getInstance and kept in fields. The Boolean result is the local vehicle save's
 * outcome, or false when the remote save fails.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.book.dtv.BookDrillDownValue;
import com.privebex.android.truetarget.repository.LocalBookValuationRepository;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteBookValuationRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.ArrayList;

public class SyncVehicleStyleVinTask extends BackgroundAsyncTask<Object, Void, Boolean> {

    private RemoteBookValuationRepository remoteBookValuationRepository;
    private LocalBookValuationRepository localBookValuationRepository;
    private LocalVehicleRepository localVehicleRepository;
    
    public SyncVehicleStyleVinTask() { TAG = SyncVehicleStyleVinTask.class.getSimpleName(); }
    
    /**
     * Values enter the varargs array by position: drill-down list, auction vehicle, user id.
     * doInBackground reads them back in that same order.
     */
    public void call(ArrayList<BookDrillDownValue> bookDrillDownValues, AuctionVehicle auctionVehicle, String userId) {
        execute(bookDrillDownValues, auctionVehicle, userId);
    }

	@SuppressWarnings("unchecked")
    @Override
	protected Boolean doInBackground(Object... params) {
		Log.v(TAG, "doInBackground");

		ArrayList<BookDrillDownValue> bookDrillDownValues = (ArrayList<BookDrillDownValue>) params[0];
		AuctionVehicle auctionVehicle = (AuctionVehicle) params[1];
		String userId = (String) params[2];

		// In this task no local write happens unless this remote save returns true.
		boolean styleSynced = getRemoteBookValuationRepository().saveStyleByVin(bookDrillDownValues, auctionVehicle, userId);
		if (styleSynced) {
			// The valuation save's result is ignored; only the vehicle save below decides the
			// return value.
			getLocalBookValuationRepository().saveAuctionValuation(auctionVehicle, userId);
			return getLocalVehicleRepository().saveAuctionVehicle(auctionVehicle);
		}
		
		// A rejected remote save leaves local data unchanged.
		return false;
	}

    /**
     * Each getter builds its repository on the first call and hands back the cached instance after
     * that.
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
