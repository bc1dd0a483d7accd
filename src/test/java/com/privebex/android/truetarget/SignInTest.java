package com.privebex.android.truetarget;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Before
    public void servers() {
        StubServers.start();
    }

    @After
    public void stop() {
        StubServers.stop();
    }

    @Test
    public void aUserNameSignsInThroughTheSignInServiceAndReachesHomeWithItsDealer() {
        MainActivity home = (MainActivity) new Device().signIn("alice");
        assertEquals("Lakeside Motors", ((TextView) home.findViewById(R.id.dealer_name_display)).getText().toString());
    }
}
