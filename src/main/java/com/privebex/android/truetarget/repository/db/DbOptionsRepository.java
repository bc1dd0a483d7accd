/*
 * Loads and saves the five option collections of a Vehicle, namely optional equipment, exterior
 * colours, interior colours, engines and transmissions, all keyed by the vehicle's numeric id.
 * Both colour lists live in the VehicleColor table and are told apart by a _type column holding
 * the ColorType string. Loading fills each list on the vehicle from one query, and saving stamps
 * each item with the vehicle id and then syncs that list against the rows selected by the same
 * where clause. Every call opens a connection and closes it in finally.
 */
package com.privebex.android.truetarget.repository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privebex.android.database.VehicleDB;
import com.privebex.android.database.VehicleDBConnectionMgr;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.options.ColorType;
import com.privebex.android.truetarget.domain.options.OptionalEquipment;
import com.privebex.android.truetarget.domain.options.VehicleColor;
import com.privebex.android.truetarget.domain.options.VehicleEngine;
import com.privebex.android.truetarget.domain.options.VehicleTransmission;
import com.privebex.android.truetarget.repository.LocalOptionsRepository;

import java.util.Date;

/**
 * Vehicle options Repository SqLite implementation.
 * 
 */
public class DbOptionsRepository extends DbRepository implements LocalOptionsRepository {
    /**
     * Used only for VehicleColor, whose exterior and interior rows share one table; arguments are
     * the vehicle id and the ColorType string.
     */
    private static final String VEHICLE_ID_AND_TYPE_WHERE_CLAUSE = "_vehicle_id = ? AND _type = ?";
    private static final String VEHICLE_ID_WHERE_CLAUSE = "_vehicle_id = ?";
    private static final String TAG = "DbOptionsRepository";

    private VehicleDBConnectionMgr vehicleDBConnectionMgr = null;

    /**
     * Constructor
     */
    public DbOptionsRepository(Context context) {
        super(context);
        this.vehicleDBConnectionMgr = VehicleDBConnectionMgr.getInstance(context);
    }

    @Override
    public boolean getOptions(Vehicle vehicle) {
        Log.v(TAG, "getOptions Start");
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();

        try {
            // All five queries share one connection, and an IllegalArgumentException in any of
            // them stops the remaining ones, leaving those lists as they were.
            vehicle.setOptionalEquipmentList(vehicleDB.find(db, OptionalEquipment.class, VEHICLE_ID_WHERE_CLAUSE, String.valueOf(vehicle.getId())));
            // For vehicle id 42 the arguments are "42" and the EXTERIOR string, so interior rows
            // with the same id are excluded.
            vehicle.setExteriorColorList(vehicleDB.find(db, VehicleColor.class, VEHICLE_ID_AND_TYPE_WHERE_CLAUSE,
                    String.valueOf(vehicle.getId()), ColorType.EXTERIOR.toString()));
            vehicle.setInteriorColorList(vehicleDB.find(db, VehicleColor.class, VEHICLE_ID_AND_TYPE_WHERE_CLAUSE,
                    String.valueOf(vehicle.getId()), ColorType.INTERIOR.toString()));
            vehicle.setEngineList(vehicleDB.find(db, VehicleEngine.class, VEHICLE_ID_WHERE_CLAUSE, String.valueOf(vehicle.getId())));
            vehicle.setTransmissionList(vehicleDB.find(db, VehicleTransmission.class, VEHICLE_ID_WHERE_CLAUSE, String.valueOf(vehicle.getId())));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getOptions: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }

        Log.v(TAG, "getOptions End");
        return true;
    }

    @Override
    public boolean saveOptions(Vehicle vehicle) {
        Log.v(TAG, "saveOptions Start");

        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();

        try {

            // Optional Equipments Entity
            for (OptionalEquipment optionalEquipment : vehicle.getOptionalEquipmentList()) {
                // Stamping the vehicle id first keeps the stored rows consistent with the where
                // clause that scopes the sync for this vehicle.
                optionalEquipment.setVehicleId(vehicle.getId());
            }
            vehicleDB.syncCollection(db, OptionalEquipment.class, vehicle.getOptionalEquipmentList(), VEHICLE_ID_WHERE_CLAUSE,
                    String.valueOf(vehicle.getId()));

            // Exterior Color Entity
            for (VehicleColor vehicleColor : vehicle.getExteriorColorList()) {
                vehicleColor.setVehicleId(vehicle.getId());
            }
            // The type argument confines this sync to exterior rows so the interior rows of the
            // same vehicle fall outside its scope.
            vehicleDB.syncCollection(db, VehicleColor.class, vehicle.getExteriorColorList(), VEHICLE_ID_AND_TYPE_WHERE_CLAUSE,
                    String.valueOf(vehicle.getId()), ColorType.EXTERIOR.toString());

            // Interior Color Entity
            for (VehicleColor vehicleColor : vehicle.getInteriorColorList()) {
                vehicleColor.setVehicleId(vehicle.getId());
            }

            vehicleDB.syncCollection(db, VehicleColor.class, vehicle.getInteriorColorList(), VEHICLE_ID_AND_TYPE_WHERE_CLAUSE,
                    String.valueOf(vehicle.getId()), ColorType.INTERIOR.toString());

            // Engine Entity
            for (VehicleEngine engine : vehicle.getEngineList()) {
                engine.setVehicleId(vehicle.getId());
            }
            vehicleDB.syncCollection(db, VehicleEngine.class, vehicle.getEngineList(), VEHICLE_ID_WHERE_CLAUSE,
                    String.valueOf(vehicle.getId()));

            // Transmission Entity
            for (VehicleTransmission transmission : vehicle.getTransmissionList()) {
                transmission.setVehicleId(vehicle.getId());
            }
            vehicleDB.syncCollection(db, VehicleTransmission.class, vehicle.getTransmissionList(), VEHICLE_ID_WHERE_CLAUSE, String.valueOf(vehicle.getId()));

            // Reached only when all five syncs complete, so a logged failure leaves the previous
            // options sync date in place.
            vehicle.setOptionsSyncDate(new Date());

        } catch (IllegalArgumentException e) {
            Log.e(TAG, "saveOptions: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }

        Log.v(TAG, "saveOptions End");
        return true;
    }

}
