/*
 * Supplies two value pages: a "Trade" condition table, and a page that pairs the "Loan" and
 * "Retail" entries of the valuation's "Retail" breakdown as two tables. getCount returns 2 to
 * match the two handled positions. The page index is saved and read under this class's own key.
 */
package com.privebex.android.truetarget.valuesprovider.valuation;

import android.content.Context;
import android.view.View;

import com.privebex.android.truetarget.domain.book.dtv.BookPageValueDTV;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;

import java.util.HashMap;
import java.util.Map;

public class NadaValuesProvider extends ValuationValuesProvider implements ValuesProvider {

    private static final String PREFS_KEY_LAST_DISPLAYED_PAGE = "nada.last_displayed_page";

    @SuppressWarnings("unchecked")
    public NadaValuesProvider(Context context, Valuation valuation) {
        super(context, valuation);
    }

    @Override
    public View getPage(int position) {
        switch (position) {
            case 0:
                return createConditionTable(
                        "Trade",
                        valuation.getPriceTypeValuesMap("Trade"));
            case 1:
                // When the retail breakdown is absent, control leaves the switch and the page is
                // null. Example: a breakdown holding only "Retail" still builds both tables, with
                // "Loan" mapped to null in the left map.
                Map<String, BookPageValueDTV> retailValues = valuation.getBreakdownValues("Retail");
                if (retailValues != null) {
                    Map<String, BookPageValueDTV> leftMap = new HashMap<String, BookPageValueDTV>();
                    leftMap.put("Loan", retailValues.get("Loan"));
                    Map<String, BookPageValueDTV> rightMap = new HashMap<String, BookPageValueDTV>();
                    rightMap.put("Retail", retailValues.get("Retail"));
                    return createBreakdownTable("Loan", leftMap, "Retail", rightMap);
                }
        }
        // Covers any position other than 0 or 1.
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
        return 2;
    }

}
