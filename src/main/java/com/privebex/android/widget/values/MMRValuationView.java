/*
 * Shows the MMR wholesale valuation for one vehicle and lets the user change trim, region and
 * condition grade. setMMRValuation fills the labels, stores the valuation and options, and
 * attaches the click listeners. The listeners read those stored fields when tapped, so they
 * reflect the most recent call. Region and grade choices go through saveMMRConfiguration to the
 * hosting detail activity, while a trim choice starts a separate activity for a result.
 * showProgressBar removes the ymm, region and grade listeners while new values load, and the next
 * setMMRValuation call restores them.
 */
package com.privebex.android.widget.values;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.privebex.android.helper.StringPatternUtils;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.AuctionVehicleDetailActivity;
import com.privebex.android.truetarget.ExchangeBuyVehicleDetailActivity;
import com.privebex.android.truetarget.MMRTrimSelectionActivity;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.VehicleDetailActivity;
import com.privebex.android.truetarget.domain.mmr.MMRConfiguration;
import com.privebex.android.truetarget.domain.mmr.MMRCountry;
import com.privebex.android.truetarget.domain.mmr.MMROptions;
import com.privebex.android.truetarget.domain.mmr.MMRRegionValues;
import com.privebex.android.truetarget.domain.mmr.MMRValuation;
import com.privebex.android.truetarget.domain.mmr.MMRValueItem;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class MMRValuationView extends LinearLayout {
	/**
	 * Looks up child views of the inflated layout by id.
	 */
	private ViewHolder ui;

	/**
     * Keys of the MMR configuration values passed on when the user changes a selection.
     */
    public static final String MMR_CONFIGURATION_REGION = "region";
    public static final String MMR_CONFIGURATION_TRIM = "trim";
    public static final String MMR_CONFIGURATION_GRADE = "grade";
    
	/**
	 * Set once in init. startModelTrimSelection casts it to Activity, and saveMMRConfiguration
	 * checks it against the detail activity types.
	 */
	private Context context;
	/**
	 * Regions of the selected country. It is replaced only when setMMRValuation receives non-null
	 * options, so null options keep the previous value.
	 */
	MMRCountry countryRegions;
	MMROptions options;
	/**
	 * Valuation from the latest setMMRValuation call. The click listeners and
	 * startModelTrimSelection read its selected region and configuration when tapped.
	 */
	MMRValuation valuation;
	
	public MMRValuationView(Context context) {
		super(context);
		init(context);
	}
	
	public MMRValuationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public MMRValuationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.mmr_valuation_view, this, true);
        ui = new ViewHolder(this);
	}

	/**
	 * Set the content values.
	 */
	public void setMMRValuation(MMRValuation data, MMROptions dataOptions, String countryId, String vin) {
		// A null country id falls back to USA before the region lookup and the link are built.
		if(countryId == null)
			countryId = "USA";
		ui.getLinearLayout(R.id.mmr_data_section).setVisibility(View.VISIBLE);
		
		this.valuation = data;
		this.options = dataOptions;
		
		if(dataOptions != null) {
			countryRegions = dataOptions.getMMRCountryForID(countryId);
		}
		
		// Labels, region and listeners are updated only when a best-match item exists. Otherwise
		// only the stored fields and the section visibility change.
		MMRValueItem mmrData = data.getBestMatchValues();
		String selectedRegion = null;
		if(data.getSelectedRegion() != null)
			selectedRegion = data.getSelectedRegion().getRegion();

		if(mmrData != null) {
			// -1 marks a missing configuration. Only grades above zero are shown, so the grade
			// label is cleared in every other case.
			float grade = -1f;
			if(data.getConfiguration() != null)
				grade = data.getConfiguration().getGrade();
			
			// If there is more than 1 trim available, set our ymm value to link blue color
			if(data.getSelectedRegion().getCount() > 1) {
				ui.getMyTextView(R.id.mmr_ymm).setTextColor(Utils.getColor(context, R.color.ds_link_color));
			}
			
			ui.getMyTextView(R.id.mmr_ymm).setText(mmrData.getMMRVehicleDescription());
			ui.getMyTextView(R.id.mmr_adjusted_price).setText(mmrData.getAdjustedWholesale().getAverage());
			ui.getMyTextView(R.id.mmr_typical_range).setText(mmrData.getWholesale().getRange());
			
			if(grade > 0f)
				ui.getMyTextView(R.id.mmr_cr).setText(String.valueOf(grade));
			else
				ui.getMyTextView(R.id.mmr_cr).setText("");
				
			if(selectedRegion != null && countryRegions != null)
				ui.getMyTextView(R.id.mmr_region).setText(countryRegions.getRegionForID(selectedRegion).getName());
			
			// Region id passed to the link. It stays null when no country regions are loaded, and
			// the link then has no region parameter.
			String regionId = null;
			if(countryRegions != null)
				regionId = countryRegions.getRegionForID(selectedRegion).getId();
			
			// Listeners are attached only here, after the link is built, so the link listener
			// captures this call's link.
			String link = getMMRLink(vin, countryId, data.getConfiguration(), mmrData, regionId);
			setMMRListeners(link);
		}
	}
	
	/**
	 * Set the listeners on the MMR values UI elements
	 */
	private void setMMRListeners(final String link) {
		// Click listener on the mmr ymm label
		if(valuation.getSelectedRegion().getCount() > 1) {
			// The ymm label gets a listener only when more than one trim exists. Otherwise any
			// earlier listener is removed, so taps do nothing.
			ui.getMyTextView(R.id.mmr_ymm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startModelTrimSelection();
				}
			});
		} else {
			ui.getMyTextView(R.id.mmr_ymm).setOnClickListener(null);
		}
		
		// Click listener on the mmr link label
		ui.getMyTextView(R.id.mmr_link).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the link with ACTION_VIEW, so the system picks an app that handles it.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(link));
				context.startActivity(intent);
			}
		});
		

		// Mmr Region
		ui.getMyTextView(R.id.mmr_region).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no regions for the country there is nothing to choose, so the tap is
				// ignored.
				if(countryRegions == null)
					return;
				final String[] items = countryRegions.getMmrRegionsDisplayList();
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice, items);
				
				// Get index of current region for defaulting the selection to that item
				int index = countryRegions.getMmrRegions().indexOf(countryRegions.getRegionForID(valuation.getSelectedRegion().getRegion()));
				
				// index preselects the current region. indexOf gives -1 when the region is not in
				// the list, and -1 leaves no item checked.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(context.getString(R.string.prompt_select_region))
					.setSingleChoiceItems(adapter, index, new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
							// The dialog works with display names, so the chosen name is mapped
							// back to its region, and the region's id is what gets saved.
							saveMMRConfiguration(MMRValuationView.MMR_CONFIGURATION_REGION, countryRegions.getRegionForName(items[which]).getId());
							dialog.dismiss();
					    }
					}).create().show();
			}
		});
		
		// Click listener on the mmr condition rating
		ui.getMyTextView(R.id.mmr_cr).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no options there is no grade list, so the tap is ignored.
				if(options == null)
					return;
				final String[] items = options.getGradeOptions();
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice, items);
				
				float grade = -1;
				if(valuation.getConfiguration() != null)
					grade = valuation.getConfiguration().getGrade();
				
				// grade is -1 when there is no configuration. The options decide which row is
				// preselected for that value.
				int index = options.getGradeSelectionIndex(grade);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getString(R.string.prompt_select_cr))
				.setSingleChoiceItems(adapter, index, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
						// Grade text is saved in tenths form. For example, choosing 3.5 saves 35.
						saveMMRConfiguration(MMRValuationView.MMR_CONFIGURATION_GRADE, getGrade(items[which]));
						dialog.dismiss();
				    }
				}).create().show();
			}
		});
	}
	
	private void startModelTrimSelection() {
		MMRValueItem selectedTrim = valuation.getBestMatchValues();
		MMRRegionValues trims = valuation.getSelectedRegion();
		// Passes the stored selected region's trims and its best-match item as the trims and
		// selectedTrim extras. The context is cast to Activity, and the result comes back to its
		// onActivityResult under request code 57.
		Intent intent = new Intent(context, MMRTrimSelectionActivity.class);
		intent.putExtra("trims", trims);
		intent.putExtra("selectedTrim", selectedTrim);
		((Activity)context).startActivityForResult(intent, 57);
	}
	
	/**
	 * Show the progress bar when getting new values after user selects an item
	 */
	public void showProgressBar() {
		// Also removes the ymm, region and grade listeners, so no new selection can start while
		// values load. The link listener stays. The others come back only when setMMRValuation
		// runs again.
		ui.getProgressBar(R.id.mmr_values_progress).setVisibility(View.VISIBLE);
		ui.getMyTextView(R.id.mmr_ymm).setOnClickListener(null);
		ui.getMyTextView(R.id.mmr_region).setOnClickListener(null);
		ui.getMyTextView(R.id.mmr_cr).setOnClickListener(null);
	}
	
	/**
	 * Dismiss the progress bar when getting new values is complete
	 */
	public void dismissProgressBar() {
		// Only hides the indicator. Listeners are restored by the next setMMRValuation call, not
		// here.
		ui.getProgressBar(R.id.mmr_values_progress).setVisibility(View.GONE);
	}
	
	/**
	 * Convert from grade text to the MMR number value (grade times ten).
	 * @param grade
	 */
	private String getGrade(String grade) {
		// Float.parseFloat throws NumberFormatException on non-numeric text. The int cast
		// truncates toward zero, so "3.5" becomes 3.5 times 10 = 35 and is returned as "35".
		float f = Float.parseFloat(grade);
		return String.valueOf((int)(f*10));
	}
	
	/**
	 * Detect the view currently being used and call the proper method in that view for saving the new
	 * MMR Values configuration
	 * @param key
	 * @param value
	 */
	private void saveMMRConfiguration(String key, String value) {
		// Forwards the change to whichever of the three detail activities hosts this view. With
		// any other context the change is dropped without notice.
		if(context instanceof VehicleDetailActivity)
			((VehicleDetailActivity)context).saveMMRConfiguration(key, value);
		else if(context instanceof AuctionVehicleDetailActivity)
			((AuctionVehicleDetailActivity)context).saveMMRConfiguration(key, value);
		else if(context instanceof ExchangeBuyVehicleDetailActivity)
			((ExchangeBuyVehicleDetailActivity)context).saveMMRConfiguration(key, value);
	}
	
	/**
	 * Return the MMR link.
	 */
	public String getMMRLink(String vin, String country, MMRConfiguration configuration, MMRValueItem mmrData, String region) {
		// Starts from the fixed base address and its cid parameter, then appends each available
		// value as another query parameter in the order vin, country, region, condition, mileage,
		// color, mid.
		String link = "https://mmr.manheim.com/?cid=AFF-MMR-DEALERSOCKET";
		// A partial VIN is left out of the link.
		if(vin != null && !StringPatternUtils.isVinPartial(vin))
			link = link + "&vin=" + vin;
		
		if(country != null)
			link = link + "&country=" + country;
		if(region != null)
			link = link + "&region=" + region;
		// A zero grade is left out. For example, country USA with grade 3.5 adds
		// &country=USA&condition=3.5.
		if(configuration != null && configuration.getGrade() != 0.0f)
			link = link + "&condition=" + configuration.getGrade();
		
		// Mileage, color and mid come from the best-match item, and each is added only when it is
		// non-null.
		if(mmrData != null) {
			if(mmrData.getAdjustedByOdometer() != null)
				link = link + "&mileage=" + mmrData.getAdjustedByOdometer();
			if(mmrData.getAdjustedByColor() != null)
				link = link + "&color=" + mmrData.getAdjustedByColor();
			if(mmrData.getMid() != null)
				link = link + "&mid=" + mmrData.getMid();
		}
		
		return link;
	}
	
}
