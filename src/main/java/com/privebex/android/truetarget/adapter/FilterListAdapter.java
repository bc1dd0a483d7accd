/*
 * Lists the filter options for one filter type of a vehicle and lets the user change how each
 * option filters the retail pricing report. Each row's label carries counts read from the report's
 * filter effect for that option, and its checkboxes are restored from the vehicle's pricing report
 * settings. Filter type 1 rows get a pair of exclude and include boxes giving three states, while
 * other types get a single box. Every change writes the new value into the shared settings,
 * re-filters the report from them, marks the adapter modified, redraws all rows and notifies the
 * optional listener.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.dialog.OnChangeListener;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.pricing.PricingReportFilter;
import com.privebex.android.truetarget.domain.pricing.PricingReportSettings;
import com.privebex.android.truetarget.domain.pricing.RetailPricingReport;
import com.privebex.android.widget.MyTextView;

/**
 * An adapter for displaying a list of filter options.
 *
 */
public class FilterListAdapter extends ArrayAdapter<String> {
	private Vehicle vehicle;
	private RetailPricingReport pricingReport;
	private int filterType;
	/**
	 * Set by any row change and never cleared here, so isModified tells callers whether the
	 * settings were touched since construction.
	 */
	private boolean modified;
	private Context context;
	/**
	 * Optional and null when the four-argument constructor is used, which is why every row handler
	 * checks it before calling.
	 */
	private OnChangeListener listener;
	
	public FilterListAdapter(Context context, Vehicle vehicle, RetailPricingReport pricingReport, int filterType) {		
		// The layout id comes from a static helper because no instance method may run inside the
		// superclass constructor call.
		super(context, getResource(filterType), R.id.label, vehicle.getFilterOptions(filterType));
		this.vehicle = vehicle;
		this.pricingReport = pricingReport;
		this.filterType = filterType;
		this.context = context;
		
		modified = false;		
	}
    
    public FilterListAdapter(Context context, Vehicle vehicle, RetailPricingReport pricingReport, int filterType, OnChangeListener listener) {
        super(context, getResource(filterType), R.id.label, vehicle.getFilterOptions(filterType));
        this.vehicle = vehicle;
        this.pricingReport = pricingReport;
        this.filterType = filterType;
        this.context = context;

        modified = false;
        this.listener = listener;
    }

	public boolean isModified() {
		return modified;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call rather than reusing convertView, so the listeners
		// and checkbox states set below always belong to this position's option.
		View view = View.inflate(context, getResource(filterType), null);
		final String option = getItem(position);
		MyTextView text = (MyTextView) view.findViewById(R.id.label);
		final PricingReportSettings settings = vehicle.getPricingReportSettings();
		final PricingReportFilter filter = settings.getFilter(filterType, option);				
		// Holds the counts for the label: type 1 shows both entries, other types show only the
		// second.
		final int[] filterEffect = pricingReport.getFilterEffect(filterType, option);
		
		// filter type 1 uses exclude/include tri-state boxes; filter values: -1 exclude, 0 optional, 1 must have
		if(filterType == 1) {
			text.setText(String.format("%s (%d / %d)", option, filterEffect[0], filterEffect[1]));
			
			final CheckBox excludeBox = (CheckBox) view.findViewById(R.id.exclude_checkbox);
			final CheckBox includeBox = (CheckBox) view.findViewById(R.id.include_checkbox);
			
			// Checking exclude clears include and stores -1, and unchecking stores 0, so the pair
			// never encodes exclude and include together.
			excludeBox.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if (excludeBox.isChecked()) {
						includeBox.setChecked(false);
						settings.applyFilter(filterType, option, -1);
					} else {
						settings.applyFilter(filterType, option, 0);
					}
					
					// The report is re-filtered from the whole settings object, and
					// notifyDataSetChanged redraws every row so the counts of other options follow
					// the change.
					pricingReport.filterByFeature(settings);
					modified = true;
					notifyDataSetChanged();

                    if(listener != null) {
                        listener.onChange();
                    }
				}
			});
			
			includeBox.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if (includeBox.isChecked()) {
						excludeBox.setChecked(false);
						settings.applyFilter(filterType, option, 1);
					} else {						
						settings.applyFilter(filterType, option, 0);
					}
										
					pricingReport.filterByFeature(settings);
					modified = true;					
					notifyDataSetChanged();

                    if(listener != null) {
                        listener.onChange();
                    }
				}
			});
			
			// States are restored after the click listeners are attached; setChecked does not fire
			// an OnClickListener, so this restore neither marks the adapter modified nor calls the
			// listener. A value other than -1, 0 or 1 leaves both boxes as inflated.
			if (filter == null || filter.getValue() == 0) {
				excludeBox.setChecked(false);
				includeBox.setChecked(false);
			} else if(filter.getValue() == -1) {
				excludeBox.setChecked(true);
				includeBox.setChecked(false);
			} else if(filter.getValue() == 1) {
				excludeBox.setChecked(false);
				includeBox.setChecked(true);
			}
		} else {
			text.setText(String.format("%s (%d)", option, filterEffect[1]));
			
			final CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
			checkbox.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// With a single box, checked means the option is allowed (0) and cleared means
					// excluded (-1); there is no must-have state here.
					settings.applyFilter(filterType, option, checkbox.isChecked() ? 0 : -1);										
					pricingReport.filterByFeature(settings);
					modified = true;
					notifyDataSetChanged();

                    if(listener != null) {
                        listener.onChange();
                    }
				}
			});
			// A missing filter counts as allowed, so options start checked; a stored 1 from the
			// tri-state scheme would also show checked.
			checkbox.setChecked(filter == null || filter.getValue() >= 0);
		}
		
		return view;
	}
	
	/**
	 * Type 1 gets the layout with exclude and include boxes; every other type gets the
	 * single-checkbox layout.
	 */
	private static int getResource(int filterType) {
		int resourceId;
		
		if(filterType == 1) {
			resourceId = R.layout.dialog_tristate_item;
		} else {
			resourceId = R.layout.dialog_checkbox_item;
		}
		
		return resourceId;
	}
}
