/*
 * Follows the same flow as the vehicle-based report task, but for an auction vehicle. call
 * forwards the vehicle to execute. doInBackground runs the remote repository's auction-vehicle
 * report, then saves reports locally and returns the vehicle's report only when that run reports
 * success. The repositories are cached after the first lookup.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.history.CarfaxHistoryReport;
import com.privebex.android.truetarget.repository.LocalHistoryReportRepository;
import com.privebex.android.truetarget.repository.RemoteHistoryReportRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.ArrayList;
import java.util.List;

public class RunCarfaxWithVinTask extends
		BackgroundAsyncTask<AuctionVehicle, Void, List<CarfaxHistoryReport>> {
	private LocalHistoryReportRepository localHistoryReportRepository;
	private RemoteHistoryReportRepository remoteHistoryReportRepository;
	
	public RunCarfaxWithVinTask() {
		super();
		TAG = RunCarfaxWithVinTask.class.getSimpleName();
	}
	
	public void call(AuctionVehicle vehicle) {
		execute(vehicle);
	}

	@Override
	protected List<CarfaxHistoryReport> doInBackground(AuctionVehicle... params) {
		Log.v(TAG, "doInBackground");

		AuctionVehicle vehicle = params[ 0 ];
		List<CarfaxHistoryReport> reports = new ArrayList<CarfaxHistoryReport>();
		// The save comes before the read-back, and both happen only on true. A false result
		// returns an empty list rather than null, so callers can test for emptiness.
		if( getRemoteHistoryReportRepository().runCarfaxForAuctionVehicle( vehicle ) ) {
			getLocalHistoryReportRepository().saveHistoryReports( vehicle );
			reports.add( vehicle.getCarfaxReport() );
		}
		
		return reports;
	}

	protected RemoteHistoryReportRepository getRemoteHistoryReportRepository() {
		if( remoteHistoryReportRepository == null ) {
			remoteHistoryReportRepository = Repository.getInstance(RemoteHistoryReportRepository.class, TrueTargetApplication.getContext());
		}
		return remoteHistoryReportRepository;
	}
	
	/**
	 * The field belongs to this task instance, so each new task repeats the lookup on its first
	 * use.
	 */
	protected LocalHistoryReportRepository getLocalHistoryReportRepository() {
		if( localHistoryReportRepository == null ) {
			localHistoryReportRepository = Repository.getInstance(LocalHistoryReportRepository.class, TrueTargetApplication.getContext());
		}
		return localHistoryReportRepository;
	}
}
