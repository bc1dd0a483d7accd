/*
 * Shows a TrueScore as one table comparing market and dealer figures for days supply and profit
 * per day, under a header row.
 */
package com.privebex.android.truetarget.valuesprovider;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.privebex.android.truetarget.domain.truescore.TrueScore;

public class TrueScoreValuesProvider extends BaseValuesProvider {

    private TrueScore trueScore;

    public TrueScoreValuesProvider(Context context, TrueScore trueScore) {
        super(context);
        this.trueScore = trueScore;
    }

    /**
     * Returns null when no score was given, and getPage passes that null straight through.
     */
    private LinearLayout createTrueScoreTable(){
        if (trueScore != null) {
            LinearLayout mainTable = createEmptyTable();

            // The header leaves the label column blank so MARKET and DEALER sit above the value
            // columns.
            mainTable.addView(getThreeColumnRow(true, "", "MARKET", "DEALER"));

            // Numbers are shown with String.valueOf, with no rounding or currency formatting.
            mainTable.addView(getThreeColumnRow(
                    false,
                    "Days Supply:",
                    String.valueOf(trueScore.getMarketDaysSupply()),
                    String.valueOf(trueScore.getDealerDaysSupply())));

            mainTable.addView(getThreeColumnRow(
                    false,
                    "Profit/day:",
                    String.valueOf(trueScore.getMarketProfitPerDay()),
                    String.valueOf(trueScore.getDealerProfitPerDay())));


            return mainTable;
        }

        return null;
    }

    @Override
    public View getPage(int position) {
        // Position is ignored because there is only one page.
        return createTrueScoreTable();
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public void setSelectedPageIndex(int position) {

    }

    @Override
    public int getSelectedPageIndex() {
        return 0;
    }
}
