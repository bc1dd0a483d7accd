/*
 * Chooses a values provider for the report's data source and shows its pages in the inherited
 * ViewPager, hiding the view when no provider is available. setPricingReport picks the provider,
 * and displayValuesProvider then sets the page count, the adapter and the selected page, in that
 * order.
 */
package com.privebex.android.widget.values.pricingreport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.privebex.android.truetarget.Refreshable;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.pricing.PricingReport;
import com.privebex.android.truetarget.valuesprovider.pricingreport.AuctionNetValuesProvider;
import com.privebex.android.truetarget.valuesprovider.pricingreport.AutotraderCarsValuesProvider;
import com.privebex.android.truetarget.valuesprovider.pricingreport.eBayValuesProvider;
import com.privebex.android.widget.values.SectionValuesView;

public class PricingReportValuesView extends SectionValuesView {

	public PricingReportValuesView(Context context) {
		super(context);
	}
	
	public PricingReportValuesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PricingReportValuesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setPricingReport(PricingReport pricingReport, Vehicle vehicle, final Refreshable perspective) {
		// A source with no case leaves the inherited valuesProvider field as it was before this
		// call.
		switch (pricingReport.getSource()) {
			case AUCTION_NET:
				valuesProvider = new AuctionNetValuesProvider(context, pricingReport, vehicle);
				break;
			case AUTOTRADER_CARS:
				valuesProvider = new AutotraderCarsValuesProvider(context, pricingReport, vehicle);
				break;
			case EBAY:
				valuesProvider = new eBayValuesProvider(context, pricingReport, vehicle);
				break;
		}
		
		// valuesProvider may still be null here, so display goes through the null check in displayValuesProvider()
		displayValuesProvider();
	}
	
	private void displayValuesProvider() {
		if (valuesProvider != null) {
			setNumberOfPages(valuesProvider.getCount());
			// The provider must also be a PagerAdapter, or this cast throws ClassCastException.
			getViewPager().setAdapter((PagerAdapter) valuesProvider);
			int selectedPageIndex = valuesProvider.getSelectedPageIndex();
			// The pager's current item and the section's own selected index are both set from the
			// provider's index, so the visible page and the section's stored index agree.
			getViewPager().setCurrentItem(selectedPageIndex);
			setSelectedPageIndex(selectedPageIndex);
			setVisibility(View.VISIBLE);
			displayValues(true);
		}
		else {
			setVisibility(View.GONE);
		}
	}

}
