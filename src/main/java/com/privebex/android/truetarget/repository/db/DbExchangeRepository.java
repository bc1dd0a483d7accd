/*
 * Stores exchange buy recommendations, as ExchangeBuyerVehicle items, per dealer eid in the local
 * vehicle database and reads them back. Saving stamps each vehicle with the dealer eid and links
 * its auction and dealer sub-objects to the vehicle's id. It then syncs the whole list as one
 * collection scoped by _dealer_eid, and reading queries that same column. Connections come from
 * the shared VehicleDBConnectionMgr and are closed in finally.
 */
package com.privebex.android.truetarget.repository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privebex.android.database.VehicleDB;
import com.privebex.android.database.VehicleDBConnectionMgr;
import com.privebex.android.truetarget.domain.ExchangeBuyerVehicle;
import com.privebex.android.truetarget.repository.LocalExchangeRepository;

import java.util.List;

/**
 * Database Repository implementation for Exchange data.
 */
public class DbExchangeRepository extends DbRepository implements
		LocalExchangeRepository {
	private static final String TAG = "DbExchangeRepository";

	private VehicleDBConnectionMgr exchangeConnectionManager = null;

	public DbExchangeRepository(Context context) {
		super(context);
		exchangeConnectionManager = VehicleDBConnectionMgr.getInstance(context);
	}

	@Override
	public List<ExchangeBuyerVehicle> getAuctionRecommendations(String dealerEid) {
		Log.v(TAG, "DB getAuctionRecommendations start");

		List<ExchangeBuyerVehicle> vehicles = null;
		VehicleDB exchangeDB;
		SQLiteDatabase db;

		// A null dealerEid returns null without opening a connection.
		if (dealerEid != null) {
			try {
				exchangeDB = exchangeConnectionManager.getVehicleDB();
				db = exchangeConnectionManager.getDataBaseConnection();

				vehicles = exchangeDB.find(db, ExchangeBuyerVehicle.class,
						"_dealer_eid = ?", dealerEid);
			} catch (IllegalArgumentException iae) {
				Log.e(TAG, "getAuctionRecommendations: " + iae);
			} finally {
				exchangeConnectionManager.closeDataBaseConnection();
			}
		}

		return vehicles;
	}

	@Override
	public void saveExchangeBuyRecommendations(
			List<ExchangeBuyerVehicle> buyrecomm, String dealerEid) {
		Log.v(TAG, "saveExchangeBuyRecommendations start");
		VehicleDB exchangeDB;
		SQLiteDatabase db;

		// Since size() is never negative, an empty list still reaches syncCollection; only null is
		// skipped.
		if (buyrecomm != null && buyrecomm.size() >= 0) {
			exchangeDB = exchangeConnectionManager.getVehicleDB();
			db = exchangeConnectionManager.getDataBaseConnection();

			try {
				for (ExchangeBuyerVehicle exchangeItem : buyrecomm) {
					exchangeItem.setDealerEid(dealerEid);
					// Each item's auction and dealer must be non-null, since both are linked to
					// the item's own id here.
					exchangeItem.getAuction().setVehicleId(exchangeItem.getId());
					exchangeItem.getDealer().setVehicleId(exchangeItem.getId());
				}

				// The where clause limits the collection sync to rows with this dealer's eid, so
				// other dealers' recommendations are outside its scope.
				exchangeDB.syncCollection(db, ExchangeBuyerVehicle.class,
						buyrecomm, "_dealer_eid = ?", dealerEid);
			} catch (IllegalArgumentException iae) {
				Log.e(TAG, "saveExchangeBuyRecommendations: " + iae);
			} finally {
				exchangeConnectionManager.closeDataBaseConnection();
			}

			Log.v(TAG, "saveExchangeBuyRecommendations end");
		}
	}

}
