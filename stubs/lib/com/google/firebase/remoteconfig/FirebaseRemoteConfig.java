// Stand-in for firebase-config (com.google.firebase.remoteconfig), not served by any registry.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote Config without a server: fetching brings the values the project's console publishes (SERVER),
 * activate makes them current; other keys come from the defaults set with setDefaultsAsync, else read as "", false or 0.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private static final Map<String, String> SERVER = Map.of("ratings_dialog_enabled_android", "false",
            "ratings_dialog_threshold_android", "10", "ratings_dialog_enabled_stage_android", "false",
            "ratings_dialog_threshold_stage_android", "10");

    private final Map<String, String> defaults = new HashMap<>();

    private final Map<String, String> active = new HashMap<>();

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

    public Task<Void> fetch() {
        return Tasks.forResult(null);
    }

    /**
     * Makes the fetched values current; completes with whether anything changed.
     */
    public synchronized Task<Boolean> activate() {
        boolean changed = !active.equals(SERVER);
        active.putAll(SERVER);
        return Tasks.forResult(changed);
    }

    public Task<Boolean> fetchAndActivate() {
        return activate();
    }

    /**
     * With no server no update ever arrives, so the listener is never called.
     */
    public void addOnConfigUpdateListener(ConfigUpdateListener listener) {
    }

    public synchronized String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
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
