/*
 * Drives auction mode's run-list features. One test drills down from an auction through year, make
 * and model to a single lane and run, adds that vehicle to the auction list and opens it. The
 * other test finds buyer recommendations empty until a wish-list entry exists, and afterwards
 * finds them listing the run-list vehicles that match it.
 */
package com.privebex.android.truetarget;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNull;

@Config(qualifiers = "h900dp")
public class RunListTest extends AppTest {
    private Device d;

    /**
     * Each test starts on a fresh Device with the same user signed in.
     */
    @Before
    public void start() {
        d = new Device();
        d.signIn("alice");
    }

    @Test
    public void aRunListIsDrilledDownToAVehicleWhichIsAddedToTheAuctionList() {
        d.waitFor("Auction Mode", 30000);
        d.tap("Auction Mode");
        d.waitFor("Search Run Lists", 30000);
        d.tap("Search Run Lists");
        d.waitFor("Manheim Minneapolis", 30000);
        d.tap("Manheim Minneapolis");
        d.waitFor("2018", 20000);
        d.tap("2018");
        d.tap("Ford");
        d.tap("F-150");
        d.waitFor("Lane 4  Run 112", 20000);
        // The model filter leaves out the list's other runs, such as lane 1 run 8.
        assertNull(d.find("Lane 1  Run 8"));
        d.tap("Lane 4  Run 112");
        d.waitFor("1FTEW1EP9JFC70911", 20000);
        d.tap("add_to_auction_btn");
        d.waitFor("View Auction Vehicle", 30000);
        d.tap("View Auction Vehicle");
        // The mileage shown on the auction vehicle confirms that the run-list entry just added is
        // the one opened.
        d.waitFor("61,200 mi", 30000);
    }

    @Test
    public void buyerRecommendationsAreTheRunListVehiclesOfTheWishList() {
        d.waitFor("Auction Mode", 30000);
        d.tap("Auction Mode");
        d.waitFor("Buyer Recommendations", 30000);
        d.tap("Buyer Recommendations");
        d.waitFor("No matches found.", 30000); // nothing is on the wish list yet
        d.back();
        d.tap("Auction Mode"); // addCivic turns it on again
        WishListTest.addCivic(d, "1");
        d.waitFor("Quantity: 1", 20000);
        d.back();
        d.waitFor("Buyer Recommendations", 30000);
        d.tap("Buyer Recommendations");
        d.waitFor("1 Match", 30000);
        // Only the Civic matching the wish list is recommended; the F-150 from the same run list
        // is not.
        assertNull(d.find("2018 Ford F-150"));
        d.tap("2019 Honda Civic");
        d.waitFor("Lane 4  Run 113", 30000);
    }
}
