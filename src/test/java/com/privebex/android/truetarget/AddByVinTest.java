/*
 * Drives the app through Device against the StubServers started by AppTest. A VIN typed on the VIN
 * keyboard becomes a saved appraisal of a chosen style, the same VIN then opens the
 * existing-vehicle screen, and in Auction Mode another VIN becomes an auction vehicle. Each step
 * waits for the next activity with await and a limit in milliseconds before acting on it.
 */
package com.privebex.android.truetarget;

import android.widget.EditText;

import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AddByVinTest extends AppTest {
    @Test
    public void aTypedVinBecomesAnAppraisalOfTheChosenStyleThenAnAuctionVehicleInAuctionMode() {
        Device d = new Device();
        d.signIn("alice");
        d.tap("Manual Entry");
        d.type("vin_keyboard_view", "2HGFC2F77KH60000");
        // After 16 characters the field holds the partial VIN and the app stays on the entry
        // screen.
        assertEquals(16, ((EditText) d.find("vin_edit_text")).length());
        assertTrue(d.top() instanceof AddByVinActivity);
        // A 2 as the 17th character must raise the Invalid VIN dialog. After OK, deleting it and
        // typing 1 completes 2HGFC2F77KH600001, which leads on to the style choice.
        d.type("vin_keyboard_view", "2");
        assertNotNull(d.find("Invalid VIN"));
        d.tap("OK");
        d.type("vin_keyboard_view", "DEL");
        d.type("vin_keyboard_view", "1");
        d.await(AddByStyleActivity.class, 15000);
        d.tap("LX 4dr Sedan");
        d.type("mileage_edit_text", "42000");
        d.tap("add_appraisal_button");
        d.await(VehicleDetailActivity.class, 15000);
        // The saved appraisal is read back from the local repository by the eid of the
        // application's current vehicle.
        AppraisalVehicle saved = Repository.getInstance(LocalVehicleRepository.class, RuntimeEnvironment.getApplication())
                .getAppraisalVehicleByEid(((TrueTargetApplication) RuntimeEnvironment.getApplication()).getCurrentVehicle().getEid());
        assertEquals("2HGFC2F77KH600001", saved.getVin());
        assertEquals("VS-CIVIC-19-LX", saved.getVinStyleEid());
        assertEquals(42000, saved.getMileage());

        d.tap("OK");
        // After a relaunch, typing the same VIN must route to ExistingVehicleActivity instead of a
        // new entry.
        d.launch();
        d.await(MainActivity.class, 15000);
        d.tap("Manual Entry");
        d.type("vin_keyboard_view", "2HGFC2F77KH600001");
        d.await(ExistingVehicleActivity.class, 10000);
        d.settle(3000);
        assertNotNull(d.find(" Existing Appraisal"));

        d.back();
        d.await(MainActivity.class, 5000);
        d.tap("Auction Mode");
        d.tap("Manual Entry");
        d.type("vin_keyboard_view", "1G1ZE5ST0HF123456");
        d.await(VehicleDetailsEntryActivity.class, 15000);
        d.type("mileage_edit_text", "50500");
        d.tap("add_appraisal_button");
        d.await(AuctionVehicleDetailActivity.class, 15000);
        // The auction vehicle is looked up by its VIN together with DLR-US-1, and must carry the
        // mileage typed above.
        AuctionVehicle auction = new AuctionVehicle().findExistingVehicle(RuntimeEnvironment.getApplication(), "1G1ZE5ST0HF123456", "DLR-US-1");
        assertEquals(50500, auction.getMileage());
    }
}
