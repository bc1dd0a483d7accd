/*
 * Builds three value pages for a valuation: "Trade" beside "Wholesale" as condition tables, then
 * "Retail", then a "Finance" breakdown table. The Valuation passed to the constructor is kept by
 * the base class and read each time a page is requested, so each page reflects the valuation's
 * data at that moment.
 */
package com.privebex.android.truetarget.valuesprovider.valuation;

import android.content.Context;
import android.view.View;

import com.privebex.android.truetarget.domain.book.dtv.Valuation;

public class CanadianBlackbookValuesProvider extends ValuationValuesProvider implements
        ValuesProvider {

    /**
     * This key differs from the other providers' keys, so the remembered page index for this
     * provider does not overwrite theirs.
     */
    private static final String PREFS_KEY_LAST_DISPLAYED_PAGE = "canadian_blackbook.last_displayed_page";

    @SuppressWarnings("unchecked")
    public CanadianBlackbookValuesProvider(Context context, Valuation valuation) {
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
        // Reached for any position outside 0 to 2, which getCount excludes.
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
