/*
 * Moves the appraised 2019 Honda Civic into inventory through the move screen, then opens Transfer
 * Vehicle on the new unit. The transfer form's checks are tested in order: with no dealer chosen
 * it alerts about the dealer, and with a dealer but no cost it alerts about the cost. With both
 * set, it transfers and returns to the Appraisals list. Afterwards the unit is gone from the
 * device database, and the server reports it under another dealer.
 */
package com.privebex.android.truetarget;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransferInventoryTest extends AppTest {
    @Test
    public void anInventoryUnitIsTransferredToAnotherDealerOfTheGroupByTheService() {
        Device d = new Device();
        MoveAppraisalTest.toMoveScreen(d, Vdp.open(d, null, "2019 Honda Civic"));
        d.tap("move_button");
        Vdp.until(d, () -> d.top() instanceof VehicleDetailActivity && d.find("Transfer Vehicle") != null);
        // The eid is read before the transfer because the unit is removed from the device
        // afterwards, and the last checks look it up by this eid.
        String eid = ((TrueTargetApplication) d.top().getApplication()).getCurrentVehicle().getEid();
        d.tap("Transfer Vehicle");
        Vdp.until(d, () -> d.top() instanceof TransferInventoryActivity);
        Activity transfer = d.top();
        d.tap("transfer_button");
        // With no dealer chosen, pressing transfer shows the dealer alert.
        assertEquals(transfer.getString(R.string.transfer_alert_dealer_body), alert(d));
        d.tap("OK");
        d.tap("To: Select dealership");
        Vdp.until(d, () -> d.find("Lakeside Express") != null);
        d.tap("Lakeside Express");
        d.tap("transfer_button");
        assertEquals(transfer.getString(R.string.transfer_alert_cost_body), alert(d));
        d.tap("OK");
        ((EditText) transfer.findViewById(R.id.transfer_cost_ds_tpv).findViewById(R.id.right_tv)).setText("350");
        // The cost, 350, was set straight into the EditText inside the cost row, so this third
        // attempt has both dealer and cost and goes through.
        d.tap("transfer_button");
        Vdp.until(d, () -> d.top() instanceof AppraisalListActivity);
        // The device no longer holds the unit once the app returns to the list.
        assertNull(new DbVehicleRepository(d.top()).getInventoryVehicleByEid(eid));
        // Polled, because the server's record may take a while to show the dealer DLR-US-2 that
        // goes with the chosen Lakeside Express.
        Vdp.until(d, () -> "DLR-US-2".equals(Repository.getInstance(RemoteVehicleRepository.class, d.top()).getVehicle(eid, false).getDealerEid()));
    }

    private static String alert(Device d) {
        return ((TextView) d.find("alert_text")).getText().toString();
    }
}
