/*
 * Footer line for a valuation section that shows a date in the center and a region on the right.
 * It hides itself when the valuation has no drill-down entries or is missing its style.
 */
package com.privebex.android.widget.values.valuation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privebex.android.truetarget.domain.book.dtv.Region;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.privebex.android.widget.values.SectionFooterView;

public class ValuationFooterView extends SectionFooterView {
	
	public ValuationFooterView(Context context) {
		super(context);
	}
	
	public ValuationFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ValuationFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setValuation(Valuation valuation){
		// Both conditions must hold for any label to be set; otherwise none of the setters run.
		if(valuation.getDrilldown() != null && valuation.getDrilldown().size() > 0 && !valuation.isMissingStyle()) {
        	setVisibility(View.VISIBLE);
			setLeftLink();
			setDate(valuation);
			setRegion(valuation);
        } else {
        	setVisibility(View.GONE);
        }
	}

	private void setLeftLink() {
        setLeftLabelLink("");
	}

	private void setDate(Valuation valuation) {
        setCenterLabel(valuation.getDateDisplay());
	}

	private void setRegion(Valuation valuation) {
		Region region = valuation.getRegion();
		 // With no region the right label is not touched, so it keeps whatever text it had before.
		 if(region != null) {
			 setRightLabel(region.getRegionDisplay());
		 }
	}
}
