/*
 * Stores and looks up postal-code location details in the local vehicle database.
 * getPostalCodeDetails reads a Location by country and postal code, and saveLocation writes one
 * back. Each takes a connection from the manager, logs and swallows IllegalArgumentException, and
 * closes the connection in a finally block after its database call.
 */
package com.privebex.android.truetarget.repository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privebex.android.database.VehicleDB;
import com.privebex.android.database.VehicleDBConnectionMgr;
import com.privebex.android.truetarget.domain.location.Location;
import com.privebex.android.truetarget.repository.LocalLocationRepository;

public class DbLocationRepository extends DbRepository implements LocalLocationRepository {
    private static final String TAG = DbLocationRepository.class.getSimpleName();

    private VehicleDBConnectionMgr locationDbConnectionManager = null;

    public DbLocationRepository(Context context) {
        super(context);

        this.locationDbConnectionManager = VehicleDBConnectionMgr.getInstance(context);
    }

    @Override
    public Location getPostalCodeDetails(String countryCode, String postalCode) {
        Location result = null;

        VehicleDB vehicleDb = this.locationDbConnectionManager.getVehicleDB();
        SQLiteDatabase connection = this.locationDbConnectionManager.getDataBaseConnection();

        // If either code is null, no query runs and null is returned, which is the same result as
        // a missing row.
        if ((countryCode != null) && (postalCode != null)) {
            try {
                result = vehicleDb.findFirst(connection, Location.class, "_country = ? AND _zip = ?", countryCode, postalCode);
            }
            catch (IllegalArgumentException ex) {
                Log.e(TAG, "getPostalCodeDetails: " + ex);
            }
            finally {
                this.locationDbConnectionManager.closeDataBaseConnection();
            }
        }

        return result;
    }

    @Override
    public void saveLocation(Location location) {
        VehicleDB vehicleDb = this.locationDbConnectionManager.getVehicleDB();
        SQLiteDatabase connection = this.locationDbConnectionManager.getDataBaseConnection();

        // save location details in database
        try {
            // A failed write is only logged, so callers cannot tell whether the location was
            // stored.
            vehicleDb.sync(connection, location);
        }
        catch (IllegalArgumentException ex) {
            Log.e(TAG, "saveLocation: " + ex);
        }
        finally {
            this.locationDbConnectionManager.closeDataBaseConnection();
        }
    }
}
