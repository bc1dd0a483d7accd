/*
 * Wraps a Context to report build constants from BuildConfig, the login environment stored in
 * Prefs and the current network type. The context given to the constructor serves every preference
 * and system service lookup.
 */
package com.privebex.android.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.privebex.android.truetarget.BuildConfig;

/**
 * App version and device state for request headers, logs and the settings screen.
 */
public class DeviceInfoHelper {
    private final Context context;

    public DeviceInfoHelper(Context context) {
        this.context = context;
    }

    public int getAppVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Version name and code joined by a dot, e.g. "5.13.12.1732".
     */
    public String getAppVersionDotFormat() {
        return getAppVersionName() + "." + getAppVersionCode();
    }

    /**
     * The environment saved at login ("" for production), or null before any login.
     */
    public String getEnvironment() {
        return Prefs.get(context).getString(Prefs.ACCOUNT_ENVIRONMENT, null);
    }

    /**
     * Type name of the active network, e.g. "WIFI" or "MOBILE", or "none" when not connected.
     */
    public String getConnectedNetworkName() {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, so a missing manager is treated like having no active
        // network.
        NetworkInfo networkInfo = mgr == null ? null : mgr.getActiveNetworkInfo();
        // A network that exists but is still connecting also counts as "none".
        return networkInfo != null && networkInfo.isConnected() ? networkInfo.getTypeName() : "none";
    }
}
