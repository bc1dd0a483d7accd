/*
 * Fills the ACV section footer from a vehicle's ACV list and connects its link to the ACV summary
 * screen. The link text and the image flag depend only on whether that list is empty. A tap opens
 * the summary unless the network check reports the device as offline.
 */
package com.privebex.android.widget.values.ACVTrackerValues;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.ACVSummaryActivity;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.widget.values.SectionFooterView;

public class ACVTrackerFooterView extends SectionFooterView{
	
	public ACVTrackerFooterView(Context context) {
        super(context);
    }

    public ACVTrackerFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ACVTrackerFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Expects a vehicle whose ACV list is non-null, and ACVTrackerView calls this only in that
     * case. With zero entries the link reads all available matches and the image flag is false.
     */
    public void setACVFooter(final Vehicle vehicle){
    	setVisibility(View.VISIBLE);
    	setRightLabelLink(vehicle.getAcvList().size() == 0 ? context.getString(R.string.all_available_matches) :
    										 context.getString(R.string.more_available_matches));
    	setACVImage(vehicle.getAcvList().size() > 0 ? true : false);
    	setRightLabelLinkOnClickListener(getAvailableACVMatchesListener(vehicle));
	}
    
    private OnClickListener getAvailableACVMatchesListener(final Vehicle vehicle) {
    	return new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Taps made while offline are dropped without any feedback.
    			if(ViewUtils.isNotNetworkConnected(context)){
    				return;
    			}
    			Intent intent = new Intent(context, ACVSummaryActivity.class);
    			context.startActivity(intent);
    		}
        };
    }
}
