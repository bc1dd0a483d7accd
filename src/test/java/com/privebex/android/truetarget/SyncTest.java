/*
 * Drives a signed-in device through a full first sync of appraisals and inventory, later syncs
 * that bring only changes, and a Retry after a sync failure that brings everything back. Results
 * are read straight from the app's vehicle database through rows, and each sync's stored server
 * date through serverTime. Rows deleted only on the device stay gone after a change-only refresh,
 * while a deletion on the server comes down. The Retry's full sync restores the device-only
 * deletions.
 */
package com.privebex.android.truetarget;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;
import com.privebex.android.truetarget.web.WebService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.privebex.android.truetarget.Vdp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SyncTest extends AppTest {
    /** One row per line, columns joined by spaces, from the app's vehicle database. */
    static List<String> rows(String sql) {
        List<String> out = new ArrayList<>();
        // Opens the app's database file by path with flags 0, meaning read-write.
        // Try-with-resources closes the database and the cursor on every call. Each column is read
        // as a string, so the query for _eid, _dealer_eid and _status gives rows such as "INV-1
        // DLR-US-1 ACTIVE". The first column must not be null, since StringBuilder's constructor
        // rejects a null string; a null in a later column is appended as the word null.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("truetarget_vehicle").getPath(), null, 0);
             Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder(c.getString(0));
                for (int i = 1; i < c.getColumnCount(); i++) row.append(' ').append(c.getString(i));
                out.add(row.toString());
            }
        }
        return out;
    }

    private static final String APPRAISALS = "select _eid from vehicle where _type = 'AppraisalVehicle' order by _eid";
    private static final String INVENTORY = "select _eid from vehicle where _type = 'InventoryVehicle' order by _eid";

    /**
     * The key is the prefix plus ".sync_date_server", for example "appraisals.sync_date_server".
     * The value is 0 until a sync has stored one.
     */
    private static long serverTime(String prefix) {
        return Prefs.get(RuntimeEnvironment.getApplication()).getLong(prefix + ".sync_date_server", 0);
    }

    @Test
    public void theUsersVehiclesSyncInThenOnlyChangesUntilARetryAfterATimeoutSyncsAllAgain() {
        Device d = new Device();
        d.signIn("alice");
        // The first sync is done once all four appraisals and all seven inventory units are
        // stored.
        until(d, () -> rows(APPRAISALS).equals(List.of("TRD-1", "TRD-2", "TRD-3", "TRD-4")) && rows(INVENTORY).size() == 7);
        assertEquals(List.of("INV-1 DLR-US-1 ACTIVE", "INV-2 DLR-US-1 ACTIVE", "INV-3 DLR-US-1 INPROGRESS", "INV-5 DLR-CA-1 ACTIVE",
                "INV-6 DLR-US-3 ACTIVE", "INV-7 DLR-US-3 ACTIVE", "INV-8 DLR-US-3 ACTIVE"),
                rows("select _eid, _dealer_eid, _status from vehicle where _type = 'InventoryVehicle' order by _eid"));
        // A server date within one minute of now shows it was written by this sign-in's sync.
        assertTrue(Math.abs(System.currentTimeMillis() - serverTime("appraisals")) < 60000);
        // home shows again with its services bound (the dealer picker left unchanged): a stale auction sync runs
        d.tap("dealerName_header_slider");
        d.back();
        until(d, () -> rows("select _eid, _active from auction_vehicle").equals(List.of("PAV-1 true")));

        // rows missing here only show which sync runs; TRD-1 is removed on the server, as from another device
        DbVehicleRepository local = new DbVehicleRepository(RuntimeEnvironment.getApplication());
        // TRD-3 and INV-2 are deleted only in the device database. TRD-1 is read from the device
        // and then deleted through the remote repository, so only the server loses it.
        local.deleteAppraisal(local.getAppraisalVehicleByEid("TRD-3"));
        local.deleteInventory("INV-2");
        Repository.getInstance(RemoteVehicleRepository.class, RuntimeEnvironment.getApplication()).deleteAppraisal(local.getAppraisalVehicleByEid("TRD-1"));
        d.tap("Appraisals");
        d.settle(1500); // the list reloads a second after it opens
        d.swipe("appraisal_swipe_to_refresh", 0, 400);
        // TRD-1 is gone because the server's deletion came down. TRD-3 is still missing, because a
        // change-only sync does not bring back a row the server never changed.
        until(d, () -> rows(APPRAISALS).equals(List.of("TRD-2", "TRD-4")));
        d.back();
        // The date is taken before the refresh so the wait below can tell the inventory sync has
        // finished: its stored server date moves forward.
        long inventoryTime = serverTime("inventory");
        d.tap("Inventory");
        d.settle(1500);
        d.swipe("inventory_swipe_to_refresh", 0, 400);
        until(d, () -> serverTime("inventory") > inventoryTime);
        // INV-2 stays missing after the inventory refresh, for the same reason TRD-3 did.
        assertEquals(List.of("INV-1", "INV-3", "INV-5", "INV-6", "INV-7", "INV-8"), rows(INVENTORY));

        // what WebService broadcasts when a sync call times out
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(WebService.SYNC_FAILURE_NOTIFICATION));
        // Gives the alert time to show before its text is read.
        d.settle(300);
        assertEquals("The sync did not complete.", ((TextView) d.find("alert_text")).getText().toString());
        d.tap("Retry");
        // Retry's full sync brings back TRD-3 and INV-2, making 7 units again. TRD-1 stays gone
        // because the server no longer has it.
        until(d, () -> rows(APPRAISALS).equals(List.of("TRD-2", "TRD-3", "TRD-4")) && rows(INVENTORY).size() == 7);
    }
}
