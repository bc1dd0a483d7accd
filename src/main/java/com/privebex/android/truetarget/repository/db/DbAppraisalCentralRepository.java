/*
 * Persists and reloads the CentralAppraisal attached to an AppraisalVehicle in the local vehicle
 * database. saveCentralAppraisal syncs the central appraisal and then the vehicle itself on one
 * connection. getCentralAppraisal looks the record up by the vehicle's eid and attaches the result
 * to the vehicle. updateCentralAppraisal combines the two: it reloads the stored record, copies
 * selected fields from the incoming one onto it and saves without touching the sync date.
 * getRecommendation just delegates to getCentralAppraisal.
 */
package com.privebex.android.truetarget.repository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privebex.android.database.VehicleDB;
import com.privebex.android.database.VehicleDBConnectionMgr;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.CentralAppraisal;
import com.privebex.android.truetarget.repository.LocalAppraisalCentralRepository;

import java.util.Date;

/**
 * Database Repository implementation for Central Appraisal data.
 */
public class DbAppraisalCentralRepository extends DbRepository implements
		LocalAppraisalCentralRepository {
	private static final String TAG = "DbAppraisalCentralRepository";

	private VehicleDBConnectionMgr centralAppraisalConnectionManager = null;

	public DbAppraisalCentralRepository(Context context) {
		super(context);
		centralAppraisalConnectionManager = VehicleDBConnectionMgr
				.getInstance(context);
	}

	@Override
	public void saveCentralAppraisal(AppraisalVehicle appraisalVehicle,
			boolean saveSyncDate) {
		if (appraisalVehicle != null) {
			CentralAppraisal centralAppraisal = appraisalVehicle
					.getCentralAppraisal();
			if (centralAppraisal != null) {

				VehicleDB centralAppraisalDb = centralAppraisalConnectionManager
						.getVehicleDB();
				SQLiteDatabase db = centralAppraisalConnectionManager
						.getDataBaseConnection();

				try {
					centralAppraisalDb.sync(db, centralAppraisal);
					// The sync date is refreshed only when saveSyncDate is true;
					// updateCentralAppraisal passes false. The vehicle is synced after this step
					// so the new date is stored with it.
					if (saveSyncDate) {
						appraisalVehicle.setCentralAppraisalSyncDate(new Date());
					}
					// saving Appraisal Vehicle
					centralAppraisalDb.sync(db, appraisalVehicle);
				} catch (IllegalArgumentException iae) {
					Log.e(TAG, "saveCentralAppraisal: " + iae);
				} finally {
					centralAppraisalConnectionManager.closeDataBaseConnection();
				}
			}
		}
	}

	@Override
	public void updateCentralAppraisal(AppraisalVehicle appraisalVehicle) {

		if (appraisalVehicle != null) {
			CentralAppraisal centralAppraisal = appraisalVehicle
					.getCentralAppraisal();
			if (centralAppraisal != null) {
				// The incoming values are kept in centralAppraisal because this call replaces the
				// vehicle's central appraisal with the stored record.
				if (this.getCentralAppraisal(appraisalVehicle)) {
					CentralAppraisal storedCentralAppraisal = appraisalVehicle
							.getCentralAppraisal();
					storedCentralAppraisal.setState(centralAppraisal.getState());
					storedCentralAppraisal.setModified(centralAppraisal
							.isModified());
					storedCentralAppraisal.setExpired(centralAppraisal
							.isExpired());
					storedCentralAppraisal
							.setEnabled(centralAppraisal.isEnabled());
					storedCentralAppraisal.setMode(centralAppraisal.getMode());
					// The stored record takes state, modified, expired, enabled and mode from the
					// incoming one and keeps its other fields. Its three recommendation dates are
					// cleared.
					storedCentralAppraisal.setRecommendationStartDate(null);
					storedCentralAppraisal.setRecommendationRequestDate(null);
					storedCentralAppraisal.setRecommendationResponseDate(null);
				} else {
					// When the lookup reports false, the incoming object is reattached and saved
					// as is.
					appraisalVehicle.setCentralAppraisal(centralAppraisal);
				}
				this.saveCentralAppraisal(appraisalVehicle, false);
			}
		}
	}

	@Override
	public boolean getCentralAppraisal(AppraisalVehicle appraisalVehicle) {
		if (appraisalVehicle != null) {
			CentralAppraisal centralAppraisal = null;

			VehicleDB centralAppraisalDb = centralAppraisalConnectionManager
					.getVehicleDB();
			SQLiteDatabase db = centralAppraisalConnectionManager
					.getDataBaseConnection();

			try {
				// Whatever findFirst returns is set on the vehicle and true is returned. False
				// comes only from a null vehicle or an IllegalArgumentException.
				centralAppraisal = centralAppraisalDb.findFirst(db,
						CentralAppraisal.class, "_vehicle_eid = ?",
						appraisalVehicle.getEid());
				appraisalVehicle.setCentralAppraisal(centralAppraisal);
				return true;
			} catch (IllegalArgumentException iae) {
				Log.e(TAG, "getCentralAppraisal: " + iae);
			} finally {
				centralAppraisalConnectionManager.closeDataBaseConnection();
			}
		}

		return false;
	}

	/**
	 * Recommendations live on the same CentralAppraisal record, so this reuses the central
	 * appraisal lookup.
	 */
	@Override
	public boolean getRecommendation(AppraisalVehicle appraisal) {
		return this.getCentralAppraisal(appraisal);
	}
}
