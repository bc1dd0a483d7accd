/*
 * Lazily creates one shared VehicleDB and hands out its writable database to callers, counting
 * borrow and return calls under the instance lock.
 */
package com.privebex.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

public class VehicleDBConnectionMgr {

	private static final String TAG = "VehicleDBConnectionMgr";
	private SQLiteDatabase sqLiteDB;
	private static volatile VehicleDBConnectionMgr sDBConnectionMgr;
	private static int counter;
	private static VehicleDB dataBaseHelper;

	public static VehicleDBConnectionMgr getInstance(Context context) {
		if (sDBConnectionMgr == null) {
			synchronized (VehicleDBConnectionMgr.class) {
				if (sDBConnectionMgr == null) {
					// The helper is set on the manager before the volatile field is published, so
					// a thread that sees the instance also sees the helper.
					VehicleDBConnectionMgr mgr = new VehicleDBConnectionMgr();
					mgr.setVehicleDB(new VehicleDB(context.getApplicationContext()));
					sDBConnectionMgr = mgr;
				}
			}
		}
		return sDBConnectionMgr;
	}

	/**
	 * The field is static, so this replaces the helper for every caller of the shared instance.
	 */
	public void setVehicleDB(VehicleDB dataBaseHelper) {
		VehicleDBConnectionMgr.dataBaseHelper = dataBaseHelper;
	}

	public VehicleDB getVehicleDB() {
		return dataBaseHelper;
	}

	public SQLiteDatabase getDataBaseConnection() {
		synchronized (this) {
			counter++;
			try {
				sqLiteDB = this.getVehicleDB().getWritableDatabase();
			} catch (SQLiteException e) {
				Log.e(TAG, "Could not open VehicleDB" + e.toString());
				// Returns null when the database cannot be opened, so callers must check the
				// result.
				return null;
			}
			return sqLiteDB;
		}
	}

	/**
	 * Pairs with getDataBaseConnection; it only lowers the count and keeps the database open.
	 */
	public synchronized void closeDataBaseConnection() {
		counter--;
	}

	/**
	 * Closes the last handle returned by getDataBaseConnection and expects that method to have
	 * succeeded at least once.
	 */
	public synchronized void closeDataBaseConnectionOnTermination() {
		sqLiteDB.close();
	}
}
