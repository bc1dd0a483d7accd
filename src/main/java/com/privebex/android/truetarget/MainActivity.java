package com.privebex.android.truetarget;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Observer;

import com.privebex.android.helper.DeviceInfoHelper;
import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.domain.BannerData;
import com.privebex.android.truetarget.repository.db.DbStyleRepository;
import com.privebex.android.truetarget.repository.web.WebGCMRepository;
import com.privebex.android.truetarget.slider.SlidingMenuListFragment;
import com.privebex.android.truetarget.task.ReserveMediaEIDsTask;
import com.privebex.android.truetarget.task.SendRegistrationIdToBackendTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashSet;

/**
 * This is the main Activity. It holds a FrameLayout into which the
 * sliding menu list fragment is added.
 */
public class MainActivity extends OnlineActivity {

    final static String TAG = "GCM Demo";
    private final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private GoogleCloudMessaging gcm;
    private Context context;
    private String regid;
    private static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String REGISTERED_USER = "user";

    private SlidingMenuListFragment slidingMenuListFragment;

    /**
     * Id of the container layout that hosts the sliding menu fragment.
     */
    private static final int CONTENT_VIEW_ID = 10101010;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout layout = new FrameLayout(this);
        // The fragment transactions below target this fixed id, so it must be set before any
        // fragment is added.
        layout.setId(CONTENT_VIEW_ID);
        context = getApplicationContext();
        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        String action = getIntent().getAction();
        // Shortcut launches must pass a login check. On failure onCreate returns before the menu,
        // syncs and scan handling, and onResume later adds the menu fragment itself.
        if (action != null && action.equals("shortcut")) {
            boolean toContinue = forceCheckLogin();
            if (!toContinue) {
                return;
            }
        }
        // On recreation the fragment manager restores fragments itself, so a new one is added only
        // on a fresh start.
        if (savedInstanceState == null) {
            slidingMenuListFragment = new SlidingMenuListFragment();
            slidingMenuListFragment.setMenuBuilder(getSlidingMenuBuilderBase());
            final FragmentManager fragmentManager = getFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(CONTENT_VIEW_ID, slidingMenuListFragment);
            transaction.commit();
        }

        updateDealerSelection();

        hideActionBar();

        hideSoftKeyboard();

        // Only non-debuggable builds tag crash reports with the stored username, which is null if
        // none is saved.
        if(!getTrueTargetApp().isDebuggable()) {
            FirebaseCrashlytics.getInstance().setUserId(Prefs.get(this).getString("account.username", null));
        }

        // request for push permissions here.
        requestPermissionsForAction("PERMISSION_NOTIFICATIONS", 58);

        // Start background appraisal sync
        getSyncAppraisalsService();

        // Start background inventory sync
        getSyncInventoryService();

        getSyncAuctionVehiclesService();

        reserveMediaEIDsIfRequired();

        //this will ensure that the restart does not cause infinite loop.
        if(getIntent().getBooleanExtra("SCAN", false)){
            //disable scan
            getIntent().putExtra("SCAN", false);
            vinScanAction();
        }

        if (shouldShowTutorial()) {
            startActivity(new Intent(this, TutorialActivity.class));
        }
    }

    @Override
    protected void setupViews() {

        super.setupViews();

        showBannerLiveData.observe(this, new Observer<BannerData>() {
            @Override
            public void onChanged(BannerData bannerData) {
                showMainBannerView(bannerData);
            }
        });

    }

    /**
     * Returns true when the stored flag is false, falling back to Prefs.DEFAULT_TUTORIAL_VIEWED
     * when nothing is stored. Both the preferences file and the key carry the user's eid, so each
     * user is tracked separately. The version text in the key means a new key shows the tutorial
     * again.
     */
    private boolean shouldShowTutorial() {
        // check if the user has viewed the tutorial for this version before.
        SharedPreferences sp = getSharedPreferences("MainActivity"+getUser_2().getEid(), Context.MODE_PRIVATE);
        boolean canShowTutorial = sp.getBoolean("tutorial.prompt.5_7_7"+getUser_2().getEid(), Prefs.DEFAULT_TUTORIAL_VIEWED);

        return !canShowTutorial;
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Runs the root category query off the main thread on every start. Its return value is not
        // used.
        Thread thread = new Thread(){
            @Override
            public void run(){
                new DbStyleRepository(MainActivity.this).getRootCategory();
            }
        };
        thread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        hideSoftKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isNetworkConnectedAndNotify();
        hideSoftKeyboard();
        // Can finish this activity when Play services are missing and the error is not
        // user-recoverable. The boolean is ignored here.
        checkPlayServices();
        View master = findViewById(R.id.master_view);
        if (master != null) {
            if (dealerHelper != null && dealerHelper.isMasterView()) {
                master.setVisibility(View.VISIBLE);
            } else {
                master.setVisibility(View.GONE);
            }
        }
        // A fragment restored on recreation is reused. Otherwise this covers starts where onCreate
        // skipped adding the fragment, such as a failed shortcut login check.
        if (slidingMenuListFragment == null) {
            slidingMenuListFragment = (SlidingMenuListFragment) getFragmentManager().findFragmentById(CONTENT_VIEW_ID);
        }
        if (slidingMenuListFragment == null) {
            slidingMenuListFragment = new SlidingMenuListFragment();
            slidingMenuListFragment.setMenuBuilder(getSlidingMenuBuilderBase());
            final FragmentManager fragmentManager = getFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(CONTENT_VIEW_ID, slidingMenuListFragment);
            transaction.commit();
        }
        // Re-attach the menu fragment if it has lost its menu builder.
        if (slidingMenuListFragment.getSlidingMenuBuilderBase() == null) {
            slidingMenuListFragment.setMenuBuilder(getSlidingMenuBuilderBase());
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(CONTENT_VIEW_ID, slidingMenuListFragment).commit();

        }

        // prompt Terms and Conditions
        if (shouldShowTerms()){
            showTermsAndConditions();
        }
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        return null;
    }

    @Override
    public boolean enableHomeIconActionSlidingMenu() {
        return false;
    }

    private void reserveMediaEIDsIfRequired() {

        // A missing preference counts as zero reserved ids, so reservation runs.
        int number_of_available_media_eids = Prefs.get(context).getStringSet("reserved.media.eids", new HashSet<>()).size();

        if(number_of_available_media_eids < TrueTargetApplication.MEDIA_EID_MINIMUM_THRESHOLD){

            new ReserveMediaEIDsTask(){

            }.call();

        }
    }

    // Register for GCM push notifications
    public void registerPushNotification() {
        // An empty id from getRegistrationId means none is stored or the app version changed since
        // it was saved.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(context);
            if (regid.isEmpty()) {
                registerInBackground();
            } else {
                Log.v("GCM", "===reg=== registration id available");
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any non-success code returns false. The activity is finished only for errors the user
        // cannot recover from.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private void registerInBackground() {
    }

    /**
     * Stores the registration ID and the app version in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        // Stores only the id and app version. REGISTERED_USER is written in getRegistrationId.
        final SharedPreferences prefs = getGcmPreferences(context);
        String appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putString(PROPERTY_APP_VERSION, appVersion);
        editor.putString(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        String registeredVersion = prefs.getString(PROPERTY_APP_VERSION, null);
        String registeredUser = prefs.getString(REGISTERED_USER, null);
        String currentVersion = getAppVersion(context);
        if (!currentVersion.equals(registeredVersion)) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        // resend RegId if a different user has logged in
        TrueTargetApplication application = (TrueTargetApplication) getApplication();
        // Also resends when no user was stored yet, since registeredUser is then null and never
        // equals a username. The new username is saved before the send starts, so each user switch
        // triggers one resend.
        if (application.initialLoginTaskHasRun() && application.getUser_2() != null && !application.getUser_2().getUsername().equals(registeredUser)) {
            Log.i(TAG, "Different user logged in. resending RegId");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(REGISTERED_USER, application.getUser_2().getUsername());
            editor.apply();
            new SendRegistrationIdToBackendTask() {

            }.call(registrationId);
        }
        return registrationId;
    }

    /**
     * @return Application's version in dot format.
     */
    private static String getAppVersion(Context context) {
        DeviceInfoHelper deviceInfoHelper = new DeviceInfoHelper(context);
        return deviceInfoHelper.getAppVersionDotFormat();
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGcmPreferences(Context context) {
        // This file name links stored registrations to later reads. Changing it drops every saved
        // id and version.
        return getSharedPreferences("ExchangeActivity", Context.MODE_PRIVATE);
    }

    /**
     * Sends the registration ID to the backend.
     */
    private void sendRegistrationIdToBackend(String registrationID) {
        new WebGCMRepository(context).sendGCMResponse(registrationID);
    }
}
