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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    @Before
    public void servers() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StubServers.start();
    }

    @After
    public void stop() {
        StubServers.stop();
    }

    /** One row per line, columns joined by spaces, from the app's vehicle database. */
    static List<String> rows(String sql) {
        List<String> out = new ArrayList<>();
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

    static void until(Device d, BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); d.settle(200))
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
    }

    private static final String APPRAISALS = "select _eid from vehicle where _type = 'AppraisalVehicle' order by _eid";

    @Test
    public void appraisalsAndAuctionVehiclesSyncInThenOnlyChangesUntilARetryAfterATimeoutResyncsAll() {
        Device d = new Device();
        d.signIn("erin");
        until(d, () -> rows(APPRAISALS).equals(List.of("TRD-1", "TRD-2")));
        long firstServerTime = Prefs.get(RuntimeEnvironment.getApplication()).getLong("appraisals.sync_date_server", 0);
        assertTrue(Math.abs(System.currentTimeMillis() - firstServerTime) < 60000);

        d.tap("Appraisals");
        d.back();
        until(d, () -> rows("select _eid, _active from auction_vehicle").equals(List.of("PAV-1 true")));

        // TRD-1 goes missing here only; TRD-2 is removed on the server, as from another device
        DbVehicleRepository local = new DbVehicleRepository(RuntimeEnvironment.getApplication());
        local.deleteAppraisal(local.getAppraisalVehicleByEid("TRD-1"));
        Repository.getInstance(RemoteVehicleRepository.class, RuntimeEnvironment.getApplication()).deleteAppraisal(local.getAppraisalVehicleByEid("TRD-2"));
        d.tap("Appraisals");
        until(d, () -> d.find("2018 Ford F-150") != null);
        d.drag("2018 Ford F-150", 0, 400);
        try { until(d, () -> rows(APPRAISALS).isEmpty()); } catch (AssertionError e) { System.out.println("DBG " + rows("select _eid, _status, _type from vehicle")); throw e; }

        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(WebService.SYNC_FAILURE_NOTIFICATION));
        d.settle(300);
        assertEquals("The sync did not complete.", ((TextView) d.find("alert_text")).getText().toString());
        d.tap("Retry");
        until(d, () -> rows(APPRAISALS).equals(List.of("TRD-1")));
    }

    @Test
    public void inventorySyncsEveryStatusButNoAppraisalsWhenADealerIsBasicInventory() {
        Device d = new Device();
        d.signIn("alice");
        until(d, () -> rows("select _eid from vehicle").size() == 5);
        assertEquals(List.of("INV-1 DLR-US-1 ACTIVE", "INV-2 DLR-US-1 ACTIVE", "INV-3 DLR-US-1 INPROGRESS", "INV-4 DLR-US-2 ACTIVE",
                "INV-5 DLR-CA-1 ACTIVE"), rows("select _eid, _dealer_eid, _status from vehicle where _type = 'InventoryVehicle' order by _eid"));
        d.settle(2000);
        assertEquals(List.of(), rows(APPRAISALS));

        // a pull asks only for changes since the server's time: the row missing here is not sent again
        long firstServerTime = Prefs.get(RuntimeEnvironment.getApplication()).getLong("inventory.sync_date_server", 0);
        new DbVehicleRepository(RuntimeEnvironment.getApplication()).deleteInventory("INV-2");
        d.tap("Inventory");
        until(d, () -> d.find("Make / Model (2)") != null);
        d.drag("Make / Model (2)", 0, 400);
        until(d, () -> Prefs.get(RuntimeEnvironment.getApplication()).getLong("inventory.sync_date_server", 0) > firstServerTime);
        assertEquals(List.of("INV-1", "INV-3", "INV-4", "INV-5"), rows("select _eid from vehicle order by _eid"));
    }
}
