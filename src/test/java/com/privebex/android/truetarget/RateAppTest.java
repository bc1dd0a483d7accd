/*
 * Checks the rating prompt that opens together with a vehicle's detail screen. Remote Config
 * defaults switch the prompt on with a threshold of 2, and the REVIEW_DATA JSON saved at sign-in
 * starts its counter from that threshold. Opening the same appraisal four times shows the prompt
 * on the second and fourth visits. A Yes closes it, while a No with feedback writes a
 * ReviewInformation entry to the database and turns the prompt off.
 */
package com.privebex.android.truetarget;

import android.app.Activity;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.domain.ReviewInformation;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RateAppTest extends AppTest {
    private static final String CAR = "2021 Subaru Outback";

    @After
    public void stop() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(new HashMap<>());
    }

    /** Opens the vehicle from the appraisal list; true when the rating prompt shows with it. */
    private static boolean openVehicle(Device d) {
        d.tap(CAR);
        // Waits until the detail screen shows its created_by text, so the prompt check runs only
        // after the screen has finished opening.
        Vdp.until(d, () -> d.top() instanceof VehicleDetailActivity && Vdp.text(d.top(), R.id.created_by).contains("Last updated"));
        // True only while the latest dialog is showing and a view reads Rate the App; a dialog
        // dismissed on an earlier visit gives false.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && d.find("Rate the App") != null;
    }

    @Test
    public void everySecondVehicleOpenedAsksForARatingAndANoLeavesFeedbackInTheDatabase() {
        Map<String, Object> config = new HashMap<>();
        config.put("ratings_dialog_enabled_android", true);
        config.put("ratings_dialog_threshold_android", 2);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        Device d = new Device();
        Activity home = d.signIn("alice");
        // Sign-in has already stored the configured threshold as the counter, with the prompt
        // active.
        assertEquals("{\"isActive\":true,\"counter\":2}", Prefs.get(home).getString("REVIEW_DATA", ""));
        Vdp.chooseDealer(d, "Maple Leaf Auto");
        Vdp.synced(d);
        d.tap("Appraisals");
        Vdp.until(d, () -> d.find(CAR) != null);

        // Opens one and two give false then true, and opens three and four repeat that pattern.
        assertFalse(openVehicle(d));
        d.back();
        assertTrue(openVehicle(d));
        d.tap("Yes");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        d.back();
        assertFalse(openVehicle(d));
        d.back();
        assertTrue(openVehicle(d));
        // With don't-show-again checked, No leads to a feedback form instead of simply closing the
        // prompt.
        d.tap("dont_show_again");
        d.tap("No");
        d.type("feedbackEdit", "Please add a dark theme");
        d.tap("Send");

        ReviewInformation sent = null;
        // Scans the values FirebaseDatabase recorded for keys beginning with reviewInformation/.
        // The last match wins, and if none was written the next line fails on null.
        for (Map.Entry<String, Object> e : FirebaseDatabase.getStoredValues().entrySet())
            if (e.getKey().startsWith("reviewInformation/")) sent = (ReviewInformation) e.getValue();
        assertEquals("Please add a dark theme", sent.getMessage());
        assertEquals("alice@lakeside.test", sent.getUserName());
        // After the refusal the prompt is inactive, with its counter set to 100.
        assertEquals("{\"isActive\":false,\"counter\":100}", Prefs.get(home).getString("REVIEW_DATA", ""));
    }
}
