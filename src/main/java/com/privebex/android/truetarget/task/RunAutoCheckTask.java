/*
 * Runs an AutoCheck history report for one vehicle on a background thread and returns the result
 * as a list. The remote repository runs the report. Only on success does the local repository save
 * the vehicle's history reports and the vehicle's AutoCheck report go into the list, so a failed
 * run returns an empty list rather than null. Both repositories are fetched on first use and
 * cached in fields.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.history.AutoCheckHistoryReport;
import com.privebex.android.truetarget.repository.LocalHistoryReportRepository;
import com.privebex.android.truetarget.repository.RemoteHistoryReportRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.ArrayList;
import java.util.List;

public class RunAutoCheckTask extends BackgroundAsyncTask<Vehicle, Void, List<AutoCheckHistoryReport>>{

	/*
	 * Repository used to retrieve data
	 */
	private RemoteHistoryReportRepository remoteHistoryReportRepository;

	/*
	 * Repository used to retrieve data
	 */
	private LocalHistoryReportRepository localHistoryReportRepository;

	/*
	 * Constructor
	 */
	public RunAutoCheckTask() {
		super();
		TAG = RunAutoCheckTask.class.getSimpleName();
	}

	/*
	 * Method called by caller to start the async task[UI Thread]
	 */
	@SuppressWarnings("unchecked")
	public void call(final Vehicle appraisal) {
		this.execute(appraisal);
	}

	/*
	 * Perform work on a background thread
	 */
	@Override
	protected List<AutoCheckHistoryReport> doInBackground(final Vehicle... params) {
		Log.i(TAG, "doInBackground");

		Vehicle vehicle = params[0];

		List<AutoCheckHistoryReport> historyReports = new ArrayList<AutoCheckHistoryReport>();

		// This call returns only a success flag; the report itself is read from the vehicle
		// afterwards.
		final boolean runResult = getRemoteHistoryReportRepository().runAutoCheckReport(vehicle);
		if (runResult) {
			getLocalHistoryReportRepository().saveHistoryReports(vehicle);

			// The list holds at most one entry, and if getAutoCheckReport returns null, that entry
			// is null.
			historyReports.add(vehicle.getAutoCheckReport());
		}

		return historyReports;
	}

	/*
	 * Returns the repository used to retrieve vehicle data
	 */
	protected RemoteHistoryReportRepository getRemoteHistoryReportRepository() {
		if (remoteHistoryReportRepository == null) {
			remoteHistoryReportRepository = Repository.getInstance(RemoteHistoryReportRepository.class,
					TrueTargetApplication.getContext());
		}

		return remoteHistoryReportRepository;
	}

	/*
	 * Returns the repository used to retrieve vehicle data
	 */
	protected LocalHistoryReportRepository getLocalHistoryReportRepository() {
		if (localHistoryReportRepository == null) {
			localHistoryReportRepository = Repository.getInstance(LocalHistoryReportRepository.class,
					TrueTargetApplication.getContext());
		}

		return localHistoryReportRepository;
	}
}
