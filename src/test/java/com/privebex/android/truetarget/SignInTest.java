/*
 * Signs the test user in through the full flow and checks that the home screen shows the user's
 * dealer name.
 */
package com.privebex.android.truetarget;

import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SignInTest extends AppTest {
    @Test
    public void aUserNameSignsInThroughTheSignInServiceAndReachesHomeWithItsDealer() {
        MainActivity home = (MainActivity) new Device().signIn("alice");
        assertEquals("Lakeside Motors", ((TextView) home.findViewById(R.id.dealer_name_display)).getText().toString());
    }
}
