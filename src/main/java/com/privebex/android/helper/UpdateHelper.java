package com.privebex.android.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.privebex.android.truetarget.UpdateActivity;

import java.util.Date;

public class UpdateHelper {
    /**
     * Returns an update-screen intent, or null when no update is flagged. It also returns null
     * when the user was prompted within the last day and no required update is pending.
     */
    public static Intent promptUserToUpdateIntent(Context c, boolean appUpdateRequired, boolean appUpdateSuggested) {
        Intent ret = null;
        if (appUpdateRequired || appUpdateSuggested) {
            SharedPreferences shprref = Prefs.get(c);
            // A missing timestamp reads as 0, so a user never prompted is treated as overdue.
            Date lastUpdatePrompt = new Date(shprref.getLong("last_update_prompt", 0));
            boolean userMustUpdate = shprref.getBoolean("user_must_update", false);
            //prompt the user if not prompted within the last day, or if a required update is still pending
            if (lastUpdatePrompt.before(DateUtils.daysAgo(1)) || userMustUpdate) {
                ret = new Intent(c, UpdateActivity.class).putExtra("required", appUpdateRequired).putExtra("suggested", appUpdateSuggested);

                //remember when the user was prompted and whether the update is required
                shprref.edit().putLong("last_update_prompt", new Date().getTime()).putBoolean("user_must_update", appUpdateRequired).apply();

                //clear the saved login details when the update is required
                if (appUpdateRequired) shprref.edit().remove("account.username").remove("account.password").apply();
            }
        }
        return ret;
    }
}
