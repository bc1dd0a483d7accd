/*
 * Tests the home screen after sign-in: its menu rows, banner, rating-prompt data and launcher
 * shortcuts. It switches dealers, including Master View, and toggles Auction Mode, checking the
 * menu after each step and the per-user settings that record the choices. Remote Config defaults
 * set by a test are cleared after each test. rows is static so other tests can read list screens
 * the same way.
 */
package com.privebex.android.truetarget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privebex.android.helper.Prefs;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class HomeTest extends AppTest {
    /**
     * FirebaseRemoteConfig.getInstance() is a shared instance, so defaults set by one test would
     * carry into the next without this reset.
     */
    @After
    public void stop() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(new HashMap<>());
    }

    /**
     * Collects one string per non-null adapter item: the Name of a SlidingMenuListItem, otherwise
     * its toString. It works on any screen whose list has android.R.id.list, such as home and the
     * dealer picker.
     */
    static List<String> rows(Activity screen) {
        ListAdapter a = ((ListView) screen.findViewById(android.R.id.list)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            Object item = a.getItem(i);
            if (item != null) rows.add(item instanceof SlidingMenuListItem ? ((SlidingMenuListItem) item).Name : item.toString());
        }
        return rows;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Lists the ids of the dynamic shortcuts the app has published.
     */
    private static List<String> shortcuts(Activity screen) {
        List<String> ids = new ArrayList<>();
        for (ShortcutInfo s : screen.getSystemService(ShortcutManager.class).getDynamicShortcuts()) ids.add(s.getId());
        return ids;
    }

    @Test
    public void theMenuFollowsTheChosenDealerMasterViewAndAuctionMode() {
        Device device = new Device();
        Activity home = device.signIn("alice");
        assertEquals(asList("Inventory", "Appraisals", "Quick Add", "Manual Entry", "Buy/Sell 2", "Exchange", "Auction Mode"), rows(home));
        // with no values of the test's own, the console's (stubs/remote_config.json) turn on the banner and the rating prompt
        assertEquals("Scheduled maintenance Sunday 2-4 AM: syncing may pause", text(home, R.id.main_banner_Message));
        assertEquals("{\"isActive\":true,\"counter\":5}", Prefs.get(home).getString("REVIEW_DATA", ""));
        // Compared as sets, so the order the shortcuts were published in doesn't matter.
        assertEquals(new HashSet<>(asList("vin_scan", "appraisals", "inventory")), new HashSet<>(shortcuts(home)));

        device.tap("dealer_name_display");
        // The dealer picker lists Master View first, then the user's dealers.
        assertEquals(asList("Master View", "Lakeside Motors", "Maple Leaf Auto", "Lakeside Value Cars"), rows(device.top()));
        device.tap("Master View");
        home = device.top();
        assertEquals("Master View", text(home, R.id.dealer_name_display));
        assertEquals(View.VISIBLE, home.findViewById(R.id.master_view).getVisibility());
        assertEquals(asList("Inventory", "Appraisals", "Auction Mode"), rows(home));
        // Choosing Master View also stores its eid as the dealer for new appraisals, in a settings
        // file and key that both end with the user id.
        assertEquals(home.getString(R.string.master_view_eid), home.getSharedPreferences("SettingsActivityUSR-ALICE", Context.MODE_PRIVATE)
                .getString("appraisals.new_appraisals_dealerUSR-ALICE", null));

        device.tap("Auction Mode");
        // Auction Mode cuts the menu down to two rows.
        assertEquals(asList("Auction Vehicles", "Auction Mode"), rows(device.top()));
        device.tap("dealer_name_display");
        device.tap("Lakeside Motors");
        home = device.top();
        // Lakeside Motors in Auction Mode gets the auction rows, and the scan slider shows.
        assertEquals(asList("Manual Entry", "Auction Vehicles", "Wish List", "Buyer Recommendations", "Search Run Lists", "Auction Mode"), rows(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.slider_scan).getVisibility());

        device.tap("Auction Mode");
        // Tapping Auction Mode again turns it off: the seven-row menu returns and the stored mode
        // is false.
        assertEquals(7, rows(device.top()).size());
        assertFalse(home.getSharedPreferences("SettingsActivityUSR-ALICE", Context.MODE_PRIVATE).getBoolean("auction.modeUSR-ALICE", true));
    }

    @Test
    public void aBasicInventoryDealerGetsOnlyInventoryAndManualEntryAndNoShortcuts() {
        Device device = new Device();
        device.signIn("dan");
        // Dan's sign-in brings up two prompts, which are dismissed to reach home.
        device.tap("Not Now");
        device.tap("skip_button");
        Activity home = device.top();
        assertEquals(asList("Inventory", "Manual Entry"), rows(home));
        assertEquals(asList(), shortcuts(home));
    }

    @Test
    public void theRemoteConfigBannerShowsItsMessageUntilClosed() {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("banner_message_enabled_android", true);
        defaults.put("banner_message_android", "Service window Sunday 2-4 AM");
        // Set before signing in so the banner reads these defaults; the stop method clears them
        // afterwards.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
        Device device = new Device();
        Activity home = device.signIn("alice");
        assertEquals("Service window Sunday 2-4 AM", text(home, R.id.main_banner_Message));
        device.tap("main_closeBannerButton");
        assertEquals(View.GONE, home.findViewById(R.id.main_banner_Layout).getVisibility());
        // Closing the banner hides it and stores showBanner as false in bannerPrefs.
        assertFalse(home.getSharedPreferences("bannerPrefs", Context.MODE_PRIVATE).getBoolean("showBanner", true));
    }
}
