// Stand-in for firebase-config (com.google.firebase.remoteconfig), not served by any registry.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote Config without a server: every value comes from the defaults set with setDefaultsAsync. A key
 * with no default reads as "", false or 0.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * Replaces the defaults; each value is kept as its string form.
     */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /**
     * With no values set there is no Remote Config project to reach and a fetch fails; once a test has
     * set values (setDefaultsAsync), a fetch succeeds and brings nothing new.
     */
    public synchronized Task<Void> fetch() {
        return defaults.isEmpty() ? Tasks.forException(new FirebaseRemoteConfigException("No Remote Config server")) : Tasks.forResult(null);
    }

    /**
     * Completes with false: no fetched values are waiting to be activated.
     */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /**
     * With no server no update ever arrives, so the listener is never called.
     */
    public void addOnConfigUpdateListener(ConfigUpdateListener listener) {
    }

    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }

    public boolean getBoolean(String key) {
        String value = getString(key).toLowerCase();
        return value.equals("1") || value.equals("true") || value.equals("t") || value.equals("yes")
                || value.equals("y") || value.equals("on");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
