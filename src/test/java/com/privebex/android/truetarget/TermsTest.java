/*
 * Signs in a user who has not accepted the terms and checks that Back does not leave the terms
 * screen. Accepting leads to home, and the acceptance is stored on the local user. After signing
 * out through settings, the same user's next sign-in goes straight to home.
 */
package com.privebex.android.truetarget;

import com.privebex.android.truetarget.repository.db.LocalUserRepository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TermsTest extends AppTest {
    @Test
    public void aUserWhoHasNotAcceptedTheTermsMustAcceptThemAndTheAcceptanceIsKept() {
        Device device = new Device();
        assertEquals(TermsAndConditionsActivity.class, device.signIn("bob").getClass());
        device.back();
        assertEquals(TermsAndConditionsActivity.class, device.top().getClass());
        device.tap("tc_accept_button");
        // Polls for home for at most 50 × 200 ms, that is 10 s.
        for (int i = 0; i < 50 && !(device.top() instanceof MainActivity); i++) device.settle(200);
        assertEquals(MainActivity.class, device.top().getClass());
        assertTrue(new LocalUserRepository(RuntimeEnvironment.getApplication()).getUser().isTermsAcknowledged());

        device.tap("settings_icon");
        device.tap("Sign out bob@lakeside.test");
        device.tap("Yes");
        // Sign-out gets up to 100 × 200 ms, that is 20 s, to return to the sign-in screen.
        for (int i = 0; i < 100 && !(device.top() instanceof AuthenticationActivity); i++) device.settle(200);
        assertEquals(MainActivity.class, device.signIn("bob").getClass());
    }
}
