/*
 * Reads and writes two kinds of valuation record, TrueScoreValuation and BuySell2Valuation, in the
 * local vehicle database. Each method takes a connection from the manager held in the field, runs
 * one findFirst or sync call, logs and swallows IllegalArgumentException, and closes the
 * connection in a finally block. Reads return null both when no row matches and when the query
 * fails, so callers cannot tell those two cases apart.
 */
package com.privebex.android.truetarget.repository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privebex.android.database.VehicleDB;
import com.privebex.android.database.VehicleDBConnectionMgr;
import com.privebex.android.truetarget.domain.iim.BuySell2Valuation;
import com.privebex.android.truetarget.domain.iim.TrueScoreValuation;
import com.privebex.android.truetarget.repository.LocalIIMRepository;

public class DbIIMRepository extends DbRepository implements LocalIIMRepository {
    private static final String TAG = DbIIMRepository.class.getSimpleName();

    /**
     * Handles both TrueScore and BuySell2 records, not only TrueScore ones.
     */
    private VehicleDBConnectionMgr trueScoreDbConnectionManager = null;

    public DbIIMRepository(Context context) {
        super(context);

        this.trueScoreDbConnectionManager = VehicleDBConnectionMgr.getInstance(context);
    }

    /**
     * Looks up a record by vehicle id and score type. String.valueOf turns a null id into the text
     * "null", so a null id runs a query for that string instead of throwing.
     */
    @Override
    public TrueScoreValuation getTrueScoreData(Long id, String trueScoreType) {
        TrueScoreValuation result = null;

        VehicleDB vehicleDb = this.trueScoreDbConnectionManager.getVehicleDB();
        SQLiteDatabase connection = this.trueScoreDbConnectionManager.getDataBaseConnection();

        try {
            result = vehicleDb.findFirst(connection, TrueScoreValuation.class, "_vehicle_id = ? AND _type = ?", String.valueOf(id), trueScoreType);
        }
        catch (IllegalArgumentException ex) {
            Log.e(TAG, "getTrueScoreData: " + ex);
        }
        finally {
            this.trueScoreDbConnectionManager.closeDataBaseConnection();
        }

        return (result);
    }

    @Override
    public void saveTrueScoreData(TrueScoreValuation trueScoreValuation) {
        VehicleDB vehicleDb = this.trueScoreDbConnectionManager.getVehicleDB();
        SQLiteDatabase connection = this.trueScoreDbConnectionManager.getDataBaseConnection();

        // save vehicle true score in database
        try {
            // A failed write is only logged, and the void return gives the caller no signal that
            // nothing was stored.
            vehicleDb.sync(connection, trueScoreValuation);
        }
        catch (IllegalArgumentException ex) {
            Log.e(TAG, "saveTrueScoreData: " + ex);
        }
        finally {
            this.trueScoreDbConnectionManager.closeDataBaseConnection();
        }
    }

    /**
     * Keyed by _dealer_inv_id and type, unlike TrueScore records, which use _vehicle_id; the
     * string id is passed through unconverted.
     */
    @Override
    public BuySell2Valuation getBuySell2Valuation(String id, String type) {
        BuySell2Valuation result = null;

        VehicleDB vehicleDb = this.trueScoreDbConnectionManager.getVehicleDB();
        SQLiteDatabase connection = this.trueScoreDbConnectionManager.getDataBaseConnection();

        try {
            result = vehicleDb.findFirst(connection, BuySell2Valuation.class, "_dealer_inv_id = ? AND _type = ?", id, type);
        }
        catch (IllegalArgumentException ex) {
            Log.e(TAG, "getBuySell2Valuation: " + ex);
        }
        finally {
            this.trueScoreDbConnectionManager.closeDataBaseConnection();
        }

        return (result);
    }

    @Override
    public void saveBuySell2Data(BuySell2Valuation valuation) {
        VehicleDB vehicleDb = this.trueScoreDbConnectionManager.getVehicleDB();
        SQLiteDatabase connection = this.trueScoreDbConnectionManager.getDataBaseConnection();

        // save buy/sell valuation in database
        try {
            // Follows the same write pattern as saveTrueScoreData: any IllegalArgumentException is
            // logged and swallowed.
            vehicleDb.sync(connection, valuation);
        }
        catch (IllegalArgumentException ex) {
            Log.e(TAG, "saveBuySell2Data: " + ex);
        }
        finally {
            this.trueScoreDbConnectionManager.closeDataBaseConnection();
        }
    }
}
