package com.privebex.android.truetarget;

import android.view.View;
import android.widget.CheckBox;

import com.fasterxml.jackson.databind.JsonNode;
import com.privebex.android.truetarget.domain.SearchVehicleVinResult;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CanadianAppraisalTest {
    @Before
    public void servers() {
        StubServers.start();
    }

    @After
    public void stop() {
        StubServers.stop();
    }

    private static <T> T server(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    private static int appraisalsWithVin(String vin) throws Exception {
        return server(() -> Repository.getInstance(RemoteVehicleRepository.class, RuntimeEnvironment.getApplication())
                .getPricingDrilldownStyles(vin, "CAN", false, true).get(null, SearchVehicleVinResult.class).getAppraisalVehicleList().getCount());
    }

    private static CheckBox mvdaCheckBox(Device d, String label) {
        return ((View) d.find(label).getParent()).findViewById(R.id.checkbox);
    }

    @Test
    public void aCanadianAppraisalTakesBasicInputAndDisclosuresAndACancelledOneIsDeleted() throws Exception {
        Device d = new Device();
        d.signIn("alice");
        d.tap("dealerName_header_slider");
        d.tap("Maple Leaf Auto");
        d.tap("Manual Entry");
        d.tap("country_canada");
        d.type("vin_keyboard_view", "2T3H1RFV1LC054321");
        d.await(AppraisalBasicInputActivity.class, 15000);
        d.settle(3000);
        assertEquals(1, appraisalsWithVin("2T3H1RFV1LC054321"));
        d.back();
        d.tap("Yes");
        d.await(MainActivity.class, 10000);
        assertEquals(0, appraisalsWithVin("2T3H1RFV1LC054321"));

        d.tap("Manual Entry");
        d.tap("country_canada");
        d.type("vin_keyboard_view", "2T3H1RFV3LC012345");
        d.await(AppraisalBasicInputActivity.class, 15000);
        d.settle(3000);
        d.type("mileage_edit_text", "41000");
        d.tap("8-Speed Automatic");
        d.tap("next_button");
        d.await(MvdaDisclosuresActivity.class, 10000);
        mvdaCheckBox(d, "Previously leased").performClick();
        d.tap("next_disclosure_button");
        d.await(AppraisalDisclosuresActivity.class, 5000);
        for (int i = 1; i <= 10; i++) d.tap("check_box_no@" + i);
        d.tap("None");
        d.tap("savebtn");
        d.await(VehicleDetailActivity.class, 15000);
        d.settle(3000);
        JsonNode saved = server(() -> Repository.getInstance(RemoteVehicleRepository.class, RuntimeEnvironment.getApplication())
                .getAppraisalDisclosures(((TrueTargetApplication) RuntimeEnvironment.getApplication()).getCurrentVehicle()));
        assertEquals("checked", saved.get("lease_return").textValue());
        assertEquals("", saved.get("daily_rental").textValue());
        assertEquals("no", saved.get("accident_damage").textValue());
        assertEquals("none", saved.get("accident_brand").textValue());

        d.tap("editDisclosuresButton");
        d.await(AppraisalBasicInputActivity.class, 5000);
        d.settle(3000);
        d.tap("next_button");
        d.await(MvdaDisclosuresActivity.class, 10000);
        assertTrue(mvdaCheckBox(d, "Previously leased").isChecked());
    }
}
