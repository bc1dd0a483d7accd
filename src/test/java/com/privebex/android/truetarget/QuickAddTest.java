/*
 * Walks the quick-add drill-down twice. From the scanner it goes from model year to style, takes a
 * mileage and saves an appraisal; the style eid and mileage are then read back from the local
 * repository. Reached from the wish list's add button, the same drill-down has no trade or
 * purchase selector and ends on the wish-list form instead.
 */
package com.privebex.android.truetarget;

import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class QuickAddTest extends AppTest {
    @Test
    public void quickAddWalksTheShippedStyleDatabaseDownToAnAppraisalAndToTheWishList() throws Exception {
        Device d = new Device();
        d.signIn("alice");
        d.tap("slider_scan");
        d.tap("scanner_quick_add_btn");
        // The year list must show exactly the top-level keys of pricing_drilldown in
        // data/pricing_drilldown.json. Both sides go into TreeSets, so order and duplicates do not
        // matter.
        ListView years = d.await(QuickAddActivity.class, 5000).getListView();
        Set<String> shown = new TreeSet<>();
        for (int i = 0; i < years.getCount(); i++) shown.add(years.getItemAtPosition(i).toString());
        Set<String> drilldown = new TreeSet<>();
        new ObjectMapper().readTree(new File("data/pricing_drilldown.json")).path("pricing_drilldown").fieldNames().forEachRemaining(drilldown::add);
        assertEquals(drilldown, shown);

        d.tap("2019");
        assertEquals("2019 Honda Civic", ((TextView) d.find("style_description")).getText().toString());
        d.tap("EX");
        d.await(VehicleDetailsEntryActivity.class, 5000);
        d.type("mileage_edit_text", "27500");
        d.tap("add_appraisal_button");
        d.await(VehicleDetailActivity.class, 15000);
        // The saved appraisal is looked up by the eid of the current vehicle held by the
        // application.
        AppraisalVehicle saved = Repository.getInstance(LocalVehicleRepository.class, RuntimeEnvironment.getApplication())
                .getAppraisalVehicleByEid(((TrueTargetApplication) RuntimeEnvironment.getApplication()).getCurrentVehicle().getEid());
        assertEquals("VS-CIVIC-19-EX", saved.getVinStyleEid());
        assertEquals(27500, saved.getMileage());

        d.tap("OK");
        // Relaunching returns to the main screen, where auction mode gives access to the wish
        // list.
        d.launch();
        d.await(MainActivity.class, 15000);
        d.tap("Auction Mode");
        d.tap("Wish List");
        d.tap("floating_add_wish_list_btn");
        d.await(QuickAddActivity.class, 5000);
        // Reached from the wish list, the quick-add screen shows no trade/purchase selector.
        assertNull(d.find("trade_purchase_selector"));
        d.tap("2019");
        d.tap("LX");
        // Choosing LX ends on AddWishListActivity, and its EXTRA_CATEGORY extra prints as the
        // style's description.
        assertEquals("LX 4dr Sedan", d.await(AddWishListActivity.class, 5000).getIntent().getSerializableExtra("EXTRA_CATEGORY").toString());
    }
}
