/*
 * Pager of ACV values for one vehicle, backed by an ACVValuesProvider that acts as both the data
 * source and the pager adapter.
 */
package com.privebex.android.widget.values.ACVTrackerValues;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.valuesprovider.pricingreport.ACVValuesProvider;
import com.privebex.android.widget.values.SectionValuesView;

public class ACVTrackerValuesView extends SectionValuesView {
	public ACVTrackerValuesView(Context context) {
        super(context);
    }

    public ACVTrackerValuesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ACVTrackerValuesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Replaces the inherited provider on every call. The page count is set from the provider
     * before the adapter is attached, and the selected index is set afterwards, once the pager has
     * pages. The cast throws ClassCastException if the provider is not a PagerAdapter.
     */
    public void setACVValues(Vehicle vehicleRegReport) {
		valuesProvider = new ACVValuesProvider(context, vehicleRegReport);
		setNumberOfPages(valuesProvider.getCount());
		getViewPager().setAdapter((PagerAdapter) valuesProvider);
		setSelectedPageIndex(valuesProvider.getSelectedPageIndex());
		setVisibility(View.VISIBLE);
		displayValues(true);
	}
}
