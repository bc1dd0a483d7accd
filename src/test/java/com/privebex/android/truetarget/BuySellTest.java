/*
 * Checks the two buy/sell lists that a dealer can have. For one dealer only Buy/Sell 2 appears,
 * and it lists buy deficiencies with their counts. After switching to another dealer only Buy/Sell
 * appears, and it lists a unit to sell. A @Before method signs in a fresh Device before each test.
 */
package com.privebex.android.truetarget;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The tall h900dp screen lets the lists lay out more rows at once.
 */
@Config(qualifiers = "h900dp")
public class BuySellTest extends AppTest {
    private Device d;

    @Before
    public void start() {
        d = new Device();
        d.signIn("alice");
    }

    @Test
    public void aDealerOverItsStockingTargetIsToldWhichUnitsToSellLongestInStockFirst() {
        d.waitFor("Buy/Sell 2", 30000);
        // The plain "Buy/Sell" entry must be absent while the first dealer is selected.
        assertNull(d.find("Buy/Sell"));
        d.tap("dealer_name_display");
        d.waitFor("Lakeside Value Cars", 30000);
        d.tap("Lakeside Value Cars");
        d.waitFor("Buy/Sell", 20000);
        assertNull(d.find("Buy/Sell 2"));
        Vdp.synced(d);
        d.tap("Buy/Sell");
        d.waitFor("sell (1)", 30000);
        d.tap("sell (1)");
        d.tap("2017 Chevrolet Malibu");
        // Of the two matching units only the first, the one longest in stock, is listed for
        // selling.
        d.waitFor("Stock #D401 | 71,800 mi", 30000);
        assertNull(d.find("Stock #D402 | 58,300 mi"));
    }

    @Test
    public void buySell2ListsTheDealersStockingDeficienciesWithTheirMarketScores() {
        d.waitFor("Buy/Sell 2", 30000);
        d.tap("Buy/Sell 2");
        d.waitFor("Buy (4)", 30000);
        d.tap("Buy (4)");
        View row = d.waitFor("Ford F-150 Crew Cab Pickup", 30000);
        while (row.findViewById(R.id.buySellCount) == null) row = (View) row.getParent();
        // The row shows 3 in its buy/sell count and 1 in its stock count.
        assertEquals("3", ((TextView) row.findViewById(R.id.buySellCount)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.stockCount)).getText().toString());
        assertNotNull(d.find("Chevrolet Malibu Sedan"));
    }
}
