/*
 * Reads, bulk-saves and clears OriginalDataSource rows through the shared VehicleDB helper.
 * Lookups match by name pattern, by name pattern plus time period, or by eid, and each returns the
 * first matching row or null. Every method takes a connection from the manager and closes it in
 * finally, so calls are independent and need no ordering.
 */
package com.privebex.android.truetarget.repository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privebex.android.database.VehicleDB;
import com.privebex.android.database.VehicleDBConnectionMgr;
import com.privebex.android.truetarget.domain.OriginalDataSource;
import com.privebex.android.truetarget.repository.LocalOriginalDataSourceRepository;

import java.util.List;

public class DbOriginalDataSourceRepository extends DbRepository implements LocalOriginalDataSourceRepository {

    private static final String TAG = "DbOriginalDataSourceRep";

    /**
     * Singleton manager obtained in the constructor; it supplies the VehicleDB helper and the
     * connection that each method closes.
     */
    private VehicleDBConnectionMgr vehicleGCDBConnectionMgr = null;

    /**
     * Constructor
     */
    public DbOriginalDataSourceRepository(Context context) {
        super(context);
        this.vehicleGCDBConnectionMgr = VehicleDBConnectionMgr.getInstance(context);
    }

    @Override
    public OriginalDataSource getOriginalDataSourceByName(String name) {
        Log.v(TAG, "getOriginalDataSource Start");
        VehicleDB vehicleDB = vehicleGCDBConnectionMgr.getVehicleDB();
        SQLiteDatabase db = vehicleGCDBConnectionMgr.getDataBaseConnection();

        try {
            // LIKE treats % and _ in name as wildcards, and SQLite compares ASCII letters
            // case-insensitively here, so several rows can match and only the first is returned.
            OriginalDataSource originalDataSource = vehicleDB.findFirst(db, OriginalDataSource.class, "_name LIKE ?", name);
            return originalDataSource;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getOriginalDataSourceByName: " + e);
        } finally {
            vehicleGCDBConnectionMgr.closeDataBaseConnection();
        }
        return null;
    }
    
    @Override
    public OriginalDataSource getOriginalDataSourceByNameAndTimePeriod(String name, String timePeriod) {
        Log.v(TAG, "getOriginalDataSourceByNameAndTimePeriod Start");
        VehicleDB vehicleDB = vehicleGCDBConnectionMgr.getVehicleDB();
        SQLiteDatabase db = vehicleGCDBConnectionMgr.getDataBaseConnection();

        try {
            OriginalDataSource originalDataSource = 
                vehicleDB.findFirst(db, OriginalDataSource.class, "_name LIKE ? AND _time_period = ?", name, timePeriod);
            return originalDataSource;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getOriginalDataSourceByNameAndTimePeriod: " + e);
        } finally {
            vehicleGCDBConnectionMgr.closeDataBaseConnection();
        }
        return null;
    }
    
    @Override
    public OriginalDataSource getOriginalDataSourceByEid(String eid) {
        Log.v(TAG, "getOriginalDataSource Start");
        VehicleDB vehicleDB = vehicleGCDBConnectionMgr.getVehicleDB();
        SQLiteDatabase db = vehicleGCDBConnectionMgr.getDataBaseConnection();

        try {
            OriginalDataSource originalDataSource = vehicleDB.findFirst(db, OriginalDataSource.class, "_eid = ?", eid);
            return originalDataSource;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getOriginalDataSourceByEid: " + e);
        } finally {
            vehicleGCDBConnectionMgr.closeDataBaseConnection();
        }
        return null;
    }

    @Override
    public boolean saveOriginalDataSource(List<OriginalDataSource> originalDataSourceList) {
        Log.v(TAG, "saveOriginalDataSource Start");
        VehicleDB vehicleDB = vehicleGCDBConnectionMgr.getVehicleDB();
        SQLiteDatabase db = vehicleGCDBConnectionMgr.getDataBaseConnection();

        try {
            // Returns false only on IllegalArgumentException; the whole list goes to one
            // saveCollection call.
            vehicleDB.saveCollection(db, originalDataSourceList);
            Log.v(TAG, "saveOriginalDataSource End");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "saveOriginalDataSource: " + e);
            return false;
        } finally {
            vehicleGCDBConnectionMgr.closeDataBaseConnection();
        }
        return true;
    }

    @Override
    public void deleteOriginalDataSources() {
        Log.v(TAG, "deleteOriginalDataSources Start");
        VehicleDB vehicleDB = vehicleGCDBConnectionMgr.getVehicleDB();
        SQLiteDatabase db = vehicleGCDBConnectionMgr.getDataBaseConnection();

        try {
            // Removes every OriginalDataSource row; any Exception is caught and logged here, not
            // just IllegalArgumentException.
            vehicleDB.deleteAllRows(db, OriginalDataSource.class);
        } catch(Exception e) {
            Log.e(TAG, "deleteOriginalDataSource: " + e);
        } finally {
            vehicleGCDBConnectionMgr.closeDataBaseConnection();
        }
        Log.v(TAG, "deleteOriginalDataSources End");

    }

}
