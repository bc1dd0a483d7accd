/*
 * Feeds text into the VIN scanner and follows where each result goes. Text without a VIN returns
 * to the main screen with a not-found message, and a VIN the app rejects is refused as invalid.
 * Under a second dealer, a valid VIN, even when surrounded by other words, reaches the
 * existing-vehicle screen with its stock number and days.
 */
package com.privebex.android.truetarget;

import android.hardware.camera2.CameraManager;
import android.widget.ToggleButton;

import com.privebex.android.helper.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanVinTest extends AppTest {
    @Test
    public void aScannedVinReachesTheExistingVehicleCheckWhileOtherTextIsTurnedAway() {
        Device d = new Device();
        d.signIn("alice");
        d.tap("slider_scan");
        d.tap("scanner_light_btn");
        // The light button turns on the torch of camera "0", and the button stays checked when the
        // scanner is opened again.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).getTorchMode("0"));
        d.tap("scanner_purchase_type");
        // The purchase type button stores its choice under sync.appraisal_type.
        assertEquals("Purchase", Prefs.get(RuntimeEnvironment.getApplication()).getString("sync.appraisal_type", null));
        d.scan("NO VEHICLE NUMBER HERE");
        assertTrue(d.top() instanceof MainActivity);
        assertNotNull(d.find("VIN Not Found"));
        d.back();
        d.tap("slider_scan");
        assertTrue(((ToggleButton) d.find("scanner_light_btn")).isChecked());
        d.scan("2HGFC2F75KH512345");
        assertNotNull(d.find("The scanned VIN is not valid."));
        d.back();
        d.tap("slider_scan");
        d.tap("Manual Entry");
        d.await(AddByVinActivity.class, 5000);
        d.back();

        d.tap("dealerName_header_slider");
        d.tap("Maple Leaf Auto");
        d.tap("slider_scan");
        d.scan("2T3H1RFV8LW011223");
        // After the dealer switch, this scan leaves the scanner screen up, and a country is chosen
        // there before scanning again.
        assertTrue(d.top() instanceof InvPlusVinScannerActivity);
        d.tap("country_canada");
        assertEquals("CAN", Prefs.get(RuntimeEnvironment.getApplication()).getString("sync.selected_country", null));
        // The VIN is picked out from the surrounding words.
        d.scan("VIN 2T3H1RFV8LW011223 scanned");
        d.await(ExistingVehicleActivity.class, 10000);
        d.settle(3000);
        assertNotNull(d.find("Stock#: C301"));
        assertNotNull(d.find("Days: 30"));
    }
}
