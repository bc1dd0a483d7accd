/*
 * Edits an appraisal's contact, notes, type, colour, engine and options, then checks both the
 * server's stored trade and the device database. A second test edits an inventory unit's mileage
 * and price and checks that an empty mileage cannot be saved. Server records are read as JSON
 * through stubserver.State.of(collection, eid). The static helpers inventory, value, tapIn and
 * enter are package-visible, so other tests can use them.
 */
package com.privebex.android.truetarget;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.privebex.android.truetarget.domain.AppraisalType;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;

import org.junit.Test;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VehicleDetailTest extends AppTest {
    /**
     * JUnit 4 makes a new instance for each test method, so each test gets its own Device.
     */
    private final Device d = new Device();

    /** Signs in, opens Inventory, drills down by make and opens the one unit of that make. */
    static VehicleDetailActivity inventory(Device d, String make) {
        d.signIn("alice");
        Vdp.synced(d);
        d.tap("Inventory");
        // The list is grouped by make; "Make / Model (3)" opens the makes, and each make with one
        // unit is labelled with "(1)".
        Vdp.until(d, () -> d.find("Make / Model (3)") != null);
        d.tap("Make / Model (3)");
        d.tap(make + " (1)");
        // The detail screen counts as ready once the "4 vehicles" text is shown.
        Vdp.until(d, () -> d.top() instanceof VehicleDetailActivity && d.find("4 vehicles") != null);
        return (VehicleDetailActivity) d.top();
    }

    /** The value shown in a label-and-value row of the screen. */
    static String value(Device d, int row) {
        // The row is the id of a label-and-value view, and its text is read from that row's child
        // R.id.value.
        return ((TextView) d.top().findViewById(row).findViewById(R.id.value)).getText().toString();
    }

    /** Taps the view with this id inside the row found by its id, or in the row of the view found by its text. */
    static void tapIn(Device d, String row, int id) {
        Vdp.until(d, () -> d.find(row) != null);
        // Climbs parents from the found view until one contains the id, so the target may sit
        // beside the found view rather than inside it. If no ancestor holds the id, the climb
        // reaches the root's non-View parent and the cast throws.
        View v = d.find(row);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        v.findViewById(id).performClick();
        d.settle(500);
    }

    /** The keyboard's Enter key in a text field. */
    static void enter(Device d, String field) {
        // Only a key-down Enter is dispatched to the field.
        d.find(field).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        d.settle(500);
    }

    @Test
    public void anAppraisalsContactNotesTypeColourEngineAndOptionsAreSavedToTheServerAndTheDevice() {
        VehicleDetailActivity vdp = Vdp.open(d, null, "2018 Ford F-150");
        d.tap("customerNameSection");
        d.type("contact_name_first", "jordan");
        d.type("contact_name_last", "lee");
        d.menu("action_save");
        // The lowercase name typed is shown capitalized, and the server also stores "Jordan".
        Vdp.until(d, () -> d.find("Jordan Lee") != null);
        d.tap("notes");
        d.type("noteEdit", "Needs new tires");
        d.menu("action_save");
        d.tap("appraisalTypeSection");
        d.tap("radio_purchase");
        d.tap("sight_unseen_cb");
        // Back closes the type section after Purchase and sight unseen are chosen.
        d.back();
        d.tap("vehicleHeaderSliderChevron");
        d.tap("vehicleHeaderSliderColor");
        d.tap("Magnetic Metallic");
        d.menu("action_save");
        tapIn(d, "engine_selection_button", R.id.value);
        d.tap("5.0L V8");
        d.tap("optionalEquipmentButton");
        tapIn(d, "[53A] Trailer Tow Package $995", R.id.checkbox);
        d.menu("action_save");
        // Options are saved last, so once _options is on the server the earlier edits are there
        // too.
        Vdp.until(d, () -> State.of("trades", "TRD-2").has("_options"));

        JsonNode t = State.of("trades", "TRD-2");
        assertEquals("Jordan", t.at("/contact_object/name_first").asText());
        assertEquals("Needs new tires", t.path("notes").asText());
        assertEquals("Purchase", t.path("trade_type_name").asText());
        // The server stores sight unseen as the text "1".
        assertEquals("1", t.path("sight_unseen").asText());
        assertEquals("EXT-F150-2", t.path("style_exterior_color_eid").asText());
        assertEquals("ENG-50", t.path("engine_eid").asText());
        // The chosen option is stored as a JSON array of option eids.
        assertEquals("[\"OPT-TOW\"]", t.path("_options").toString());
        AppraisalVehicle saved = new DbVehicleRepository(vdp).getAppraisalVehicleByEid("TRD-2");
        assertEquals("Needs new tires", saved.getNotes());
        assertEquals(AppraisalType.PURCHASE, saved.getAppraisalType());
        assertTrue(saved.isSightUnseen());
        assertEquals("EXT-F150-2", saved.getExteriorColorEid());
        assertEquals("ENG-50", saved.getEngineEid());
        // The type row on screen shows the saved type.
        assertEquals("Purchase", value(d, R.id.appraisalTypeSection));
    }

    @Test
    public void anInventoryUnitsMileageAndPriceAreSavedAndAnEmptyMileageCannotBeSaved() {
        VehicleDetailActivity vdp = inventory(d, "Ford");
        // The engine row is hidden for inventory units.
        assertEquals(View.GONE, vdp.findViewById(R.id.engine_selection_button).getVisibility());
        d.tap("vehicleHeaderSliderChevron");
        d.tap("vehicleHeaderSliderOdometer");
        // With the field cleared, save is disabled, so an empty mileage cannot be saved.
        d.type("number_entry_dialog_value", "");
        assertFalse(((Button) d.find("save")).isEnabled());
        d.type("number_entry_dialog_value", "50100");
        d.tap("save");
        // Saving the mileage asks for confirmation, and the positive button accepts it.
        d.tap("custom_alert_positive_btn");
        d.tap("advertisedPriceValue");
        d.type("advertisedPriceValueDummy", "31995");
        enter(d, "advertisedPriceValueDummy");
        // Enter in the price field saves it. The wait ends when the server has the new price, and
        // the mileage is checked after.
        Vdp.until(d, () -> State.of("inventory", "INV-1").path("price_selling").asInt() == 31995);

        assertEquals(50100, State.of("inventory", "INV-1").path("mileage").asInt());
        InventoryVehicle saved = new DbVehicleRepository(vdp).getInventoryVehicleByEid("INV-1");
        assertEquals(50100, saved.getMileage());
        assertEquals(31995, saved.getPriceSelling());
        // The odometer is shown with a thousands separator, so 50100 reads "50,100".
        assertEquals("50,100", value(d, R.id.vehicleHeaderSliderOdometer));
    }
}
