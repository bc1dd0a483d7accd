/*
 * Runs a history report for one auction vehicle on a background thread and returns what it
 * produced. call hands the vehicle to execute. doInBackground asks the remote history repository
 * to run the report. Only on success does it save the vehicle's reports locally and read the
 * report back off the vehicle. The repositories come from protected getters that look them up on
 * first use and keep them in fields.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.history.AutoCheckHistoryReport;
import com.privebex.android.truetarget.repository.LocalHistoryReportRepository;
import com.privebex.android.truetarget.repository.RemoteHistoryReportRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.ArrayList;
import java.util.List;

public class RunAutoCheckWithVinTask extends
		BackgroundAsyncTask<AuctionVehicle, Void, List<AutoCheckHistoryReport>> {
	private LocalHistoryReportRepository localHistoryReportRepository;
	private RemoteHistoryReportRepository remoteHistoryReportRepository;
	
	public RunAutoCheckWithVinTask() {
		super();
		TAG = RunAutoCheckWithVinTask.class.getSimpleName();
	}
	
	public void call(AuctionVehicle vehicle) {
		execute(vehicle);
	}

	@Override
	protected List<AutoCheckHistoryReport> doInBackground(AuctionVehicle... params) {
		Log.v(TAG, "doInBackground");

		AuctionVehicle vehicle = params[ 0 ];
		List<AutoCheckHistoryReport> reports = new ArrayList<AutoCheckHistoryReport>();
		// A false result skips the local save and returns an empty list. A true result always
		// yields exactly one entry, read from the vehicle after the save, and that entry is null
		// if the vehicle holds no report.
		if( getRemoteHistoryReportRepository().runAutoCheckForAuctionVehicle( vehicle ) ) {
			getLocalHistoryReportRepository().saveHistoryReports( vehicle );
			reports.add( vehicle.getAutoCheckReport() );
		}
		
		return reports;
	}

	protected RemoteHistoryReportRepository getRemoteHistoryReportRepository() {
		if( remoteHistoryReportRepository == null ) {
			remoteHistoryReportRepository = Repository.getInstance(RemoteHistoryReportRepository.class, TrueTargetApplication.getContext());
		}
		return remoteHistoryReportRepository;
	}
	
	protected LocalHistoryReportRepository getLocalHistoryReportRepository() {
		if( localHistoryReportRepository == null ) {
			localHistoryReportRepository = Repository.getInstance(LocalHistoryReportRepository.class, TrueTargetApplication.getContext());
		}
		return localHistoryReportRepository;
	}
}
