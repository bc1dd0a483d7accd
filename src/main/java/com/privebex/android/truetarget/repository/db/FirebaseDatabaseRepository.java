/*
 * Reads the rating-dialog settings from Firebase Remote Config and writes review feedback to the
 * Firebase Realtime Database under "reviewInformation". readIsActive first fetches and then
 * activates the config, and only after both succeed does it read an enabled flag and a threshold
 * and pass them to the listener as a ReviewData. If either step fails, the listener gets a
 * disabled result with threshold 100 instead. addOrUpdateInformation writes one feedback record
 * and only logs the outcome.
 */
package com.privebex.android.truetarget.repository.db;

import android.util.Log;

import com.privebex.android.truetarget.domain.ReviewData;
import com.privebex.android.truetarget.domain.ReviewInformation;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class FirebaseDatabaseRepository {
    private static final String TAG = "FirebaseDatabaseRepository";
    private final FirebaseDatabase database = FirebaseDatabase.getInstance();
    private final DatabaseReference infoRef = database.getReference("reviewInformation");
    private final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    /**
     * A minimum fetch interval of zero lets every fetch ask the server instead of reusing recently
     * fetched values.
     */
    private final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(0L)
            .build();

    public void readIsActive(OnResultListener listener, String url) {


        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.fetch()
                .addOnSuccessListener(result -> {
                    remoteConfig.activate().addOnSuccessListener(task->{
                        boolean enabled;
                        long treshold;
                        // Any "/" in the url selects the stage keys, for example "a/b" reads the
                        // _stage_android pair, while a url without a slash reads the plain android
                        // pair.
                        if(url.contains("/")){
                            enabled = remoteConfig.getBoolean("ratings_dialog_enabled_stage_android");
                            treshold = remoteConfig.getLong("ratings_dialog_threshold_stage_android");
                        }else{
                            enabled = remoteConfig.getBoolean("ratings_dialog_enabled_android");
                            treshold = remoteConfig.getLong("ratings_dialog_threshold_android");
                        }

                        listener.onResult(new ReviewData(enabled, treshold));
                    })
                    .addOnFailureListener(error->{
                        Log.e(TAG, "Failed to read isActive value: " + error.getMessage());
                        // The same fallback as a failed fetch, so the listener gets exactly one
                        // result on every path.
                        listener.onResult(new ReviewData(false, 100L));
                    });
                })
                .addOnFailureListener(error -> {
                    Log.e(TAG, "Failed to read isActive value: " + error.getMessage());
                    listener.onResult(new ReviewData(false, 100L));
                });
    }

    public void addOrUpdateInformation(ReviewInformation reviewInformation) {

        // push() creates a new child with a generated key on every call, so each call adds a
        // separate entry rather than replacing an earlier one.
        infoRef.push().setValue(reviewInformation)
                .addOnSuccessListener(result -> Log.d(TAG, "Feedback sent successfully"))
                .addOnFailureListener(ex -> Log.e(TAG, "Failed to send Feedback: " + ex.getMessage()));

    }

    /**
     * Receives the outcome of readIsActive asynchronously, after the Remote Config tasks complete.
     */
    public interface OnResultListener {
        void onResult(ReviewData reviewData);
    }
}
