/*
 * Composes a pricing report section from title, values and footer child views found through a
 * ViewHolder, and acts as a Refreshable for them. setPricingReport stores the vehicle and source
 * and inflates the report stub once. It then fetches the matching report from the vehicle and
 * fills the title, values and footer in turn, or hides the section when there is no report. The
 * footer registers this view as a Refreshable, so footer actions call back into refresh. refresh
 * reruns setPricingReport with the stored vehicle and source.
 */
package com.privebex.android.widget.values.pricingreport;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.privebex.android.helper.DealerHelper;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.Refreshable;
import com.privebex.android.truetarget.domain.PricingDataSource;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.pricing.PricingReport;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class PricingReportView extends LinearLayout implements Refreshable {
	
	private ViewHolder ui;
	private Context context;
	private DealerHelper dealerHelper;
	private Vehicle vehicle;
	private PricingDataSource source;
	
	public PricingReportView(Context context) {
		super(context);
		init(context, null);
	}
	
	public PricingReportView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public PricingReportView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		this.dealerHelper = new DealerHelper(context);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates straight into this layout (attach true) so the ViewHolder built next can find
		// the child sections.
		layoutInflater.inflate(R.layout.pricing_report_view_stub, this, true);
		this.ui = new ViewHolder(this);

		applyCustomAttributes(attrs);
	}
	
	private void applyCustomAttributes(AttributeSet attrs) {
		if (attrs == null) return;
		
		// Apply Custom Attributes to the ViewHolder
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SectionTitleView);
		
		if (array != null) {
			// Only index 0 of the SectionTitleView styleable is read, as the initial title; the
			// TypedArray is recycled right after.
			ui.getPricingReportTitleView(R.id.section_title).setTitle(array.getString(0));
			array.recycle();
		}
	}
	
	public void setPricingReport(Vehicle vehicle, PricingDataSource source) {
		this.vehicle = vehicle;
		this.source = source;
		
		// Inflate the report stub if it hasn't been inflated yet
		if (findViewById(R.id.pricing_report_stub) != null) {
			((ViewStub) findViewById(R.id.pricing_report_stub)).inflate();
		}
		
		// A source with no case leaves report null, which hides the whole section.
		PricingReport report = null;
		switch (source) {
			case AUCTION_NET:
				report = vehicle.getAuctionNetReport();
				break;
			case AUTOTRADER_CARS:
				report = vehicle.getAtCarsReport();
				break;
			case EBAY:
				report = vehicle.getEbayReport();
				break;
		}
		
		displayPricingReport(report);
	}
	
	/**
	 * Pass this method an initialized PricingReport, or null if you'd like to hide the View.
	 */
	private void displayPricingReport(PricingReport report) {
		if (report != null) {
			this.setVisibility(VISIBLE);
			setTitle(report);
			setValues(report);
			setFooter(report);
		}
		else {
			this.setVisibility(GONE);
		}
	}
	
	private void setTitle(PricingReport pricingReport) {
		ui.getPricingReportTitleView(R.id.section_title).setPricingReport(pricingReport, this);
	}
	
	private void setValues(PricingReport pricingReport) {
		ui.getPricingReportValuesView(R.id.section_values).setPricingReport(pricingReport, vehicle, this);
	}
	
	private void setFooter(PricingReport pricingReport) {
		ui.getPricingReportFooterView(R.id.section_footer).setPricingReport(pricingReport, vehicle, this);
	}
	
	/**
	 * Forwards to the footer, whose shared Refreshable set drives refreshes and progress
	 * indicators during re-syncs.
	 */
	public void addPerspective(Refreshable perspective) {
		ui.getPricingReportFooterView(R.id.section_footer).addPerspective(perspective);
	}

	@Override
	public void refresh() {
		// setPricingReport must have run first; before that, vehicle and source are null and the
		// switch on source fails.
		setPricingReport(vehicle, source);
	}

	@Override
	public void startProgressIndicator() {
		// Progress is shown only in the title view; the values and footer are untouched.
		ui.getPricingReportTitleView(R.id.section_title).startProgressIndicator();
	}

	@Override
	public void stopProgressIndicator() {
		ui.getPricingReportTitleView(R.id.section_title).stopProgressIndicator();
	}
	
	@Override
	public void sync() {
	}

}
