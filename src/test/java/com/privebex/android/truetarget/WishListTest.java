/*
 * Adds a 2019 Honda Civic EX to the wish list through Auction Mode's quick add. The first try has
 * no quantity and gets the required-quantity alert; the second uses 2. The test then opens the
 * item, checks its style set and saves notes, reopens it to see the notes kept, and deletes it
 * with a swipe until the empty-list message shows. Every step waits on a text or id with its own
 * timeout.
 */
package com.privebex.android.truetarget;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Runs with a screen 900dp tall.
 */
@Config(qualifiers = "h900dp")
public class WishListTest extends AppTest {
    /** Adds the 2019 Honda Civic EX from quick add as the user does; leaves the wish list shown. */
    static void addCivic(Device d, String quantity) {
        // With an empty quantity the save is refused and an alert shows instead of the wish list,
        // as the test checks.
        d.waitFor("Auction Mode", 30000);
        d.tap("Auction Mode");
        d.waitFor("Wish List", 30000);
        d.tap("Wish List");
        d.waitFor("floating_add_wish_list_btn", 20000);
        d.tap("floating_add_wish_list_btn");
        d.waitFor("2019", 20000);
        d.tap("2019");
        d.waitFor("EX", 20000);
        d.tap("EX");
        d.waitFor("wish_list_save", 20000);
        d.type("quantity_edit_text", quantity);
        d.type("expires_edit_text", "30");
        d.tap("wish_list_save");
    }

    @Test
    public void anItemIsAddedFromQuickAddOnlyWithAQuantityThenItsNotesEditedAndItIsDeleted() {
        Device d = new Device();
        d.signIn("alice");
        addCivic(d, "");
        assertEquals("A quantity is required.", ((TextView) d.waitFor("alert_text", 5000)).getText().toString());
        d.tap("OK");
        d.type("quantity_edit_text", "2");
        d.tap("wish_list_save");
        d.waitFor("Quantity: 2", 20000);

        d.tap("2019 Honda Civic");
        // Both matching styles are listed, each followed by a newline.
        assertEquals("EX 4dr Sedan\nLX 4dr Sedan\n", ((TextView) d.waitFor("style_set", 20000)).getText().toString());
        d.type("text_input_et", "Any color, under 40k miles");
        d.tap("wish_list_save");
        d.back();
        d.waitFor("Quantity: 2", 20000);
        d.tap("2019 Honda Civic");
        d.waitFor("Any color, under 40k miles", 20000);
        d.back();

        d.waitFor("Quantity: 2", 20000);
        // A left swipe of 300 reveals the row's delete button.
        d.swipe("2019 Honda Civic", -300, 0);
        d.tap("wish_list_delete");
        // Polls for up to 20 s until the item's row is gone.
        for (long end = System.currentTimeMillis() + 20000; d.find("vin_style_description") != null && System.currentTimeMillis() < end; ) d.settle(200);
        assertNull(d.find("vin_style_description"));
        d.waitFor("Your wish list is empty.", 20000);
    }
}
