/*
 * Launches the app through Device without signing in and checks that the top activity is
 * AuthenticationActivity with its username field present. It does not extend AppTest, so no
 * StubServers are started.
 */
package com.privebex.android.truetarget;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void withNoStoredUserTheSplashLeadsToSignIn() {
        Activity top = new Device().launch();
        assertEquals(AuthenticationActivity.class, top.getClass());
        assertNotNull(top.findViewById(R.id.login_username));
    }
}
