/*
 * Tests the Exchange screens as user alice, with the synced data. Buyer side: an offer is checked
 * against the starting price, rounded and left pending, and buying now removes the vehicle. Seller
 * side: a counter offer needs an amount, and answered offers leave the sell list. A pushed offer
 * notification must open that offer's details, both with the app on Exchange and from the home
 * screen.
 */
package com.privebex.android.truetarget;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Every test here runs on a screen 900dp tall.
 */
@Config(qualifiers = "h900dp")
public class ExchangeTest extends AppTest {
    private Device d;

    /**
     * Each test starts from the Exchange screen after sign-in and sync; the Exchange entry is
     * awaited because it appears only once sync is done.
     */
    @Before
    public void start() {
        d = new Device();
        d.signIn("alice");
        Vdp.synced(d);
        d.waitFor("Exchange", 30000);
        d.tap("Exchange");
    }

    /**
     * Waits for the view named by id and returns its text, so a check reads the dialog or field
     * only once it is on screen.
     */
    private String text(String id) {
        return ((TextView) d.waitFor(id, 20000)).getText().toString();
    }

    @Test
    public void anOfferBelowTheStartIsRefusedOneAboveIsRoundedAndPendsAndBuyingNowTakesTheVehicle() {
        d.waitFor("2020 Toyota RAV4", 30000);
        d.tap("2020 Toyota RAV4");
        d.waitFor("makeOfferButton", 60000);
        d.tap("makeOfferButton");
        // Submitting the empty field is how the test gets the starting-price refusal.
        d.enter("editText");
        assertEquals("Your offer must be at least the starting price. $24,500.", text("alert_text"));
        d.tap("OK");
        d.tap("makeOfferButton");
        d.type("editText", "24560");
        d.enter("editText");
        // The typed 24560 comes back as $24,600 in the confirmation, rounded to a whole hundred,
        // and that rounded amount is the one left pending.
        assertEquals("Make an offer in the amount of $24,600?", text("alert_text"));
        d.tap("YES");
        d.waitFor("Offer pending: $24,600", 30000);

        d.tap("2020 Toyota RAV4");
        d.waitFor("buyNowButton", 60000);
        d.tap("buyNowButton");
        d.tap("YES");
        // After the purchase the vehicle is gone from the list, leaving only the empty-list
        // message, and the app stays on Exchange.
        d.waitFor("No new matches in the last five days.", 30000);
        assertTrue(d.top() instanceof ExchangeActivity);
    }

    @Test
    public void theSellerCountersAnOfferOnlyWithAnAmountAndAnsweredOffersLeaveTheSellList() {
        d.tap("sell");
        // Taps the first sell row by the title it displays, so the test needs no vehicle name of
        // its own.
        d.tap(text("exchangeYearMakeModel"));
        assertEquals("$18,250", text("offer_amount"));
        d.tap("Counter");
        // An empty counter is refused with an alert rather than sent.
        d.enter("editText");
        assertEquals("Please enter a valid counter offer.", text("alert_text"));
        d.tap("OK");
        d.type("editText", "18900");
        d.enter("editText");
        assertEquals("Counter with $18,900?", text("alert_text"));
        d.tap("Yes");
        // After the counter is sent, the answered offer leaves the sell list, so the empty
        // notifications message shows.
        d.waitFor("You currently have no notifications.", 30000);
    }

    @Test
    public void aPushedOfferOpensItsOfferInExchange() throws Exception {
        d.tap("sell");
        d.waitFor("exchangeYearMakeModel", 20000);
        // The payload names the vehicle, the exchange listing and the offer; tapping it must land
        // on that offer's details, with its dealer and amount.
        d.push(Map.of("type", "auction/offer_made", "message", "New offer on your 2019 Honda Civic", "vehicle_eid", "INV-2",
                "host_auction_id", "EX-2002", "offer_id", "OF-2002-1"));
        d.tapNotification();
        assertEquals("Lakeside Express", text("dealer_name"));
        assertEquals("$18,250", text("offer_amount"));
        assertTrue(d.top() instanceof ExchangeOfferDetails);

        d.back();
        d.back(); // home: the tapped push starts Exchange with its offer
        // The same push again, now with the home screen on top, must still open the offer.
        d.push(Map.of("type", "auction/offer_made", "message", "New offer on your 2019 Honda Civic", "vehicle_eid", "INV-2",
                "host_auction_id", "EX-2002", "offer_id", "OF-2002-1"));
        d.tapNotification();
        assertEquals("$18,250", text("offer_amount"));
        assertTrue(d.top() instanceof ExchangeOfferDetails);
    }
}
