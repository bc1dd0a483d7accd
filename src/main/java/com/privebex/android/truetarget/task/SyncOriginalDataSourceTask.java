/*
 * Replaces the locally stored list of original data sources with a fresh copy from the remote
 * service, then records when that happened. The remote list is fetched first. Only a non-empty
 * list triggers deleting the local sources and saving the new ones. After a successful save, the
 * current time is committed to shared preferences. The task returns true only when both the save
 * and the preference commit succeed.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.OriginalDataSource;
import com.privebex.android.truetarget.repository.LocalOriginalDataSourceRepository;
import com.privebex.android.truetarget.repository.RemoteOriginalDataSourceRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.List;

public class SyncOriginalDataSourceTask extends BackgroundAsyncTask<Void, Void, Boolean> {

	private RemoteOriginalDataSourceRepository remoteOriginalDataSourceRepository;
	private LocalOriginalDataSourceRepository localOriginalDataSourceRepository;

	public SyncOriginalDataSourceTask() {
		TAG = "SyncOriginalDataSourceTask";
	}

	public void call() {

		execute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Log.v(TAG, "doInBackground");

		boolean returnValue = false;

		// get sources from the remote repository
		List<OriginalDataSource> sources = getRemoteOriginalDataSourceRepository().getOriginalDataSource();
		
		// A null or empty remote result skips every write. The existing local sources and the
		// previous timestamp stay in place, and the task returns false.
		if (sources != null && sources.size() > 0) {
			// delete existing sources from local store
			getLocalOriginalDataSourceRepository().deleteOriginalDataSources();
			
			// store sources in local DB
			returnValue = getLocalOriginalDataSourceRepository().saveOriginalDataSource(sources);
			
			// The timestamp is written only after a successful save. The result of commit()
			// becomes the return value, so a failed preference write reports false even though the
			// sources were saved.
			if (returnValue) {
				returnValue = Prefs.get(TrueTargetApplication.getContext()).edit().putLong("original.data.source.sync.timestamp", System.currentTimeMillis()).commit();
			}
		}

		return returnValue;
	}

	protected RemoteOriginalDataSourceRepository getRemoteOriginalDataSourceRepository() {
		if (remoteOriginalDataSourceRepository == null) {
			remoteOriginalDataSourceRepository =
					Repository.getInstance(RemoteOriginalDataSourceRepository.class,
							TrueTargetApplication.getContext());
		}

		return remoteOriginalDataSourceRepository;
	}

	protected LocalOriginalDataSourceRepository getLocalOriginalDataSourceRepository() {
		if (localOriginalDataSourceRepository == null) {
			localOriginalDataSourceRepository =
					Repository.getInstance(LocalOriginalDataSourceRepository.class,
							TrueTargetApplication.getContext());
		}

		return localOriginalDataSourceRepository;
	}
}
