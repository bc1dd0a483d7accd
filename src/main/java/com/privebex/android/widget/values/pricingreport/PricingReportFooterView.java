/*
 * Fills the footer under a pricing report with three parts: a left link showing the
 * comparable-vehicle count, a center filter link, and a right link that either picks a search
 * distance (retail reports) or toggles region filtering (wholesale reports). The public
 * setPricingReport registers the caller as a Refreshable and dispatches on the report's runtime
 * type to one of two private overloads. The collected Refreshables are shared state. A region
 * toggle refreshes them. A distance change runs SyncPricingReportForSourceTask, which starts their
 * progress indicators, then refreshes them and stops the indicators when it finishes.
 */
package com.privebex.android.widget.values.pricingreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.ComparableGraphActivity;
import com.privebex.android.truetarget.ComparableListActivity;
import com.privebex.android.truetarget.FilterPriceReportActivity;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.Refreshable;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.PricingDataSource;
import com.privebex.android.truetarget.domain.Region;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.pricing.PricingReport;
import com.privebex.android.truetarget.domain.pricing.RetailPricingReport;
import com.privebex.android.truetarget.domain.pricing.WholesalePricingReport;
import com.privebex.android.truetarget.task.SyncPricingReportForSourceTask;
import com.privebex.android.widget.values.SectionFooterView;

import java.util.HashSet;
import java.util.Set;

public class PricingReportFooterView extends SectionFooterView {

	/**
	 * Views to refresh after a report changes. Because this is a HashSet, adding an equal
	 * Refreshable again, as each setPricingReport call does, still leaves a single entry.
	 */
	private Set<Refreshable> refreshables;
	
	public PricingReportFooterView(Context context) {
		super(context);
		this.refreshables = new HashSet<Refreshable>();
	}
	
	public PricingReportFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.refreshables = new HashSet<Refreshable>();
	}
	
	public PricingReportFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.refreshables = new HashSet<Refreshable>();
	}

	/**
	 * Registers the caller before dispatching so it is refreshed later. A report that is neither
	 * retail nor wholesale leaves the labels untouched but still makes the footer visible.
	 */
	public void setPricingReport(PricingReport pricingReport, Vehicle vehicle, Refreshable refreshable) {
		this.refreshables.add(refreshable);
		setVisibility(View.VISIBLE);

		if (pricingReport instanceof RetailPricingReport) {
			setPricingReport((RetailPricingReport) pricingReport, vehicle);
		}
		else if (pricingReport instanceof WholesalePricingReport) {
			setPricingReport((WholesalePricingReport) pricingReport);
		}
	}
	
	private void setPricingReport(RetailPricingReport retailReport, Vehicle vehicle) {
		// Comparables Label
		setLeftLabelComparablesLabel(retailReport);
		
		// Filter
		setCenterLabelOnClickListener(getFilterPriceReportListener(retailReport));
		
		// Select box
		int currentlySelectedDistance = getCurrentlySelectedDistance(retailReport, vehicle);
		// Kilometres for Canadian dealers, miles otherwise; the distance dialog repeats the same
		// choice for its rows.
		String units = (((TrueTargetApplication) context.getApplicationContext()).isCanadianDealer()) ? context.getString(R.string.km) : context.getString(R.string.miles_units);
		
		// eBay reports get a plain, non-clickable any-distance label; every other retail source
		// gets a link that opens the distance dialog.
		if (retailReport.getSource() == PricingDataSource.EBAY) {
		  setRightLabel(context.getString(R.string.any_distance));
		} else {
		  // Zero means no distance limit. Otherwise, e.g., a stored 50 for a non-Canadian dealer
		  // renders as 50 followed by the miles string.
		  setRightLabelLink((currentlySelectedDistance == 0) ? context.getString(R.string.any_distance) : String.format("%s " + units, currentlySelectedDistance));
		  setRightLabelLinkOnClickListener(getUpdateDistanceListener(vehicle, retailReport));
		}
	}
	
	private void setPricingReport(final WholesalePricingReport pricingReport) {
		// Comparables Label
		setLeftLabelComparablesLabel(pricingReport);
		
		// No Filter
		setCenterLabel("");
		
		// The region label toggles filtering by region
		setRightLabelLink(getRegion(pricingReport.getSource()));
		// Tapping inverts the stored preference, writes it, refilters the report in place and
		// refreshes every registered view before the label is recomputed from the new flag.
		setRightLabelLinkOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences prefs = Prefs.get(context);
				
				PricingDataSource source = pricingReport.getSource();
				// getFilterByRegionPreference throws IllegalArgumentException for any source other
				// than AUCTION_NET. A wholesale report from another source therefore already fails
				// when getRegion builds the label.
				boolean filterByRegions = !getFilterByRegionPreference(source);
				
				switch (source) {
				  case AUCTION_NET:
						// apply() writes to disk asynchronously but updates the in-memory value at
						// once, so the getRegion call after the switch already sees the new flag.
						prefs.edit().putBoolean("auction_net.filter_by_region", filterByRegions).apply();
						pricingReport.filterByRegionInContext(context);
						for (Refreshable refreshable : refreshables) {
							refreshable.refresh();
						}
						break;
				}

				setRightLabelLink(getRegion(source));
			}
		});
	}
	
	/**
	 * Registers another view to be refreshed and given progress indicators by this footer; adding
	 * an equal one twice has no extra effect.
	 */
	public void addPerspective(Refreshable perspective) {
		if (this.refreshables != null)
			this.refreshables.add(perspective);
	}
	
	/**
	 * AUTOTRADER_CARS reads the local distance and all other sources read the eBay distance. An
	 * unset (null) value yields 0, which the labels and dialog treat as any distance.
	 * getPricingReportSettings() must be non-null here.
	 */
	private int getCurrentlySelectedDistance(PricingReport pricingReport, Vehicle vehicle) {
		if (pricingReport.getSource() == PricingDataSource.AUTOTRADER_CARS) {
			if (vehicle.getPricingReportSettings().getLocalDistance() != null) {
				return vehicle.getPricingReportSettings().getLocalDistance();
			}
		}
		else {
			if (vehicle.getPricingReportSettings().getEbayDistance() != null) {
				return vehicle.getPricingReportSettings().getEbayDistance();
			}
		}
		return 0;
	}

	private OnClickListener getFilterPriceReportListener(final PricingReport pricingReport) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FilterPriceReportActivity.class);
				// The filter screen gets type 1 for AUTOTRADER_CARS and 2 for any other source.
				// Its result returns to the hosting Activity under request code 11, so context
				// must be an Activity.
				int priceReportType = pricingReport.getSource() == PricingDataSource.AUTOTRADER_CARS ? 1 : 2;
				intent.putExtra("PRICE_REPORT_TYPE", priceReportType);
				
				((Activity) context).startActivityForResult(intent, 11);
			}
		};
	}
	
	private void setLeftLabelComparablesLabel(PricingReport pricingReport) {
		// A link appears only when the report counts comparables and the filtered list is
		// non-empty. The shown number is comparablesCount(), not the filtered size; e.g., a count
		// of 1 uses the singular vehicle string and 3 uses the plural.
		if (pricingReport.comparablesCount() > 0 && pricingReport.getFilteredComparables().size() > 0) {
			int count = pricingReport.comparablesCount();
			setLeftLabelLink(String.format("%s %s", count, context.getString((count == 1) ? R.string.vehicle : R.string.vehicles)));
			setLeftLabelOnClickListener(getComparablesClickListener(pricingReport));
		}
		else {
			setLeftLabel(context.getString(R.string.no_comparables));
		}
	}
	
	private OnClickListener getComparablesClickListener(final PricingReport pricingReport) {
		return new OnClickListener() {
			public void onClick(View view) {
			  TrueTargetApplication app = (TrueTargetApplication) context.getApplicationContext();
				// Checked again at click time, so a null or empty filtered list makes the click do
				// nothing.
				if(pricingReport.getFilteredComparables() != null && !pricingReport.getFilteredComparables().isEmpty()){
				  Intent intent;
				  // Canadian dealers see comparables as a graph and others as a list; both screens
				  // receive the report source under pricing_data_source.
				  if (app.isCanadianDealer()) {
				    intent = new Intent(context, ComparableGraphActivity.class);
				  } else {
				    intent = new Intent(context, ComparableListActivity.class);
				  }
					intent.putExtra("pricing_data_source", pricingReport.getSource());
					context.startActivity(intent);
				}
			}
		};
	}
	
	/**
	 * Get the stored filter by region preference for the given source.
	 */
	private boolean getFilterByRegionPreference(PricingDataSource source) {
		SharedPreferences prefs = Prefs.get(context);
		
		boolean filterByRegions = false;
		switch (source) {
			case AUCTION_NET:
				// Defaults to true, so region filtering is on until the user toggles it off.
				filterByRegions = prefs.getBoolean("auction_net.filter_by_region", true);
				break;
			default:
				throw new IllegalArgumentException(String.format("getFilterByRegionPreference is missing a case statement to handle [%s]", source.getLabel()));
		}
		return filterByRegions;
	}
	
	/**
	 * Returns the name of the currently selected region, or if the filter by 
	 * region filter is turned off, the national label.
	 */
	private String getRegion(PricingDataSource source) {
		String region = null;

		final TrueTargetApplication application = ((TrueTargetApplication) context.getApplicationContext());
		// Both the preferences file name and the region key carry the user's eid, so each user
		// keeps a separate region choice. This is a different store from the Prefs.get one that
		// holds the filter flag.
		SharedPreferences prefs = context.getSharedPreferences("SettingsActivity" + application.getUser_2().getEid(), Context.MODE_PRIVATE);
		
		String auctionNetKey = "auction_net.region" + application.getUser_2().getEid();
		boolean filterByRegions = getFilterByRegionPreference(source);
		
		switch (source) {
			case AUCTION_NET:
				// With filtering off the label is the national string. With it on, the stored
				// region, or the default when none is stored, is passed through
				// Region.getTrimmedAuctionNetLabels.
				region = filterByRegions ? Region.getTrimmedAuctionNetLabels(prefs.getString(auctionNetKey, "Texas")) : context.getString(R.string.national);
				break;
			default:
				throw new IllegalArgumentException(String.format("getRegion is missing a case statement to handle [%s]", source.getLabel()));
		}
		return region;
	}
	
	private OnClickListener getUpdateDistanceListener(final Vehicle vehicle, final PricingReport pricingReport) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps while offline are ignored, so no dialog appears and no re-sync starts.
				if (ViewUtils.isNotNetworkConnected(context)) return;
				
				String distanceUnits = (((TrueTargetApplication) context.getApplicationContext()).isCanadianDealer()) ? context.getString(R.string.km) : context.getString(R.string.miles_units);
				if (vehicle.getPricingReportSettings() == null) return;
				
				// Show Dialog
				CharSequence[] items = { "10 " + distanceUnits,
										 "25 " + distanceUnits, 
										 "50 " + distanceUnits, 
										 "100 " + distanceUnits,
										 "250 " + distanceUnits,
										 "500 " + distanceUnits,
										 "750 " + distanceUnits,
										 "1000 " + distanceUnits,
										 "1500 " + distanceUnits,
										 "2000 " + distanceUnits,
										 "2500 " + distanceUnits,
										 context.getString(R.string.any_distance) }; 
				
				// Maps the stored distance to its dialog row; a value not in the list keeps -1,
				// which shows the dialog with no row checked. E.g., 250 gives row 4, and 0 gives
				// the last row, 11 (any distance).
				int checkedIndex = -1;
				switch (getCurrentlySelectedDistance(pricingReport, vehicle)) {
					case 10: 	checkedIndex = 0;  	break;
					case 25: 	checkedIndex = 1;  	break;
					case 50: 	checkedIndex = 2;  	break;
					case 100:	checkedIndex = 3;	break;
					case 250: 	checkedIndex = 4;	break;
					case 500:	checkedIndex = 5;	break;
					case 750:	checkedIndex = 6;   break;
					case 1000:	checkedIndex = 7;   break;
					case 1500:  checkedIndex = 8; 	break;
					case 2000:  checkedIndex = 9;   break;
					case 2500:  checkedIndex = 10;	break;
					case 0:		checkedIndex = 11; 	break;
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.choose_distance); 
				builder.setSingleChoiceItems(items, checkedIndex, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int item) {
						// Inverse of the mapping above. The row order of items, this switch and
						// the earlier one must stay aligned.
						int distance = 0;
						switch(item) {
							case 0:	 	distance = 10; 		break;
							case 1: 	distance = 25;		break;
							case 2: 	distance = 50;	 	break;
							case 3: 	distance = 100; 	break;
							case 4: 	distance = 250;  	break;
							case 5: 	distance = 500; 	break;
							case 6:		distance = 750;		break;
							case 7:		distance = 1000;	break;
							case 8:		distance = 1500;	break;
							case 9:		distance = 2000;	break;
							case 10:	distance = 2500;	break;
							case 11:  	distance = 0;		break;
						}
						// Writes to the same setting that getCurrentlySelectedDistance reads for
						// this source, so the label and the next dialog reflect the choice.
						if (pricingReport.getSource() == PricingDataSource.AUTOTRADER_CARS) {
							vehicle.getPricingReportSettings().setLocalDistance(distance);
						}
						else {
							vehicle.getPricingReportSettings().setEbayDistance(distance);
						}

						Toast toast = Toast.makeText(context, items[item], Toast.LENGTH_SHORT);
						toast.show();
						
						dialog.dismiss();
						
						updatePricingReport(vehicle, pricingReport.getSource());
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		};
	}

	private void updatePricingReport(Vehicle vehicle, PricingDataSource reportType) {
		// Delete Date for Sync to Force Update
		vehicle.setSyncDateForReportType(reportType, null);
		
		// Every registered view shows progress while the task runs. In onPostExecute, whatever the
		// success flag, each view is refreshed and its indicator stopped; on cancellation the
		// indicators are only stopped.
		SyncPricingReportForSourceTask updatePricingReportTask = new SyncPricingReportForSourceTask() {
			
			protected void onPreExecute() {
				super.onPreExecute();
				for (Refreshable perspective : refreshables) {
					perspective.startProgressIndicator();
				}
			};
			
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				for (Refreshable perspective : refreshables) {
					perspective.refresh();
					perspective.stopProgressIndicator();
				}
			};
			
			protected void onCancelled() {
				super.onCancelled();
				for (Refreshable perspective : refreshables) {
					perspective.stopProgressIndicator();
				}
			};
		};
		updatePricingReportTask.call(true, reportType, vehicle);
	}

}
