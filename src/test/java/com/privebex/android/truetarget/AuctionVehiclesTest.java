/*
 * Each test signs in as alice, switches to Auction Mode and opens the auction list before acting.
 * waitFor gives each screen up to the stated milliseconds. The tests cover moving PAV-1 to an
 * appraisal with a new advertised price, the same move with automatic add to inventory turned on,
 * and deleting selected auction vehicles. Results are checked in the local database, in stubserver
 * State, or through WebVehicleRepository.
 */
package com.privebex.android.truetarget;

import android.content.Context;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;
import com.privebex.android.truetarget.repository.web.WebVehicleRepository;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@Config(qualifiers = "h900dp")
public class AuctionVehiclesTest extends AppTest {
    private Device d;

    @Before
    public void start() {
        d = new Device();
        d.signIn("alice");
        d.waitFor("Auction Mode", 30000);
        d.tap("Auction Mode");
        d.waitFor("Auction Vehicles", 30000);
        d.tap("Auction Vehicles");
        d.waitFor("2019 Honda Civic", 30000);
    }

    private String text(String id) {
        // waitFor waits up to 20 s for the view, so reads after an asynchronous update see the new
        // text.
        return ((TextView) d.waitFor(id, 20000)).getText().toString();
    }

    @Test
    public void anAuctionVehicleIsRepricedAndMovedToAnAppraisalCarryingThePrice() {
        d.tap("2019 Honda Civic");
        d.waitFor("KELLEY BLUE BOOK", 30000);
        assertNull(d.find("valuation_canadian_blackbook"));
        d.tap("addToAppraisalsButton");
        d.waitFor("advertisedPriceValue", 20000);
        d.tap("advertisedPriceValue");
        d.type("retailPriceValueDummy", "16250");
        // enter commits the typed 16250, after which the advertised price shows $16,250 and the
        // profit $2,150.
        d.enter("retailPriceValueDummy");
        assertEquals("$16,250", text("advertisedPriceValue"));
        assertEquals("$2,150", text("profitValue"));
        d.tap("addToAppraisalsButton");
        d.waitFor("View Appraisal", 60000);

        DbVehicleRepository db = new DbVehicleRepository(RuntimeEnvironment.getApplication());
        // The auction row stays and records the new appraisal's eid in tradeEid. That appraisal's
        // selling price must be the typed 16250.
        AuctionVehicle moved = db.getAuctionVehicleByEid("PAV-1");
        assertNotNull(moved.getTradeEid());
        assertEquals(Integer.valueOf(16250), db.getAppraisalVehicleByEid(moved.getTradeEid()).getSellingPrice());
        d.tap("View Appraisal");
        // Waits until the current vehicle's evaluation is loaded before reading the price field.
        Vdp.until(d, () -> d.top() instanceof VehicleDetailActivity && ((AppraisalVehicle) ((TrueTargetApplication) RuntimeEnvironment.getApplication()).getCurrentVehicle()).getEvaluation() != null);
        d.settle(500);
        assertEquals("$16,250", ((TextView) d.top().findViewById(R.id.advertised_price_layout).findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void withAddToInventoryOnTheMoveAlsoMakesAnInventoryUnitUnderTheVinsStockNumber() {
        // Both the preferences file name and the key end in USR-ALICE, so the setting applies to
        // alice. commit writes it before the next tap.
        RuntimeEnvironment.getApplication().getSharedPreferences("SettingsActivityUSR-ALICE", Context.MODE_PRIVATE).edit()
                .putBoolean("automatically.add.to.inventoryUSR-ALICE", true).commit();
        d.tap("2019 Honda Civic");
        d.waitFor("KELLEY BLUE BOOK", 30000);
        d.tap("addToAppraisalsButton");
        // The stock number field must already read KH577120 before the move is confirmed.
        assertEquals("KH577120", text("stockNumberValue"));
        d.tap("addToAppraisalsButton");
        d.waitFor("View Appraisal", 60000);
        // State.of reads server-side records: PAV-1's inventory_eid leads to the inventory unit
        // the move created.
        JsonNode unit = State.of("inventory", State.of("auction_vehicles", "PAV-1").path("inventory_eid").asText());
        assertEquals("KH577120", unit.path("stock_number").asText());
    }

    @Test
    public void selectedAuctionVehiclesAreDeletedAtTheServer() {
        d.menu("action_edit");
        d.tap("auction_vehicle_checkbox");
        d.menu("action_delete");
        // Deleting asks for confirmation first. OK sends it, and the list then empties.
        assertEquals("Remove the selected vehicles from the auction list?", text("alert_text"));
        d.tap("OK");
        d.waitFor("No vehicles found", 20000);
        // Reads PAV-1 back from the server to confirm it is marked inactive there.
        assertFalse(new WebVehicleRepository(RuntimeEnvironment.getApplication()).getAuctionVehicle("PAV-1").isActive());
    }
}
