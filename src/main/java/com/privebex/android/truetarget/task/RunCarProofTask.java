/*
 * Runs a history report of a chosen type for a vehicle on a background thread. call packs the
 * report type and the vehicle into an untyped argument array, and doInBackground casts them back
 * by position. It asks the remote history repository to run the report and, on success, saves the
 * vehicle's reports locally before returning them. The repositories are looked up on first use and
 * cached.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.CarProofReportType;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.history.CarProofHistoryReport;
import com.privebex.android.truetarget.repository.LocalHistoryReportRepository;
import com.privebex.android.truetarget.repository.RemoteHistoryReportRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.ArrayList;
import java.util.List;

public class RunCarProofTask extends BackgroundAsyncTask<Object, Void, List<CarProofHistoryReport>> {
	private LocalHistoryReportRepository localHistoryReportRepository;
	private RemoteHistoryReportRepository remoteHistoryReportRepository;
	
	public RunCarProofTask() {
		super();
		TAG = RunCarProofTask.class.getSimpleName();
	}
	
	public void call(CarProofReportType reportType, Vehicle vehicle) {
		execute(reportType, vehicle);
	}

	@Override
	protected List<CarProofHistoryReport> doInBackground(Object... params) {
		Log.v(TAG, "doInBackground");
		
		// Order matters: index 0 must be the report type and index 1 the vehicle, as call supplies
		// them. Calling execute directly with other types fails here with a ClassCastException.
		CarProofReportType reportType = (CarProofReportType) params[ 0 ];
		Vehicle vehicle = (Vehicle) params[ 1 ];
		List<CarProofHistoryReport> reports = new ArrayList<CarProofHistoryReport>();
		
		if( getRemoteHistoryReportRepository().runCarProofReport( vehicle, reportType ) ) {
			getLocalHistoryReportRepository().saveHistoryReports( vehicle );
			// Unlike the single-report tasks, this copies the vehicle's whole report list, so one
			// success can return several entries.
			reports.addAll( vehicle.getCarProofReportList() );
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
