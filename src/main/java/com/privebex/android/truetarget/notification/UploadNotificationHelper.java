/*
 * Builds photo-upload notifications on the photo upload channel. Their body is a custom
 * RemoteViews layout with an icon, status text, a progress bar and a counter. newNotification gets
 * this view from newContentView and uses it for both the collapsed and expanded layouts under the
 * decorated custom view style.
 */
package com.privebex.android.truetarget.notification;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.privebex.android.truetarget.R;

public class UploadNotificationHelper {
    public static Notification newNotification(Context context,
                                               CharSequence message,
                                               long when,
                                               String status,
                                               String count,
                                               int max,
                                               int progress) {
        // The count argument becomes the counter text, and progress is passed before max to match
        // newContentView's parameter order.
        RemoteViews contentView = newContentView(context.getPackageName(), status, count, progress, max);

        Notification notification =
                new NotificationCompat.Builder(context, NotificationChannelHelper.CHANNEL_ID_PHOTO_UPLOAD)
                .setSmallIcon(R.drawable.invplus_ds_notification)
                .setTicker(message).setWhen(when)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(contentView)
                .setCustomBigContentView(contentView).build();
        return notification;
    }

    private static RemoteViews newContentView(String packageName, String status, String current,
                                              int progress, int max) {
        RemoteViews result = new RemoteViews(packageName, R.layout.upload_notification);
        result.setImageViewResource(R.id.upload_icon, R.drawable.invplus_icon);
        result.setTextViewText(R.id.upload_status_text, status);
        // A progress of 0 always gives an indeterminate bar whatever max is; for example progress
        // 3 with max 10 shows a determinate bar at 3 of 10.
        if (progress == 0) {
            // Indeterminate
            result.setProgressBar(R.id.upload_progressbar, 0, 0, true);
        } else {
            result.setProgressBar(R.id.upload_progressbar, max, progress, false);
        }
        // The counter text is shown exactly as the caller formatted it.
        result.setTextViewText(R.id.upload_counter_text, current);
        return result;
    }
}
