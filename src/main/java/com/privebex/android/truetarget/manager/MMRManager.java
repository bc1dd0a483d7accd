/*
 * Loads and shows the MMR valuation for one vehicle, which is either an AuctionVehicle or a
 * Vehicle, chosen by the constructor; when the auction vehicle is set, it wins in every branch.
 * syncMMROptions fetches options and then calls syncMMR, which fills the valuation view or shows
 * the no-data text. saveMMRConfiguration saves one key/value pair and on success calls syncMMR
 * again. The options are shared state, so calling syncMMR before options arrive passes null
 * options to the view.
 */
package com.privebex.android.truetarget.manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.privebex.android.helper.Alerts;
import com.privebex.android.truetarget.OnlineActivity;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.mmr.MMROptions;
import com.privebex.android.truetarget.domain.mmr.MMRValuation;
import com.privebex.android.truetarget.task.SaveMMRConfigurationTask;
import com.privebex.android.truetarget.task.SyncMMROptionsTask;
import com.privebex.android.truetarget.task.SyncMMRValuationsTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class MMRManager {

	private Activity activity;
	private ViewHolder ui;
	/**
	 * Null until an options fetch finishes; it is overwritten even when the fetch returns null.
	 */
	private MMROptions mmrOptions;
	/**
	 * Only one of these two is set, depending on which constructor was used.
	 */
	private AuctionVehicle auctionVehicle;
	private Vehicle vehicle;
	
	public MMRManager(Context context, AuctionVehicle auctionVehicle) {
		this.activity = (Activity) context;
		this.auctionVehicle = auctionVehicle;
        this.ui = new ViewHolder(activity.findViewById(android.R.id.content));
	}
	
	public MMRManager(Context context, Vehicle vehicle) {
		this.activity = (Activity) context;
		this.vehicle = vehicle;
        this.ui = new ViewHolder(activity.findViewById(android.R.id.content));
	}
	
	public void syncMMROptions(boolean resync) {
		new SyncMMROptionsTask() {

			@Override
			protected void onCancelled() {
				super.onCancelled();
				ui.getProgressBar(R.id.mmr_values_progress).setVisibility(View.GONE);
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ui.getProgressBar(R.id.mmr_values_progress).setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(MMROptions fetchedOptions) {
				super.onPostExecute(fetchedOptions);
				ui.getProgressBar(R.id.mmr_values_progress).setVisibility(View.GONE);
				mmrOptions = fetchedOptions;
				// Valuations are fetched only after the options are stored, so the view gets the
				// fresh options.
				syncMMR(resync);
			}
			
		}.call();
	}
	
	public void syncMMR(boolean resync) {
		SyncMMRValuationsTask syncMMRValuationsTask = new SyncMMRValuationsTask() {

			@Override
			protected void onCancelled() {
				super.onCancelled();
				ui.getMMRValuationView(R.id.pricing_report_mmr).dismissProgressBar();
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ui.getMMRValuationView(R.id.pricing_report_mmr).showProgressBar();
			}
			
			@Override
			protected void onPostExecute(MMRValuation valuation) {
				super.onPostExecute(valuation);
				ui.getMMRValuationView(R.id.pricing_report_mmr).dismissProgressBar();
				// Only valid values are stored on the vehicle and shown; a null or invalid
				// valuation hides the data section and shows the no-data text.
				if (valuation != null && valuation.hasValidValues()) {
					if (auctionVehicle != null) {
						auctionVehicle.setMmrValuation(valuation);
					} else {
						vehicle.setMmrValuation(valuation);
					}
					
					// USA is used when activity is null; otherwise the activity must be an
					// OnlineActivity or the cast throws.
					String currentCountry = "USA";
					if (activity != null) {
						currentCountry = ((OnlineActivity) activity).getDealerCountry();
					}          
					
					ui.getLinearLayout(R.id.mmr_data_section).setVisibility(View.VISIBLE);
					ui.getTextView(R.id.mmr_no_data_text).setVisibility(View.GONE);
					ui.getMMRValuationView(R.id.pricing_report_mmr).setMMRValuation(valuation, mmrOptions, currentCountry, getVin());
				} else {
					ui.getLinearLayout(R.id.mmr_data_section).setVisibility(View.GONE);
					ui.getTextView(R.id.mmr_no_data_text).setVisibility(View.VISIBLE);
				}
			}
			
		};
		if (this.auctionVehicle != null) {
			syncMMRValuationsTask.call(auctionVehicle, resync);
		} else {
			syncMMRValuationsTask.call(vehicle, resync);
		}
	}
	
	public void saveMMRConfiguration(final String key, final String value) {
		SaveMMRConfigurationTask saveMMRConfigurationTask = new SaveMMRConfigurationTask() {

			@Override
			protected void onCancelled() {
				super.onCancelled();
				ui.getProgressBar(R.id.mmr_values_progress).setVisibility(View.GONE);
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ui.getProgressBar(R.id.mmr_values_progress).setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(Boolean updateSuccess) {
				super.onPostExecute(updateSuccess);
				ui.getProgressBar(R.id.mmr_values_progress).setVisibility(View.GONE);
				if (updateSuccess) {
					// After a successful save, the valuation is fetched again with resync false
					// when the key is "trim" and true for any other key; for example, saving
					// "trim" calls syncMMR(false).
					syncMMR(!key.equals("trim"));
				} else {
					Alerts.showErrorAlert(activity.getString(R.string.mmr_configuration_error), activity);
				}
			}
			
		};
		if (this.auctionVehicle != null) {
			saveMMRConfigurationTask.call(key, value, auctionVehicle);
		} else {
			saveMMRConfigurationTask.call(key, value, vehicle);
		}
	}
	
	/**
	 * Reads the VIN from whichever vehicle the constructor set.
	 */
	public String getVin() {
		if (this.auctionVehicle != null) {
			return auctionVehicle.getVin();
		} else {
			return vehicle.getVin();
		}
	}
}
