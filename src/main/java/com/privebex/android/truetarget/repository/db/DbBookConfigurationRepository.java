/*
 * Reads, saves and deletes BookConfiguration rows for an AuctionVehicle in the local vehicle
 * database, linked to the vehicle by its id in the _vehicle_id column. Each method gets the
 * VehicleDB helper and a connection from the shared VehicleDBConnectionMgr, runs one operation and
 * closes the connection in finally. An IllegalArgumentException is logged rather than thrown. The
 * bulk save stamps the vehicle id on every configuration first, so later reads by that id find
 * them.
 */
package com.privebex.android.truetarget.repository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privebex.android.database.VehicleDB;
import com.privebex.android.database.VehicleDBConnectionMgr;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.book.dtv.BookConfiguration;
import com.privebex.android.truetarget.repository.LocalBookConfigurationRepository;

import java.util.List;

/**
 * Database Repository implementation for book configuration data.
 */
public class DbBookConfigurationRepository extends DbRepository implements
		LocalBookConfigurationRepository {

	private static final String TAG = "DbBookConfigurationRepo";
	private VehicleDBConnectionMgr vehicleGCDBConnectionMgr = null;

	public DbBookConfigurationRepository(Context context) {
		super(context);
		vehicleGCDBConnectionMgr = VehicleDBConnectionMgr.getInstance(context);
	}

	@Override
	public List<BookConfiguration> getVehicleBookConfigurations(AuctionVehicle vehicle) {
		Log.v(TAG, "getVehicleBookConfigurations Start");
		VehicleDB vehicleDB = vehicleGCDBConnectionMgr.getVehicleDB();
		SQLiteDatabase db = vehicleGCDBConnectionMgr.getDataBaseConnection();
		List<BookConfiguration> configurations = null;
		try {
			// Returns null when the query throws IllegalArgumentException; otherwise it returns
			// what find gives for this vehicle id.
			configurations = vehicleDB.find(db, BookConfiguration.class,
					"_vehicle_id = ?", String.valueOf(vehicle.getId()));
		} catch (IllegalArgumentException iae) {
			Log.e(TAG, "getVehicleBookConfigurations: " + iae);
		} finally {
			vehicleGCDBConnectionMgr.closeDataBaseConnection();
		}
		return configurations;
	}

	@Override
	public boolean saveVehicleBookConfigurations(AuctionVehicle vehicle) {
		Log.v(TAG, "saveVehicleBookConfigurations Start");
		boolean isSaved = false;
		VehicleDB vehicleDB = vehicleGCDBConnectionMgr.getVehicleDB();
		SQLiteDatabase db = vehicleGCDBConnectionMgr.getDataBaseConnection();
		// Requires a non-null configuration list, since the loop below iterates it before the
		// save.
		List<BookConfiguration> configurations = vehicle
				.getBookConfigurations();
		for (BookConfiguration bookConfiguration : configurations) {
			bookConfiguration.setVehicleId(vehicle.getId());
		}

		try {
			// The same list that was stamped above is saved as a collection; isSaved becomes true
			// only if no IllegalArgumentException occurs.
			vehicleDB.saveCollection(db, vehicle.getBookConfigurations());
			isSaved = true;
		} catch (IllegalArgumentException iae) {
			Log.e(TAG, "saveVehicleBookConfigurations: " + iae);
		} finally {
			vehicleGCDBConnectionMgr.closeDataBaseConnection();
		}
		return isSaved;
	}

	@Override
	public boolean saveVehicleBookConfiguration(AuctionVehicle vehicle,
			BookConfiguration vehicleGC) {
		Log.v(TAG, "saveVehicleBookConfiguration Start");
		boolean isSaved = false;
		VehicleDB vehicleDB = vehicleGCDBConnectionMgr.getVehicleDB();
		SQLiteDatabase db = vehicleGCDBConnectionMgr.getDataBaseConnection();

		try {
			// Unlike the bulk save, this does not stamp the vehicle id, so vehicleGC must already
			// carry it for getVehicleBookConfigurations to find it.
			vehicleDB.sync(db, vehicleGC);
			Log.v(TAG, "saveVehicleBookConfiguration End");
			isSaved = true;
		} catch (IllegalArgumentException iae) {
			Log.e(TAG, "saveVehicleBookConfiguration: " + iae);
		} finally {
			vehicleGCDBConnectionMgr.closeDataBaseConnection();
		}
		return isSaved;
	}

	@Override
	public void deleteVehicleBookConfiguration(BookConfiguration vehicleGC) {
		Log.v(TAG, "deleteVehicleBookConfiguration Start");

		VehicleDB vehicleDB = vehicleGCDBConnectionMgr.getVehicleDB();
		SQLiteDatabase db = vehicleGCDBConnectionMgr.getDataBaseConnection();

		try {
			// Nothing is returned, so callers can't tell whether the delete succeeded; errors are
			// only logged.
			vehicleDB.delete(db, vehicleGC);
		} catch (IllegalArgumentException iae) {
			Log.e(TAG, "deleteVehicleBookConfiguration: " + iae);
		} finally {
			vehicleGCDBConnectionMgr.closeDataBaseConnection();
		}

		Log.v(TAG, "deleteVehicleBookConfiguration End");
	}

}
