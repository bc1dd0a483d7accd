/*
 * Signs in by typing the username and tapping the login button rather than through signIn, then
 * waits for the tutorial. The test taps through its three pages and checks the last page. The seen
 * flag lands in preferences named for home and the user's eid.
 */
package com.privebex.android.truetarget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A user's first home shows the tutorial; it pages, records it was seen, and home doesn't show it again. */
public class TutorialTest extends AppTest {
    @Test
    public void theTutorialPagesToDoneAndIsMarkedSeenForTheUser() {
        Device device = new Device();
        device.launch();
        device.type("login_username", "alice");
        device.tap("loginButton");
        // Allows up to 60 000 ms for the sign-in and the first home to reach the tutorial.
        Activity tutorial = device.await(TutorialActivity.class, 60000);
        ViewPager pager = tutorial.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        device.tap("next_button");
        device.tap("next_button");
        // Two taps from page 0 reach index 2, the last of the three pages.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(tutorial.getString(R.string.done), ((TextView) tutorial.findViewById(R.id.next_button)).getText().toString());
        assertEquals(View.GONE, tutorial.findViewById(R.id.skip_button).getVisibility());
        device.tap("next_button");
        // The third tap, now labelled Done, closes the tutorial. The test expects home on top
        // after a one-second settle.
        assertTrue(device.settle(1000) instanceof MainActivity);
        // Both the preferences file and the key end with the user's eid, USR-ALICE, so the flag is
        // kept per user.
        assertTrue(device.top().getSharedPreferences("MainActivityUSR-ALICE", Context.MODE_PRIVATE).getBoolean("tutorial.prompt.5_7_7USR-ALICE", false));
    }
}
