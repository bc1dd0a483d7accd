/*
 * Listens for connectivity broadcasts and queues UploadService work whenever a Wi-Fi network is
 * reported as connecting or connected; broadcasts without network info, and other network types,
 * are ignored.
 */
package com.privebex.android.truetarget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.privebex.android.truetarget.service.UploadService;

public class NetworkStateBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkStateBroadcastRe";

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (info != null) {
            Log.d(TAG, "Type : " + info.getType() + "State : " + info.getState());
            // CONNECTING also triggers the upload, not just CONNECTED. The enqueued intent is
            // empty, so UploadService receives no parameters from here.
            if (info.getType() == ConnectivityManager.TYPE_WIFI &&
                    (info.getState() == NetworkInfo.State.CONNECTING
                            || info.getState() == NetworkInfo.State.CONNECTED)) {
                Log.v(TAG, "CONNECTING OR CONNECTED");
                Intent uploadServiceIntent = new Intent();
                UploadService.enqueueWork(context,uploadServiceIntent);
            }
        }
    }

}
