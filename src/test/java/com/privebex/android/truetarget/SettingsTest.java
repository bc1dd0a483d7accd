/*
 * Drives the settings screen of a signed-in user. Per-user choices go to the
 * SettingsActivityUSR-ALICE preferences, with every key ending in the user eid. Zip codes are
 * checked by the server before they are saved, and favourite auctions are kept on the server. The
 * external account's sign-in comes back through a custom-scheme redirect, and its sign-out clears
 * the stored token. Support links leave the app as browser, dialer or mail intents, which Device
 * records in browsed and handed.
 */
package com.privebex.android.truetarget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTest {
    /**
     * A fresh Device for each test; openSettings does the sign-in.
     */
    private Device device;

    @Before
    public void device() {
        device = new Device();
    }

    private SharedPreferences openSettings() {
        device.signIn("alice");
        device.tap("settings_icon");
        // Drops the addresses sign-in opened, so a test sees only those opened from settings.
        device.browsed.clear();
        // The per-user settings file: its name ends with the user eid, as do the keys read from
        // it.
        return device.top().getSharedPreferences("SettingsActivityUSR-ALICE", Context.MODE_PRIVATE);
    }

    private String alert() {
        // Text of the current alert; fails on null when no alert is showing.
        return ((TextView) device.find("alert_text")).getText().toString();
    }

    private void enterZip(String zip) {
        device.tap("Zip Code");
        device.type("number_entry_dialog_value", zip);
        device.tap("save");
        // Leaves time for the server's answer about the zip code.
        device.settle(1000);
    }

    @Test
    public void choicesAreSavedForTheUserAndAZipCodeMustBeKnownToTheServer() {
        SharedPreferences prefs = openSettings();
        ((View) device.find("Save photos to device").getParent()).findViewById(R.id.setting_switch).performClick();
        assertTrue(prefs.getBoolean("save.images_to_deviceUSR-ALICE", false));

        device.tap("Dealer Sync");
        device.tap("Maple Leaf Auto");
        // Sign-in selects all three dealers, DLR-US-1,DLR-CA-1,DLR-US-3. Tapping the dealer row
        // unchecks it, and leaving with up saves the other two in their order.
        device.up();
        assertEquals("DLR-US-1,DLR-US-3", prefs.getString("sync.dealersUSR-ALICE", null));

        device.tap("AuctionNet");
        device.tap("Texas");
        assertEquals("Texas", prefs.getString("auction_net.regionUSR-ALICE", null));

        // A four-digit code and an unknown five-digit code both get the same not-valid alert; only
        // a code the server knows is saved and shown.
        enterZip("1234");
        assertEquals("1234 is not a valid zip code.", alert());
        device.tap("OK");
        enterZip("99999");
        assertEquals("99999 is not a valid zip code.", alert());
        device.tap("OK");
        enterZip("55113");
        assertEquals("55113", prefs.getString("zipcode.regionUSR-ALICE", null));
        assertNotNull(device.find("55113"));
    }

    @Test
    public void aFavouriteAuctionAddedIsKeptOnTheServer() {
        openSettings();
        device.tap("Manage Favorite Auctions");
        // The server already lists one favourite. After a second is added, both appear when the
        // list is opened again.
        assertNotNull(device.find("Manheim Minneapolis"));
        device.tap("Add Favorite Auction");
        device.tap("ADESA");
        device.tap("ADESA Minneapolis");
        device.tap("add_to_favorites");
        device.back();
        device.tap("Manage Favorite Auctions");
        assertNotNull(device.find("ADESA Minneapolis"));
        assertNotNull(device.find("Manheim Minneapolis"));
    }

    @Test
    public void carfaxSignInComesBackThroughTheRedirectAndSignOutForgetsTheTokens() {
        openSettings();
        device.tap("Sign in to CARFAX");
        // The last address opened is the sign-in page, and its state parameter has to come back in
        // the redirect.
        Uri page = Uri.parse(device.browsed.get(device.browsed.size() - 1));
        assertEquals("auth.carfax.com", page.getHost());
        // Acts as the browser returning to the app through its redirect scheme, with code CF-1 and
        // the same state.
        device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("inventoryplusmobileandroidcarfax://host?code=CF-1&state=" + page.getQueryParameter("state")))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        Activity home = device.settle(1000);
        // The stored auth JSON now holds a value containing CFA-.
        assertTrue(home.getSharedPreferences("CarfaxAuth", Context.MODE_PRIVATE).getString("CARFAX_AUTH", "").contains("CFA-"));
        device.back();
        device.tap("settings_icon");
        device.tap("Sign out of CARFAX");
        device.tap("OK");
        device.settle(1000);
        // Sign-out empties the stored auth, shows the sign-in entry again and opens the logout
        // page in the browser.
        assertEquals("", home.getSharedPreferences("CarfaxAuth", Context.MODE_PRIVATE).getString("CARFAX_AUTH", ""));
        assertNotNull(device.find("Sign in to CARFAX"));
        assertEquals("https://auth.carfax.com/v2/logout", device.browsed.get(device.browsed.size() - 1));
    }

    @Test
    public void supportCallMailAndPrivacyNoticeLeaveForTheDialerMailAndBrowser() {
        openSettings();
        device.tap("800.555.0100");
        // The phone link first asks for confirmation, with the number shown formatted.
        assertEquals("(800) 555-0100", alert());
        device.tap("Call");
        device.tap("Privacy Notice");
        // browsed holds the dial URI and then the privacy page, in the order they were opened.
        assertEquals("[tel:8005550100, https://privacy.example/mobile-app-privacy-notice/]", device.browsed.toString());
        device.tap("E-mail Support");
        // The handed intent wraps the mail intent in EXTRA_INTENT; its first EXTRA_EMAIL recipient
        // is checked.
        Intent mail = device.handed.get(device.handed.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
