/*
 * Runs a history report for a plain vehicle on a background thread. The remote history repository
 * runs it, and only a true result leads to a local save of the vehicle's reports and to returning
 * the report read from the vehicle. Both repositories are obtained on first use and kept in
 * fields.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.history.CarfaxHistoryReport;
import com.privebex.android.truetarget.repository.LocalHistoryReportRepository;
import com.privebex.android.truetarget.repository.RemoteHistoryReportRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.ArrayList;
import java.util.List;

public class RunCarfaxTask extends BackgroundAsyncTask<Vehicle, Void, List<CarfaxHistoryReport>> {
	
	private LocalHistoryReportRepository localHistoryReportRepository;
	private RemoteHistoryReportRepository remoteHistoryReportRepository;

	public RunCarfaxTask() {
		super();
		TAG = RunCarfaxTask.class.getSimpleName();
	}
	
	public void call(Vehicle vehicle) {
		execute(vehicle);
	}

	@Override
	protected List<CarfaxHistoryReport> doInBackground(Vehicle... params) {
		Log.v(TAG, "doInBackground");

		Vehicle vehicle = params[ 0 ];
		List<CarfaxHistoryReport> reports = new ArrayList<CarfaxHistoryReport>();
		// The list is empty when the remote run returns false. Otherwise it holds exactly one
		// element, the report taken from the vehicle after saving.
		if( getRemoteHistoryReportRepository().runCarfaxReport( vehicle ) ) {
			getLocalHistoryReportRepository().saveHistoryReports( vehicle );
			reports.add( vehicle.getCarfaxReport() );
		}
		
		return reports;
	}
	
	/**
	 * The first call looks the repository up with the application context, and later calls reuse
	 * the field. Being protected, it may be overridden by a subclass to supply another instance.
	 */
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
