/*
 * Supplies three value page views for one valuation. Page 0 puts the "Trade" and "Wholesale"
 * price-type maps in one condition table, page 1 shows "Retail" alone, and page 2 shows the
 * "Finance" breakdown table. Inherited helpers build the tables from the stored valuation. The
 * selected page index is written and read under a key used only by this class.
 */
package com.privebex.android.truetarget.valuesprovider.valuation;

import android.content.Context;
import android.view.View;

import com.privebex.android.truetarget.domain.book.dtv.Valuation;

public class BlackbookValuesProvider extends ValuationValuesProvider implements ValuesProvider {

    private static final String PREFS_KEY_LAST_DISPLAYED_PAGE = "blackbook.last_displayed_page";

    @SuppressWarnings("unchecked")
    public BlackbookValuesProvider(Context context, Valuation valuation) {
        super(context, valuation);
    }

    @Override
    public View getPage(int position) {
        switch (position) {
            case 0:
                return createConditionTable(
                        "Trade",
                        valuation.getPriceTypeValuesMap("Trade"),
                        "Wholesale",
                        valuation.getPriceTypeValuesMap("Wholesale"));
            case 1:
                return createConditionTable(
                        "Retail",
                        valuation.getPriceTypeValuesMap("Retail"));
            case 2:
                return createBreakdownTable(
                        "Finance",
                        valuation.getBreakdownValues("Finance"));
        }
        // Any position other than 0, 1 or 2 yields null; getCount limits callers to those three.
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
