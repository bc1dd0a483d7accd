/*
 * Signs in with a user name that carries an environment suffix. The name is looked up to its
 * e-mail, the authorize request goes to the stage issuer, and the environment's name and base URL
 * are stored. The user and all of its dealers are saved locally, and every dealer is selected for
 * sync in the user's settings.
 */
package com.privebex.android.truetarget;

import android.content.SharedPreferences;

import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.manager.AuthorizationManager;
import com.privebex.android.truetarget.repository.db.LocalDealerRepository;
import com.privebex.android.truetarget.repository.db.LocalUserRepository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SignInEnvironmentTest extends AppTest {
    @Test
    public void aUserNameWithAnEnvironmentIsLookedUpToItsEmailSignsInAtStageAndSavesTheUsersDealers() {
        Device device = new Device();
        assertEquals(MainActivity.class, device.signIn("alice/dev").getClass());
        // browsed.get(0) is the first page sign-in opened, and it must be under ISSUER_URL_STAGE.
        assertTrue(device.browsed.get(0).startsWith(AuthorizationManager.ISSUER_URL_STAGE + "/oauth2/authorize"));
        SharedPreferences prefs = Prefs.get(RuntimeEnvironment.getApplication());
        assertEquals("alice@lakeside.test/dev", prefs.getString("account.username", null));
        // The suffix selects a base URL with the environment as its subdomain.
        assertEquals("https://dev.autoportal.example", prefs.getString("account.base.url", null));
        assertEquals("dev", prefs.getString("account.environment", null));
        assertEquals("USR-ALICE", new LocalUserRepository(RuntimeEnvironment.getApplication()).getUser().getEid());
        Set<String> dealers = new HashSet<>();
        for (Dealer d : new LocalDealerRepository(RuntimeEnvironment.getApplication()).getDealers()) dealers.add(d.getEid());
        // Dealers are compared as a set, so their order in the repository is not checked; the sync
        // setting below is checked as an ordered comma-separated string.
        assertEquals(new HashSet<>(Arrays.asList("DLR-US-1", "DLR-CA-1", "DLR-US-3")), dealers);
        assertEquals("DLR-US-1,DLR-CA-1,DLR-US-3", RuntimeEnvironment.getApplication().getSharedPreferences("SettingsActivityUSR-ALICE", 0)
                .getString("sync.dealers" + "USR-ALICE", null));
    }
}
