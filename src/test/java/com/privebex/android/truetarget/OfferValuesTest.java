/*
 * Enters offer values on the vehicle detail screen and checks the derived values shown and what
 * the server stores. Profit, the recon deduction and the total cost follow from the entered
 * prices. Notes are saved, then read back from the server into a fresh appraisal. A recon estimate
 * is added on its own screen. enter is shared with MoveAppraisalTest.
 */
package com.privebex.android.truetarget;

import android.widget.TextView;

import com.privebex.android.truetarget.domain.AppraisalEvaluation;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfferValuesTest extends AppTest {
    @Test
    public void offerValuesAreEvaluatedAtTheServerAndTheReconEstimateIsSaved() {
        Device d = new Device();
        VehicleDetailActivity vdp = Vdp.open(d, null, "2019 Honda Civic");
        enter(d, vdp, R.id.advertised_price_layout, "19995", e -> e.getSellingPrice() == 19995);
        enter(d, vdp, R.id.appraised_price_layout, "16000", e -> e.getEvaluatedValue() == 16000);
        // Profit is the advertised price minus the appraised price: 19995 - 16000 = 3995.
        assertEquals("$3,995", value(vdp, R.id.profit_layout));
        // recon comes out of the appraisal price; the total cost stays
        enter(d, vdp, R.id.recon_layout, "900", e -> e.getReconditionValue() == 900);
        // 16000 - 900 = 15100 is shown as the appraised price, while total cost keeps the 16000.
        assertEquals("$15,100", value(vdp, R.id.appraised_price_layout));
        assertEquals("$16,000", value(vdp, R.id.total_cost_layout));
        d.tap("evaluation_notes");
        d.type("noteEdit", "Needs front brakes");
        d.menu("action_save");
        Vdp.until(d, () -> "Needs front brakes".equals(((AppraisalVehicle) ((TrueTargetApplication) vdp.getApplication()).getCurrentVehicle()).getEvaluation().getNotes()));
        AppraisalVehicle server = new AppraisalVehicle();
        server.setEid("TRD-1");
        // Loads the evaluation from the server into a fresh appraisal, so the checks read stored
        // values, not the screen's.
        Repository.getInstance(RemoteVehicleRepository.class, vdp).getEvaluation(server);
        assertEquals(15100, server.getEvaluation().getAppraisedPrice());
        assertEquals("Needs front brakes", server.getEvaluation().getNotes());

        vdp.findViewById(R.id.estimate_recon_layout).findViewById(R.id.value).performClick();
        Vdp.until(d, () -> d.top() instanceof EstimateReconActivity && d.find("est_key_text") != null);
        d.type("est_key_text", "Brake pads");
        // A short settle after each typed field lets it take the input before the next one.
        d.settle(300);
        d.type("est_value_text", "450");
        d.settle(300);
        d.tap("save_button");
        // Saving returns to the same detail screen, which then shows the estimate.
        Vdp.until(d, () -> d.top() == vdp && value(vdp, R.id.estimate_recon_layout).equals("$450"));
    }

    /**
     * Opens the number dialog for the field's value, types number and saves. It then polls until
     * the current vehicle's evaluation exists and passes saved, so the next step sees the stored
     * value. The settle afterwards lets the screen redraw its derived values.
     */
    static void enter(Device d, VehicleDetailActivity vdp, int field, String number, java.util.function.Predicate<AppraisalEvaluation> saved) {
        vdp.findViewById(field).findViewById(R.id.value).performClick();
        d.type("number_entry_dialog_value", number);
        d.tap("save");
        Vdp.until(d, () -> {
            AppraisalEvaluation e = ((AppraisalVehicle) ((TrueTargetApplication) vdp.getApplication()).getCurrentVehicle()).getEvaluation();
            return e != null && saved.test(e);
        });
        d.settle(1000);
    }

    /**
     * Reads the value text inside the given field's layout.
     */
    private static String value(VehicleDetailActivity vdp, int field) {
        return ((TextView) vdp.findViewById(field).findViewById(R.id.value)).getText().toString();
    }
}
