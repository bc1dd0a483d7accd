/*
 * Covers two ways out of a session. After StubServers restart, the next request, made by
 * ReserveMediaEIDsTask, meets an ended session, so the app signs out with its reason and removes
 * the local user. Signing out from settings ends the backend session, empties the preferences, the
 * user and the dealers, and afterwards the old session cookie gets 401. Sign-out still completes
 * when no end-session endpoint is stored.
 */
package com.privebex.android.truetarget;

import android.widget.TextView;

import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.repository.db.LocalDealerRepository;
import com.privebex.android.truetarget.repository.db.LocalUserRepository;
import com.privebex.android.truetarget.task.ReserveMediaEIDsTask;
import com.privebex.android.truetarget.web.WebService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignOutTest extends AppTest {
    @Test
    public void anEndedSessionForcesSignOutWithItsReasonAndSigningOutInSettingsEndsTheSessionAndWipesTheDevice() throws Exception {
        TrueTargetApplication app = (TrueTargetApplication) RuntimeEnvironment.getApplication();
        Device device = new Device();
        device.signIn("alice");
        device.tap("settings_icon");
        device.back();
        // Restarting the servers makes the next call meet an ended session, which the alert below
        // reports.
        StubServers.stop();
        StubServers.start();
        new ReserveMediaEIDsTask().call();
        // Polls up to 100 times 200 ms for the sign-out alert.
        for (int i = 0; i < 100 && device.find("alert_text") == null; i++) device.settle(200);
        assertEquals(app.getString(R.string.logout_reason_session_termination), ((TextView) device.find("alert_text")).getText().toString());
        device.tap("OK");
        assertEquals(AuthenticationActivity.class, device.settle(500).getClass());
        assertNull(new LocalUserRepository(app).getUser());

        device.signIn("alice");
        // Kept so the test can later show that the server no longer accepts this cookie.
        String session = WebService.getInstance(app).getSessionCookie().value();
        device.tap("settings_icon");
        device.tap("Sign out alice@lakeside.test");
        device.tap("Yes");
        // Polls up to about 20 s for the sign-in screen.
        for (int i = 0; i < 100 && !(device.top() instanceof AuthenticationActivity); i++) device.settle(200);
        assertEquals(AuthenticationActivity.class, device.top().getClass());
        assertTrue(Prefs.get(app).getAll().isEmpty());
        assertNull(new LocalUserRepository(app).getUser());
        assertTrue(new LocalDealerRepository(app).getDealers().isEmpty());
        HttpURLConnection old = (HttpURLConnection) new URL("https://mobile.autoportal.example/webservice/v1/generic_colors").openConnection();
        old.setRequestProperty("Cookie", "webservice_session=" + session);
        // After sign-out, a web service call made with the old cookie is answered with 401.
        assertEquals(401, old.getResponseCode());
    }

    @Test
    public void signingOutSignsOutAlsoWhenTheSignInServiceNamesNoEndSessionEndpoint() {
        TrueTargetApplication app = (TrueTargetApplication) RuntimeEnvironment.getApplication();
        Device device = new Device();
        device.signIn("alice");
        // Without the endpoint, sign-out has no end-session address at the sign-in service, yet it
        // must still reach the sign-in screen and drop the user.
        Prefs.get(app).edit().remove("account.end.session.endpoint").apply();
        device.tap("settings_icon");
        device.tap("Sign out alice@lakeside.test");
        device.tap("Yes");
        for (int i = 0; i < 100 && !(device.top() instanceof AuthenticationActivity); i++) device.settle(200);
        assertEquals(AuthenticationActivity.class, device.top().getClass());
        assertNull(new LocalUserRepository(app).getUser());
    }
}
