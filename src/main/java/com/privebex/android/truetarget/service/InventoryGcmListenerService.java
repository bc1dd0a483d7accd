/*
 * Turns incoming GCM push messages into system notifications that open ExchangeActivity. Empty
 * payloads are ignored. A payload with a type or message is attached whole to the launch intent,
 * and the message text is shown in the notification. Notification ids are drawn at random so
 * successive pushes appear as separate entries.
 */
package com.privebex.android.truetarget.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.privebex.android.truetarget.ExchangeActivity;
import com.privebex.android.truetarget.R;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.Random;

public class InventoryGcmListenerService extends GcmListenerService {

  public static final String TAG = InventoryGcmListenerService.class.getSimpleName();
  private NotificationManager mNotificationManager;
  /**
   * Request code for the next pending intent and id of the last notification; it starts at 0.
   */
  private int notify_no = 0;

  @Override
  public void onMessageReceived(String from, Bundle data) {
    super.onMessageReceived(from, data);
        if (!data.isEmpty()) {
            sendNotification(data);
        }
    }

  private void sendNotification(Bundle data) {
    mNotificationManager = (NotificationManager) this
        .getSystemService(Context.NOTIFICATION_SERVICE);

      Intent intent = new Intent(this, ExchangeActivity.class);

      // Only payloads with a "type" or "message" produce a notification; any other non-empty
      // bundle is dropped silently.
      if (data.getString("type") != null || data.getString("message") != null) {
          // The entire bundle rides along under "message", and "isPushNotification" tells the
          // activity it was opened from a push.
          intent.putExtra("message", data);
          intent.putExtra("isPushNotification", true);
          // NEW_TASK is needed because a service has no task of its own; CLEAR_TOP with SINGLE_TOP
          // reuses an existing ExchangeActivity instead of stacking a new one.
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // The request code is the notify_no value from the previous notification, 0 the first time.
      // FLAG_UPDATE_CURRENT replaces the extras of any matching pending intent.
      PendingIntent contentIntent = PendingIntent.getActivity(this, notify_no,
          intent, PendingIntent.FLAG_UPDATE_CURRENT);
      Random generator = new Random();
      NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "CHANNEL_ID_EXCHANGE");
      mBuilder.setSmallIcon(R.drawable.invplus_ds_notification).setContentTitle(getString(R.string.app_name))
          .setStyle(new NotificationCompat.BigTextStyle().bigText(data.getString("message")))
          .setVibrate(new long[]{100, 250, 100, 250, 100, 250})
          .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
          .setContentText(data.getString("message"));
      // nextInt(8999) yields 0 to 8998, so ids fall in 1000 to 9998. This happens after the
      // pending intent above was made, so that intent used the earlier value.
      notify_no = generator.nextInt(8999) + 1000;
      mBuilder.setContentIntent(contentIntent);
      // Automatically dismiss the notification when it is touched.
      mBuilder.setAutoCancel(true).setTicker(getString(R.string.notification_from_inv));

        mNotificationManager.notify(notify_no, mBuilder.build());
      }
    }
}
