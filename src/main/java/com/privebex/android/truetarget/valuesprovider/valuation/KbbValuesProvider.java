/*
 * Builds three value pages from a valuation: a trade page through the inherited trade-condition
 * builder, a "Wholesale" breakdown table, and a retail page whose layout depends on the data. The
 * retail page splits into side-by-side "CPO" and "Retail" tables when the retail breakdown holds a
 * "CertifiedPreOwned" entry. Otherwise it shows the whole retail breakdown in one table. Both
 * getter and setter of the selected index use one key constant.
 */
package com.privebex.android.truetarget.valuesprovider.valuation;

import android.content.Context;
import android.view.View;

import com.privebex.android.truetarget.domain.book.dtv.BookPageValueDTV;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;

import java.util.HashMap;
import java.util.Map;

public class KbbValuesProvider extends ValuationValuesProvider implements ValuesProvider {

    private static final String PREFS_KEY_LAST_DISPLAYED_PAGE = "kbb.last_displayed_page";

    @SuppressWarnings("unchecked")
    public KbbValuesProvider(Context context, Valuation valuation) {
        super(context, valuation);
    }

    @Override
    public View getPage(int position) {
        switch (position) {
            case 0:
                return createKbbTradeConditionTable(
                        "Trade",
                        valuation.getPriceTypeValuesMap("Trade"));
            case 1:
                return createBreakdownTable(
                        "Wholesale",
                        valuation.getBreakdownValues("Wholesale"));
            case 2:
                Map<String, BookPageValueDTV> retailValues = valuation.getBreakdownValues("Retail");

                // A null or empty retail breakdown leaves the switch and returns null, so page 2
                // can be null even though getCount still reports 3.
                if (retailValues != null && retailValues.size() > 0) {
                    if (retailValues.containsKey("CertifiedPreOwned")) {
                        // Each side gets a one-entry map; if "Retail" is absent, HashMap stores
                        // null under it rather than failing.
                        Map<String, BookPageValueDTV> leftMap = new HashMap<>();
                        leftMap.put("CertifiedPreOwned", retailValues.get("CertifiedPreOwned"));
                        Map<String, BookPageValueDTV> rightMap = new HashMap<>();
                        rightMap.put("Retail", retailValues.get("Retail"));
                        return createBreakdownTable(
                                "CPO",
                                leftMap,
                                "Retail",
                                rightMap);
                    }
                    else {
                        // Without a certified entry, every retail key appears together in a single
                        // table.
                        return createBreakdownTable(
                                "Retail",
                                valuation.getBreakdownValues("Retail"));
                    }
                }
        }
        // Also returned for any position outside 0 to 2.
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
        return 3;
    }

}
