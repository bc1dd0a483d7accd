/*
 * Sets the section title text from a pricing report's data source, with one string resource each
 * for eBay, local retail and AuctionNet.
 */
package com.privebex.android.widget.values.pricingreport;

import android.content.Context;
import android.util.AttributeSet;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.Refreshable;
import com.privebex.android.truetarget.domain.pricing.PricingReport;
import com.privebex.android.widget.values.SectionTitleView;

public class PricingReportTitleView extends SectionTitleView {

	public PricingReportTitleView(Context context) {
		super(context);
	}
	
	public PricingReportTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PricingReportTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setPricingReport(PricingReport pricingReport, final Refreshable perspective) {
		// A source without a case here keeps whatever title is already set.
		switch (pricingReport.getSource()) {
			case EBAY :
				setTitle(context.getString(R.string.pricing_title_ebay));
				break;
			case AUTOTRADER_CARS:
				setTitle(context.getString(R.string.pricing_title_local_retail));
				break;
			case AUCTION_NET:
				setTitle(context.getString(R.string.pricing_title_auction_net));
				break;
		}
	}

}
