/*
 * Checks how the session is refreshed around requests. Sign-in enqueues the unique periodic
 * RefreshTokenWorker with an interval of 3,540,000 ms, which is 59 minutes. Moving the stored
 * expiry to 30 seconds ahead makes the next request, here ReserveMediaEIDsTask, refresh both the
 * ID token and the backend session cookie. Once the refresh token has been revoked, a request made
 * with an expired token gets a refused refresh, and the app signs out with the session-ended
 * reason and clears every preference.
 */
package com.privebex.android.truetarget;

import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;

import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.task.ReserveMediaEIDsTask;
import com.privebex.android.truetarget.web.WebService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class SessionRefreshTest extends AppTest {
    @Test
    public void aTokenAboutToExpireIsRefreshedBeforeARequestAndARefusedRefreshSignsOut() throws Exception {
        TrueTargetApplication app = (TrueTargetApplication) RuntimeEnvironment.getApplication();
        Device device = new Device();
        device.signIn("alice");
        SharedPreferences prefs = Prefs.get(app);
        List<WorkInfo> work = WorkManagerImpl.getInstance(app).getWorkInfosForUniqueWork("RefreshTokenWorker").get();
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        String id = work.get(0).getId().toString();
        // Reads the interval of the work spec with this id from WorkManager's database, on a
        // separate single-thread executor.
        assertEquals(3540_000L, (long) java.util.concurrent.Executors.newSingleThreadExecutor().submit(
                () -> WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao().getWorkSpec(id).intervalDuration).get());

        String token = prefs.getString("account.id.token", null);
        String session = WebService.getInstance(app).getSessionCookie().value();
        // Puts the expiry 30 s ahead, which is near enough for the next request to refresh first.
        prefs.edit().putLong("account.id.token.expire.time", System.currentTimeMillis() + 30_000).apply();
        new ReserveMediaEIDsTask().call();
        // Polls up to 100 times 200 ms, about 20 s, until both the token and the session cookie
        // have changed.
        for (int i = 0; i < 100 && (token.equals(prefs.getString("account.id.token", null)) || session.equals(WebService.getInstance(app).getSessionCookie().value())); i++) device.settle(200);
        assertNotEquals(token, prefs.getString("account.id.token", null));
        assertNotEquals(session, WebService.getInstance(app).getSessionCookie().value());
        // The new expiry lies more than 3,000,000 ms, 50 minutes, ahead.
        assertTrue(prefs.getLong("account.id.token.expire.time", 0) > System.currentTimeMillis() + 3000_000L);
        // The in-progress flag must be cleared after the refresh; the default of true makes a
        // missing key fail too.
        assertFalse(prefs.getBoolean("account.refresh.token.in.progress", true));

        // signed out at the sign-in service elsewhere: the refresh token is revoked, the backend session still stands
        HttpURLConnection end = (HttpURLConnection) new URL(prefs.getString("account.end.session.endpoint", null) + "?id_token_hint="
                + prefs.getString("account.id.token", null)).openConnection();
        // The end-session call, with the current ID token as hint, must be accepted.
        assertEquals(200, end.getResponseCode());
        // An expiry of now forces a refresh on the next request, and this refresh is refused.
        prefs.edit().putLong("account.id.token.expire.time", System.currentTimeMillis()).apply();
        new ReserveMediaEIDsTask().call();
        for (int i = 0; i < 100 && device.find("alert_text") == null; i++) device.settle(200);
        assertEquals(app.getString(R.string.logout_reason_session_termination), ((TextView) device.find("alert_text")).getText().toString());
        device.tap("OK");
        assertEquals(AuthenticationActivity.class, device.settle(500).getClass());
        // The forced sign-out leaves no preference behind.
        assertTrue(prefs.getAll().isEmpty());
    }
}
