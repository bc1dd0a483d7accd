/*
 * Pricing section for a vehicle, made of a title, a values view and a footer through which other
 * Refreshable views can be notified. Construction inflates a layout holding a ViewStub and applies
 * an optional title attribute. The first setVehicle call inflates the stub, then binds the footer
 * and the values view from the vehicle's report. refresh replays setVehicle with the stored
 * vehicle, and the progress-indicator calls go to the section title view.
 */
package com.privebex.android.widget.values.truetarget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.privebex.android.helper.DealerHelper;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.Refreshable;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.values.SectionTitleView;
import com.privebex.android.widget.values.pricingreport.PricingReportFooterView;

public class TrueTargetView extends LinearLayout implements Refreshable {
	private DealerHelper dealerHelper;
	private ViewHolder ui;
	private Context context;

	/**
	 * Last vehicle passed to setVehicle, kept so refresh can rebind it; it is null until the first
	 * setVehicle call.
	 */
	private Vehicle vehicle;
	
	public TrueTargetView(Context context) {
		super(context);
		init(context, null);
	}

	public TrueTargetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public TrueTargetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		dealerHelper = new DealerHelper(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate( R.layout.true_target_stub, this, true);
		ui = new ViewHolder(this);
		
		applyCustomAttributes(attrs);
	}
	
	private void applyCustomAttributes(AttributeSet attrs) {
		if (attrs != null) {
			// Reads the title from the SectionTitleView styleable, taking the attribute at index
			// 0.
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SectionTitleView);
		    if (ta != null) {
			    ui.getSectionTitleView(R.id.section_title).setTitle(ta.getString(0));
				
			    // Recycling returns the TypedArray for reuse, so it must not be read after this
			    // call.
			    ta.recycle();
		    }
		}
	}
	
	@Override
	public void sync() {
	}
	
	@Override
	public void refresh() {
		setVehicle(this.vehicle);
	}

	public void setVehicle(Vehicle vehicle){
		this.vehicle = vehicle;
		
		// A ViewStub is replaced by its layout on inflate, so after the first call this id lookup
		// returns null and the stub is not inflated twice.
		if (findViewById(R.id.true_target_stub) != null) {
			((ViewStub) this.findViewById(R.id.true_target_stub)).inflate();
        }
        // vehicle must be non-null here; when it has no report, the whole section is hidden.
        if(vehicle.getAtCarsReport() != null) {
        	setVisibility(View.VISIBLE);
        	((PricingReportFooterView)findViewById(R.id.section_footer)).setPricingReport(vehicle.getAtCarsReport(), vehicle, this);
        	((TrueTargetValuesView)findViewById(R.id.values)).setVehicle(vehicle);
        	setFooter(vehicle);
        } else {
        	setVisibility(View.GONE);
        }
	}

	/**
	 * Registers another view with the footer; when the footer cannot be found, the call does
	 * nothing rather than fail.
	 */
	public void addPerspective(Refreshable perspective) {
		PricingReportFooterView footer = ui.getPricingReportFooterView(R.id.section_footer);
		if (footer != null) {
			footer.addPerspective(perspective);
		}
	}

	/**
	 * The left link and the center filter are hidden after the report is bound, so those two
	 * children end up hidden whatever the binding set.
	 */
	private void setFooter(Vehicle vehicle) {

		PricingReportFooterView footer = ui.getPricingReportFooterView(R.id.section_footer);
		footer.setPricingReport(vehicle.getAtCarsReport(), vehicle, this);
		footer.findViewById(R.id.section_footer_left_link).setVisibility(View.GONE);
		footer.findViewById(R.id.section_filter_center).setVisibility(View.GONE);
	}

	@Override
	public void startProgressIndicator() {
		SectionTitleView title = ui.getSectionTitleView(R.id.section_title);
		title.startProgressIndicator();
	}
	
	@Override
	public void stopProgressIndicator() {
		SectionTitleView title = ui.getSectionTitleView(R.id.section_title);
		title.stopProgressIndicator();
	}
}
