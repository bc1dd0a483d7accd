/*
 * Builds the authorization request and hands it to a browser custom tab. Nothing here waits for
 * the result, which arrives later through the redirect. The saved state is the only link between
 * starting the sign-in and handling its return, so it is written before the tab opens.
 */
package com.privebex.android.truetarget.manager;

import android.content.Context;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import com.privebex.android.helper.Prefs;

import java.util.UUID;

/**
 * Starts the Carfax sign-in (OAuth authorization code flow) in a custom tab. A fresh state is saved
 * in the "CarfaxAuth" preferences first; the redirect to inventoryplusmobileandroidcarfax://host
 * brings the code and state back to OnlineActivity.detectCarfaxLogin, which checks that state.
 */
public class AuthorizationManagerCarfax {
    private static final String AUTHORIZE_URL = "https://auth.carfax.com/authorize";
    private static final String CLIENT_ID = "YOUR_CARFAX_CLIENT_ID";
    private static final String REDIRECT_URL = "inventoryplusmobileandroidcarfax://host";
    private static final String AUDIENCE = "https://connect.carfax.com";
    private static final String SCOPE = "offline_access";

    private final Context context;

    public AuthorizationManagerCarfax(Context context) {
        this.context = context;
    }

    public void startCarfaxLogin() {
        // A new random UUID on each attempt, so a redirect carrying an older or foreign state
        // fails the check.
        String state = UUID.randomUUID().toString();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read later in this process already sees the new state.
        context.getSharedPreferences("CarfaxAuth", Context.MODE_PRIVATE).edit()
                .putString(Prefs.CARFAX_STATE, state)
                .apply();

        Uri authorizeUri = Uri.parse(AUTHORIZE_URL).buildUpon()
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("redirect_uri", REDIRECT_URL)
                .appendQueryParameter("audience", AUDIENCE)
                .appendQueryParameter("scope", SCOPE)
                .appendQueryParameter("state", state)
                .build();
        new CustomTabsIntent.Builder().build().launchUrl(context, authorizeUri);
    }
}
