/*
 * Shared UI-test helpers. open and chooseDealer drive home and the Appraisals list, synced waits
 * for both background syncs, and until is the polling loop every other helper relies on. Each wait
 * advances the device in settle(200) steps between checks of its condition, and gives up after 30
 * s.
 */
package com.privebex.android.truetarget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.service.AppraisalService;
import com.privebex.android.truetarget.service.InventoryService;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Opens an appraisal's detail screen the way a user does: sign in, pick the dealer, Appraisals, tap the vehicle. */
final class Vdp {
    private Vdp() {
    }

    /**
     * A null dealer keeps the dealer set at sign-in and also waits for Appraisal Central's state.
     * The title is the row's text in the Appraisals list.
     */
    static VehicleDetailActivity open(Device d, String dealer, String title) {
        d.signIn("alice");
        if (dealer != null) chooseDealer(d, dealer);
        synced(d);
        d.tap("Appraisals");
        until(d, () -> d.find(title) != null);
        d.tap(title);
        // The detail screen counts as loaded once created_by shows "Last updated"; text returns ""
        // until the view exists.
        until(d, () -> d.top() instanceof VehicleDetailActivity && text(d.top(), R.id.created_by).contains("Last updated"));
        VehicleDetailActivity vdp = (VehicleDetailActivity) d.top();
        // Appraisal Central's first state comes with a one-time notice for US dealers.
        if (dealer == null) {
            until(d, () -> text(vdp, R.id.appraisalCentralState).length() > 0);
            d.settle(500);
        }
        // If the latest dialog is still showing, it is dismissed by its positive button so later
        // taps reach the screen. This covers the one-time notice and any other open dialog.
        Dialog notice = ShadowDialog.getLatestDialog();
        if (notice != null && notice.isShowing()) d.tap("custom_alert_positive_btn");
        return vdp;
    }

    /** Picks the dealer from home's dealer menu and runs the device until home shows it. */
    static void chooseDealer(Device d, String dealer) {
        d.tap("dealerName_header_slider");
        d.tap(dealer);
        until(d, () -> text(d.top(), R.id.dealer_name_display).equals(dealer));
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Returns "" rather than throwing when the id is absent, so conditions can poll before a view
     * has been inflated.
     */
    static String text(View parent, int id) {
        TextView v = parent.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    /**
     * Runs the device until the background syncs of appraisals and inventory have run and are over: the lists read what they stored.
     * A sync that ended without storing its server date (a page it could not read) is started again, as the app's sync-failed alert's Retry does.
     */
    static void synced(Device d) {
        // A one-element array lets the lambda update the value between polls. 0 means no idle
        // period is being timed.
        long[] idleSince = {0};
        until(d, () -> {
            // Reads each service's private static syncing field by reflection.
            boolean running = (boolean) ReflectionHelpers.getStaticField(AppraisalService.class, "syncing") || (boolean) ReflectionHelpers.getStaticField(InventoryService.class, "syncing");
            boolean dated = Prefs.get(d.top()).getLong("appraisals.sync_date_server", 0) != 0 && Prefs.get(d.top()).getLong("inventory.sync_date_server", 0) != 0;
            // While a sync runs or both dates are stored, the idle timer is reset. When neither
            // holds for over 3 s on an OnlineActivity, the sync services are restarted. For
            // example, if syncs end at t with no date stored, timing starts at the next poll and a
            // restart follows about 3.2 s later.
            if (running || dated) {
                idleSince[0] = 0;
            } else if (idleSince[0] == 0) {
                idleSince[0] = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - idleSince[0] > 3000 && d.top() instanceof OnlineActivity) {
                ((OnlineActivity) d.top()).resetSyncServices();
                // After a restart, timing starts over, so a sync that fails again is retried after
                // another 3 s.
                idleSince[0] = 0;
            }
            // Done only when nothing is syncing and both server dates are non-zero.
            return !running && dated;
        });
    }

    /** Runs the device until the condition holds (30 s at most). */
    static void until(Device d, BooleanSupplier condition) {
        // The condition is checked before any settle, so one that already holds returns at once.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // Prints the device's state before failing, for diagnosis.
                d.print(System.out);
                throw new AssertionError("timed out on " + d.top().getClass().getSimpleName());
            }
            d.settle(200);
        }
    }
}
