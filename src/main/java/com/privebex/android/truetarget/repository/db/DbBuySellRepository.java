/*
 * Caches BuySellItem lists in the local vehicle database and reads them back per assumed dealer
 * eid. Saving syncs each item on one shared connection, and reading runs a single query on the
 * _assumed_dealer_eid column. getSellList has no local storage here and returns null.
 */
package com.privebex.android.truetarget.repository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privebex.android.database.VehicleDB;
import com.privebex.android.database.VehicleDBConnectionMgr;
import com.privebex.android.truetarget.domain.BuySellItem;
import com.privebex.android.truetarget.domain.SellItem;
import com.privebex.android.truetarget.repository.LocalBuySellRepository;

import java.util.List;

public class DbBuySellRepository extends DbRepository implements
		LocalBuySellRepository {

	private static final String TAG = "DbACVTrackerRepository";
	private VehicleDBConnectionMgr BSDBConnectionMgr = null;

	public DbBuySellRepository(Context context) {
		super(context);
		BSDBConnectionMgr = VehicleDBConnectionMgr.getInstance(context);
	}

	@Override
	public void saveBuySellList(List<BuySellItem> buySellItems) {
		Log.v(TAG, "saveBuySellList start");
		VehicleDB vehicleDB;
		SQLiteDatabase db;

		// A null or empty list opens no connection and logs no end line.
		if (buySellItems != null && !buySellItems.isEmpty()) {
			vehicleDB = BSDBConnectionMgr.getVehicleDB();
			db = BSDBConnectionMgr.getDataBaseConnection();
			try {
				// Items are synced one by one; an IllegalArgumentException ends the loop and is
				// only logged.
				for (BuySellItem buySellItem : buySellItems) {
					vehicleDB.sync(db, buySellItem);
				}
			} catch (IllegalArgumentException iae) {
				Log.e(TAG, "saveBuySellList: " + iae);
			} finally {
				BSDBConnectionMgr.closeDataBaseConnection();
			}
			Log.v(TAG, "saveBuySellList end");
		}

	}

	@Override
	public List<BuySellItem> getBuySellList(String dealerEid) {
		Log.v(TAG, "getBuySellList start");
		List<BuySellItem> buySellItems = null;
		SQLiteDatabase db;
		VehicleDB vehicleDB;

		vehicleDB = BSDBConnectionMgr.getVehicleDB();
		db = BSDBConnectionMgr.getDataBaseConnection();
		try {
			// A null dealerEid returns null without querying, the same result as a failed query.
			if (dealerEid != null) {
				buySellItems = vehicleDB.find(db, BuySellItem.class,
						"_assumed_dealer_eid = ?", dealerEid);
			}
		} catch (IllegalArgumentException iae) {
			Log.e(TAG, "getBuySellList: " + iae);
		} finally {
			BSDBConnectionMgr.closeDataBaseConnection();
		}

		return buySellItems;
	}

	@Override
	public List<SellItem> getSellList(String dealerEid, String sellType,
			String vehicleVin) {
		// No sell items are kept locally, so this always returns null whatever the arguments.
		return null;
	}

}
