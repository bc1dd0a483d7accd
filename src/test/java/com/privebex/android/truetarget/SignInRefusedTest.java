/*
 * Covers sign-in attempts that never reach the home screen. A user whose plan lacks mobile access
 * sees the refusal reason with Edit Plan and Cancel. An empty user name is refused before any
 * authorize request, and an unknown environment suffix leaves the sign-in screen up.
 */
package com.privebex.android.truetarget;

import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class SignInRefusedTest extends AppTest {
    @Test
    public void aRefusedLoginShowsItsReasonWithEditPlanAndAnEmptyUserNameIsRefused() {
        Device device = new Device();
        device.launch();
        device.type("login_username", "carol@lakeside.test/qae");
        device.tap("loginButton");
        // Polls up to 100 times 200 ms for the refusal dialog.
        for (int i = 0; i < 100 && device.find("Edit Plan") == null; i++) device.settle(200);
        assertEquals(AuthenticationActivity.class, device.top().getClass());
        assertEquals("Your dealership's plan does not include mobile access.", text(device, "alert_text"));
        assertNotNull(device.find("Cancel"));
        device.tap("Edit Plan");
        // Edit Plan opens the plan page of the environment named in the user name, and no base URL
        // is stored because sign-in never finished.
        assertEquals("https://qae.autoportal.example/madmin", device.browsed.get(device.browsed.size() - 1));
        assertNull(com.privebex.android.helper.Prefs.get(device.top()).getString("account.base.url", null));

        device.type("login_username", "");
        device.tap("loginButton");
        for (int i = 0; i < 100 && device.find("alert_text") == null; i++) device.settle(200);
        assertEquals(device.top().getString(R.string.login_username_error), text(device, "alert_text"));
        device.tap("OK");
        // Only the first attempt reached the authorize endpoint, since the empty name was refused
        // locally.
        assertEquals(1, device.browsed.stream().filter(u -> u.contains("/oauth2/authorize")).count());

        // An environment the app does not know leaves the sign-in screen up.
        device.type("login_username", "alice/cx");
        device.tap("loginButton");
        assertEquals(AuthenticationActivity.class, device.settle(1000).getClass());
    }

    /**
     * Text of the TextView that Device finds by this id or text; fails on null when none is shown.
     */
    private static String text(Device device, String id) {
        return ((TextView) device.find(id)).getText().toString();
    }
}
