/*
 * Checks what a launch does with a stored session and without one. With no network and no session,
 * a launch shows the sign-in screen. After a sign-in, one inventory unit is marked sold and the
 * one-time purge flag is cleared; the next launch goes to home, keeps the stored id token, gets a
 * new session cookie, deletes only the sold unit and sets the flag. A final offline launch
 * restores the user from storage. The helpers cookie and find read the web session and the vehicle
 * database directly.
 */
package com.privebex.android.truetarget;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.privebex.android.database.VehicleDB;
import com.privebex.android.database.VehicleDBConnectionMgr;
import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.domain.InventoryVehicle;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {
    @Test
    public void aStartWithAStoredSessionSignsInAgainOnlineOrFromTheStoredUserOfflineAndPurgesSoldUnitsOnce() {
        TrueTargetApplication app = (TrueTargetApplication) RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default network info is saved here so it can be put back once the offline launch has
        // been checked.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        Device device = new Device();
        // A null active network makes the device offline, so with no stored session the launch can
        // only show the sign-in screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(AuthenticationActivity.class, device.launch().getClass());
        shadowOf(cm).setActiveNetworkInfo(online);

        device.signIn("alice");
        SharedPreferences prefs = Prefs.get(app);
        String token = prefs.getString("account.id.token", null);
        String session = cookie();
        VehicleDBConnectionMgr db = app.getVehicleDBConnectionMgr();
        InventoryVehicle sold = find(db, "INV-1");
        sold.setDateSold(new Date());
        db.getVehicleDB().update(db.getDataBaseConnection(), sold);
        // The update uses the app's own connection manager and releases the connection afterwards,
        // as find does in its finally block.
        db.closeDataBaseConnection();
        // as an install from before the purge: the one-time flag is not set yet
        prefs.edit().remove("cleared_sold_vehicle").apply();

        assertEquals(MainActivity.class, device.launch().getClass());
        assertEquals(token, prefs.getString("account.id.token", null));
        // A new cookie value shows the launch signed in again online rather than reusing the
        // earlier session.
        assertTrue(!session.equals(cookie()));
        // INV-1 was dated sold above and is purged; INV-2 was not and is kept, so the purge
        // removes sold units only.
        assertNull(find(db, "INV-1"));
        assertNotNull(find(db, "INV-2"));
        assertTrue(prefs.getBoolean("cleared_sold_vehicle", false));

        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(MainActivity.class, device.launch().getClass());
        // Offline, no new sign-in can happen, so this eid must come from the user stored by the
        // earlier sign-in.
        assertEquals("USR-ALICE", app.getUser_2().getEid());
    }

    private static String cookie() {
        return com.privebex.android.truetarget.web.WebService.getInstance(RuntimeEnvironment.getApplication()).getSessionCookie().value();
    }

    /**
     * Returns the first vehicle whose _eid matches, or null when there is none; the finally block
     * releases the connection even when the query throws.
     */
    private static InventoryVehicle find(VehicleDBConnectionMgr db, String eid) {
        VehicleDB vdb = db.getVehicleDB();
        SQLiteDatabase connection = db.getDataBaseConnection();
        try {
            return vdb.findFirst(connection, InventoryVehicle.class, "_eid = ?", eid);
        } finally {
            db.closeDataBaseConnection();
        }
    }
}
