/*
 * Moves an appraised 2019 Honda Civic into inventory. The offer is priced, the advertised price is
 * changed on the move screen, and a stock number already in use is refused. Once moved, the
 * vehicle detail screen shows the new unit as Active, and the local database holds its selling
 * price and VIN. toMoveScreen is shared so other tests can reach the move screen.
 */
package com.privebex.android.truetarget;

import android.view.KeyEvent;
import android.widget.TextView;

import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoveAppraisalTest extends AppTest {
    @Test
    public void anAppraisedTradeMovesIntoInventoryWithItsPricesAndAFreeStockNumber() {
        Device d = new Device();
        toMoveScreen(d, Vdp.open(d, null, "2019 Honda Civic"));
        d.tap("advertisedPriceValue");
        d.type("advertisedPriceValueDummy", "18995");
        d.key("advertisedPriceValueDummy", KeyEvent.KEYCODE_ENTER);
        // The move screen shows the new price formatted in dollars.
        Vdp.until(d, () -> d.top() instanceof MoveAppraisalActivity && Vdp.text(d.top(), R.id.advertisedPriceValue).equals("$18,995"));
        // A101 is already used, so the move is refused with an alert.
        stockNumber(d, "A101");
        d.tap("move_button");
        Vdp.until(d, () -> d.find("alert_text") != null);
        assertEquals("Stock Number Already Exists", ((TextView) d.find("alert_text")).getText().toString());
        d.tap("OK");
        stockNumber(d, "C1042");
        d.tap("move_button");
        // the detail screen starts over as the inventory unit's
        Vdp.until(d, () -> d.top() instanceof VehicleDetailActivity && Vdp.text(d.top(), R.id.vehicleHeaderOdometerOrStockNumber).startsWith("Stock #C1042"));
        assertEquals("Active", Vdp.text(d.top().findViewById(R.id.vehicleStatus), R.id.value));
        // The saved unit is found by the eid of the app's current vehicle, now the inventory one.
        InventoryVehicle saved = new DbVehicleRepository(d.top()).getInventoryVehicleByEid(((TrueTargetApplication) d.top().getApplication()).getCurrentVehicle().getEid());
        // The price entered on the move screen, not the offer's 19995, is the one saved.
        assertEquals(18995, saved.getPriceSelling());
        assertEquals("2HGFC2F71KH598231", saved.getVin());
    }

    /** Prices an appraisal in its offer, confirms its trim and opens the move screen. */
    static void toMoveScreen(Device d, VehicleDetailActivity vdp) {
        // Each price is entered and awaited until it is saved on the evaluation.
        OfferValuesTest.enter(d, vdp, R.id.advertised_price_layout, "19995", e -> e.getSellingPrice() == 19995);
        OfferValuesTest.enter(d, vdp, R.id.appraised_price_layout, "16000", e -> e.getEvaluatedValue() == 16000);
        d.tap("trimStyleButton");
        // Confirming the trim closes its confirmation layout, which enables the move.
        Vdp.until(d, () -> d.find("trimStyle_confirmation_layout") == null);
        d.tap("Move to Inventory");
        Vdp.until(d, () -> d.top() instanceof MoveAppraisalActivity);
    }

    /**
     * Sets the stock number by writing the dialog's text directly, then saving.
     */
    private static void stockNumber(Device d, String number) {
        d.tap("stockNumberValue");
        ((TextView) d.find("text_entry_dialog_value")).setText(number);
        d.tap("save");
    }
}
