/*
 * Checks the inventory list as alice after sync. Drill-down groups under Make / Model, Status,
 * Aging, Price Relative to Market and Missing Photos show counts that filter the vehicles, and
 * search narrows them. Tapping a vehicle makes it the app's current vehicle. A second test follows
 * an admin user from the inventory shortcut: the web page loads, then the app moves on to home.
 */
package com.privebex.android.truetarget;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.privebex.android.truetarget.web.WebService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.privebex.android.truetarget.Vdp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test here runs on a screen 1000dp tall.
 */
@Config(qualifiers = "h1000dp")
public class InventoryListTest extends AppTest {
    /**
     * Fails with the missing text as its message when any of texts isn't on screen.
     */
    private static void shows(Device d, String... texts) {
        for (String t : texts) assertNotNull(t, d.find(t));
    }

    @Test
    public void drillDownFiltersTabsAndSearchNarrowTheInventoryAndATapOpensTheVehicle() {
        Device d = new Device();
        d.signIn("alice");
        Vdp.synced(d);
        d.tap("Inventory");
        // Each group label carries its vehicle count in parentheses, here three vehicles in all.
        d.tap("Make / Model (3)");
        shows(d, "Chevrolet (1)", "Honda (1)");
        d.tap("Ford (1)");
        until(d, () -> d.top() instanceof VehicleDetailActivity);
        // Opening a vehicle sets it as the application's current vehicle, INV-1 for the Ford.
        assertEquals("INV-1", ((TrueTargetApplication) RuntimeEnvironment.getApplication()).getCurrentVehicle().getEid());
        // Two backs return from the vehicle, then from the make list, to the group tabs.
        d.back();
        d.back();

        d.tap("Status");
        d.tap("USED");
        shows(d, "Active (2)", "In Progress (1)");
        d.tap("Active (2)");
        shows(d, "Ford (1)", "Honda (1)");
        // Within USED and Active, the Chevrolet is no longer counted.
        assertNull(d.find("Chevrolet (1)"));
        d.back();
        d.back();
        d.tap("Aging");
        shows(d, "0 - 14 (2)", "15 - 29 (1)");
        d.back();
        d.tap("Price Relative to Market");
        shows(d, "Target (2)");
        d.back();
        d.tap("Missing Photos (3)");
        // Missing Photos splits its three vehicles by list: all used, active and in progress.
        shows(d, "Used Inventory (3)", "Active Inventory (2)", "In Progress Inventory (1)");
        d.back();

        d.tap("search_button");
        d.type("search_src_text", "civic");
        // Results appear only once the Search Results header shows, so the test polls for it.
        until(d, () -> d.find("Search Results") != null);
        shows(d, "2019 Honda Civic");
        assertNull(d.find("2018 Ford F-150"));
    }

    @Test
    public void anAdminUserGetsTheAdminInventoryPageThenHome() {
        // Every activity created is recorded, because the inventory screen is left for home before
        // the test can read it from the top of the stack.
        List<Activity> created = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { created.add(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        Device d = new Device();
        d.signIn("fay");
        for (ShortcutInfo s : RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getDynamicShortcuts())
            if (s.getId().equals("inventory")) d.launch(s.getIntents());
        Activity inventory = created.stream().filter(a -> a instanceof InventoryActivity).findFirst().get();
        WebView page = inventory.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The admin page is the web service host's truetarget.html, loaded into the now visible
        // WebView.
        assertEquals(WebService.URL_HOST + "/i/truetarget.html", shadowOf(page).getLastLoadedUrl());
        // admin users have no inventory screen: the app moves on to home
        assertTrue(d.top() instanceof MainActivity);
    }
}
