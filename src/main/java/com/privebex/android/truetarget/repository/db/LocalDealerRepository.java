/*
 * Stores and queries Dealer and SalesPerson rows in the local vehicle database. Each method takes
 * the VehicleDB helper and a connection from the singleton connection manager, runs one find,
 * count or sync, and logs failures; every method except hasDealers closes the connection in
 * finally. When a lookup throws, it falls back to a pre-set empty list, an empty array or null.
 * Dealers are written as a list or one at a time, and salespeople are read from a web service
 * response. The exchange sync date is set on a dealer read through DealerHelper, and the dealer is
 * then synced back.
 */
package com.privebex.android.truetarget.repository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privebex.android.database.VehicleDB;
import com.privebex.android.database.VehicleDBConnectionMgr;
import com.privebex.android.helper.DealerHelper;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.SalesPerson;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalDealerRepository extends DbRepository {
	private static final String TAG = "LocalDealerRepository";
	/**
	 * Kept only so saveExchangeSyncDateForDealer can build a DealerHelper.
	 */
	private Context context = null;
	private VehicleDBConnectionMgr vehicleDBConnectionMgr = null;	
		
	
	public LocalDealerRepository(Context context) {
		super(context);
		this.context = context;
		vehicleDBConnectionMgr = VehicleDBConnectionMgr.getInstance(context);
	}
	
	// return true if we have dealers loaded
	public boolean hasDealers() {
		
		VehicleDB vdb = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();			

		try {
			// A null selection counts every Dealer row. Any count above zero means dealers are
			// present, and any exception is treated as none.
			if (vdb.getCount(db, Dealer.class, null) > 0) {
				return true;
			}

		} catch (Exception e) {
			Log.e(TAG, "hasDealers: Error checking dealer count", e);
		}
		
		return false;
	}
	
	public List<Dealer> getDealers() {

		VehicleDB vdb = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();		
		// Returned unchanged when find throws IllegalArgumentException; otherwise it is replaced
		// by whatever find returns.
		List<Dealer> dealers = new ArrayList<Dealer>();
		
		try {
			dealers = vdb.find(db, Dealer.class, null);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "getDealers: Error fetching dealers" + e);
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}
		
		return dealers;
	}
	
	public Dealer getDealerByEid(String dealerEid, String column) {

		VehicleDB vdb = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();		
		Dealer dealer = null;
		
		try {
			// The caller chooses which column is matched against dealerEid. Null is returned if
			// the query throws.
			dealer = vdb.findByColumn(db, Dealer.class, column, dealerEid);
		} catch (Exception e) {
			Log.e(TAG, "getDealerByEid: Error fetching dealer by eid", e);
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}
		
		return dealer;
	}
	
	
	public String[] getDealersEids(String column) {

		VehicleDB vdb = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();		
		// This empty array is what callers get back when getColumnValues throws.
		String[] eids = new String[0];
		
		try {
			eids = vdb.getColumnValues(db, Dealer.class, column);
		} catch (Exception e) {
			Log.e(TAG, "getDealersEids: Error fetching dealer eids", e);
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}
		
		return eids;
	}
	
	public String getDealerEidByName(String dealerName, String idColumn, String nameColumn) {

		VehicleDB vdb = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();		
		String name = null;
		
		try {
			// Whatever findByValue returns for dealerName, idColumn and nameColumn is passed back
			// as is, or null if it throws.
			name = vdb.findByValue(db, Dealer.class, idColumn, dealerName, nameColumn);
		} catch (Exception e) {
			Log.e(TAG, "getDealerNameByEid: Error fetching dealer by eid", e);
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}
		
		return name;
	}	
	
	
	public void saveDealers(List<Dealer> dealers) {

		VehicleDB vdb = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();
		
		try {
			// A non-null list is passed to sync one dealer at a time, and an empty list writes
			// nothing. A null list instead clears the whole Dealer table, so passing null is how
			// stored dealers are wiped.
			if (dealers != null) {
				for (Dealer dealer : dealers) {					
					vdb.sync(db, dealer);
				}
			} else {
				vdb.deleteAllRows(db, Dealer.class);
			}
		} catch (IllegalArgumentException e) {			
			Log.e(TAG, "saveDealers: " + e);
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}		
	}
	
	
	public void saveDealer(Dealer dealer) {

		VehicleDB vdb = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();

		try {
			// A null dealer is ignored, unlike saveDealers, where null clears the table.
			if (dealer != null) {
				vdb.sync(db, dealer);
			}
		} catch (IllegalArgumentException e) {			
			Log.e(TAG, "saveDealer: " + e);
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}
		
	}
	
	public SalesPerson getSalesPerson(String salesPersonEid) {

		VehicleDB vdb = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();
		
		SalesPerson salesPerson = null;
		
		try {
			// A null salesPersonEid skips the query and returns null.
			if (salesPersonEid != null) {
				salesPerson = vdb.findFirst(db, SalesPerson.class, "_eid = ?", salesPersonEid);
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "getSalesPerson: " + e);
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}			
		return salesPerson;
	}
	
	public List<SalesPerson> getSalesPeople(String dealerEid) {

		VehicleDB vdb = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();
		List<SalesPerson> salesPeople = new ArrayList<SalesPerson>();
		
		try {
			// Filters on _dealer_eid; the pre-filled empty list is returned if the query throws.
			salesPeople = vdb.find(db, SalesPerson.class, "_dealer_eid = ?", dealerEid);
		} catch (IllegalArgumentException e) {			
			Log.e(TAG, "getSalesPeople: " + e);
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}
		
		return salesPeople;
	}	

	public void saveSalesPeople(WebServiceResponse serviceResponse) {

		VehicleDB vdb = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();
		
		try {
			// The anonymous TypeReference subclass keeps the generic List<SalesPerson> type, so
			// the "dealer_salespeople" entry can be turned into a typed list.
			TypeReference<List<SalesPerson>> reference = new TypeReference<List<SalesPerson>>() {};
			List<SalesPerson> salesPeople = serviceResponse.get("dealer_salespeople", reference);

			// A null list syncs nothing and deletes no existing salespeople.
			if (salesPeople != null) {
				for (SalesPerson salesPerson : salesPeople) {
					vdb.sync(db, salesPerson);
				}
			}
		} catch (IllegalArgumentException e) {			
			Log.e(TAG, "saveSalesPeople: " + e);
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}		
	}
	
	public void saveExchangeSyncDateForDealer(String dealerEid,Date date) {

		VehicleDB vdb = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();		
				
		try {
			// The dealer is re-read through DealerHelper, given the new exchange buy list sync
			// date, and synced back on the connection opened above.
			DealerHelper dealerHelper = new DealerHelper(context);
			Dealer activeDealer = dealerHelper.getDealer(dealerEid);

			// An unknown dealerEid leaves the database untouched.
			if (activeDealer != null) {				
				activeDealer.setExchangeBuyListLastSyncDate(date);
				vdb.sync(db, activeDealer);

			}
		} catch (IllegalArgumentException e) {			
			Log.e(TAG, "saveExchaneSyncDateForDealer: " + e);
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}		
		
	}
	
	
}
