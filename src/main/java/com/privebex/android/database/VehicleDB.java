/*
 * Defines the vehicle database schema as a list of domain classes. It creates every table on first
 * install, deletes dependent rows when a parent object is deleted, and migrates older schemas step
 * by step. Table creation, row deletion and upgrade bookkeeping come from DatabaseInterface
 * through createObjectTables, deleteWhere and super.onUpgrade. This class supplies only the class
 * lists, the delete cascades and the version-specific SQL. A fresh install runs onCreate, which
 * builds the full current schema, so onUpgrade runs only for databases created under an older
 * VERSION.
 */
package com.privebex.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privebex.android.truetarget.domain.ACVItem;
import com.privebex.android.truetarget.domain.AppraisalEvaluation;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.AuctionItem;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.BuySellItem;
import com.privebex.android.truetarget.domain.CentralAppraisal;
import com.privebex.android.truetarget.domain.ComparableVehicleSource;
import com.privebex.android.truetarget.domain.Contact;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.ExchangeBuyerVehicle;
import com.privebex.android.truetarget.domain.ExchangeDealerItem;
import com.privebex.android.truetarget.domain.InventoryTransfer;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.OriginalDataSource;
import com.privebex.android.truetarget.domain.SalesPerson;
import com.privebex.android.truetarget.domain.User;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.book.dtv.BookConfiguration;
import com.privebex.android.truetarget.domain.book.dtv.ValuationJson;
import com.privebex.android.truetarget.domain.carfax.CarfaxReport;
import com.privebex.android.truetarget.domain.history.AutoCheckHistoryReport;
import com.privebex.android.truetarget.domain.history.CarProofHistoryReport;
import com.privebex.android.truetarget.domain.history.CarfaxHistoryReport;
import com.privebex.android.truetarget.domain.history.HistoryReport;
import com.privebex.android.truetarget.domain.iim.BuySell2Valuation;
import com.privebex.android.truetarget.domain.iim.TrueScoreValuation;
import com.privebex.android.truetarget.domain.location.Location;
import com.privebex.android.truetarget.domain.mmr.MMROptions;
import com.privebex.android.truetarget.domain.mmr.MMRValuation;
import com.privebex.android.truetarget.domain.options.OptionalEquipment;
import com.privebex.android.truetarget.domain.options.VehicleColor;
import com.privebex.android.truetarget.domain.options.VehicleEngine;
import com.privebex.android.truetarget.domain.options.VehicleGenericColor;
import com.privebex.android.truetarget.domain.options.VehicleTransmission;
import com.privebex.android.truetarget.domain.pricing.ComparablePriceChange;
import com.privebex.android.truetarget.domain.pricing.ComparableVehicle;
import com.privebex.android.truetarget.domain.pricing.PricingReport;
import com.privebex.android.truetarget.domain.pricing.RetailComparableVehicle;
import com.privebex.android.truetarget.domain.pricing.WholesaleComparableVehicle;
import com.privebex.android.truetarget.domain.truescore.TrueScore;

public class VehicleDB extends DatabaseInterface {

	private static final String DATABASE_NAME = "truetarget_vehicle";
	/**
	 * Raising this number makes SQLite call onUpgrade with the old number, so any schema change
	 * needs a new block there too.
	 */
	private static final int VERSION = 60;
	private static final String TAG = "VehicleDB";
	private Context context;

	public VehicleDB(Context context) {
		super(context, DATABASE_NAME, VERSION);
		this.context = context;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// onCreate gets the database SQLite is creating and must not borrow another connection
		// from the manager.
		reset(db);
	}
	
	/**
	 * Resets the database using a connection from the connection manager
	 */
	public void reset(){
		try {
			// Borrows the shared connection and always gives it back in finally, even if table
			// creation throws.
			reset(VehicleDBConnectionMgr.getInstance(context).getDataBaseConnection());
		} finally {
			VehicleDBConnectionMgr.getInstance(context).closeDataBaseConnection();
		}
	}	

	/**
	 * Creates the tables for all stored domain classes.
	 */
	private void reset(SQLiteDatabase db) {
		Log.v(TAG, "reset Start");
		// This list must hold every stored class, including the ones added in onUpgrade, because
		// new installs never run the upgrade blocks.
		this.createObjectTables(db, AppraisalVehicle.class,
				InventoryVehicle.class, AuctionVehicle.class, Media.class,
				OptionalEquipment.class, VehicleColor.class,
				AppraisalEvaluation.class, ComparablePriceChange.class,
				RetailComparableVehicle.class,
				WholesaleComparableVehicle.class, AutoCheckHistoryReport.class, CarfaxHistoryReport.class, CarProofHistoryReport.class, PricingReport.class,
				ValuationJson.class, User.class, Dealer.class, SalesPerson.class,
				Contact.class, ACVItem.class, TrueScore.class, BuySellItem.class,
				VehicleEngine.class, VehicleTransmission.class, CentralAppraisal.class,
				ExchangeBuyerVehicle.class, AuctionItem.class, ExchangeDealerItem.class, VehicleGenericColor.class, OriginalDataSource.class,
				BookConfiguration.class, InventoryTransfer.class, ComparableVehicleSource.class, MMRValuation.class, MMROptions.class, TrueScoreValuation.class, Location.class,
				BuySell2Valuation.class, CarfaxReport.class);
		Log.v(TAG, "reset End");
	}

	/**
	 * Deletes the rows that depend on a deleted object.
	 */
	protected void onDelete(SQLiteDatabase db, Class<?> obj, Long id) {
		Log.v(TAG, "onDelete Start");
		
		// The deleted object's id is passed as the single bound argument of each WHERE clause.
		String whereArgs = String.valueOf(id);
		// isAssignableFrom matches Vehicle and all of its subclasses, so appraisal, inventory and
		// auction vehicles share these child deletions.
		if (Vehicle.class.isAssignableFrom(obj)) {
			this.deleteWhere(db, Media.class, "_vehicle_id = ?", whereArgs);
			this.deleteWhere(db, OptionalEquipment.class, "_vehicle_id = ?",
					whereArgs);
			this.deleteWhere(db, VehicleColor.class, "_vehicle_id = ?",
					whereArgs);
			// Deletes history reports of the vehicle through the HistoryReport class that the
			// AutoCheck, Carfax and CarProof report classes are grouped under.
			this.deleteWhere(db, HistoryReport.class, "_vehicle_id = ?",
					whereArgs);
			this.deleteWhere(db, PricingReport.class, "_vehicle_id =?",
					whereArgs);
			this.deleteWhere(db, VehicleEngine.class, "_vehicle_id = ?",
					whereArgs);
			this.deleteWhere(db, VehicleTransmission.class, "_vehicle_id = ?",
					whereArgs);
			// Exact class comparison, so evaluations are removed only when the deleted object's
			// class is AppraisalVehicle itself.
			if (obj == AppraisalVehicle.class) {
				this.deleteWhere(db, AppraisalEvaluation.class,
						"_vehicle_id = ?", whereArgs);
			}
		} else if (PricingReport.class.isAssignableFrom(obj)) {
			this.deleteWhere(db, ComparableVehicle.class,
					"_pricing_report_id = ?", whereArgs);
		} else if (BuySellItem.class.isAssignableFrom(obj)) {
			// Removes the BuySellItem rows whose _assumed_dealer_eid equals the id passed in.
			this.deleteWhere(db, BuySellItem.class,
					"_assumed_dealer_eid = ?", whereArgs);
		} else if (ExchangeBuyerVehicle.class.isAssignableFrom(obj)) {
			// Removes ExchangeBuyerVehicle rows whose _dealer_eid equals the given id.
			this.deleteWhere(db, ExchangeBuyerVehicle.class, "_dealer_eid = ?", whereArgs);
		}
		Log.v(TAG, "onDelete End");
	}

	/**
	 * Manage database upgrade and schema changes.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		// Runs the base class upgrade before the version-specific steps below.
		super.onUpgrade(db, oldV, newV);

		// The checks are separate ifs, not else-ifs, so every later step also runs; for example,
		// oldV 56 applies the 57, 58, 59 and 60 blocks in order.
		if (oldV < 55) {
			this.createObjectTables(db, MMRValuation.class);
		}
		if (oldV < 56) {
			// ALTER TABLE ADD COLUMN leaves the new column NULL in rows that already exist.
			db.execSQL("ALTER TABLE central_appraisal ADD COLUMN _recommendation_notes TEXT");
		}
		if (oldV < 57) {
			db.execSQL("ALTER TABLE central_appraisal ADD COLUMN _expired BOOLEAN");
		}
		if (oldV < 58) {
			// Several changes share one version step, so all of them run together for any database
			// older than 58.
			db.execSQL("ALTER TABLE dealer ADD COLUMN _inventory_id TEXT");
			db.execSQL("ALTER TABLE vehicle ADD COLUMN _body_style TEXT");
			this.createObjectTables(db, TrueScoreValuation.class);
			this.createObjectTables(db, Location.class);
		}
		if (oldV < 59) {
			this.createObjectTables(db, BuySell2Valuation.class);
		}
		if (oldV < 60) {
			// The flag column and the CarfaxReport table arrive together in the step for version
			// 60.
			db.execSQL("ALTER TABLE dealer ADD COLUMN _carfax_new_integration_enabled BOOLEAN");
			this.createObjectTables(db, CarfaxReport.class);
		}
	}
}
