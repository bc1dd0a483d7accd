/*
 * Shows dialogs built from the custom_alert layout, keeping the most recently created one in a
 * shared static field. Every show path goes through getCustomAlert, which already displays the
 * dialog, and then fills in title, text and buttons. The no-network alert adds two guards: a
 * static flag that is set while it is up and cleared by either of its buttons, and a timestamp in
 * shared preferences that limits it to once per two minutes unless forced.
 */
package com.privebex.android.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privebex.android.truetarget.R;

import java.util.Date;

public class Alerts {
    /**
     * Last dialog created by any show method; the no-network alert dismisses it if it is still
     * showing before replacing it.
     */
    private static AlertDialog dialog;

    /**
     * True from the moment the no-network alert is shown until one of its buttons is pressed;
     * while it is true, further no-network calls do nothing, forced ones included.
     */
    private static boolean noNetworkConnectionAlertIsDisplayed;

    public static void showErrorAlert(String alertText, Context context) {
        showAlert("Error", alertText, context);
    }

    public static void showAlert(String title, String alertText, Context context) {
        showAlert(title, alertText, context, null);
    }

    public static void showAlert(String title, String alertText, Context context, final OnEventListener<Object> onEventListener) {

        dialog = getCustomAlert(context);
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.alert_dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.alert_text)).setText(alertText);
        dialog.findViewById(R.id.custom_alert_negative_btn).setVisibility(View.GONE);
        ((Button) dialog.findViewById(R.id.custom_alert_positive_btn)).setText(R.string.ok);
        // Captured so the button dismisses this dialog even after a later call has replaced the
        // static field.
        final AlertDialog shownDialog = dialog;
        dialog.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(view -> {
            shownDialog.dismiss();
            if (onEventListener != null) {
                onEventListener.onEvent(null);
            }
        });
        // Back press or an outside touch also notifies the listener; the button's dismiss does not
        // trigger this cancel callback, so the listener fires once per closing.
        dialog.setOnCancelListener(dialog1 -> {
            if (onEventListener != null) {
                onEventListener.onEvent(null);
            }
        });

    }

    public static void showAlert(int title, int alertText, Context context) {
        dialog = getCustomAlert(context);
        dialog.setCancelable(true);
        // Resource ids are positive, so 0 or less means no title, and the title view is left as
        // the layout defines it.
        if(title > 0) {
            ((TextView) dialog.findViewById(R.id.alert_dialog_title)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.alert_dialog_title)).setText(title);
        }
        ((TextView) dialog.findViewById(R.id.alert_text)).setText(alertText);
        dialog.findViewById(R.id.custom_alert_negative_btn).setVisibility(View.GONE);
        ((Button) dialog.findViewById(R.id.custom_alert_positive_btn)).setText(R.string.ok);
        final AlertDialog shownDialog = dialog;
        dialog.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(view -> shownDialog.dismiss());
    }

    /**
     * The dialog is shown here, before callers configure it, so their findViewById lookups reach
     * the views of the inflated layout.
     */
    public static AlertDialog getCustomAlert(Context context) {
        View customLayout = LayoutInflater.from(context).inflate(R.layout.custom_alert, null);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .create();
        dialog.setView(customLayout);
        dialog.show();
        return dialog;
    }

    public static boolean isNoNetworkConnectionAlertIsDisplayed() {
        return noNetworkConnectionAlertIsDisplayed;
    }

    public static void setNoNetworkConnectionAlertIsDisplayed(boolean noNetworkConnectionAlertIsDisplayed) {
        Alerts.noNetworkConnectionAlertIsDisplayed = noNetworkConnectionAlertIsDisplayed;
    }

    public static void showNoNetworkConnectionAlert(final Context context, boolean force) {
        SharedPreferences sharedPreferences = Prefs.get(context);

        // A missing key defaults to 0, the epoch, so on first use the time test passes.
        Date lastDisplayDate = new Date(sharedPreferences.getLong("alerts.no_network_connection_alert_last_display", 0));
        Date twoMinutesAgo = DateUtils.minutesAgo(2);

        // Example: last shown 90 seconds ago with force false gives no dialog, and force true
        // shows it anyway, but neither shows while the flag is set.
        if(!noNetworkConnectionAlertIsDisplayed && (force || lastDisplayDate.before(twoMinutesAgo))) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            final AlertDialog shownDialog = dialog = getCustomAlert(context);
            // Not cancelable, so it can only be closed through one of the two buttons, both of
            // which clear the flag.
            dialog.setCancelable(false);
            ((TextView)dialog.findViewById(R.id.alert_text)).setText(R.string.internet_not_available_limited_functionality);
            ((Button)dialog.findViewById(R.id.custom_alert_negative_btn)).setText(R.string.device_settings);
            dialog.findViewById(R.id.custom_alert_negative_btn).setOnClickListener(view -> {
                noNetworkConnectionAlertIsDisplayed = false;
                context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                shownDialog.dismiss();
            });
            ((Button)dialog.findViewById(R.id.custom_alert_positive_btn)).setText(R.string.ok);
            dialog.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(view -> {
                noNetworkConnectionAlertIsDisplayed = false;
                shownDialog.dismiss();
            });
            noNetworkConnectionAlertIsDisplayed = true;

            // Stored at display time, so the two minutes count from when the alert appeared, not
            // from when it was closed.
            sharedPreferences.edit().putLong("alerts.no_network_connection_alert_last_display", new Date().getTime()).apply();
        }
    }
}
