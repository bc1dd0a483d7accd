/*
 * Builds each of two default-importance notification channels, photo upload and exchange, on first
 * request and returns that same instance afterwards. The public ids let notification builders
 * refer to the channels. NotificationChannel exists only from API level 26, so callers must check
 * the platform version.
 */
package com.privebex.android.truetarget.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public class NotificationChannelHelper {
    private static NotificationChannel sPhotoUploadChannel;
    private static NotificationChannel sExchangeChannel;

    public static final String CHANNEL_ID_PHOTO_UPLOAD = "CHANNEL_ID_PHOTO_UPLOAD";
    public static final String CHANNEL_ID_EXCHANGE = "CHANNEL_ID_EXCHANGE";

    public static NotificationChannel getPhotoUploadChannel() {
        if (sPhotoUploadChannel == null) {
            sPhotoUploadChannel = new NotificationChannel(CHANNEL_ID_PHOTO_UPLOAD, "Photo Upload", NotificationManager.IMPORTANCE_DEFAULT);
            // The vibration pattern is set before vibration is enabled on the same channel object.
            sPhotoUploadChannel.setVibrationPattern(new long[]{0L});
            sPhotoUploadChannel.enableVibration(true);
        }
        return sPhotoUploadChannel;
    }

    public static NotificationChannel getExchangeChannel() {
        if (sExchangeChannel == null) {
            sExchangeChannel = new NotificationChannel(CHANNEL_ID_EXCHANGE, "Exchange", NotificationManager.IMPORTANCE_DEFAULT);
        }
        return sExchangeChannel;
    }
}
