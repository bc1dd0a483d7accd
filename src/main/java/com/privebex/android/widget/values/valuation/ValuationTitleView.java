/*
 * Section heading whose title names a valuation's source. Three recognized source kinds map to
 * string resources and are checked in a fixed order where the first match wins; any other source
 * string is shown as it is.
 */
package com.privebex.android.widget.values.valuation;

import android.content.Context;
import android.util.AttributeSet;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.privebex.android.widget.values.SectionTitleView;

public class ValuationTitleView extends SectionTitleView {
	public ValuationTitleView(Context context) {
		super(context);
	}

	public ValuationTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ValuationTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setValuation(Valuation valuation){
		String title = "";
		
		if(Valuation.isCanadianBlackbook(valuation.getSource())) {
			title = context.getString(R.string.CANADIAN_BLACKBOOK);
		} else if (Valuation.isBlackbook(valuation.getSource())) {
			title = context.getString(R.string.BLACKBOOK);
		} else if (Valuation.isNada(valuation.getSource()))	{
			title = context.getString(R.string.jd_power);
		} else	{
			title = valuation.getSource();
		}
        
        setTitle(title);
	}

}
