/*
 * Stores and reloads ACV item lists for a vehicle in the local vehicle database, keyed by the
 * vehicle's id and an ACV type string. The type "acvtracker" (any case) treats the vehicle as an
 * AppraisalVehicle and uses its ACV detail list and trims; any other type uses the vehicle's plain
 * ACV list. Saving first deletes the existing rows for that id and type, then syncs each item and
 * finally the vehicle itself. Each database step borrows a connection from the shared
 * VehicleDBConnectionMgr and closes it in a finally block.
 */
package com.privebex.android.truetarget.repository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privebex.android.database.VehicleDB;
import com.privebex.android.database.VehicleDBConnectionMgr;
import com.privebex.android.truetarget.domain.ACVItem;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.LocalACVTrackerRepository;

import java.util.Date;
import java.util.List;

public class DbACVTrackerRepository extends DbRepository implements
		LocalACVTrackerRepository {
	private static final String TAG = "DbACVTrackerRepository";
	/**
	 * Shared connection manager from VehicleDBConnectionMgr.getInstance, used by every method here
	 * to open and close connections.
	 */
	private VehicleDBConnectionMgr ACVDBConnectionMgr = null;

	public DbACVTrackerRepository(Context context) {
		super(context);
		ACVDBConnectionMgr = VehicleDBConnectionMgr.getInstance(context);
	}

	@Override
	public void saveACVTrackerList(Vehicle vehicle, String acvType) {
		List<ACVItem> acvList = null;
		SQLiteDatabase db;
		VehicleDB vehicleDB;
		List<String> trimList = null;

		/* get the list of ACV either from Vehicle or from AppraisalVehicle */
		if (vehicle != null && acvType.equalsIgnoreCase("acvtracker")) {
			// Callers passing the type "acvtracker" must pass an AppraisalVehicle, or this cast
			// fails.
			acvList = ((AppraisalVehicle) vehicle).getAcvDetailList();
			trimList = ((AppraisalVehicle) vehicle).getTrims();
		} else if (vehicle != null) {
			acvList = vehicle.getAcvList();
		}
		if (vehicle != null) {
			// A null or empty list skips the database entirely, so existing rows stay as they are,
			// yet the sync date below is still updated.
			if (acvList != null && !acvList.isEmpty()) {
				// deleteACVTrackerList opens and closes its own connection, so it runs before this
				// method opens one. It skips the delete when the vehicle has no eid, while the
				// items below are still synced.
				vehicleDB = ACVDBConnectionMgr.getVehicleDB();
				/* delete existing ACV Tracker entries */
				this.deleteACVTrackerList(vehicle, acvType);
				/* open database then synchronize the ACV items to database */
				db = ACVDBConnectionMgr.getDataBaseConnection();
				try {
					for (ACVItem acvItem : acvList) {
						// Each item is stamped with the vehicle id and type so that the
						// "_vehicle_id = ? AND _type = ?" queries find it later; trims stay null
						// for types other than acvtracker.
						acvItem.setVehicleId(vehicle.getId());
						acvItem.setType(acvType);
						acvItem.setTrims(trimList);
						vehicleDB.sync(db, acvItem);
					}
					vehicleDB.sync(db, vehicle);
				} catch (IllegalArgumentException iae) {
					// The failure is only logged: the caller gets no signal, and the sync date
					// below is still set.
					Log.e(TAG, "saveACVTrackerList: " + iae);
				} finally {
					ACVDBConnectionMgr.closeDataBaseConnection();
				}

			}
			/* update the sync date either in vehicle or in appraisal Vehicle */
			if (acvType.equalsIgnoreCase("acvtracker")) {
				vehicle.setACVDetailSyncDate(new Date());
				((AppraisalVehicle) vehicle).setTrims(trimList);
			} else {
				vehicle.setACVSyncDate(new Date());
			}
		}
	}

	@Override
	public boolean getACVTrackerList(Vehicle vehicle, String acvType) {
		List<ACVItem> acvList = null;
		SQLiteDatabase db;
		VehicleDB vehicleDB;

		vehicleDB = ACVDBConnectionMgr.getVehicleDB();
		/* open database */
		db = ACVDBConnectionMgr.getDataBaseConnection();
		try {
			if (vehicle.getEid() != null) {
				acvList = vehicleDB.find(db, ACVItem.class,
						"_vehicle_id = ? AND _type = ?",
						String.valueOf(vehicle.getId()), acvType);
				/* update the list either in vehicle or in appraisal Vehicle */
				if (acvType.equalsIgnoreCase("acvtracker")) {
					((AppraisalVehicle) vehicle).setAcvDetailList(acvList);
					// Trims are restored from the first item, since saving stamps the same trim
					// list on every item.
					if (acvList != null && !acvList.isEmpty()) {
						((AppraisalVehicle) vehicle).setTrims(acvList.get(0)
								.getTrims());
					}
				} else {
					vehicle.setAcvList(acvList);
				}
			}
		} catch (IllegalArgumentException iae) {
			Log.e(TAG, "getACVTrackerList: " + iae);
			return false;
		} finally {
			ACVDBConnectionMgr.closeDataBaseConnection();
		}

		if (acvList != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the number of rows removed for this vehicle id and type, or 0 when the eid is null
	 * or the delete throws IllegalArgumentException.
	 */
	public int deleteACVTrackerList(Vehicle vehicle, String acvType) {
		SQLiteDatabase db;
		VehicleDB vehicleDB;
		int recordsDeleted = 0;

		vehicleDB = ACVDBConnectionMgr.getVehicleDB();

		/* open database then delete all ACV items */
		db = ACVDBConnectionMgr.getDataBaseConnection();
		try {
			if (vehicle.getEid() != null) {
				recordsDeleted = vehicleDB.deleteWhere(db, ACVItem.class,
						"_vehicle_id = ? AND _type = ?",
						String.valueOf(vehicle.getId()), acvType);
			}
		} catch (IllegalArgumentException iae) {
			Log.e(TAG, "deleteACVTrackerList: " + iae);
		} finally {
			ACVDBConnectionMgr.closeDataBaseConnection();
		}

		return recordsDeleted;
	}
}
