/*
 * Immutable record of a review message with the device info and user name given with it, plus the
 * moment the object was built.
 */
package com.privebex.android.truetarget.domain;

import java.time.Instant;

public class ReviewInformation {

    private final String message;

    private final DeviceInfo deviceInfo;

    private final String userName;

    private final Instant timeStamp;

    public ReviewInformation(String message, DeviceInfo deviceInfo, String userName) {
        this.message = message;
        this.deviceInfo = deviceInfo;
        this.userName = userName;
        // Taken from the system clock at construction rather than passed in, so it marks when this
        // object was created.
        this.timeStamp = Instant.now();
    }

    public String getMessage() {
        return message;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public String getUserName() {
        return userName;
    }

    public Instant getTimeStamp() {
        return timeStamp;
    }
}
