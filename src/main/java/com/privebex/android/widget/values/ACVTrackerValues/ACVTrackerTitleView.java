/*
 * Title strip for the ACV tracker section, built on the shared section title view.
 */
package com.privebex.android.widget.values.ACVTrackerValues;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privebex.android.widget.values.SectionTitleView;

public class ACVTrackerTitleView extends SectionTitleView {

	public ACVTrackerTitleView(Context context) {
        super(context);
    }

    public ACVTrackerTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ACVTrackerTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Overwrites any title that ACVTrackerView applied from layout attributes, because that view
     * calls this each time it shows a report.
     */
    public void setACVTitle(){
    	setVisibility(View.VISIBLE);
    	setTitle("ACV TRACKER");
	}
}
