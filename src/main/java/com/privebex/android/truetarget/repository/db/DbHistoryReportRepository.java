/*
 * Loads and stores vehicle history reports (Carfax, AutoCheck and a list of CarProof reports) in
 * the local vehicle database, attaching them to either a Vehicle or an AuctionVehicle. Public
 * methods hand off to protected helpers, and each helper takes a connection from the manager, runs
 * one findFirst, find or sync call, and closes the connection in a finally block. Reports for a
 * Vehicle are keyed by _vehicle_id and those for an AuctionVehicle by _physical_auction_id, each
 * paired with a _type filter holding the report class's simple name. Every database step logs and
 * swallows IllegalArgumentException, so failures show up as null results rather than exceptions.
 */
package com.privebex.android.truetarget.repository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privebex.android.database.VehicleDB;
import com.privebex.android.database.VehicleDBConnectionMgr;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.history.AutoCheckHistoryReport;
import com.privebex.android.truetarget.domain.history.CarProofHistoryReport;
import com.privebex.android.truetarget.domain.history.CarfaxHistoryReport;
import com.privebex.android.truetarget.domain.history.HistoryReport;
import com.privebex.android.truetarget.repository.LocalHistoryReportRepository;

import java.util.Date;
import java.util.List;

public class DbHistoryReportRepository extends DbRepository implements LocalHistoryReportRepository {
    private static final String TAG = DbHistoryReportRepository.class.getSimpleName();

    /**
     * Every helper goes through this manager, opening and then closing a connection on each call
     * rather than keeping one open across calls.
     */
    private VehicleDBConnectionMgr vehicleDBConnectionMgr = null;

    public DbHistoryReportRepository(Context context) {
        super(context);

        this.vehicleDBConnectionMgr = VehicleDBConnectionMgr.getInstance(context);
    }

    @Override
    public boolean getHistoryReports(Vehicle vehicle) {
        Log.v(TAG, "getHistoryReports Start");

        boolean result = false;

        // Without an id none of the keyed queries can be built, since getId().toString() would
        // throw, so the vehicle is left untouched and false is returned.
        if (vehicle.getId() != null) {
            // Carfax and AutoCheck are overwritten unconditionally, so a missing row or a failed
            // query clears any report already on the vehicle.
            vehicle.setCarfaxReport(getHistoryReport(vehicle, CarfaxHistoryReport.class));
            vehicle.setAutoCheckReport(getHistoryReport(vehicle, AutoCheckHistoryReport.class));
            List<CarProofHistoryReport> carProofReports = getHistoryReports(vehicle, CarProofHistoryReport.class);
            // A null list means the query threw, so the existing CarProof list is kept; any
            // non-null list, even an empty one, replaces it.
            if (carProofReports != null) {
                vehicle.setCarProofReportList(carProofReports);
            }

            result = true;
        }

        Log.v(TAG, "getHistoryReports End");

        return (result);
    }

    @Override
    public void getAutoCheckReport(AuctionVehicle vehicle) {
        Log.v(TAG, "getAutoCheckReport Start");

        // Uses the same id guard as getHistoryReports, but the lookup is by physical auction id
        // and nothing is reported back to the caller.
        if(vehicle.getId() != null) {
            vehicle.setAutoCheckReport(getHistoryReport(vehicle, AutoCheckHistoryReport.class));
        }

        Log.v(TAG, "getAutoCheckReport End");
    }

    @Override
    public void getCarfaxReportReport(AuctionVehicle vehicle) {
        Log.v(TAG, "getCarfaxReportReport Start");

        if(vehicle.getId() != null) {
            vehicle.setCarfaxReport(getHistoryReport(vehicle, CarfaxHistoryReport.class));
        }

        Log.v(TAG, "getCarfaxReportReport End");
    }

    @Override
    public void saveHistoryReports(Vehicle vehicle) {
        Log.v(TAG, "saveHistoryReports Start");

        VehicleDB vehicleDb = this.vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase connection = this.vehicleDBConnectionMgr.getDataBaseConnection();

        // save vehicle history reports in database
        try {
            // Each helper call catches its own IllegalArgumentException, so a failed report save
            // stops neither the remaining saves nor the sync-date stamp below.
            saveHistoryReport(vehicle, vehicle.getCarfaxReport());
            saveHistoryReport(vehicle, vehicle.getAutoCheckReport());
            // getCarProofReportList must not return null here: only IllegalArgumentException is
            // caught, so a null list would escape as a NullPointerException.
            for (CarProofHistoryReport carProofHistoryReport : vehicle.getCarProofReportList()) {
                saveHistoryReport(vehicle, carProofHistoryReport);
            }

            // The sync date is set on the vehicle before it is synced, so the stored row records
            // when its reports were last written.
            vehicle.setHistoryReportSyncDate(new Date());
            vehicleDb.sync(connection, vehicle);
        }
        catch (IllegalArgumentException ex) {
            Log.e(TAG, "saveHistoryReports: " + ex);
        }
        finally {
            this.vehicleDBConnectionMgr.closeDataBaseConnection();
        }

        Log.v(TAG, "saveHistoryReports End");
    }

    @Override
    public void saveHistoryReports(AuctionVehicle vehicle) {
        Log.v(TAG, "saveHistoryReports Start");

        VehicleDB vehicleDb = this.vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase connection = this.vehicleDBConnectionMgr.getDataBaseConnection();

        // save vehicle history reports in database
        try {
            // Only Carfax and AutoCheck reports are saved for an auction vehicle; no CarProof list
            // is handled here.
            saveHistoryReport(vehicle, vehicle.getCarfaxReport());
            saveHistoryReport(vehicle, vehicle.getAutoCheckReport());

            vehicle.setHistoryReportSyncDate(new Date());
            vehicleDb.sync(connection, vehicle);
        }
        catch (IllegalArgumentException ex) {
            Log.e(TAG, "saveHistoryReports: " + ex);
        }
        finally {
            this.vehicleDBConnectionMgr.closeDataBaseConnection();
        }

        Log.v(TAG, "saveHistoryReports End");
    }

    /**
     * Returns the first report of the given type for the vehicle, or null when no row matches or
     * the query throws IllegalArgumentException. The type filter is the class's simple name:
     * CarfaxHistoryReport.class queries _type = "CarfaxHistoryReport", so renaming a report class
     * changes which stored rows match. vehicle.getId() must be non-null.
     */
    protected <T extends HistoryReport> T getHistoryReport(Vehicle vehicle, Class<T> type) {
        Log.v(TAG, "getHistoryReport Start");

        T result = null;

        VehicleDB vehicleDb = this.vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase connection = this.vehicleDBConnectionMgr.getDataBaseConnection();

        try {
            result = vehicleDb.findFirst(connection, type, "_vehicle_id = ? AND _type = ?", vehicle.getId().toString(), type.getSimpleName());
            Log.v(TAG, "getHistoryReport End");
        }
        catch (IllegalArgumentException ex) {
            Log.e(TAG, "getHistoryReport: " + ex);
        }
        finally {
            this.vehicleDBConnectionMgr.closeDataBaseConnection();
        }

        return (result);
    }

    /**
     * Works like the Vehicle overload but is keyed by _physical_auction_id, the column that
     * saveHistoryReport(AuctionVehicle, ...) fills.
     */
    protected <T extends HistoryReport> T getHistoryReport(AuctionVehicle vehicle, Class<T> type) {
        Log.v(TAG, "getHistoryReport Start");

        T result = null;

        VehicleDB vehicleDb = this.vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase connection = this.vehicleDBConnectionMgr.getDataBaseConnection();

        try {
            result = vehicleDb.findFirst(connection, type, "_physical_auction_id = ? AND _type = ?", vehicle.getId().toString(), type.getSimpleName());
            Log.v(TAG, "getHistoryReport End");
        }
        catch (IllegalArgumentException ex) {
            Log.e(TAG, "getHistoryReport: " + ex);
        }
        finally {
            this.vehicleDBConnectionMgr.closeDataBaseConnection();
        }

        return (result);
    }

    /**
     * Returns every report of the given type for the vehicle rather than only the first, using the
     * same _vehicle_id and _type filter. A null result means the query threw, and
     * getHistoryReports(Vehicle) relies on that to keep the existing list.
     */
    protected <T extends HistoryReport> List<T> getHistoryReports(Vehicle vehicle, Class<T> type) {
        Log.v(TAG, "getHistoryReports: " + type.getSimpleName() + "Start");

        List<T> result = null;

        try {
            VehicleDB vehicleDb = this.vehicleDBConnectionMgr.getVehicleDB();
            SQLiteDatabase connection = this.vehicleDBConnectionMgr.getDataBaseConnection();

            result = vehicleDb.find(connection, type, "_vehicle_id = ? AND _type = ?", vehicle.getId().toString(), type.getSimpleName());
            Log.v(TAG, "getHistoryReports: " + type.getSimpleName() + " End");
        }
        catch (IllegalArgumentException ex) {
            Log.e(TAG, "getHistoryReports: " + ex);
        }
        finally {
            this.vehicleDBConnectionMgr.closeDataBaseConnection();
        }

        return (result);
    }

    protected void saveHistoryReport(Vehicle vehicle, HistoryReport report) {
        Log.v(TAG, "saveHistoryReport Start");

        VehicleDB vehicleDb = this.vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase connection = this.vehicleDBConnectionMgr.getDataBaseConnection();

        // save vehicle history report in database
        try {
            // Null reports are skipped, so callers need no special handling for a vehicle that
            // lacks one kind of report.
            if(report != null) {
                // Setting the vehicle id before the sync is what lets getHistoryReport find the
                // row again through its _vehicle_id filter.
                report.setVehicleId(vehicle.getId());
                vehicleDb.sync(connection, report);
            }
        }
        catch (IllegalArgumentException ex) {
            Log.e(TAG, "saveHistoryReport: " + ex);
        }
        finally {
            this.vehicleDBConnectionMgr.closeDataBaseConnection();
        }

        Log.v(TAG, "saveHistoryReport End");
    }

    protected void saveHistoryReport(AuctionVehicle vehicle, HistoryReport report) {
        Log.v(TAG, "saveHistoryReport Start");

        VehicleDB vehicleDb = this.vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase connection = this.vehicleDBConnectionMgr.getDataBaseConnection();

        // save vehicle history report in database
        try {
            if(report != null) {
                // Sets the physical auction id instead, to match the _physical_auction_id filter
                // used when reading auction vehicle reports.
                report.setPhysicalAuctionId(vehicle.getId());
                vehicleDb.sync(connection, report);
            }
        }
        catch (IllegalArgumentException ex) {
            Log.e(TAG, "saveHistoryReport: " + ex);
        }
        finally {
            this.vehicleDBConnectionMgr.closeDataBaseConnection();
        }

        Log.v(TAG, "saveHistoryReport End");
    }
}
