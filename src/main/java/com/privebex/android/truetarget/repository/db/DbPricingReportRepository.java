/*
 * Reads and writes vehicle pricing reports in the local SQLite store through VehicleDB, together
 * with their comparable vehicles, the listing sources of retail comparables and those sources'
 * price histories. Loading runs getPricingReport, then getReport, attachComparables and
 * attachComparableVehicleSource, and finally filters the assembled report. Saving goes the other
 * way: it syncs the vehicle, then the report, then replaces the report's comparables and their
 * sources. Each method takes its VehicleDB and connection from the shared connection manager and
 * calls closeDataBaseConnection in a finally block. Most failures are logged and turned into false
 * or null, but an IllegalStateException from saveComparables makes the public save clear the
 * vehicle's sync date.
 */
package com.privebex.android.truetarget.repository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privebex.android.database.VehicleDB;
import com.privebex.android.database.VehicleDBConnectionMgr;
import com.privebex.android.helper.Stopwatch;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.ComparableVehicleSource;
import com.privebex.android.truetarget.domain.PricingDataSource;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.pricing.ComparablePriceChange;
import com.privebex.android.truetarget.domain.pricing.ComparableVehicle;
import com.privebex.android.truetarget.domain.pricing.PricingReport;
import com.privebex.android.truetarget.domain.pricing.RetailComparableVehicle;
import com.privebex.android.truetarget.domain.pricing.RetailPricingReport;
import com.privebex.android.truetarget.domain.pricing.WholesaleComparableVehicle;
import com.privebex.android.truetarget.domain.pricing.WholesalePricingReport;
import com.privebex.android.truetarget.repository.LocalPricingReportRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DbPricingReportRepository extends DbRepository implements LocalPricingReportRepository {

    private static final String TAG = "DbPricingReportRepo";
	/**
	 * Obtained once from VehicleDBConnectionMgr.getInstance; every method asks it for the
	 * VehicleDB and a connection, and closes that connection in its finally block.
	 */
	private VehicleDBConnectionMgr vehicleDBConnectionMgr = null;

	public DbPricingReportRepository(Context context) {
		super(context);
		this.vehicleDBConnectionMgr = VehicleDBConnectionMgr.getInstance(context);
	}

    @Override
	public boolean getPricingReports(Vehicle vehicle) {
		Log.v(TAG, "getPricingReports Start");

		for (PricingDataSource source : PricingDataSource.values()) {
			vehicle.setPricingReport(source, getPricingReport(vehicle, source));
		}

		Log.v(TAG, "getPricingReports End");

		return true;
	}

    @Override
	public boolean getPricingReportForSource(Vehicle vehicle, PricingDataSource source) {
		Log.v(TAG, "getPricingReportForSource Start");

		vehicle.setPricingReport(source, getPricingReport(vehicle, source));

		Log.v(TAG, "getPricingReportForSource End");

		return true;
	}

    @Override
	public boolean savePricingReport(Vehicle vehicle, PricingDataSource source) {
		if (vehicle.getPricingReportList() == null) {
			return false;
		}
		Log.v(TAG, "savePricingReport Start");

		VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase dataBase = vehicleDBConnectionMgr.getDataBaseConnection();
		try {
			Stopwatch.start();

			// sets the sync date and saves the master vehicle record.
			vehicle.setSyncDateForReportType(source, new Date());

			vehicleDB.sync(dataBase, vehicle);
			Stopwatch.check("vehicle pricing reports sync'd");

			// The loop walks a copy, so it does not iterate the list object the vehicle holds
			// while the saves below run.
			List<PricingReport> reports = new ArrayList<PricingReport>();
			reports.addAll(vehicle.getPricingReportList());
			for (PricingReport report : reports) {
				if (source.equals(report.getSource())) {
					savePricingReport(report);
					Stopwatch.check(report.getSource().getLabel() + " saved");
				}
			}

			Log.v(TAG, "savePricingReport End");
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "savePricingReport: " + e);
			return false;
		} catch (IllegalStateException e) {
			Log.e(TAG, "savePricingReport: " + e);
			vehicle.setSyncDateForReportType(source, null);
			vehicleDB.sync(dataBase, vehicle);
			return false;
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}
		return true;
	}

	@Override
	public boolean getPriceHistories(RetailComparableVehicle vehicle) {
		Log.v(TAG, "getPriceHistories Start");

		for (ComparableVehicleSource vehicleSource : vehicle.getVehicleSources()) {
			vehicleSource.setPriceHistory(getPriceHistory(vehicleSource));
		}

		Log.v(TAG, "getPriceHistories End");
		return true;
	}

	@Override
	public boolean savePriceHistories(RetailComparableVehicle vehicle) {
		Log.v(TAG, "savePriceHistories Start");

		VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase dataBase = vehicleDBConnectionMgr.getDataBaseConnection();
		try {
			for (ComparableVehicleSource vehicleSource : vehicle.getVehicleSources()) {
				// Sources with a null history are skipped, so their stored price changes stay as
				// they are. The filter uses the comparable's own id, which
				// saveComparableVehicleSource copies into each source, so it matches the rows
				// getPriceHistory reads.
				if (vehicleSource.getPriceHistory() != null) {
					vehicleDB.syncCollection(dataBase, ComparablePriceChange.class, vehicleSource.getPriceHistory(),
							"_comparable_vehicle_id = ? AND _source = ?", String.valueOf(vehicle.getId()),
							vehicleSource.getSourceName());
				}
			}
			// The sync date is set even when every source was skipped.
			vehicle.setPriceHistorySyncDate(new Date());
			vehicleDB.save(dataBase, vehicle);

			Log.v(TAG, "savePriceHistories End");
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "savePriceHistories: " + e);
			return false;
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}
		return true;
	}

	@Override
	public boolean setVinWatched(RetailComparableVehicle vehicle, boolean isWatched) {
		Log.v(TAG, "setVinWatched Start");

		VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase dataBase = vehicleDBConnectionMgr.getDataBaseConnection();
		try {
            // Updates every stored retail comparable with this VIN, across all reports, not only
            // the passed-in object; that object's own flag is not changed here.
            List<RetailComparableVehicle> retailComparables = (List<RetailComparableVehicle>) vehicleDB
					.find(dataBase, RetailComparableVehicle.class, "_type = ? AND _vin = ?", RetailComparableVehicle.TYPE, vehicle.getVin());
            // When find returns null nothing is saved, and the method still returns true.
            if (retailComparables != null) {
                Log.d(TAG, "vin comparables count" + retailComparables.size());
                for (RetailComparableVehicle comparable : retailComparables) {
                    comparable.setWatchedVin(isWatched);
                }
                vehicleDB.saveCollection(dataBase, retailComparables);
            }
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "setVinWatched:: " + e);
			return false;
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}
		return true;
	}

	@Override
	public boolean setDealerWatched(RetailComparableVehicle vehicle, boolean isWatched) {
		Log.v(TAG, "setDealerWatched Start");

		VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase dataBase = vehicleDBConnectionMgr.getDataBaseConnection();
		try {
			// Unlike setVinWatched, only this one comparable record is changed.
			vehicle.setWatchedDealer(isWatched);
			vehicleDB.sync(dataBase, vehicle);

			Log.v(TAG, "setDealerWatched End");
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "setDealerWatched: " + e);
			return false;
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}
		return true;
	}

	/**
	 * Returns the first report stored for this vehicle id and source, with the vehicle id copied
	 * onto it. Returns null when none is found or when the query throws IllegalArgumentException.
	 */
	protected <T extends PricingReport> T getReport(Vehicle vehicle, Class<T> reportClass, PricingDataSource source) {
		Log.v(TAG, "getReport Start");

		VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase dataBase = vehicleDBConnectionMgr.getDataBaseConnection();
		T report = null;
		try {

			report = vehicleDB.findFirst(dataBase, reportClass,
					"_vehicle_id = ? AND _source = ?", vehicle.getId()
							.toString(), source.toString());

			if (report != null) {
				report.setVehicleId(vehicle.getId());
			}

			Log.v(TAG, "getReport End");
		} catch (IllegalArgumentException e) {
			return null;
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}

		return report;
	}

	/**
	 * Matches on the vehicle id alone; otherwise it behaves like the Vehicle overload, returning
	 * null when nothing is found or on IllegalArgumentException.
	 */
	protected <T extends PricingReport> T getReport(AuctionVehicle vehicle, Class<T> reportClass, PricingDataSource source) {
		Log.v(TAG, "getReport Start");

		T report = null;

		try {
			VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
			SQLiteDatabase dataBase = vehicleDBConnectionMgr.getDataBaseConnection();

			report = vehicleDB.findFirst(dataBase, reportClass,
					"_vehicle_id = ?", vehicle.getId().toString());

			if (report != null) {
				report.setVehicleId(vehicle.getId());
			}

			Log.v(TAG, "getReport End");
		} catch (IllegalArgumentException e) {
			return null;
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}

		return report;
	}

	protected <T extends ComparableVehicle> void attachComparables(PricingReport<T> report, Class<T> comparableClass,
			PricingDataSource source) {
		Log.v(TAG, String.format("attachComparables(%s) Start", source));

		VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase dataBase = vehicleDBConnectionMgr.getDataBaseConnection();
		try {
			if (report != null) {

				List<T> comparables = vehicleDB.find(dataBase, comparableClass,
						"_pricing_report_id = ? AND _source = ?",
						report.getId().toString(), source.toString());

				// A null result becomes an empty list, so a loaded report always ends up with a
				// non-null comparables list.
				if (comparables == null) {
					comparables = Collections.emptyList();
				}

				attachComparableVehicleSource(comparables);

				report.setComparables(comparables);
				report.setDataSource(source);
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "attachComparables: " + e);
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}

		Log.v(TAG, String.format("attachComparables(%s) End", source));
	}

	protected <T extends ComparableVehicle> void attachComparableVehicleSource(List<T> comparables) {
		Log.v(TAG, "attachComparableVehicleSource Start");

		VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase dataBase = vehicleDBConnectionMgr.getDataBaseConnection();
		try {
			if (comparables != null && !comparables.isEmpty()) {
				for (T comparable : comparables) {
					// Only retail comparables carry listing sources; wholesale entries are left
					// unchanged.
					if (comparable instanceof RetailComparableVehicle) {
						RetailComparableVehicle retailComparable = (RetailComparableVehicle) comparable;
                        List<ComparableVehicleSource> sources = vehicleDB.find(dataBase, ComparableVehicleSource.class, "_comparable_vehicle_id = ?", comparable.getId().toString());
						retailComparable.setVehicleSources(sources);
					}
				}
			}

		} catch (IllegalArgumentException e) {
			Log.e(TAG, "attachComparableVehicleSource: " + e);
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}

		Log.v(TAG, "attachComparableVehicleSource End");
	}

	/**
	 * Syncs the report row first, then saveComparables reads the report's id to key its
	 * comparables. Only IllegalArgumentException is caught here, so the IllegalStateException from
	 * saveComparables reaches the public savePricingReport.
	 */
	protected <T extends ComparableVehicle> void savePricingReport(PricingReport<T> report) {
		Log.v(TAG, "savePricingReport Start");

		VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase dataBase = vehicleDBConnectionMgr.getDataBaseConnection();
		try {
			if (report != null) {
				vehicleDB.sync(dataBase, report);
				saveComparables(report);
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "savePricingReport: " + e);
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}

		Log.v(TAG, "savePricingReport End");

	}

	protected <T extends ComparableVehicle> void saveComparables(PricingReport<T> report) {
		Log.v(TAG, "saveComparables Start");

		if (report != null) {
			List<T> comparables = report.getComparables();
			// With a null or empty list nothing is deleted, so comparables stored earlier for this
			// report and source remain.
			if (comparables != null && comparables.size() > 0) {
				PricingDataSource source = report.getSource();
				Long pricingReportId = report.getId();
				for (T vehicle : comparables) {
					// Stamping the source and report id lets attachComparables find these rows
					// again with its _pricing_report_id and _source query.
					vehicle.setSource(source);
					vehicle.setPricingReportId(pricingReportId);
				}
				VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
				SQLiteDatabase dataBase = vehicleDBConnectionMgr.getDataBaseConnection();
				try {
					// Delete-then-save replaces the whole set stored for this report and source.
					// Any exception is passed on to the caller.
					vehicleDB.deleteWhere(dataBase, ComparableVehicle.class,
							"_pricing_report_id = ? AND _source = ?", report
									.getId().toString(), source.toString());

					vehicleDB.saveCollection(dataBase, comparables);
					for (T vehicle : comparables) {
						if (vehicle instanceof RetailComparableVehicle) {
							saveComparableVehicleSource((RetailComparableVehicle) vehicle, ((RetailComparableVehicle) vehicle).getVehicleSources());
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "saveComparables: " + e);
					// Wrapping every failure as IllegalStateException triggers the sync-date reset
					// in savePricingReport(Vehicle, PricingDataSource).
					throw new IllegalStateException(e);
				} finally {
					vehicleDBConnectionMgr.closeDataBaseConnection();
				}
			}
		}

		Log.v(TAG, "saveComparables End");
	}

	protected void saveComparableVehicleSource(RetailComparableVehicle vehicle, List<ComparableVehicleSource> sources) {
		VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase dataBase = vehicleDBConnectionMgr.getDataBaseConnection();
		try {
			// A null list returns early and the finally block still closes the connection. An
			// empty list still deletes all sources stored for this comparable.
			if (sources == null) {
				return;
			}
			for (ComparableVehicleSource source : sources) {
				source.setComparableVehicleId(vehicle.getId());
			}
			vehicleDB.deleteWhere(dataBase, ComparableVehicleSource.class,
					"_comparable_vehicle_id = ?", vehicle.getId().toString());

			vehicleDB.saveCollection(dataBase, sources);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "saveComparableVehicleSource: " + e);
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}
	}

	protected List<ComparablePriceChange> getPriceHistory(ComparableVehicleSource comparableSource) {
		Log.v(TAG, "getPriceHistory Start");

		
		VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase dataBase = vehicleDBConnectionMgr.getDataBaseConnection();

		try {
			// Returns whatever find gives, which may be null; null is also returned after an
			// IllegalArgumentException.
			List<ComparablePriceChange> priceChanges = vehicleDB.find(dataBase,
					ComparablePriceChange.class,
					"_comparable_vehicle_id = ? AND _source = ?",
					comparableSource.getComparableVehicleId().toString(),
					comparableSource.getSourceName());
			return priceChanges;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "getPriceHistory: " + e);
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}
		return null;
	}

	private PricingReport getPricingReport(Vehicle vehicle, PricingDataSource source) {
		Log.v(TAG, String.format("getPricingReport(%s) Start", source.getName()));

		PricingReport report;
		Class<? extends ComparableVehicle> comparableClass;
		Class<? extends PricingReport> reportClass;

		// For example, EBAY maps to RetailPricingReport with RetailComparableVehicle, while
		// AUCTION_NET or any other source outside these two maps to the wholesale pair.
		if (source.equals(PricingDataSource.AUTOTRADER_CARS) || source.equals(PricingDataSource.EBAY)) {
			reportClass = RetailPricingReport.class;
			comparableClass = RetailComparableVehicle.class;
		} else {
			reportClass = WholesalePricingReport.class;
			comparableClass = WholesaleComparableVehicle.class;
		}

		report = getReport(vehicle, reportClass, source);
		if (report != null) {
			attachComparables(report, comparableClass, source);

			// Retail reports are filtered by the vehicle's pricing report settings and AUCTION_NET
			// by region using the inherited context. Other wholesale sources are returned
			// unfiltered.
			if (source.equals(PricingDataSource.AUTOTRADER_CARS)
					|| source.equals(PricingDataSource.EBAY)) {
				((RetailPricingReport) report).filterByFeature(vehicle.getPricingReportSettings());
			} else if (source.equals(PricingDataSource.AUCTION_NET)) {
				((WholesalePricingReport) report).filterByRegionInContext(context);
			}
		} else {
			// Null is returned, and no comparables are attached.
			Log.e(TAG, String.format("%s pricing report was not loaded", source.getName()));
		}

		Log.v(TAG, String.format("getPricingReport(%s) End", source.getName()));

		return report;
	}
}
