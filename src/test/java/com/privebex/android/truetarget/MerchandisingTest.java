package com.privebex.android.truetarget;

import android.widget.TextView;

import com.privebex.android.truetarget.repository.db.DbVehicleRepository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;

public class MerchandisingTest extends AppTest {
    private static String saved() {
        return new DbVehicleRepository(RuntimeEnvironment.getApplication()).getInventoryVehicleByEid("INV-3").getDescription();
    }

    /** Signs in and opens the Malibu's detail screen from the inventory. */
    private static Device malibu() {
        Device d = new Device();
        d.signIn("alice");
        Vdp.synced(d);
        d.tap("Inventory");
        d.settle(3000);
        d.tap("Missing Photos (3)");
        d.tap("Used Inventory (3)");
        d.tap("2017 Chevrolet Malibu");
        d.settle(4000);
        return d;
    }

    @Test
    public void chosenFeaturesAreWrittenUpInTheChosenVoiceAndSaved() {
        Device d = malibu();
        d.tap("alert_banner");
        d.tap("checkbox"); // the Convenience & Technology Package
        d.menu("action_next");
        d.settle(2000);
        d.tap("feature_select@4"); // without the Low Mileage, no feature is chosen
        d.menu("action_next");
        d.waitFor("No features selected.", 5000);
        d.back();
        d.tap("feature_select@4");
        d.tap("feature_select"); // Backup Camera, besides the Low Mileage the writer found
        d.menu("action_next");
        d.tap("desc_style_layout");
        d.tap("Enthusiastic");
        d.back();
        d.tap("opener_switch"); // no opener, the closer stays
        d.menu("action_write");
        d.settle(2000);
        d.tap("OK");
        d.menu("action_save");
        d.settle(2000);
        d.menu("action_submit");
        d.settle(4000);
        assertEquals("<p>You will love the Low Mileage!</p><p>You will love the Backup Camera!</p>"
                + "<p>Hurry in to Lakeside Motors before it is gone!</p>", saved());
        assertEquals("1 Selected", ((TextView) d.find("selected_options_count")).getText().toString());

        // the description screen writes it anew in the default voice, from what the writer now finds on the vehicle
        d.tap("vehicleDescriptionButton");
        d.tap("edit_description");
        d.settle(2000);
        d.tap("build_description");
        d.settle(2000);
        d.tap("save_desc_button");
        d.settle(2000);
        assertEquals("<p>This 2017 Chevrolet Malibu LT has 66,400 miles.</p><p>It comes with Convenience & Technology Package.</p>"
                + "<p>It comes with Low Mileage.</p><p>See it today at Lakeside Motors.</p>", saved());
    }

    @Test
    public void withNoFormFromTheServerTheFeaturesScreenStopsLoading() {
        Device d = malibu();
        d.tap("alert_banner");
        StubServers.stop(); // the server can't be reached
        d.menu("action_next");
        Vdp.until(d, () -> d.top() instanceof MerchandisingFeaturesActivity && d.find("loadingHeader") == null);
    }
}
