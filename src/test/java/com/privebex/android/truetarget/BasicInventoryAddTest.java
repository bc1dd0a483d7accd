/*
 * Drives the app through a simulated device to add an inventory unit by VIN. It signs in, types a
 * VIN on the on-screen keyboard, picks a style, mileage, condition and status, and saves. It then
 * reads the saved vehicle back from the local repository. The second half relaunches the app and
 * enters a VIN the dealer already holds, expecting the existing-vehicle screen and its message
 * instead of the style picker.
 */
package com.privebex.android.truetarget;

import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class BasicInventoryAddTest extends AppTest {
    @Test
    public void aBasicInventoryDealerAddsAUnitByVinAndIsStoppedAtAVinItAlreadyHolds() {
        Device d = new Device();
        d.signIn("dan");
        d.tap("button_not_now");
        d.tap("skip_button");
        d.tap("Manual Entry");
        d.type("vin_keyboard_view", "2HGFC2F77KH600001");
        d.await(AddByStyleActivity.class, 15000);
        d.tap("EX 4dr Sedan");
        d.type("mileage_edit_text", "30100");
        d.tap("condition_edit_text");
        d.tap("Used");
        d.tap("Active");
        d.tap("add_appraisal_button");
        d.await(VehicleDetailActivity.class, 15000);
        // The saved unit is looked up by the eid of the application's current vehicle, which the
        // save left pointing at the new unit.
        InventoryVehicle saved = Repository.getInstance(LocalVehicleRepository.class, RuntimeEnvironment.getApplication())
                .getInventoryVehicleByEid(((TrueTargetApplication) RuntimeEnvironment.getApplication()).getCurrentVehicle().getEid());
        // The expected stock number is the entered VIN's last eight characters: 2HGFC2F77KH600001
        // gives KH600001.
        assertEquals("KH600001", saved.getStockNumber());
        assertEquals("DLR-US-2", saved.getDealerEid());

        // launch starts the launcher activity again on top of the device's stack, so the await
        // below waits for the main screen rather than the detail screen.
        d.launch();
        d.await(MainActivity.class, 15000);
        d.tap("Manual Entry");
        d.type("vin_keyboard_view", "2T3H1RFV1LC041276");
        d.await(ExistingVehicleActivity.class, 10000);
        // A fixed settle gives the existing-vehicle screen time to fill in its message before find
        // looks for the exact text.
        d.settle(3000);
        assertNotNull(d.find("VIN 2T3H1RFV1LC041276 already exists for Lakeside Express."));
    }
}
