/*
 * Caches CarfaxReport records in the local vehicle database, looked up by VIN through the _vin
 * column. fetchCarfax returns the first matching report, and saveCarfaxReport syncs a report. Both
 * borrow a connection from the shared VehicleDBConnectionMgr, close it in finally, and log instead
 * of throwing on IllegalArgumentException.
 */
package com.privebex.android.truetarget.repository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privebex.android.database.VehicleDB;
import com.privebex.android.database.VehicleDBConnectionMgr;
import com.privebex.android.truetarget.domain.carfax.CarfaxReport;
import com.privebex.android.truetarget.repository.LocalCarfaxRepository;

/**
 * Database Repository implementation for Carfax data.
 */
public class DbCarfaxRepository extends DbRepository implements
        LocalCarfaxRepository {
    private static final String TAG = "DbCarfaxRepository";

    private VehicleDBConnectionMgr carfaxDbConnectionManager = null;

    public DbCarfaxRepository(Context context) {
        super(context);
        carfaxDbConnectionManager = VehicleDBConnectionMgr.getInstance(context);
    }

    @Override
    public CarfaxReport fetchCarfax(String vin) {
        VehicleDB carfaxDB = carfaxDbConnectionManager.getVehicleDB();
        SQLiteDatabase db = carfaxDbConnectionManager.getDataBaseConnection();
        CarfaxReport report = null;

        try {
            // A null vin or a failed query yields null; the connection is still opened and then
            // closed.
            if (vin != null) {
                report = carfaxDB.findFirst(db, CarfaxReport.class,
                        "_vin = ?", vin);
            }

            Log.v(TAG, "fetchCarfax end");
        } catch (IllegalArgumentException iae) {
            Log.e(TAG, "fetchCarfax: " + iae);
        } finally {
            carfaxDbConnectionManager.closeDataBaseConnection();
        }

        return report;
    }

    @Override
    public void saveCarfaxReport(CarfaxReport report) {
        VehicleDB carfaxDB = carfaxDbConnectionManager.getVehicleDB();
        SQLiteDatabase db = carfaxDbConnectionManager.getDataBaseConnection();

        try {
            // Errors are only logged and nothing is returned, so callers can't tell a failed save
            // from a successful one.
            carfaxDB.sync(db, report);
        } catch (IllegalArgumentException iae) {
            Log.e(TAG, "saveCarfaxReport: " + iae);
        } finally {
            carfaxDbConnectionManager.closeDataBaseConnection();
        }
    }
}
