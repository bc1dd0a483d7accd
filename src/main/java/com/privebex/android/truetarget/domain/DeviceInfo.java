/*
 * Reads the app's version name, the device model and the platform SDK level once at construction
 * and keeps them in final fields, so later reads need no Context.
 */
package com.privebex.android.truetarget.domain;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class DeviceInfo {

    private static final String TAG = DeviceInfo.class.getSimpleName();

    private final String appVersion;
    private final String deviceName;
    private final int sdkVersion;

    public DeviceInfo(Context context) {
        appVersion = getAppVersionName(context);
        deviceName = Build.MODEL;
        sdkVersion = Build.VERSION.SDK_INT;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Looks up this app's own package with flags 0. If the package manager throws
     * NameNotFoundException, it logs the message and returns "". Construction therefore never
     * fails for that reason, and getAppVersion then yields an empty string.
     */
    private String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo =
                    context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAppVersionName: " + e.getMessage());
            return "";
        }
    }
}
