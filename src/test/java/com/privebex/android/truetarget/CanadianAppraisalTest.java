package com.privebex.android.truetarget;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.core.content.FileProvider;

import com.fasterxml.jackson.databind.JsonNode;
import com.privebex.android.truetarget.domain.SearchVehicleVinResult;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanadianAppraisalTest extends AppTest {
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

    @Test
    public void theAcvTrackerListsSimilarTradesByRegionAndTrimAndGivesItsReport() throws Exception {
        Device d = new Device();
        VehicleDetailActivity vdp = Vdp.open(d, "Maple Leaf Auto", "2021 Subaru Outback");
        // the three trades nearest in mileage to its 52,000 km
        Vdp.until(d, () -> d.find("60,200 km") != null && d.find("41,000 km") != null && d.find("36,500 km") != null);
        d.tap("More available matches");
        Vdp.until(d, () -> d.top() instanceof ACVSummaryActivity && Vdp.text(d.top(), R.id.total_records).equals("3 records"));
        ((ViewGroup) d.find("acv_region_select")).findViewById(R.id.value).performClick();
        d.tap("Ontario");
        Vdp.until(d, () -> Vdp.text(d.top(), R.id.total_records).equals("1 records"));
        d.tap("acv_trim_select");
        d.tap("All");
        assertEquals("2 records", Vdp.text(d.top(), R.id.total_records));
        d.tap("GET REPORT");
        Vdp.until(d, () -> d.top() instanceof PDFViewActivity);
        String pdf = report(d);
        assertTrue(pdf, pdf.contains("ACVTRACKER") && pdf.contains("region: Ontario") && pdf.contains("trim: All"));
    }

    @Test
    public void anAppraisalWithoutATrimListsTheTradesOfAllTrims() {
        Device d = new Device();
        VehicleDetailActivity vdp = Vdp.open(d, "Maple Leaf Auto", "2021 Subaru Outback");
        Vdp.until(d, () -> d.find("60,200 km") != null);
        ((TrueTargetApplication) vdp.getApplication()).getCurrentVehicle().setTrim(null);
        d.tap("More available matches");
        Vdp.until(d, () -> d.top() instanceof ACVSummaryActivity && Vdp.text(d.find("acv_trim_select"), R.id.value).equals("All"));
        assertEquals("4 records", Vdp.text(d.top(), R.id.total_records));
    }

    @Test
    public void theDisclosureAndTheWholesaleBillOfSaleOfAMovedTradeComeAsPdfs() throws Exception {
        Device d = new Device();
        VehicleDetailActivity vdp = Vdp.open(d, "Maple Leaf Auto", "2021 Subaru Outback");
        d.tap("View Documents");
        Vdp.until(d, () -> d.top() instanceof PDFViewActivity);
        String disclosure = report(d);
        assertTrue(disclosure, disclosure.contains("CA DISCLOSURE") && disclosure.contains("VIN 4S4BTACCXM3104412"));
        d.back();
        MoveAppraisalTest.toMoveScreen(d, vdp);
        d.tap("move_button");
        Vdp.until(d, () -> d.top() instanceof VehicleDetailActivity && d.find("Wholesale Bill of Sale") != null);
        d.tap("Wholesale Bill of Sale");
        Vdp.until(d, () -> d.top() instanceof WBOSActivity);
        d.tap("NEXT");
        assertEquals("Information missing:\n\nAll fields must be completed.", ((TextView) d.find("alert_text")).getText().toString());
        d.tap("OK");
        ViewGroup form = (ViewGroup) d.find("wbos_vertical_layout");
        String[] entries = {"Prairie Wholesale", "350", "27500"};
        for (int i = 0; i < entries.length; i++) ((TextView) form.getChildAt(i).findViewById(R.id.wbos_input_item_entry)).setText(entries[i]);
        d.tap("CARFAX");
        d.tap("NEXT");
        Vdp.until(d, () -> d.top() instanceof PDFViewActivity);
        String pdf = report(d);
        assertTrue(pdf, pdf.contains("CA WBOS") && pdf.contains("company_name: Prairie Wholesale") && pdf.contains("price: 27500"));
    }

    /** The PDF the viewer was given, read through the app's file provider. */
    static String report(Device d) throws Exception {
        Uri uri = FileProvider.getUriForFile(d.top(), "com.privebex.android.helper.DSFileProvider",
                new File(TrueTargetApplication.getExternalStorageDirectory(), d.top().getIntent().getStringExtra("pdffile")));
        return ConditionReportTest.read(uri);
    }
}
