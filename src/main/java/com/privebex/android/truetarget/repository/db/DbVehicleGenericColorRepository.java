/*
 * Stores, clears and reads generic vehicle colors in the local vehicle database. Each method
 * borrows the VehicleDB helper and a connection from the shared connection manager, runs a single
 * operation and closes the connection in a finally block, so no connection stays open between
 * calls. Saving reports success as a boolean, deleting reports nothing, and reading hands back
 * whatever the query returned.
 */
package com.privebex.android.truetarget.repository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privebex.android.database.VehicleDB;
import com.privebex.android.database.VehicleDBConnectionMgr;
import com.privebex.android.truetarget.domain.options.VehicleGenericColor;
import com.privebex.android.truetarget.repository.LocalVehicleGenericColorRepository;

import java.util.List;

public class DbVehicleGenericColorRepository extends DbRepository implements LocalVehicleGenericColorRepository {
    private static final String TAG = "DbVehicleGenericColor";

    /**
     * Set once in the constructor from the manager's getInstance; every method gets its VehicleDB
     * and connection through this field.
     */
    private VehicleDBConnectionMgr vehicleGCDBConnectionMgr = null;

    public DbVehicleGenericColorRepository(Context context) {
        super(context);

        vehicleGCDBConnectionMgr = VehicleDBConnectionMgr.getInstance(context);
    }

    @Override
    public boolean saveGenericColors(List<VehicleGenericColor> genericColors) {
        Log.v(TAG, "saveGenericColors Start");
        VehicleDB vehicleDB = vehicleGCDBConnectionMgr.getVehicleDB();
        SQLiteDatabase dataBaseConnection = vehicleGCDBConnectionMgr.getDataBaseConnection();

        // Only IllegalArgumentException turns into a false result; any other exception still
        // closes the connection in finally but then reaches the caller.
        try {
            vehicleDB.saveCollection(dataBaseConnection, genericColors);
            Log.v(TAG, "saveGenericColors End");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "saveGenericColors: " + e);
            return false;
        } finally {
            vehicleGCDBConnectionMgr.closeDataBaseConnection();
        }
        return true;
    }

    @Override
    public void deleteGenericColors() {
        Log.v(TAG, "deleteGenericColors Start");
        VehicleDB vehicleDB = vehicleGCDBConnectionMgr.getVehicleDB();
        SQLiteDatabase databaseConnection = vehicleGCDBConnectionMgr.getDataBaseConnection();

        try {
            // Any exception here is caught and only logged, so a caller cannot tell whether the
            // rows were actually removed.
            vehicleDB.deleteAllRows(databaseConnection, VehicleGenericColor.class);
        } catch (Exception e) {
            Log.e(TAG, "deleteGenericColors: " + e);
        } finally {
            vehicleGCDBConnectionMgr.closeDataBaseConnection();
        }
        Log.v(TAG, "deleteGenericColors End");
    }

    @Override
    public List<VehicleGenericColor> getGenericColors() {

        List<VehicleGenericColor> vehicleGCList = null;
        VehicleDB vehicleDB = vehicleGCDBConnectionMgr.getVehicleDB();
        SQLiteDatabase databaseConnection = vehicleGCDBConnectionMgr.getDataBaseConnection();

        try {
            // If this throws IllegalArgumentException, vehicleGCList keeps its initial null and
            // that null is returned, so callers must check for it.
            vehicleGCList = vehicleDB.find(databaseConnection, VehicleGenericColor.class, null);
        } catch (IllegalArgumentException iae) {
            Log.e(TAG, "getGenericColors: " + iae);
        } finally {
            vehicleGCDBConnectionMgr.closeDataBaseConnection();
        }

        return vehicleGCList;
    }
}
