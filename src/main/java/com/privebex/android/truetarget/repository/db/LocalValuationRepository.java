/*
 * Loads and stores book valuation data (ValuationJson rows) for vehicles in the local vehicle
 * database, implementing LocalBookValuationRepository. Reads look up one ValuationJson per source,
 * by the vehicle's id and the source name, and attach it to the vehicle. For appraisal vehicles,
 * the AppraisalEvaluation matched on the vehicle eid is attached as well. Writes sync the
 * valuation row first, then stamp the vehicle's book valuation sync date and sync the vehicle
 * itself. Connections come from the singleton manager and are closed in finally, and the read
 * paths report a caught failure by returning false.
 */
package com.privebex.android.truetarget.repository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privebex.android.database.VehicleDB;
import com.privebex.android.database.VehicleDBConnectionMgr;
import com.privebex.android.helper.Stopwatch;
import com.privebex.android.truetarget.domain.AppraisalEvaluation;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.privebex.android.truetarget.domain.book.dtv.ValuationJson;
import com.privebex.android.truetarget.repository.LocalBookValuationRepository;

import java.util.Date;
import java.util.List;

public class LocalValuationRepository extends DbRepository implements LocalBookValuationRepository {
	private static final String TAG = "LocalValuationReposito";
	private VehicleDBConnectionMgr vehicleDBConnectionMgr = null;		
	
	public LocalValuationRepository(Context context) {
		super(context);
		
		vehicleDBConnectionMgr = VehicleDBConnectionMgr.getInstance(context);		
	}

	@Override
	public boolean getValuations(Vehicle vehicle, List<String> sources) {
		
		Log.v(TAG,"getValuations Start");
		try {
			// Each source goes through getValuation, which opens and closes its own connection and
			// returns null on failure. A source with no stored row therefore gets a null valuation
			// instead of stopping the loop.
			for (String source : sources) {
					ValuationJson valuationJson = getValuation(vehicle, source);
					vehicle.setValuation(source, valuationJson);
				
			}
			
			// check if vehicle is an appraisal vehicle
			if ((vehicle instanceof AppraisalVehicle)) {
				
				VehicleDB vdb = vehicleDBConnectionMgr.getVehicleDB();
				SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();				
					
				// The evaluation is matched on the vehicle's eid, while valuations are matched on
				// its id.
				AppraisalEvaluation evaluation = vdb.findFirst(db, AppraisalEvaluation.class, "_vehicle_eid = ?", vehicle.getEid());
				((AppraisalVehicle) vehicle).setEvaluation(evaluation);
				
			}

		} catch (IllegalArgumentException e) {
			Log.e(TAG, "getValuations: " + e);
			// The finally block still closes the connection and logs the end before false reaches
			// the caller.
			return false;
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
			Log.v(TAG,"getValuations end");			
		}
		return true;
	}

	@Override
	public boolean getAuctionValuationsByVin(AuctionVehicle vehicle, String source) {

		Log.v(TAG,"getAuctionValuationsByVin Start for source " + source);
		
		VehicleDB vdb = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();		
			
		// The vehicle id must be set: getId().toString() on a null id throws NullPointerException,
		// which this catch does not handle.
		try {			
			// The match is on both vehicle id and source.
			ValuationJson valuationJson = vdb.findFirst(db, ValuationJson.class, "_vehicle_id = ? AND _source = ?", vehicle.getId().toString(), source);
			vehicle.setValuation(source, valuationJson);
			
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "getAuctionValuationByVin: " + e);
			return false;
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
			Log.v(TAG,"getAuctionValuationsByVin end for source " + source);			
		}
		return true;
	}		

	@Override
	public void saveValuations(Vehicle vehicle) {
			// Each source from Valuation.allSources() is saved in turn. Every saveValuation call
			// opens and closes its own connection and skips sources with no valuation on the
			// vehicle.
			for (String source : Valuation.allSources()) {				
				saveValuation(vehicle, source);
			}
	}
	

	@Override
	public void saveValuation(Vehicle vehicle, String source) {
			Log.v(TAG,"saveValuation Start " + source);
			
			Stopwatch.start();
			
			// With no valuation for this source, no connection is opened, nothing is written and
			// the vehicle's sync date stays unchanged.
			ValuationJson valuationJson = vehicle.getValuationJson(source);		
			if (valuationJson != null) {
				
				VehicleDB vdb = vehicleDBConnectionMgr.getVehicleDB();
				SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();				
				
				try {					
					// The valuation row is synced before the vehicle, and the sync date is set
					// only after that call returns. A throw from the valuation sync therefore
					// leaves the date and the vehicle row untouched.
					vdb.sync(db,valuationJson);					
					vehicle.setBookValuationSyncDate(new Date());					
					vdb.sync(db,vehicle);
					
				} catch (IllegalArgumentException e) {			
					Log.e(TAG, "saveValuation: " + e);
				} finally {
					vehicleDBConnectionMgr.closeDataBaseConnection();
					Log.v(TAG,"saveValuation end");
				}
				
				
			}
	}	
	
	@Override
	public void saveAuctionValuation(AuctionVehicle auctionVehicle, String source) {
		Log.v(TAG,"saveAuctionValuation Start " + source);		

		ValuationJson valuationJson = auctionVehicle.getValuationJson(source);		
		if (valuationJson != null) {
			
			VehicleDB vdb = vehicleDBConnectionMgr.getVehicleDB();
			SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();				
		
			try {					
				// Same order as saveValuation: the valuation row first, then the auction vehicle
				// with its new sync date.
				vdb.sync(db,valuationJson);					
				auctionVehicle.setBookValuationSyncDate(new Date());				
				vdb.sync(db,auctionVehicle);

			} catch (IllegalArgumentException e) {			
				Log.e(TAG, "saveAuctionValuation: " + e);
			} finally {
				vehicleDBConnectionMgr.closeDataBaseConnection();
				Log.v(TAG,"saveAuctionValuation end");					
			}
		
		}
	}	

	/**
	 * Returns null if findFirst throws IllegalArgumentException, which is caught without logging.
	 * getValuations passes that null straight to the vehicle.
	 */
	protected ValuationJson getValuation(Vehicle contextVehicle, String source) {

		Log.v(TAG,"getValuation Start " + source);
		
		ValuationJson valuationJson = null;		
		VehicleDB vdb = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();				
		
		
			try {		
				valuationJson = vdb.findFirst(db, ValuationJson.class, "_vehicle_id = ? AND _source = ?", contextVehicle.getId().toString(), source);
				
			} catch (IllegalArgumentException e) {
				// a failed lookup yields no valuation
			} finally {
				vehicleDBConnectionMgr.closeDataBaseConnection();
			}
			
		Log.v(TAG,"getValuation End");

		return valuationJson;		
	}	
}
