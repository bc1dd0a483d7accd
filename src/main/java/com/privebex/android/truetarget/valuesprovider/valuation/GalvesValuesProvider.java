/*
 * Produces one page from the valuation's "Trade" breakdown. It takes that breakdown's "Trade" and
 * "MarketReady" entries and shows them as two side-by-side tables titled "Trade" and "Mkt Ready".
 * getPage ignores its position argument, which matches getCount returning 1.
 */
package com.privebex.android.truetarget.valuesprovider.valuation;

import android.content.Context;
import android.view.View;

import com.privebex.android.truetarget.domain.book.dtv.BookPageValueDTV;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;

import java.util.HashMap;
import java.util.Map;

public class GalvesValuesProvider extends ValuationValuesProvider {

    private static final String PREFS_KEY_LAST_DISPLAYED_PAGE = "galves.last_displayed_page";

    public GalvesValuesProvider(Context context, Valuation valuation) {
        super(context, valuation);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getPage(int position) {
        // With no "Trade" breakdown the page is null; a missing entry inside the breakdown becomes
        // a null value in its one-entry map.
        Map<String, BookPageValueDTV> values = valuation.getBreakdownValues("Trade");
        if (values != null) {
            Map<String, BookPageValueDTV> leftMap = new HashMap<String, BookPageValueDTV>();
            leftMap.put("Trade", values.get("Trade"));
            Map<String, BookPageValueDTV> rightMap = new HashMap<String, BookPageValueDTV>();
            // The source key is "MarketReady", while the new map key and the title both use "Mkt
            // Ready".
            rightMap.put("Mkt Ready", values.get("MarketReady"));
            return createBreakdownTable("Trade", leftMap, "Mkt Ready", rightMap);
        }
        return null;
    }

    @Override
    public int getSelectedPageIndex() {
        return getLastDisplayedValuesPagePreference(PREFS_KEY_LAST_DISPLAYED_PAGE);
    }

    @Override
    public void setSelectedPageIndex(int position) {
        setLastDisplayedValuesPagePreference(PREFS_KEY_LAST_DISPLAYED_PAGE, position);
    }

    @Override
    public int getCount() {
        return 1;
    }

}
