package com.privebex.android.truetarget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Nothing in the app starts the tutorial (MainActivity.shouldShowTutorial has no caller); started directly, it pages and records it was seen. */
public class TutorialTest extends AppTest {
    @Test
    public void theTutorialPagesToDoneAndIsMarkedSeenForTheUser() {
        Device device = new Device();
        Activity home = device.signIn("alice");
        Activity tutorial = device.launch(new Intent(home, TutorialActivity.class));
        ViewPager pager = tutorial.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        device.tap("next_button");
        device.tap("next_button");
        assertEquals(2, pager.getCurrentItem());
        assertEquals(tutorial.getString(R.string.done), ((TextView) tutorial.findViewById(R.id.next_button)).getText().toString());
        assertEquals(View.GONE, tutorial.findViewById(R.id.skip_button).getVisibility());
        device.tap("next_button");
        assertTrue(device.top() instanceof MainActivity);
        assertTrue(home.getSharedPreferences("MainActivityUSR-ALICE", Context.MODE_PRIVATE).getBoolean("tutorial.prompt.5_7_7USR-ALICE", false));
    }
}
