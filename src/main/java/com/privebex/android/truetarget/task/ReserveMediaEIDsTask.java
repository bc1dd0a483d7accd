/*
 * Reserves a batch of new media eids from the web media repository on a background thread and
 * stores them in shared preferences under "reserved.media.eids".
 */
package com.privebex.android.truetarget.task;

import android.content.SharedPreferences;
import android.util.Log;

import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.repository.web.WebMediaRepository;

import java.util.Set;

public class ReserveMediaEIDsTask extends BackgroundAsyncTask<Void, Void, Boolean> {
	
	public ReserveMediaEIDsTask() {
		super();
		TAG = ReserveMediaEIDsTask.class.getSimpleName();
	}

	/*
	 * Method called by caller to start the async task[UI Thread]
	 */
	public void call() {
		this.execute();
	}

	/*
	 * Perform work on a background thread
	 */
	@Override
	protected Boolean doInBackground(final Void... params) {
		Log.v(TAG, "doInBackground");

		WebMediaRepository repository = new WebMediaRepository(TrueTargetApplication.getContext());
		// The batch size comes from TrueTargetApplication.MEDIA_EID_FETCH_AMOUNT.
		Set<String> newEids = repository.reserveNewMediaIDs(TrueTargetApplication.MEDIA_EID_FETCH_AMOUNT);
		SharedPreferences prefs = Prefs.get(TrueTargetApplication.getContext());
		// commit writes synchronously and returns whether the write succeeded, which becomes the
		// task result. The new set replaces any previously stored set rather than adding to it.
		return prefs.edit().putStringSet("reserved.media.eids", newEids).commit();
	}
	
}
