/*
 * Paged values display for a valuation. When the valuation has usable drill-down data, it picks a
 * values provider by source, attaches that provider as the ViewPager's adapter and opens the
 * provider's selected page; otherwise it hides itself and turns value display off.
 */
package com.privebex.android.widget.values.valuation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.privebex.android.truetarget.valuesprovider.valuation.BlackbookValuesProvider;
import com.privebex.android.truetarget.valuesprovider.valuation.CanadianBlackbookValuesProvider;
import com.privebex.android.truetarget.valuesprovider.valuation.GalvesValuesProvider;
import com.privebex.android.truetarget.valuesprovider.valuation.KbbValuesProvider;
import com.privebex.android.truetarget.valuesprovider.valuation.NadaValuesProvider;
import com.privebex.android.widget.values.SectionValuesView;

public class ValuationValuesView extends SectionValuesView {
	public ValuationValuesView(Context context) {
		super(context);
	}

	public ValuationValuesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ValuationValuesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setValuation(Valuation valuation){
        // All four checks must pass: a non-null, non-empty drill-down list, and neither style nor
        // equipment missing.
        if(valuation.getDrilldown() != null && valuation.getDrilldown().size() > 0 && !valuation.isMissingStyle() && !valuation.isMissingEquipment()) {
        	setVisibility(View.VISIBLE);
            displayValues(true);
        
	        String source = valuation.getSource();
	
	        // Source matching ignores case and needs a non-null source; each of the five known
	        // names gets its own provider class.
	        if(source.equalsIgnoreCase("blackbook")) {
	        	valuesProvider = new BlackbookValuesProvider(context, valuation);
	        } else if (source.equalsIgnoreCase("galves")) {
	        	valuesProvider = new GalvesValuesProvider(context, valuation);
	        } else if(source.equalsIgnoreCase("kbb")) {
	        	valuesProvider = new KbbValuesProvider(context, valuation);
	        } else if (source.equalsIgnoreCase("nada")){
	        	valuesProvider = new NadaValuesProvider(context, valuation);
	        } else if(source.equalsIgnoreCase("canadian_blackbook")) {
	            valuesProvider = new CanadianBlackbookValuesProvider(context, valuation);
	        }
	        
	        // initialize the pager adapter
	    	setNumberOfPages(valuesProvider.getCount());
			// The provider is used directly as the adapter, so every provider class here must be a
			// PagerAdapter or this cast throws.
			getViewPager().setAdapter( (PagerAdapter) valuesProvider );
			
			// show the provider's selected page
			int selectedPageIndex = valuesProvider.getSelectedPageIndex();
			getViewPager().setCurrentItem( selectedPageIndex );
			// The index goes both to the pager and to the base view's own state; e.g. with
			// getCount 3 and selected index 1, three pages are declared and the second is shown.
			setSelectedPageIndex(selectedPageIndex);
        } else {
            setVisibility(View.GONE);
            displayValues(false);
        }
	}

}
