/*
 * Sends a user's favorite auction locations, together with a string of saved locations, to the web
 * repository on a background thread. The result type is Void and doInBackground always returns
 * null, so callers get no success signal.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.FavoriteAuctionLocation;
import com.privebex.android.truetarget.repository.web.WebFavoriteAuctionsRepository;

import java.util.List;

public class UpdateFavoriteLocationsTask extends BackgroundAsyncTask<Object, Void, Void> {

    public UpdateFavoriteLocationsTask() { TAG = UpdateFavoriteLocationsTask.class.getSimpleName(); }
    
	/**
	 * The list goes in position 0 and the string in position 1. updateFavoriteAuctions takes them
	 * in the opposite order, string first.
	 */
	public void call(List<FavoriteAuctionLocation> favoriteAuctionLocations, String savedAuctionLocations) {
        execute(favoriteAuctionLocations, savedAuctionLocations);
    }

	@SuppressWarnings("unchecked")
    @Override
	protected Void doInBackground(Object... params) {
		Log.v(TAG, "doInBackground");
		
		List<FavoriteAuctionLocation> favoriteAuctionLocations = (List<FavoriteAuctionLocation>) params[0];
		String savedAuctionLocations = (String) params[1];
		
		// A new web repository is built on each run.
		WebFavoriteAuctionsRepository webFavoriteAuctionsRepository = new WebFavoriteAuctionsRepository(TrueTargetApplication.getContext());
		webFavoriteAuctionsRepository.updateFavoriteAuctions(savedAuctionLocations, favoriteAuctionLocations);
		return null;
	}

}
