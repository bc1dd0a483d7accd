/*
 * Signing in as dan shows the optional update screen, and Not now then Skip lead to home. A
 * suggested prompt asked again right away gives no intent. Once the last prompt is dated two days
 * back, a required prompt gives an intent, clears the stored username and is given again at once.
 * Its screen has no Not now button, Back does not leave it, and Open Play Store opens the store
 * URL while the screen stays open.
 */
package com.privebex.android.truetarget;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.UpdateHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UpdatePromptTest extends AppTest {
    @Test
    public void aSuggestedUpdateIsOfferedOnceADayAndARequiredOneCannotBeSkipped() {
        TrueTargetApplication app = (TrueTargetApplication) RuntimeEnvironment.getApplication();
        Device device = new Device();
        assertEquals(UpdateActivity.class, device.signIn("dan").getClass());
        assertEquals(app.getString(R.string.nag_update_message), ((TextView) device.find("update_app_message")).getText().toString());
        device.tap("button_not_now");
        device.tap("skip_button");
        assertEquals(MainActivity.class, device.top().getClass());
        assertEquals("Lakeside Express", ((TextView) device.find("dealer_name_display")).getText().toString());
        // Just after the suggested update was offered, this call with false, true returns no
        // intent, so the offer is not repeated.
        assertNull(UpdateHelper.promptUserToUpdateIntent(app, false, true));
        device.back();
        // Back from home leaves no activity on top.
        assertNull(device.top());

        SharedPreferences prefs = Prefs.get(app);
        // 2 × 86 400 000 ms sets the last prompt two days before now, so a same-day limit cannot
        // hold the next prompt back.
        prefs.edit().putLong("last_update_prompt", System.currentTimeMillis() - 2 * 86400_000L).apply();
        Intent required = UpdateHelper.promptUserToUpdateIntent(app, true, false);
        assertNotNull(required);
        // The required prompt has removed the stored username.
        assertNull(prefs.getString("account.username", null));
        // A required prompt is returned again straight away, unlike the suggested one.
        assertNotNull(UpdateHelper.promptUserToUpdateIntent(app, true, false));
        device.launch(required);
        assertEquals(app.getString(R.string.force_update_message), ((TextView) device.find("update_app_message")).getText().toString());
        // The required screen offers no Not now button, and Back below leaves it on top.
        assertNull(device.find("button_not_now"));
        device.back();
        assertEquals(UpdateActivity.class, device.top().getClass());
        device.tap("button_open_play_store");
        // The device records the URLs it was asked to browse, so the store link can be checked
        // without leaving the screen.
        assertTrue(device.browsed.contains(UpdateActivity.PLAY_STORE_URL));
        assertFalse(device.top().isFinishing());
    }
}
