/*
 * Base screen for signed-in parts of the app. It wires lifecycle-paired broadcast receivers for
 * logout, sync failure, lost connectivity, network changes and finished uploads. It binds the
 * appraisal, inventory and auction sync services and runs each sync once its last-sync date is
 * more than a day old. It drives the add-vehicle flow through request codes: a VIN scan or typed
 * VIN leads to an existing-vehicle check, then a style choice, then either detail entry or auction
 * creation through RunListManager callbacks. It also shows a remote-config banner, handles the
 * Carfax OAuth redirect, token storage and sign-out, runs the logout sequence, and prompts for an
 * app review. The VIN, the chosen style and the run-list vehicle are instance fields that carry
 * state between these steps.
 */
package com.privebex.android.truetarget;

import DTVinScanner.DTVinScannerUtils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.CountryHelper;
import com.privebex.android.helper.DateUtils;
import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.BannerData;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.DeviceInfo;
import com.privebex.android.truetarget.domain.DrillDownStyles;
import com.privebex.android.truetarget.domain.ReviewData;
import com.privebex.android.truetarget.domain.ReviewInformation;
import com.privebex.android.truetarget.domain.RunListVehicle;
import com.privebex.android.truetarget.domain.StyleCategory;
import com.privebex.android.truetarget.domain.User;
import com.privebex.android.truetarget.domain.carfax.CarfaxAuth;
import com.privebex.android.truetarget.manager.RunListManager;
import com.privebex.android.truetarget.repository.db.DbMediaRepository;
import com.privebex.android.truetarget.repository.db.FirebaseDatabaseRepository;
import com.privebex.android.truetarget.repository.db.LocalDealerRepository;
import com.privebex.android.truetarget.service.AppraisalService;
import com.privebex.android.truetarget.service.AuctionVehicleService;
import com.privebex.android.truetarget.service.InventoryService;
import com.privebex.android.truetarget.service.MoveAuctionVehicleService;
import com.privebex.android.truetarget.service.UploadService;
import com.privebex.android.truetarget.slider.SlidingMenuBuilderBase;
import com.privebex.android.truetarget.slider.SlidingMenuBuilderConcrete;
import com.privebex.android.truetarget.task.LogoutMFATask;
import com.privebex.android.truetarget.task.LogoutTask;
import com.privebex.android.truetarget.task.carfax.GetCarfaxTokensTask;
import com.privebex.android.truetarget.task.carfax.LogoutCarfaxTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.truetarget.web.WebService;
import com.privebex.android.widget.MyCustomButton;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.ConfigUpdateListenerRegistration;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import javax.annotation.Nullable;

/**
 * Subclasses must supply inflateBinding and may override handleBackPressed,
 * enableHomeIconActionBack, enableHomeIconActionSlidingMenu, setSlidingMenu, postCarfaxLogin and
 * postCarfaxLogout. Both RunListManager listener interfaces are implemented here, so the auction
 * path comes back to this same instance: searchRunListVehicle, then OnFoundRunListVehicleResponse,
 * then addAuctionVehicle, then onCreateAuctionResponse.
 */
public abstract class OnlineActivity extends PermissionsActivity
        implements RunListManager.OnFoundRunListVehicleResponseListener,
        RunListManager.OnCreateAuctionResponseListener {

    private static final String TAG = "OnlineActivity";
    /**
     * Each sync service reference stays null until its ServiceConnection's onServiceConnected
     * assigns it. Every isXOutOfSync check returns false while the matching reference is null.
     */
    protected AppraisalService appraisalService;
    protected InventoryService inventoryService;
    protected AuctionVehicleService auctionVehicleService;
    /**
     * Set by OnFoundRunListVehicleResponse and read by getAuctionVehicle and
     * onCreateAuctionResponse.
     */
    protected RunListVehicle runListVehicle;
    protected DealerHelper dealerHelper;
    /**
     * Last VIN taken from a scan (request 3), AddByVinActivity (2) or ExistingVehicleActivity (6).
     * Later steps of the add flow read it instead of passing it along.
     */
    protected String vin;
    /**
     * Set only when exactly one style matches in addByVin; passed on to detail entry, basic input
     * and auction creation.
     */
    protected StyleCategory selectedStyle;
    protected DrillDownStyles selectedDrillDownStyle;
    protected AuctionVehicle auctionVehicle;
    /**
     * The bound flags become true at the end of onServiceConnected and false on disconnect.
     * onDestroy unbinds only the connections whose flag is still true.
     */
    protected boolean appraisalBound = false;
    protected boolean inventoryBound = false;
    protected boolean auctionVehicleBound = false;
    protected boolean moveAuctionVehicleBound = false;
    protected MoveAuctionVehicleService moveAuctionVehicleService;
    protected ProgressDialog onlineProgressDialog;
    private SlidingMenuBuilderBase slidingMenuBuilderBase;
    /**
     * Posted from the remote-config fetch callback and observed in setupViews, which hands each
     * non-null value to showBannerView.
     */
    protected MutableLiveData<BannerData> showBannerLiveData = new MutableLiveData<>();
    /**
     * Mirrors the "showBanner" key in bannerPrefs. Setting it false from either close button hides
     * every banner observing it.
     */
    private final MutableLiveData<Boolean> showBannerPreference = new MutableLiveData<>();
    /**
     * Each activity logs out through its own receiver while it is in the foreground; the logout
     * dialog is static, so all OnlineActivities share one.
     */
    private BroadcastReceiver beginLogoutReceiver;
    /**
     * showLogoutProgressBar creates it only while it is null. dismissLogoutProgressBar and
     * onFinishLogout reset it to null so the next logout builds a fresh one.
     */
    private static ProgressDialog loggingOutDialog;
    /**
     * Registering for CONNECTIVITY_ACTION returns the last sticky intent and also delivers it to
     * the receiver. This flag makes the receiver skip that first replay and react only to later
     * changes.
     */
    private boolean ignoreStickyBroadcast = false;
    private BroadcastReceiver networkConnectionReceiver;
    private BroadcastReceiver syncFailureReceiver;
    private BroadcastReceiver noInternetConnectionReceiver;
    /**
     * Shared by the logout-reason, Carfax sign-out, decode-failure, rate-app and feedback alerts.
     * Each of them overwrites it.
     */
    private AlertDialog dialog;
    /**
     * Built on the first sync failure and reused for every later one.
     */
    private AlertDialog syncDialog;
    /**
     * Assigned in onCreate after showBanner and setupViews. Neither uses it synchronously, because
     * the banner code only touches it from asynchronous callbacks.
     */
    private Context context;
    private SharedPreferences mPreferences;
    /**
     * The "bannerPrefs" file; only its "showBanner" flag is used, and it defaults to true.
     */
    private SharedPreferences sharedPreferences = null;
    private LinearLayout bannerLayout = null;
    private TextView bannerMessage = null;
    private ImageView closeBannerButton = null;
    private LinearLayout mainBannerLayout = null;
    private TextView mainBannerMessage = null;
    private ImageView mainCloseBannerButton = null;
    /**
     * Set once onLogout has started the logout calls, so duplicate logout broadcasts are ignored.
     */
    private boolean logoutTriggered = false;
    private ConfigUpdateListenerRegistration configUpdateListenerRegistration;

    // States for Carfax Integration
    protected SharedPreferences carfaxPrefs;
    /**
     * Chooses which key saveCarfaxAuthData and getCarfaxAuthData use for the stored token JSON:
     * CARFAX_AUTH_HYBRID when true, CARFAX_AUTH when false.
     */
    protected boolean isHybridCarfax = false;
    private CustomTabsIntent.Builder customTabsIntentBuilder;

    /**
     * Registered in onCreate and unregistered in onDestroy, so unlike the other local receivers it
     * listens while the activity is in the background too. An "upload.complete" result asks to
     * bind all three sync services. Each connection callback then decides whether a sync is due.
     */
    private final BroadcastReceiver RTReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, @NonNull final Intent intent) {
            // The action filter already limits delivery; these checks also skip intents without an
            // action and any other result value.
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction()
                        .equals("com.privebex.android.truetarget.service")) {
                    String result = intent.getStringExtra("result");
                    if (result != null && result.equals("upload.complete")) {
                        getSyncInventoryService();
                        getSyncAppraisalsService();
                        getSyncAuctionVehiclesService();
                    }
                }
            }
        }
    };
    private User user = null;
    private Dealer dealer = null;
    private DbMediaRepository dbMediaRepo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Gets the banner preferences first, because the banner observer set up next reads them
        // when remote config answers.
        super.onCreate(savedInstanceState);

        sharedPreferences = getSharedPreferences("bannerPrefs", Context.MODE_PRIVATE);

        // Starts an asynchronous fetch. Its callback reads the user field when it runs; if user is
        // still null at that time, the non-stage keys are used.
        showBanner();
        setupViews();
        context = this;
        dbMediaRepo = new DbMediaRepository(this);

        carfaxPrefs = getSharedPreferences("CarfaxAuth", MODE_PRIVATE);

        // Lays content out behind the status and navigation bars and hides the status bar.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Utils.getColor(context, R.color.action_bar_background)));
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Sets the label, icon and colour this task shows in the recent-apps list.
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.invplus_icon);
        ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(getString(R.string.app_name), icon, Utils.getColor(context, R.color.colorPrimary));
        setTaskDescription(taskDesc);
        // The extra defaults to false. Its value is stored on the application for the rest of the
        // process.
        boolean isTestMock = getIntent().getBooleanExtra("isTestMock", false);
        getTrueTargetApp().setIsTestMock(isTestMock);
        // The menu is built before the action bar is configured, so the home icon set below
        // matches whether a menu exists.
        createSlidingMenu();

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            enableActionBarUpNavigation();
            // With the defaults (back false, sliding menu true) the menu icon is shown; a subclass
            // that enables back gets the arrow instead.
            if (enableHomeIconActionSlidingMenu() && !enableHomeIconActionBack()) {
                enableActionBarHomeMenu();
            } else {
                enableActionBarHomeArrow();
            }
            actionbar.setHomeButtonEnabled(true);
        }
        dealerHelper = new DealerHelper(this);

        // An intent without "account.reason" produces an empty reason. onFinishLogout then goes
        // straight to the sign-in screen instead of showing an alert first.
        beginLogoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = "";
                if (intent.hasExtra("account.reason")) {
                    reason = intent.getStringExtra("account.reason");
                }
                onLogout(reason);
            }
        };

        // Registered under the same action in onResume, so the action check only filters out
        // intents that have no action.
        syncFailureReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null && intent.getAction()
                        .equals("com.privebex.android.truetarget.web")) {
                    onSyncFailedAlert();
                }
            }
        };

        noInternetConnectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null && intent.getAction()
                        .equals(TrueTargetApplication.NO_INTERNET_NOTIFICATION)) {
                    Alerts.showNoNetworkConnectionAlert(OnlineActivity.this, true);
                }
            }
        };
        // Only loads the user through the application and throws the result away.
        confirmUserIsNotNull();

        ImageView actionBarUpHomeButton = findViewById(android.R.id.home);
        if (actionBarUpHomeButton != null) {
            // Converts 8dp to pixels for the current screen; at a density of 2.0 that is 16px on
            // the top, right and bottom, and 0 on the left.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            actionBarUpHomeButton.setPadding(0, padding, padding, padding);
        }

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        IntentFilter rtIntentFilter = new IntentFilter();
        rtIntentFilter.addAction("com.privebex.android.truetarget.service");
        lbm.registerReceiver(RTReceiver, rtIntentFilter);
        addBackPressedCallback(); // Register the back pressed callback
        // The cached user and dealer feed getDealerEid, getDealerCountry and the Carfax checks.
        // With no user, dealer stays null and getDealerCountry falls back to "USA".
        user = getUser_2();
        if (user != null) {
            dealer = user.getCurrentlySelectedDealer();
        }
        // Must run after carfaxPrefs is assigned, since it reads and clears the saved OAuth state.
        detectCarfaxLogin();
        customTabsIntentBuilder = new CustomTabsIntent.Builder();
    }

    /**
     * Abstract inflation hook for the subclass's root view; nothing in this class calls it.
     */
    protected abstract View inflateBinding(@NonNull LayoutInflater layoutInflater);

    protected void showBanner() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        // A minimum fetch interval of 0 lets every fetch go to the server instead of serving a
        // cached copy.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0).build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        // Initial fetch and show banner
        fetchAndUpdateBanner(remoteConfig);

        // Listen for real-time updates
        configUpdateListenerRegistration = remoteConfig.addOnConfigUpdateListener(new ConfigUpdateListener() {
            @Override
            public void onUpdate(@NonNull ConfigUpdate configUpdate) {
                Log.d(TAG, "Updated keys: " + configUpdate.getUpdatedKeys());

                // Activate the fetched config and update the banner
                remoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        // Runs whether or not activation succeeded, and fetches again so the
                        // banner follows the newest values.
                        fetchAndUpdateBanner(remoteConfig);
                    }
                });
            }

            @Override
            public void onError(@NonNull FirebaseRemoteConfigException error) {
                Log.e("showBanner", "Error fetching remote config: " + error.getMessage());
            }
        });
    }

    /**
     * Picks the stage or production banner keys, then posts a BannerData. postValue delivers it on
     * the main thread, and observers see it only while the activity is at least started. A failed
     * fetch only logs, so the banner keeps its last state.
     */
    private void fetchAndUpdateBanner(FirebaseRemoteConfig remoteConfig) {
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                boolean bannerEnabled;
                String bannerMessage;

                // Usernames containing '/' use the stage banner configuration
                if (user != null && user.getUsername() != null && user.getUsername().contains("/")) {
                    bannerEnabled = remoteConfig.getBoolean("banner_message_enabled_android_stage");
                } else {
                    bannerEnabled = remoteConfig.getBoolean("banner_message_enabled_android");
                }
                // Same test as above; a username containing '/' selects the stage message key as
                // well.
                if (user != null && user.getUsername() != null && user.getUsername().contains("/")) {
                    bannerMessage = remoteConfig.getString("banner_message_android_stage");
                } else {
                    bannerMessage = remoteConfig.getString("banner_message_android");
                }
                showBannerLiveData.postValue(new BannerData(bannerEnabled, bannerMessage));
                Log.d("showBanner", "Banner updated with message: " + bannerMessage);
            } else {
                Log.e("showBanner", "Config fetch failed: " + task.getException());
            }
        });
    }

    protected void setupViews() {
        // Tied to this activity's lifecycle, so the observer is removed on destroy. Null values
        // are skipped.
        showBannerLiveData.observe(this, bannerData -> {
            if (bannerData != null) {
                showBannerView(bannerData);
            }
        });
    }

    /**
     * Looks up the banner views in the subclass's current layout. Any of them can be null when the
     * layout lacks it, so showBannerView checks before using them.
     */
    protected void setupBanner() {
        bannerLayout = findViewById(R.id.banner_Layout);
        bannerMessage = findViewById(R.id.banner_Message);
        closeBannerButton = findViewById(R.id.closeBannerButton);
    }

    protected void setupMainBanner() {
        mainBannerLayout = findViewById(R.id.main_banner_Layout);
        mainBannerMessage = findViewById(R.id.main_banner_Message);
        mainCloseBannerButton = findViewById(R.id.main_closeBannerButton);
    }

    /**
     * The banner is visible only when remote config enables it and the user has not closed it.
     * Example: enabled true with preference true shows the message; after the close button is
     * tapped, the stored preference becomes false and the banner stays hidden on every later
     * screen until the preference is reset. When remote config disables it, it is hidden whatever
     * the preference says.
     */
    protected void showBannerView(BannerData bannerData) {
        // Always setup basic views
        setupBanner();

        // Get saved preference
        boolean isBannerShown = sharedPreferences.getBoolean("showBanner", true);
        // setValue must be called on the main thread. It also triggers the observer added just
        // below as soon as that observer is attached.
        showBannerPreference.setValue(isBannerShown);

        // Update visibility based on preference
        showBannerPreference.observe(this, show -> {
            // Update visibility based on both Firebase data and user preference
            if (bannerLayout != null) {
                if (bannerData.isEnabled() && show) {
                    bannerLayout.setVisibility(View.VISIBLE);
                    bannerMessage.setText(bannerData.getMessage());
                } else {
                    bannerLayout.setVisibility(View.GONE);
                }
            }
        });

        // Setup close button in all cases
        if (closeBannerButton != null) {
            closeBannerButton.setOnClickListener(v -> {
                if (bannerLayout != null) {
                    bannerLayout.setVisibility(View.GONE);
                }
                // Save preference only if user clicks close
                sharedPreferences.edit().putBoolean("showBanner", false).apply();
                // Notifying the LiveData, and not just hiding the view, also hides the main banner
                // when it observes the same preference.
                showBannerPreference.setValue(false);
            });
        }
    }

    /**
     * Same rules as showBannerView, but for the main_banner views. Those views must exist in the
     * current layout, as they are used without null checks. The same "showBanner" preference is
     * shared, so closing either banner hides both.
     */
    protected void showMainBannerView(BannerData bannerData) {
        setupMainBanner();

        // Get saved preference
        boolean isBannerShown = sharedPreferences.getBoolean("showBanner", true);
        showBannerPreference.setValue(isBannerShown);

        // Update visibility based on preference
        showBannerPreference.observe(this, show -> {
            if (bannerData.isEnabled() && show) {
                mainBannerLayout.setVisibility(View.VISIBLE);
                mainBannerMessage.setText(bannerData.getMessage());
            } else {
                mainBannerLayout.setVisibility(View.GONE);
            }
        });

        // Setup close button - always visible when banner is shown
        mainCloseBannerButton.setOnClickListener(v -> {
            mainBannerLayout.setVisibility(View.GONE);
            sharedPreferences.edit().putBoolean("showBanner", false).apply();
            showBannerPreference.setValue(false);
        });
    }

    @Override
    protected void onStart() {

        // A new receiver is created on every start. onStop unregisters it, so network changes are
        // handled only while the activity is visible.
        super.onStart();
        networkConnectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, @NonNull final Intent intent) {

                // Consumes the sticky replay announced by registerReceiver below, then waits for
                // real changes.
                if (OnlineActivity.this.ignoreStickyBroadcast) {
                    OnlineActivity.this.ignoreStickyBroadcast = false;
                    return;
                }
                // EXTRA_NO_CONNECTIVITY is true only when all connectivity is lost. Any other
                // change renews the server session and flushes pending media uploads.
                if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    WebService.loginToMaintainSession(context);
                    startUploadServiceIfRequired();
                }
                // The short class name comes from the intent that launched this activity, for
                // example ".AddByVinActivity", and decides the extra handling for the two add
                // screens.
                if (OnlineActivity.this.getIntent().getComponent() != null) {
                    if (OnlineActivity.this.getIntent()
                            .getComponent()
                            .getShortClassName() != null) {
                        String className = OnlineActivity.this.getIntent()
                                .getComponent()
                                .getShortClassName();
                        if (isNetworkAvailable(context)) {
                            if (slidingMenuBuilderBase != null) {
                                // Back online on an add screen with the menu closed: the menu's
                                // behind offset is set back to its standard dimension.
                                if (className.equals(".AddByVinActivity") || className.equals(".QuickAddActivity")) {
                                    if (!slidingMenuBuilderBase.getSlidingMenu()
                                            .isMenuShowing()) {
                                        slidingMenuBuilderBase.getSlidingMenu()
                                                .setBehindOffsetRes(R.dimen.sliding_menu_offset);
                                    }
                                }
                            }
                        } else if (className.equals(".AddByVinActivity") || className.equals(".QuickAddActivity")) {
                            // Offline on an add screen: the screen closes itself.
                            finish();
                        }
                    }
                }
            }
        };

        IntentFilter changeIntent = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // registerReceiver returns the current sticky connectivity intent, or null when there is
        // none. Only a non-null return arms the skip flag.
        final Intent stickyConnect = OnlineActivity.this.registerReceiver(networkConnectionReceiver, changeIntent);
        if (stickyConnect != null) {
            ignoreStickyBroadcast = true;
        }
    }

    private void addBackPressedCallback() {
        // Register OnBackPressedDispatcher callback (AndroidX way)
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPressed(); // Subclass implementation
            }
        });
    }

    // Method to be overridden by subclasses (defaults to finish)
    protected void handleBackPressed() {
        // Default behavior
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Under the default settings the up button toggles the sliding menu; otherwise it behaves
        // like back. True is always returned, so the framework never does its own up navigation.
        if (!enableHomeIconActionBack() && enableHomeIconActionSlidingMenu() && setSlidingMenu() != null) {
            slidingMenuBuilderBase.getSlidingMenu()
                    .toggle();
        } else {
            onCustomBackPressed();
        }
        return true;
    }

    protected void startMainActivity() {
        startMainActivity(true);
    }

    /**
     * Launching from the application context requires FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP removes
     * the activities above an existing launch activity instead of stacking a new one. Passing
     * false skips the slide transition.
     */
    protected void startMainActivity(boolean triggerAnimation) {
        Intent intent = new Intent(getApplicationContext(), getTrueTargetApp().getLaunchActivity());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getApplicationContext().startActivity(intent);
        if (triggerAnimation) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Breadcrumbs go to Crashlytics only in non-debuggable builds.
        if (!getTrueTargetApp().isDebuggable()) {
            FirebaseCrashlytics.getInstance()
                    .log("onResume Activity: " + getLocalClassName());
        }
        // Retries menu creation if it failed or had not happened yet in onCreate.
        if (slidingMenuBuilderBase == null) {
            createSlidingMenu();
        }
        // Acts only on services that are already bound; binding is started elsewhere.
        checkAndSyncStatus();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // These three registrations pair with the unregistrations in onPause, so only the
        // foreground OnlineActivity reacts to logout, sync-failure and no-internet broadcasts.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(beginLogoutReceiver, new IntentFilter("com.privebex.android.truetarget.LOGOUT"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(syncFailureReceiver, new IntentFilter("com.privebex.android.truetarget.web"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(noInternetConnectionReceiver, new IntentFilter(TrueTargetApplication.NO_INTERNET_NOTIFICATION));
        confirmUserIsNotNull();
        startUploadServiceIfRequired();
    }

    /**
     * Requires context and dbMediaRepo, so it must not run before onCreate. isNetworkAvailable can
     * fall back to a ping, and this call waits for that ping to end. Nothing is enqueued when
     * there is no network or no local media to upload.
     */
    protected void startUploadServiceIfRequired() {
        if (isNetworkAvailable(context)) {
            // only start the upload service when there is local media to upload
            if (!dbMediaRepo.getLocalMediaToUpload()
                    .isEmpty()) {
                UploadService.enqueueWork(this, new Intent());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null checks cover a subclass that overrides onCreate without calling super, where
        // the receivers were never built.
        if (beginLogoutReceiver != null) {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(beginLogoutReceiver);
        }
        if (syncFailureReceiver != null) {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(syncFailureReceiver);
        }
        if (noInternetConnectionReceiver != null) {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(noInternetConnectionReceiver);
        }
    }

    protected TrueTargetApplication getTrueTargetApp() {
        // Assumes the manifest's application class is TrueTargetApplication; otherwise this cast
        // throws ClassCastException.
        return (TrueTargetApplication) getApplication();
    }

    public User getUser_2() {
        return getTrueTargetApp().getUser_2();
    }

    protected void loadUserFromDB() {
        // Calls the overload with true and throws the returned user away.
        getTrueTargetApp().getUser_2(true);
    }

    protected void onSyncFailedAlert() {
        // The alert is built once and reused. The isShowing check keeps repeated failure
        // broadcasts from stacking dialogs. Retry zeroes all sync dates and syncs or binds every service.
        if (syncDialog == null) {
            syncDialog = Alerts.getCustomAlert(context);
            syncDialog.setCancelable(true);
            ((TextView) syncDialog.findViewById(R.id.alert_text)).setText(getString(R.string.sync_did_not_complete));
            ((Button) syncDialog.findViewById(R.id.custom_alert_negative_btn)).setText(getString(R.string.dismiss));
            syncDialog.findViewById(R.id.custom_alert_negative_btn)
                    .setOnClickListener(v -> syncDialog.dismiss());
            ((Button) syncDialog.findViewById(R.id.custom_alert_positive_btn)).setText(getString(R.string.retry));
            syncDialog.findViewById(R.id.custom_alert_positive_btn)
                    .setOnClickListener(v -> {
                        resetSyncServices();
                        syncDialog.dismiss();
                    });
        }
        if (!syncDialog.isShowing()) {
            syncDialog.show();
        }
    }

    /**
     * Resets and restarts appraisals, inventory and auctions, in that order.
     */
    public void resetSyncServices() {
        resetAppraisalSyncService();
        resetInventorySyncService();
        resetAuctionSyncService();
    }

    public void resetAppraisalSyncService() {
        // Both the local and server dates are zeroed, so the next staleness check sees the epoch
        // and syncs. A bound service is then synced directly; otherwise it is bound so the
        // connection callback can start it.
        new Prefs(this).getPreferences()
                .edit()
                .putLong("appraisals.sync_date", 0L)
                .putLong("appraisals.sync_date_server", 0L)
                .apply();
        // After the dates are zeroed, the staleness part of shouldSyncAppraisals always passes. So
        // only auction mode, basic inventory and whether the service is bound decide whether a
        // sync starts.
        if (appraisalBound && appraisalService != null) {
            if (shouldSyncAppraisals()) {
                appraisalService.syncAppraisals();
            }
        } else {
            getSyncAppraisalsService();
        }
    }

    /**
     * Same reset pattern as resetAppraisalSyncService, applied to the inventory date keys and
     * service.
     */
    public void resetInventorySyncService() {
        new Prefs(this).getPreferences()
                .edit()
                .putLong("inventory.sync_date", 0L)
                .putLong("inventory.sync_date_server", 0L)
                .apply();
        if (inventoryBound && inventoryService != null) {
            if (shouldSyncInventory()) {
                inventoryService.syncInventory();
            }
        } else {
            getSyncInventoryService();
        }
    }

    /**
     * Same reset pattern for auction vehicles. That sync is given the EIDs of every locally stored
     * dealer.
     */
    public void resetAuctionSyncService() {
        new Prefs(this).getPreferences()
                .edit()
                .putLong("auction.vehicle.sync_date", 0L)
                .putLong("auction.vehicle.sync_date_server", 0L)
                .apply();
        if (auctionVehicleBound && auctionVehicleService != null) {
            if (shouldSyncAuctions()) {
                auctionVehicleService.syncAuctionVehicles(getDealersEids());
            }
        } else {
            getSyncAuctionVehiclesService();
        }
    }

    public void getSyncInventoryService() {
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(this, InventoryService.class);
        // BIND_AUTO_CREATE starts the service if needed. The result arrives later in
        // inventoryConnection, where the sync decision is made.
        bindService(serviceIntent, inventoryConnection, BIND_AUTO_CREATE);
    }

    public void getSyncAppraisalsService() {
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(this, AppraisalService.class);
        bindService(serviceIntent, appraisalConnection, BIND_AUTO_CREATE);
    }

    public void getSyncAuctionVehiclesService() {
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(this, AuctionVehicleService.class);
        bindService(serviceIntent, auctionVehicleConnection, BIND_AUTO_CREATE);
    }

    /**
     * The move details are passed as extras on the start intent, so the service receives them
     * through startService. The first call also binds, and the connection callback then runs the
     * move; once bound, later calls run moveAuctionVehicle directly.
     */
    public void getMoveAuctionVehiclesService(
            AuctionVehicle auctionVehicle, boolean moveToInventory,
            String stockNumber, int status, String condition) {
        Intent serviceIntent = new Intent(this, MoveAuctionVehicleService.class);
        serviceIntent.putExtra(MoveAuctionVehicleService.VALUE_AUCTION_VEHICLE, auctionVehicle);
        serviceIntent.putExtra(MoveAuctionVehicleService.VALUE_MOVE_TO_INVENTORY, moveToInventory);
        serviceIntent.putExtra(MoveAuctionVehicleService.VALUE_STOCK_NUMBER, stockNumber);
        serviceIntent.putExtra(MoveAuctionVehicleService.VALUE_STATUS, status);
        serviceIntent.putExtra(MoveAuctionVehicleService.VALUE_CONDITION, condition);
        startService(serviceIntent);
        if (!moveAuctionVehicleBound || moveAuctionVehicleService == null) {
            bindService(serviceIntent, moveAuctionVehicleConnection, BIND_AUTO_CREATE);
        } else {
            moveAuctionVehicleService.moveAuctionVehicle();
        }
    }

    /**
     * Returns false, and opens a fresh AuthenticationActivity while finishing this one, when the
     * application's initial login task has not run. Callers should stop their own work on false.
     */
    public boolean forceCheckLogin() {
        if (!getTrueTargetApp().initialLoginTaskHasRun()) {
            Intent intent = new Intent(this, AuthenticationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (networkConnectionReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. Catching here keeps onStop from crashing in that case.
            try {
                unregisterReceiver(networkConnectionReceiver);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // RTReceiver is the only local receiver kept for the whole lifetime of the activity, so it
        // is released here and not in onPause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(RTReceiver);
        // Removing the listener stops later remote-config updates from reaching a destroyed
        // activity.
        if (configUpdateListenerRegistration != null) {
            configUpdateListenerRegistration.remove();
            configUpdateListenerRegistration = null;
        }

        // The logout dialog is static and can belong to a window that is already gone. A failed
        // dismiss is therefore logged instead of rethrown.
        if (loggingOutDialog != null && loggingOutDialog.isShowing()) {
            try {
                loggingOutDialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "Caught exception: " + e);
            }
        }

        // Each connection is unbound only when its flag shows an active binding, and the flag is
        // cleared so a second call does nothing.
        if (appraisalBound) {
            unbindService(appraisalConnection);
            appraisalBound = false;
        }
        if (inventoryBound) {
            unbindService(inventoryConnection);
            inventoryBound = false;
        }
        if (auctionVehicleBound) {
            unbindService(auctionVehicleConnection);
            auctionVehicleBound = false;
        }
        if (moveAuctionVehicleBound) {
            unbindService(moveAuctionVehicleConnection);
            moveAuctionVehicleBound = false;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // System.gc only asks the VM to collect; it does not force a collection.
        System.gc();

        Log.w(TAG, "Low Memory....");
    }

    /**
     * When an end-session endpoint was saved, the remote sign-out runs first and the local logout
     * starts in its onPostExecute, whatever its Boolean result. Without an endpoint the local
     * logout starts at once. The reason is passed through unchanged.
     */
    private void performAzureB2CLogout(final String reason) {
        SharedPreferences prefs = Prefs.get(this);
        String remoteLogoutUrl = prefs.getString("account.end.session.endpoint", null);

        if (remoteLogoutUrl != null) {
            LogoutMFATask logoutMFATask = new LogoutMFATask() {
                @Override
                protected void onPostExecute(Boolean i) {
                    logout(reason);
                }
            };
            logoutMFATask.call(remoteLogoutUrl);
        } else {
            logout(reason);
        }
    }

    /**
     * Runs LogoutTask. When it finishes, the activity is routed via onFinishLogout and the
     * application's logout flag is reset so a later logout can start.
     */
    private void logout(final String reason) {
        TrueTargetApplication app = (TrueTargetApplication) getApplicationContext();

        LogoutTask logoutTask = new LogoutTask() {
            @Override
            protected void onPostExecute(Void result) {
                onFinishLogout(reason);
                if (app != null) {
                    app.resetLogoutFlag();
                }

            }
        };
        logoutTask.call();
    }

    /**
     * Ignored while finishing or after a logout was already started. logoutTriggered is set only
     * after both calls return without throwing, so an exception leaves it false and a later
     * broadcast can try again.
     */
    protected void onLogout(final String reason) {
        if (!isFinishing() && !logoutTriggered) {
            try {
                showLogoutProgressBar();
                performAzureB2CLogout(reason);
                logoutTriggered = true;
            } catch (Exception e) {
                Log.e(TAG, "Caught exception: " + e);
            }
        }
    }

    /**
     * Shared across activities: while another OnlineActivity's dialog still exists, no second one
     * is created.
     */
    public void showLogoutProgressBar() {
        if (loggingOutDialog == null) {
            loggingOutDialog = ProgressDialog.show(this, null, getString(R.string.logging_out));
        }
    }

    protected void dismissLogoutProgressBar() {
        if (loggingOutDialog != null && loggingOutDialog.isShowing()) {
            loggingOutDialog.dismiss();
            loggingOutDialog = null;
        }
    }

    /**
     * An empty or null reason goes straight to AuthenticationActivity and finishes, unless the
     * shared alert dialog is showing right now. A non-empty reason is shown in an alert, and OK or
     * cancelling that alert leads to the same sign-in screen. Any exception is logged, which can
     * leave the user on this screen.
     */
    protected void onFinishLogout(final String reason) {
        try {
            Intent intent = new Intent(this, AuthenticationActivity.class);
            if (loggingOutDialog != null) {
                loggingOutDialog.dismiss();
                loggingOutDialog = null;
            }
            if (reason == null || reason.isEmpty()) {
                if (dialog == null || !dialog.isShowing()) {
                    startActivity(intent);
                    finish();
                }
            } else {
                dialog = Alerts.getCustomAlert(context);
                dialog.setCancelable(true);
                ((TextView) dialog.findViewById(R.id.alert_text)).setText(reason);
                dialog.findViewById(R.id.custom_alert_negative_btn)
                        .setVisibility(View.GONE);
                ((Button) dialog.findViewById(R.id.custom_alert_positive_btn)).setText(getString(R.string.ok));
                dialog.findViewById(R.id.custom_alert_positive_btn)
                        .setOnClickListener(v -> {
                            startActivity(intent);
                            finish();
                        });
                dialog.setOnCancelListener(dialogInterface -> {
                    startActivity(intent);
                    finish();
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "Caught exception: " + e);
        }
    }

    /**
     * Returns the application's connectivity flag and shows the no-network alert as a side effect
     * when it is false.
     */
    protected boolean isNetworkConnectedAndNotify() {
        boolean isConnected = getTrueTargetApp().isNetworkConnected();
        if (!isConnected) {
            Alerts.showNoNetworkConnectionAlert(this, true);
        }
        return isConnected;
    }

    protected void initDealerSelection() {
        if (dealerHelper != null) {
            dealerHelper.initDealerSelection(this, user);
        }
    }

    /**
     * After the selection changes, a dealer that lacks the permission this screen needs sends the
     * user back to the main activity.
     */
    protected void updateDealerSelection() {
        if (dealerHelper != null) {
            dealerHelper.updateDealerSelection(this);
            if (!dealerHelper.checkIfDealerHasActivityPermission(this, user, dealerHelper.getNewAppraisalDealer())) {
                startMainActivity();
            }
        }
    }

    /**
     * Focus is read before and after normal dispatch. When an EditText had focus and the finger
     * lifts outside the view that holds focus now, the soft keyboard is hidden. The offset turns
     * screen coordinates into the focused view's parent coordinates. Example: a view on screen at
     * x 100 with left 20 and a raw touch x of 90 gives x = 10, which is below left 20, so the
     * touch counts as outside.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);
        View w = getCurrentFocus();
        if (v instanceof EditText) {
            if (w != null) {
                int[] scrcoords = new int[2];
                w.getLocationOnScreen(scrcoords);
                float x = event.getRawX() + w.getLeft() - scrcoords[0];
                float y = event.getRawY() + w.getTop() - scrcoords[1];

                if (event.getAction() == MotionEvent.ACTION_UP
                        && (x < w.getLeft() || x >= w.getRight()
                        || y < w.getTop() || y > w.getBottom())
                        && getWindow().getCurrentFocus() != null) {
                    hideSoftKeyboard();
                }
            }
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Dealer picker result: only RESULT_OK applies the new selection, and a sync follows
            // only if the last inventory sync is more than a day old.
            case DealerHelper.REQUEST_DEALER_UPDATE:
                if (Activity.RESULT_OK == resultCode) {
                    if (dealerHelper != null) {
                        dealerHelper.onActivityResult(this, requestCode, resultCode, data);
                        syncSelectedDealers();
                    }
                }
                break;
            // Request 3 is the scanner result started by startVinScan and startVinRescan.
            case 3:
                String vinCode = "";
                if (data != null && data.hasExtra("SCAN_RESULT")) {
                    vinCode = data.getStringExtra("SCAN_RESULT");
                }
                if (resultCode == RESULT_OK) {
                    getTrueTargetApp().getAnalytics().vinScanComplete();
                    // The scanner can return the tokens "ADD_BY_VIN" or "QUICK_ADD" instead of a
                    // code. They open the matching manual-entry screen, compared without regard to
                    // case.
                    if (vinCode != null && vinCode.equalsIgnoreCase("ADD_BY_VIN")) {
                        startActivityForResult(new Intent(this, AddByVinActivity.class), 2);
                    } else if (vinCode != null && vinCode.equalsIgnoreCase("QUICK_ADD")) {
                        Intent intent = new Intent(this, QuickAddActivity.class);
                        // Uses the country picked in the country dialog first, then the current
                        // dealer's country, then "USA".
                        String country = Prefs.get(this).getString("sync.selected_country", getDealerCountry());
                        intent.putExtra("EXTRA_COUNTRY", country);
                        startActivityForResult(intent, 1);
                    } else {
                        // find takes the first VIN-shaped substring anywhere in the scan, so extra
                        // text around the code is tolerated. A match must then pass the VIN
                        // standards check; a failing match and no match at all show different
                        // alerts.
                        Matcher m = DTVinScannerUtils.VIN_PATTERN.matcher(vinCode);
                        if (m.find()) {
                            vin = m.group();
                            if (DTVinScannerUtils.isVinStandardsMet(vin)) {
                                // With auction mode off the VIN goes to the existing-vehicle
                                // check; with it on, a local auction vehicle with that VIN is
                                // looked up first.
                                if (!dealerHelper.isAuctionModeOn()) {
                                    checkExistingVehicle(vin);
                                } else {
                                    checkExistingAuctionVehicle(vin);
                                }
                            } else {
                                Alerts.showErrorAlert(getString(R.string.scanner_invalid_vin), this);
                            }
                        } else {
                            Alerts.showAlert(getString(R.string.scanner_vin_not_found), getString(R.string.scanner_invalid_vin), this);
                        }
                    }
                } else if (resultCode == RESULT_CANCELED && vinCode != null && vinCode.equalsIgnoreCase("SCAN_CAMERA_NOT_AVAILABLE")) {
                    // Handle scan camera not available error here
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.error))
                            .setMessage(context.getString(R.string.scanner_not_available_error))
                            .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> dialogInterface.dismiss())
                            .show();
                }
                break;

            // Request 2 is AddByVinActivity. On RESULT_OK the data intent is required, since the
            // extra is read without a null check.
            case 2:
                if (resultCode == RESULT_OK) {
                    vin = data.getStringExtra(AddByVinActivity.EXTRA_VIN);
                    if (!dealerHelper.isAuctionModeOn()) {
                        checkExistingVehicle(vin);
                    } else {
                        checkExistingAuctionVehicle(vin);
                    }
                }
                break;
            // Request 6 comes from ExistingVehicleActivity and carries the VIN plus the decoded
            // style list for addByVin.
            case 6:
                if (RESULT_OK == resultCode) {
                    vin = data.getStringExtra("VIN");

                    @SuppressWarnings("unchecked")
                    List<DrillDownStyles> styles = (List) data.getSerializableExtra("STYLES");
                    addByVin(vin, styles);
                }
                break;
            case 7:
                // Request 7 only re-runs the sync check when a user is loaded.
                if (getApplication() != null && user != null) {
                    checkAndSyncStatus();
                }
                break;
        }
    }

    /**
     * Exchanges the OAuth code for tokens behind a progress dialog. A null or unauthenticated
     * result shows the error toast. Success goes through postCarfaxLogin, which subclasses can
     * extend and which by default stores the tokens. Cancelling the task also closes the dialog.
     */
    protected void getCarfaxAccessToken(String code, String state) {
        new GetCarfaxTokensTask() {
            ProgressDialog progressDialog;


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(OnlineActivity.this);
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(CarfaxAuth carfaxAuth) {
                super.onPostExecute(carfaxAuth);
                if (carfaxAuth == null || !carfaxAuth.isAuthenticated()) {
                    Toast.makeText(OnlineActivity.this, R.string.carfax_authentication_error, Toast
                            .LENGTH_SHORT)
                            .show();
                } else {
                    postCarfaxLogin(carfaxAuth);
                }
                progressDialog.dismiss();

            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                progressDialog.dismiss();
            }
        }.call(code, state);
    }

    protected void postCarfaxLogin(CarfaxAuth carfaxAuth) {
        saveCarfaxAuthData(carfaxAuth);
    }

    protected void postCarfaxLogout() {
        //Default impl
    }

    /**
     * Reuses the shared dialog field. OK closes the alert before the sign-out starts; Cancel only
     * closes it.
     */
    public void showCarfaxSignOutAlert() {
        dialog = Alerts.getCustomAlert(context);
        TextView alertTitle = dialog.findViewById(R.id.alert_dialog_title);
        alertTitle.setText(getString(R.string.carfax_sign_out_title));
        alertTitle.setVisibility(View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.alert_text)).setText(getString(R.string.carfax_sign_out_message));
        ((Button) dialog.findViewById(R.id.custom_alert_positive_btn)).setText(getString(R.string.ok));
        ((Button) dialog.findViewById(R.id.custom_alert_negative_btn)).setText(getString(R.string.cancel));
        dialog.findViewById(R.id.custom_alert_positive_btn)
                .setOnClickListener(v -> {
                    dialog.dismiss();
                    carfaxLogout();
                });
        dialog.findViewById(R.id.custom_alert_negative_btn)
                .setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Revokes the stored refresh token. When that completes, every entry in carfaxPrefs is
     * cleared, including tokens, the saved state and the user name. Then the postCarfaxLogout hook
     * runs and the sign-out page opens in a Custom Tab, which also ends the session in the
     * browser.
     */
    private void carfaxLogout() {
        CarfaxAuth carfaxAuth = getCarfaxAuthData();
        OnlineActivity context = this;

        new LogoutCarfaxTask() {
            ProgressDialog progressDialog;


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(OnlineActivity.this);
                progressDialog.setMessage(getString(R.string.signing_out_carfax));
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                progressDialog.dismiss();
                carfaxPrefs.edit()
                        .clear()
                        .apply();
                postCarfaxLogout();
                if (customTabsIntentBuilder != null) {
                    CustomTabsIntent customTabsIntent = customTabsIntentBuilder.build();
                    customTabsIntent.launchUrl(context, Uri.parse("https://auth.carfax.com/v2/logout"));
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                progressDialog.dismiss();
            }
        }.call(carfaxAuth.getRefreshToken());
    }

    /**
     * Serialises the tokens with Jackson. If serialisation fails, json stays null, and putString
     * with null removes the key. In hybrid mode the JSON ends up under both CARFAX_AUTH and
     * CARFAX_AUTH_HYBRID, because the first write is unconditional. The signed-in username is
     * recorded as well when a user is loaded.
     */
    public void saveCarfaxAuthData(CarfaxAuth carfaxAuth) {
        ObjectMapper mapper = new ObjectMapper();
        String json = null;
        try {
            json = mapper.writeValueAsString(carfaxAuth);
        } catch (IOException e) {
            Log.e(TAG, "Error serializing CarfaxAuth data", e);
        }

        carfaxPrefs.edit()
                .putString("CARFAX_AUTH", json)
                .apply();

        if (isHybridCarfax) {
            carfaxPrefs.edit()
                    .putString("CARFAX_AUTH_HYBRID", json)
                    .apply();
        } else {
            carfaxPrefs.edit()
                    .putString("CARFAX_AUTH", json)
                    .apply();
        }

        if (user != null) {
            carfaxPrefs.edit()
                    .putString("CARFAX_INV_USER", user.getUsername())
                    .apply();
        }

    }

    /**
     * Returns null both when nothing is stored for the current mode's key and when the stored JSON
     * cannot be parsed. Callers cannot tell these two cases apart.
     */
    protected CarfaxAuth getCarfaxAuthData() {
        String json;
        if (isHybridCarfax) {
            json = carfaxPrefs.getString("CARFAX_AUTH_HYBRID", "");
        } else {
            json = carfaxPrefs.getString("CARFAX_AUTH", "");
        }

        if (json.isEmpty()) {
            return null;
        }

        ObjectMapper mapper = new ObjectMapper();
        CarfaxAuth carfaxAuth = null;
        try {
            carfaxAuth = mapper.readValue(json, CarfaxAuth.class);
        } catch (IOException e) {
            Log.e(TAG, "Error deserializing CarfaxAuth data", e);
        }

        return carfaxAuth;
    }

    /**
     * Runs only when the inventory sync is more than a day old. Bound services sync right away
     * without their shouldSync checks; unbound ones are bound, and their connection callbacks
     * apply those checks.
     */
    private void syncSelectedDealers() {
        if (checkSyncStatus()) {
            if (appraisalService != null) {
                appraisalService.syncAppraisals();
            } else {
                getSyncAppraisalsService();
            }
            if (inventoryService != null) {
                inventoryService.syncInventory();
            } else {
                getSyncInventoryService();
            }
            if (auctionVehicleService != null) {
                auctionVehicleService.syncAuctionVehicles(getDealersEids());
            } else {
                getSyncAuctionVehiclesService();
            }
        }
    }

    protected void confirmUserIsNotNull() {
        getUser_2();
    }

    /**
     * True unless the device reports both a hardware back key and a hardware home key.
     */
    private boolean isNavigationBarAvailable() {
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        return !(hasBackKey && hasHomeKey);
    }

    protected void hideActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    /**
     * Shows the up indicator and hides the app icon. enableActionBarHome relies on this before it
     * swaps the indicator drawable.
     */
    private void enableActionBarUpNavigation() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
    }

    protected void enableActionBarHomeMenu() {
        enableActionBarHome(R.drawable.ic_menu);
    }

    protected void enableActionBarHomeArrow() {
        enableActionBarHome(R.drawable.ic_arrow_back);
    }

    protected void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    protected void enableActionBarHome(int resId) {
        if (getSupportActionBar() != null) {
            enableActionBarUpNavigation();
            getSupportActionBar().setHomeAsUpIndicator(resId);
        }
    }

    /**
     * Turns off the home button, the up indicator and the icon together.
     */
    protected void hideActionBarHome() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
    }

    /**
     * True when the stored inventory sync time is more than a day old. A missing key reads as 0,
     * the epoch, so a device that never synced always counts as stale.
     */
    private boolean checkSyncStatus() {
        SharedPreferences prefs = Prefs.get(this);
        long time = prefs.getLong("inventory.sync_date", 0L);
        Date lastSync = new Date(time);

        return lastSync.before(DateUtils.daysAgo(1));
    }

    /**
     * Opens a new repository on each call and returns an empty list when no dealers are stored.
     */
    public List<Dealer> getDealers() {
        LocalDealerRepository dealerHelper = new LocalDealerRepository(context);
        List<Dealer> dealerList = new ArrayList<>();
        if (dealerHelper.hasDealers()) {
            dealerList = dealerHelper.getDealers();
        }

        return dealerList;
    }

    public Boolean hasDealers() {
        LocalDealerRepository dealerHelper = new LocalDealerRepository(context);

        return dealerHelper.hasDealers();
    }

    /**
     * Any failure while reading is logged and yields an empty array, so auction syncs then receive
     * no dealer EIDs.
     */
    public String[] getDealersEids() {
        LocalDealerRepository dealerHelper = new LocalDealerRepository(context);

        String[] eids = new String[]{};
        try {
            eids = dealerHelper.getDealersEids("_eid");
        } catch (Exception e) {
            Log.e(TAG, "Error fetching dealer EIDs", e);
        }

        return eids;
    }

    /**
     * A null EID short-circuits to null before the repository is opened.
     */
    public Dealer getDealer(String eid) {
        if (eid == null) {
            return null;
        } else {
            LocalDealerRepository dealerHelper = new LocalDealerRepository(context);
            return dealerHelper.getDealerByEid(eid, "_eid");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back key-down is consumed here and goes to onCustomBackPressed, which closes an open
            // menu before the screen's own back handling.
            case KeyEvent.KEYCODE_BACK:
                onCustomBackPressed();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * An open sliding menu is closed with animation first. Only when there is no menu, or it is
     * closed, does the screen's own back handling run.
     */
    public void onCustomBackPressed() {
        if (setSlidingMenu() != null) {
            if (slidingMenuBuilderBase.getSlidingMenu() != null && slidingMenuBuilderBase.getSlidingMenu()
                    .isMenuShowing()) {
                slidingMenuBuilderBase.getSlidingMenu()
                        .toggle(true);
            } else {
                handleBackPressed();
            }
        } else {
            handleBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // startAppropriateActivity sets this extra to true when relaunching the screen already on
        // top. A CLEAR_TOP relaunch then closes the open menu with animation; other intents close
        // it without.
        boolean slidingAnimation = intent.getBooleanExtra("sliding_animation", false);
        if (setSlidingMenu() != null && enableHomeIconActionSlidingMenu()) {
            if (slidingMenuBuilderBase.getSlidingMenu()
                    .isMenuShowing()) {
                slidingMenuBuilderBase.getSlidingMenu()
                        .toggle(slidingAnimation);
            }
        }
    }

    /**
     * Creates the menu on first access, so it is null here only when creation failed or
     * setSlidingMenu returned null.
     */
    public SlidingMenuBuilderBase getSlidingMenuBuilderBase() {
        if (slidingMenuBuilderBase == null) {
            createSlidingMenu();
        }
        return slidingMenuBuilderBase;
    }

    public void updateSlidingMenu() {
        if (slidingMenuBuilderBase != null) {
            slidingMenuBuilderBase.updateSlidingMenu(this, enableHomeIconActionSlidingMenu());
        }
    }

    /**
     * The menu builder is created by reflection, so the class from setSlidingMenu needs an
     * accessible no-argument constructor. A failure is logged and leaves the field null, and
     * onResume tries again.
     */
    public void createSlidingMenu() {
        if (setSlidingMenu() != null) {
            Class givenClass = setSlidingMenu();
            try {
                slidingMenuBuilderBase = (SlidingMenuBuilderBase) givenClass.newInstance();
                slidingMenuBuilderBase.createSlidingMenu(this, enableHomeIconActionSlidingMenu());
            } catch (InstantiationException e) {
                Log.e(TAG, "Error creating sliding menu", e);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Error creating sliding menu", e);
            }
        }
    }

    /**
     * Despite its name this only returns a class. Each menu-related check calls it to see whether
     * a menu is wanted, so a subclass that returns null gets no menu.
     */
    public Class<?> setSlidingMenu() {
        return SlidingMenuBuilderConcrete.class;
    }

    public DealerHelper getDealerHelper() {
        if (dealerHelper == null) {
            dealerHelper = new DealerHelper(context);
        }
        return dealerHelper;
    }

    /**
     * Asks ExistingVehicleActivity to search local records. The exclude flags narrow that search,
     * and the answer comes back as request 6.
     */
    public void checkExistingVehicle(String vin) {

        Intent intent = new Intent(this, ExistingVehicleActivity.class);
        intent.putExtra("VEHICLE_VIN", vin);
        intent.putExtra("EXCLUDE_TRADE", shouldExcludeAppraisals());
        intent.putExtra("EXCLUDE_INVENTORY", shouldExcludeInventory());

        startActivityForResult(intent, 6);
    }

    /**
     * Appraisals are left out of the search in auction mode or when any dealer has basic
     * inventory.
     */
    private boolean shouldExcludeAppraisals() {
        return dealerHelper.isAuctionModeOn() || dealerHelper.isAnyDealerBasicInventory();
    }

    /**
     * Example: a basic-inventory dealer gives false, so inventory is included. Without basic
     * inventory, auction mode or no right to view inventory gives true.
     */
    private boolean shouldExcludeInventory() {
        return !dealerHelper.isAnyDealerBasicInventory() &&
                (dealerHelper.isAuctionModeOn() || !dealerHelper.canViewInventoryIcon(this, null));
    }

    /**
     * A local auction vehicle with this VIN for the selected dealer opens directly as a normal
     * start, not for a result. With no match, the general existing-vehicle check runs instead.
     */
    private void checkExistingAuctionVehicle(String vin) {
        AuctionVehicle auctionVehicle = new AuctionVehicle().findExistingVehicle(
                context, vin, dealerHelper.getNewAppraisalDealerSetting());

        if (auctionVehicle == null) {
            checkExistingVehicle(vin);
        } else {
            Intent intent = new Intent(context, AuctionVehicleDetailActivity.class);
            intent.putExtra("auction_object", auctionVehicle);
            intent.putExtra("from_auction_creation", true);
            startActivity(intent);
        }
    }

    /**
     * Each decoded style becomes a StyleCategory holding its EID and name. Two or more open
     * AddByStyleActivity with request 4. Exactly one is selected at once and the flow moves to
     * detail entry. None shows an alert that depends on the dealer. Example: three styles open the
     * picker; one style skips it.
     */
    public void addByVin(String vin, List<DrillDownStyles> styles) {
        List<StyleCategory> styleCategories = null;
        if (styles != null && styles.size() > 0) {
            styleCategories = new ArrayList<>(styles.size());
            for (DrillDownStyles style : styles) {
                StyleCategory category = new StyleCategory();
                category.setEid(style.getVinStyleEid());
                category.setLabel(style.getStyleName());
                styleCategories.add(category);
            }
        }
        if (styleCategories != null && styleCategories.size() > 1) {
            startActivityForResult(new Intent(
                            this, AddByStyleActivity.class)
                            .putExtra("EXTRA_VIN", vin)
                            .putExtra("EXTRA_CATEGORIES", (Serializable) styleCategories)
                            .putExtra("DRILLDOWN_STYLES", (Serializable) styles),
                    4);
        } else if (styleCategories != null && styleCategories.size() == 1) {
            // These two fields carry the choice into the detail entry, basic input and auction
            // vehicle built later.
            this.selectedStyle = styleCategories.get(0);
            selectedDrillDownStyle = styles.get(0);
            startAppropriateDetailEntryActivity(styles);
        } else {
            // For Canadian dealers an empty decode is reported as a VIN from the other country.
            // The country adjective is formatted into the message.
            if (getTrueTargetApp().isCanadianDealer()) {
                String selectedCountry = Prefs.get(this)
                        .getString("sync.selected_country", getDealerCountry());
                String message = getString(R.string.vin_country_mismatch_message_format);
                Alerts.showAlert("",
                        String.format(message, CountryHelper.adjectiveForCountryAbbreviation(selectedCountry, this)),
                        this);
            } else {
                String message = getString(R.string.unable_to_decode_vin) + getString(R.string.scan_again);
                dialog = Alerts.getCustomAlert(context);
                dialog.setCancelable(true);
                ((TextView) dialog.findViewById(R.id.alert_text)).setText(message);
                ((Button) dialog.findViewById(R.id.custom_alert_positive_btn)).setText(getString(R.string.ok));
                dialog.findViewById(R.id.custom_alert_positive_btn)
                        .setOnClickListener(view -> {
                            dialog.dismiss();
                            // OK on the decode-failure alert asks for camera permissions with
                            // action 60, which leads to startVinRescan through
                            // permissionsForActionGranted.
                            requestPermissionsForAction("PERMISSION_CAMERA_FILES", 60);
                        });
                dialog.findViewById(R.id.custom_alert_negative_btn)
                        .setOnClickListener(view -> dialog.dismiss());
            }
        }
    }

    /**
     * Clears the alert's shown flag first, so the no-network alert appears again even if one was
     * shown before. Online, the scan begins only after permission action 59 is granted.
     */
    public void vinScanAction() {
        if (!((TrueTargetApplication) getApplication()).isNetworkConnected()) {
            Alerts.setNoNetworkConnectionAlertIsDisplayed(false);
            Alerts.showNoNetworkConnectionAlert(this, true);
        } else {
            requestPermissionsForAction("PERMISSION_CAMERA_FILES", 59);
        }
    }

    @Override
    void permissionsForActionGranted(int action) {
        super.permissionsForActionGranted(action);
        // 59 starts a fresh scan with analytics; 60 reopens the scanner after a failed decode,
        // without the SCAN extra or analytics.
        if (action == 59) {
            startVinScan();
        } else if (action == 60) {
            startVinRescan();
        }
    }

    private void startVinScan() {
        Intent intent = new Intent(this, InvPlusVinScannerActivity.class);
        intent.putExtra("SCAN", true);
        getTrueTargetApp().getAnalytics().vinScanStart();
        startActivityForResult(intent, 3);
    }

    private void startVinRescan() {
        startActivityForResult(new Intent(context,
                        InvPlusVinScannerActivity.class),
                3);
    }


    /**
     * Only acts on services that are already bound, and each one syncs only when its staleness
     * check passes. Binding is left to the connection helpers.
     */
    public void checkAndSyncStatus() {

        if (appraisalService != null) {
            if (shouldSyncAppraisals()) {
                appraisalService.syncAppraisals();
            }
        }
        if (inventoryService != null) {
            if (shouldSyncInventory()) {
                inventoryService.syncInventory();
            }
        }
        if (isAuctionOutOfSync()) {
            if (auctionVehicleService != null) {
                auctionVehicleService.syncAuctionVehicles(getDealersEids());
            }
        }
    }

    /**
     * Example: auction mode off, no basic-inventory dealer, and a last appraisal sync two days ago
     * with the service bound gives true. Turning auction mode on makes it false whatever the date.
     */
    private boolean shouldSyncAppraisals() {
        return !dealerHelper.isAuctionModeOn() &&
                !dealerHelper.isAnyDealerBasicInventory() &&
                isAppraisalOutOfSync();
    }

    /**
     * Inventory syncs only outside auction mode, for users who can view inventory, and when it is
     * stale.
     */
    private boolean shouldSyncInventory() {
        return !dealerHelper.isAuctionModeOn() &&
                dealerHelper.canViewInventoryIcon(this, null) &&
                isInventoryOutOfSync();
    }

    private boolean shouldSyncAuctions() {
        return dealerHelper.isAuctionModeOn() && isAuctionOutOfSync();
    }

    /**
     * The "sync.inventory.update" flag is consumed here: reading it as true clears it and returns
     * true once, even while the service is unbound. Otherwise the result is true only with the
     * service bound and the last sync more than a day ago. Calling this has a side effect, so an
     * extra call can use up the flag.
     */
    public boolean isInventoryOutOfSync() {
        SharedPreferences prefs = Prefs.get(context);
        long time = prefs.getLong("inventory.sync_date", 0L);
        Date lastSync = new Date(time);
        SharedPreferences sharedPreferences = new Prefs(this).getPreferences();
        if (sharedPreferences.getBoolean("sync.inventory.update", false)) {
            sharedPreferences.edit()
                    .putBoolean("sync.inventory.update", false)
                    .apply();
            return true;
        } else {
            return inventoryService != null && lastSync.before(DateUtils.daysAgo(1));
        }
    }

    /**
     * Example: a stored date of 0 is the epoch, which is before a day ago, so the result is true
     * as soon as the service is bound.
     */
    public boolean isAppraisalOutOfSync() {
        SharedPreferences prefs = Prefs.get(context);
        long time = prefs.getLong("appraisals.sync_date", 0L);
        Date lastSync = new Date(time);

        return appraisalService != null && lastSync.before(DateUtils.daysAgo(1));
    }

    public boolean isAuctionOutOfSync() {
        SharedPreferences prefs = Prefs.get(context);
        long time = prefs.getLong("auction.vehicle.sync_date", 0L);
        Date lastSync = new Date(time);

        return auctionVehicleService != null && lastSync.before(DateUtils.daysAgo(1));
    }

    public boolean isLogoutTriggered() {
        return logoutTriggered;
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens when nothing has focus, because the window token comes from the focused
        // view.
        if (this.getCurrentFocus() != null && imm != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus()
                            .getWindowToken(),
                    0);
        }
    }

    public void showSoftKeyboard(final View view) {
        InputMethodManager imm =
                (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first so the input method attaches to this view before it is asked to
        // show.
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }

    /**
     * The int is a route selector, not an activity result: 2 opens AddByVinActivity and any other
     * value opens QuickAddActivity. Canadian dealers choose a country first.
     */
    public void startAppraisalCreation(int resultCode, Activity activity) {
        if (!getTrueTargetApp().isCanadianDealer()) {
            startAppropriateActivity(resultCode, activity);
        } else {
            countrySelectionDialog(resultCode, activity);
        }
    }

    /**
     * Full-screen and not cancelable, so it closes only through its cancel button or a country
     * choice. Buttons are wired after show; they exist once the content view is set.
     */
    private void countrySelectionDialog(final int resultCode, final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.My_Holo_Light_FullScreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Utils.getColor(context, R.color.semi_transparent)));
        }
        dialog.setContentView(R.layout.select_country_layout_main);
        MyCustomButton cancelButton = dialog.findViewById(R.id.country_cancel);
        cancelButton.setOnClickListener(view -> dialog.dismiss());
        dialog.setCancelable(false);

        dialog.show();
        initCountryButtons(dialog, resultCode, activity);
    }

    /**
     * The chosen country is saved as "sync.selected_country", which quick add and the VIN-mismatch
     * alert read later. The choice then continues with the same selector.
     */
    void initCountryButtons(final Dialog dialog, final int resultCode, final Activity activity) {
        mPreferences = Prefs.get(this);

        ImageButton mCountryCanadaButton = dialog.findViewById(R.id.country_canada);

        mCountryCanadaButton.setOnClickListener(v -> {
            mPreferences.edit()
                    .putString("sync.selected_country", "CAN")
                    .apply();
            dialog.dismiss();
            startAppropriateActivity(resultCode, activity);
        });

        ImageButton mCountryUsaButton = dialog.findViewById(R.id.country_usa);

        mCountryUsaButton.setOnClickListener(v -> {
            mPreferences.edit()
                    .putString("sync.selected_country", "USA")
                    .apply();

            dialog.dismiss();
            startAppropriateActivity(resultCode, activity);
        });
    }

    private void startAppropriateActivity(int resultCode, Activity activity) {
        if (resultCode == 2) {
            Intent intent = new Intent(activity, AddByVinActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // True when relaunching the same screen class, so onNewIntent there closes its menu
            // with animation.
            boolean sliding_animation = activity instanceof AddByVinActivity;
            intent.putExtra("sliding_animation", sliding_animation);
            startActivityForResult(intent, 2);
        } else {
            Intent intent = new Intent(activity, QuickAddActivity.class);
            String country = Prefs.get(this).getString("sync.selected_country", getDealerCountry());
            intent.putExtra("EXTRA_COUNTRY", country);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            boolean sliding_animation = activity instanceof QuickAddActivity;
            intent.putExtra("sliding_animation", sliding_animation);
            startActivityForResult(intent, 1);
        }
        // Applies the slide transition to whichever add screen was started.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Stops the bound appraisal service, then zeroes its sync dates when the server date is more
     * than a day old, so the next check syncs again. Nothing happens when the service is not
     * bound.
     */
    public void stopAppraisalService() {
        if (appraisalService != null) {
            appraisalService.stopAppraisalService();
            resetAppraisalSynDateIfRequired();
        }
    }

    private void resetAppraisalSynDateIfRequired() {
        SharedPreferences prefs = Prefs.get(context);
        long time = prefs.getLong("appraisals.sync_date_server", 0L);
        Date lastSync = new Date(time);

        if (lastSync.before(DateUtils.daysAgo(1))) {
            // Resets SYNC_DATE to 0
            new Prefs(this).getPreferences()
                    .edit()
                    .putLong("appraisals.sync_date", 0L)
                    .putLong("appraisals.sync_date_server", 0L)
                    .apply();
        }
    }

    public void stopInventoryService() {
        if (inventoryService != null) {
            inventoryService.stopInventoryService();
        }
    }


    /**
     * Binders are in-process LocalBinders, and getService receives this activity. The reference is
     * assigned before shouldSyncAppraisals runs, because that check is false while the service is
     * null. The bound flag is set last.
     */
    private final ServiceConnection appraisalConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {

            AppraisalService.LocalBinder b = (AppraisalService.LocalBinder) binder;

            appraisalService = b.getService(OnlineActivity.this);
            if (shouldSyncAppraisals()) {
                appraisalService.syncAppraisals();
            }
            appraisalBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            appraisalBound = false;
        }
    };

    /**
     * Same flow as appraisalConnection, for inventory; this connection is public.
     */
    public final ServiceConnection inventoryConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            InventoryService.LocalBinder b = (InventoryService.LocalBinder) binder;

            inventoryService = b.getService(OnlineActivity.this);
            if (shouldSyncInventory()) {
                inventoryService.syncInventory();
            }

            inventoryBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            inventoryBound = false;
        }
    };

    /**
     * Same flow for auction vehicles, passing every stored dealer EID to the sync.
     */
    private final ServiceConnection auctionVehicleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            AuctionVehicleService.LocalBinder b = (AuctionVehicleService.LocalBinder) binder;

            auctionVehicleService = b.getService(OnlineActivity.this);
            if (shouldSyncAuctions()) {
                auctionVehicleService.syncAuctionVehicles(getDealersEids());
            }

            auctionVehicleBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            auctionVehicleBound = false;
        }
    };

    /**
     * On connect the move always runs at once, using the extras from the intent that started the
     * service.
     */
    private final ServiceConnection moveAuctionVehicleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            MoveAuctionVehicleService.LocalBinder b =
                    (MoveAuctionVehicleService.LocalBinder) binder;

            moveAuctionVehicleService = b.getService(OnlineActivity.this);
            moveAuctionVehicleService.moveAuctionVehicle();
            moveAuctionVehicleBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            moveAuctionVehicleBound = false;
        }
    };

    /**
     * Only the first entry of getAllNetworks is checked. A mobile or Wi-Fi network that reports
     * CONNECTED returns true at once. Any other type or state falls back to a ping. No networks at
     * all returns false without pinging. Example: a connecting Wi-Fi network first leads to the
     * ping, whose exit code decides.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = cm.getAllNetworks();
        if (networks.length > 0) {
            NetworkInfo networkInfo = cm.getNetworkInfo(networks[0]);
            if (networkInfo != null && (isNetworkTypeMobile(networkInfo.getType()) || isNetworkTypeWifi(networkInfo.getType()))) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED && networkInfo.isConnected()) {
                    return true;
                } else {
                    return isConnected();
                }
            } else {
                return isConnected();
            }
        }
        return false;
    }

    /**
     * Runs a single ping and waits for it to end, so the calling thread blocks until then. Exit
     * code 0 means reachable. An interruption or failure to launch gives false and sets the
     * thread's interrupt flag.
     */
    public static boolean isConnected() {
        boolean isConnected = false;
        try {
            Process exitProcess = Runtime.getRuntime().exec("ping -c 1 google.com");
            int exitValue = exitProcess.waitFor();
            if (exitValue == 0) {
                isConnected = true;
            }
        } catch (InterruptedException | IOException e) {
            Thread.currentThread().interrupt();
            Log.e(TAG, "Network check failed", e);
        }
        return isConnected;
    }

    /**
     * Counts the legacy ConnectivityManager mobile types and the listed extra numbers as mobile;
     * anything else is not.
     */
    public static boolean isNetworkTypeMobile(int networkType) {
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            // mobile network types without public constants
            case 10:
            case 11:
            case 12:
            case 14:
            case 15:
                return true;
            default:
                return false;
        }
    }

    public static boolean isNetworkTypeWifi(int networkType) {
        // 13 is a Wi-Fi network type without a public constant
        return networkType == ConnectivityManager.TYPE_WIFI
                || networkType == 13;
    }

    /**
     * Together with the next hook this picks the up button's role. With the defaults (false, true)
     * it shows the menu icon and toggles the sliding menu.
     */
    public boolean enableHomeIconActionBack() {
        return false;
    }

    public boolean enableHomeIconActionSlidingMenu() {
        return true;
    }

    public void setDealerHelper(DealerHelper dealerHelper) {
        this.dealerHelper = dealerHelper;
    }

    /**
     * A match with vehicle data marks this screen RESULT_OK and creates the auction vehicle,
     * keeping the loading dialog up until onCreateAuctionResponse. No match closes the dialog
     * opened by startAppropriateDetailEntryActivity and falls back to manual detail entry.
     */
    @Override
    public void OnFoundRunListVehicleResponse(RunListVehicle vehicle) {
        runListVehicle = vehicle;
        if (runListVehicle != null && runListVehicle.getVehicle() != null) {
            setResult(RESULT_OK);
            showOnlineProgressDialog(getString(R.string.loading));
            RunListManager runListManager = new RunListManager(this);
            runListManager.setCreateAuctionResponseListener(this);
            runListManager.addAuctionVehicle(getAuctionVehicle());
        } else {
            dismissOnlineProgressDialog();
            startVehicleDetailEntryActivity();
        }
    }

    /**
     * Built from the VIN, the selected style and any run-list data; the dealer EID comes from the
     * new-appraisal dealer setting. The year string goes through Integer.parseInt, which throws
     * NumberFormatException for non-numeric text. The odometer type is copied only when a physical
     * auction is present.
     */
    private AuctionVehicle getAuctionVehicle() {
        AuctionVehicle auctionVehicle = new AuctionVehicle();
        auctionVehicle.setType("AuctionVehicle");
        auctionVehicle.setVin(vin);
        if (selectedStyle != null) {
            auctionVehicle.setStyle(selectedStyle.getDescription());
        }

        if (selectedDrillDownStyle != null) {
            auctionVehicle.setYear(
                    Integer.parseInt(selectedDrillDownStyle.getYear()));
            auctionVehicle.setMake(selectedDrillDownStyle.getMakeName());
            auctionVehicle.setModel(selectedDrillDownStyle.getModelName());
            auctionVehicle.setVinStyleEid(selectedDrillDownStyle.getVinStyleEid());
        }

        if (runListVehicle != null) {
            if (runListVehicle.getPhysicalAuction() != null) {
                auctionVehicle.setAuctionLocation(runListVehicle.getPhysicalAuction()
                        .getAuctionLocation());
                auctionVehicle.setOdometerLabelType(runListVehicle.getVehicle()
                        .getOdometerType());
            }

            if (runListVehicle.getVehicle() != null) {
                auctionVehicle.setMileage(runListVehicle.getVehicle()
                        .getMileage());
            }
        }
        auctionVehicle.setDealerEid(dealerHelper.getNewAppraisalDealerSetting());

        return auctionVehicle;
    }

    /**
     * In auction mode the run list is searched for the VIN and the answer arrives in
     * OnFoundRunListVehicleResponse. Otherwise Canadian dealers without basic inventory get basic
     * input (request 8) and everyone else gets detail entry (request 5).
     */
    protected void startAppropriateDetailEntryActivity(
            List<DrillDownStyles> styles) {
        if (dealerHelper.isAuctionModeOn()) {
            showOnlineProgressDialog(getString(R.string.loading));
            RunListManager runListManager = new RunListManager(this);
            runListManager.setOnFoundRunListVehicleResponseListener(this);
            runListManager.searchRunListVehicle(vin);
        } else {
            if (getTrueTargetApp().isCanadianDealer() && !dealerHelper.isAnyDealerBasicInventory()) {
                startBasicInputActivity(styles);
            } else {
                startVehicleDetailEntryActivity();
            }
        }
    }

    private void startBasicInputActivity(List<DrillDownStyles> styles) {
        startActivityForResult(new Intent(this,
                        AppraisalBasicInputActivity.class)
                        .putExtra("EXTRA_VIN", vin)
                        .putExtra("EXTRA_ACTION", "EXTRA_ACTION_ADD_APPRAISAL")
                        .putExtra("EXTRA_CATEGORY", selectedStyle)
                        .putExtra("DRILLDOWN_STYLES", (Serializable) styles),
                8);
    }

    public void startVehicleDetailEntryActivity() {
        startActivityForResult(new Intent(this,
                        VehicleDetailsEntryActivity.class)
                        .putExtra("EXTRA_VIN", vin)
                        .putExtra("EXTRA_CATEGORY", selectedStyle)
                        .putExtra("DRILLDOWN_STYLE", selectedDrillDownStyle),
                5);
    }

    @Override
    public void onCreateAuctionResponse(AuctionVehicle auctionVehicle) {
        // The detail screen receives the created vehicle and, when there is one, the run-list
        // vehicle. A null result means creation failed and shows an error alert. The loading
        // dialog closes in both cases.
        if (auctionVehicle != null) {
            Intent intent = new Intent(OnlineActivity.this, AuctionVehicleDetailActivity.class);
            intent.putExtra("auction_object", auctionVehicle);
            if (runListVehicle != null) {
                intent.putExtra("run_list_object", runListVehicle);
            }
            intent.putExtra("from_auction_creation", true);
            startActivity(intent);
        } else {
            new AlertDialog.Builder(OnlineActivity.this)
                    .setTitle("Error")
                    .setMessage(getString(R.string.vehicle_create_error))
                    .setPositiveButton(android.R.string.ok, (d, l) -> d.dismiss())
                    .show();
        }
        dismissOnlineProgressDialog();
    }

    public void showOnlineProgressDialog(int resId) {
        showOnlineProgressDialog(getString(resId));
    }

    /**
     * One non-cancelable dialog is created on first use and reused; each call only changes its
     * message and shows it again.
     */
    public void showOnlineProgressDialog(String message) {
        if (onlineProgressDialog == null) {
            onlineProgressDialog = new ProgressDialog(this);
            onlineProgressDialog.setCancelable(false);
            onlineProgressDialog.setCanceledOnTouchOutside(false);
        }
        onlineProgressDialog.setMessage(message);
        onlineProgressDialog.show();
    }

    public void dismissOnlineProgressDialog() {
        if (onlineProgressDialog != null) {
            onlineProgressDialog.dismiss();
        }
    }

    /**
     * The arrow's visibility doubles as the record of whether dealer selection is on; the enable
     * and disable methods below keep it in step with the header's click listener.
     */
    public boolean isDealerSelectionEnabled(ViewHolder holder) {
        return holder.getView(R.id.dealer_selector_arrow)
                .getVisibility() == View.VISIBLE;
    }

    public void disableDealerSelectionHeader(ViewHolder holder) {
        holder.getView(R.id.dealerName_header)
                .setOnClickListener(null);
        holder.getView(R.id.dealer_selector_arrow)
                .setVisibility(View.GONE);
    }

    public void enableDealerSelectionHeader(ViewHolder holder) {
        View headerBar = holder.getView(R.id.dealerName_header);
        holder.getView(R.id.dealer_selector_arrow)
                .setVisibility(View.VISIBLE);
        headerBar.setOnClickListener(view -> initDealerSelection());
    }

    public void sendEmail(String address, String subject) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to email apps. A null subject is left out
        // instead of sent empty.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        if (subject != null) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        startActivity(Intent.createChooser(emailIntent, getString(R.string.select_email_application)));
    }

    /**
     * Also refreshes the cached user field. With no user loaded it returns false, so terms are
     * never shown.
     */
    public boolean shouldShowTerms() {
        user = getUser_2();
        if (user != null) {
            return !user.isTermsAcknowledged();
        }
        return false;
    }

    public void showTermsAndConditions() {
        Intent intent = new Intent(this, TermsAndConditionsActivity.class);
        intent.putExtra(InternalBrowserActivity.EXTRA_TITLE, getString(R.string.terms_conditions));
        intent.putExtra(InternalBrowserActivity.EXTRA_URL, "https://dealer-terms.example/terms-conditions/");

        startActivity(intent);
    }

    // Allow nullable return, if no dealers with this method will return null
    @Nullable
    public Dealer getCurrentlySelectedDealer() {
        return dealer;
    }

    public boolean isCarfaxNewIntegrationEnabled() {
        return dealer != null && dealer.isCarfaxNewIntegrationEnabled();
    }

    /**
     * Returns an empty string, not null, when no dealer is selected.
     */
    public String getDealerEid() {
        return dealer != null ? dealer.getEid() : "";
    }

    public String getDealerCountry() {
        return dealer != null ? dealer.getDealerCountry() : "USA";
    }

    /**
     * Handles an OAuth redirect that arrives as the launch intent's data URI. The state query
     * parameter is compared with the one saved before sign-in, and only a match exchanges the
     * code.
     */
    private void detectCarfaxLogin() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String state = uri.getQueryParameter("state");
                String code = uri.getQueryParameter("code");

                String preState = carfaxPrefs.getString("CARFAX_STATE", "");
                // The returned state must equal the one saved before the auth request. A missing
                // or different state, or no saved state, shows the error toast instead of
                // exchanging the code.
                if (state != null && !preState.isEmpty() && state.equals(preState)) {
                    getCarfaxAccessToken(code, state);
                } else {
                    Toast.makeText(this, R.string.carfax_authentication_error, Toast.LENGTH_SHORT)
                            .show();
                }

                // The saved state is cleared after either outcome, so each state value can be used
                // for only one redirect.
                carfaxPrefs.edit()
                        .putString("CARFAX_STATE", "")
                        .apply();
            }
        }
    }

    /**
     * getReviewDataFromPrefs assigns mPreferences, so it must run before the counter is read.
     * Example: with the stored counter at 3 and a review interval of 3, the counter is saved as 4,
     * then 3 % 3 == 0 on an active config shows the prompt and resets it to 1. Without review data
     * the counter is not advanced.
     */
    public void showPlayStoreDialog() {
        ReviewData reviewData = getReviewDataFromPrefs();
        int counter = mPreferences.getInt("COUNTER", 1);
        if (reviewData != null) {
            // Update the counter in SharedPreferences after each use
            mPreferences.edit()
                    .putInt("COUNTER", counter + 1)
                    .apply();
            if (counter % reviewData.getCounter() == 0 && reviewData.isActive()) {
                showRateAppDialog();
                // Reset the counter in SharedPreferences
                mPreferences.edit()
                        .putInt("COUNTER", 1)
                        .apply();
            }
        }
    }

    private ReviewData getReviewDataFromPrefs() {
        mPreferences = Prefs.get(this);
        Gson gson = new Gson();
        String json = mPreferences.getString("REVIEW_DATA", "");
        // A missing key yields an empty string, which Gson parses to null, and the caller then
        // skips the prompt.
        return gson.fromJson(json, ReviewData.class);
    }

    /**
     * Ticking "don't show again" on either answer stores inactive ReviewData with an interval of
     * 100, so the isActive check stops later prompts. Yes opens the in-app review; No opens the
     * feedback form.
     */
    private void showRateAppDialog() {
        dialog = Alerts.getCustomAlert(context);
        TextView alertTitle = dialog.findViewById(R.id.alert_dialog_title);
        CheckBox checkBox = dialog.findViewById(R.id.dont_show_again);
        alertTitle.setText(getString(R.string.rate_text));
        alertTitle.setVisibility(View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.alert_text)).setText(getString(R.string.dialog_review_text));
        checkBox.setVisibility(View.VISIBLE);

        ((Button) dialog.findViewById(R.id.custom_alert_positive_btn)).setText(getString(R.string.yes));
        ((Button) dialog.findViewById(R.id.custom_alert_negative_btn)).setText(getString(R.string.no));

        dialog.findViewById(R.id.custom_alert_positive_btn)
                .setOnClickListener(v -> {
                    if (checkBox.isChecked()) {
                        ReviewData reviewData = new ReviewData(false, 100);
                        saveReviewDataToPrefs(reviewData);
                    }
                    dialog.dismiss();
                    showReviewManager();
                });
        dialog.findViewById(R.id.custom_alert_negative_btn)
                .setOnClickListener(v -> {
                    if (checkBox.isChecked()) {
                        ReviewData reviewData = new ReviewData(false, 100);
                        saveReviewDataToPrefs(reviewData);
                    }
                    dialog.dismiss();
                    showFeedbackDialogFailure(context);
                });
    }

    private void saveReviewDataToPrefs(ReviewData reviewData) {
        Gson gson = new Gson();
        String json = gson.toJson(reviewData);
        mPreferences.edit()
                .putString("REVIEW_DATA", json)
                .apply();
    }

    /**
     * A failed review request is dropped silently, and nothing is shown.
     */
    private void showReviewManager() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                launchReviewFlow(manager, reviewInfo);
            }
        });
    }

    private void launchReviewFlow(ReviewManager manager, ReviewInfo reviewInfo) {
        Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
        flow.addOnCompleteListener(task -> {
            // The flow has finished; the result is not used.
        });
    }

    /**
     * Send closes the dialog before reading the text; the EditText still exists after dismiss, so
     * its content is still available. Not now just closes it.
     */
    private void showFeedbackDialogFailure(Context dialogContext) {
        dialog = Alerts.getCustomAlert(dialogContext);
        TextView alertTitle = dialog.findViewById(R.id.alert_dialog_title);
        alertTitle.setText(getString(R.string.feedback));
        alertTitle.setVisibility(View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.alert_text)).setText(getString(R.string.dialog_review_good));
        dialog.findViewById(R.id.feedbackEdit)
                .setVisibility(View.VISIBLE);
        ((Button) dialog.findViewById(R.id.custom_alert_positive_btn)).setText(getString(R.string.send));
        ((Button) dialog.findViewById(R.id.custom_alert_negative_btn)).setText(getString(R.string.not_now));
        dialog.findViewById(R.id.custom_alert_positive_btn)
                .setOnClickListener(v -> {
                    dialog.dismiss();
                    sendDataToFireStore(((EditText) dialog.findViewById(R.id.feedbackEdit)).getText()
                            .toString());
                    Toast.makeText(dialogContext, R.string.sent_feedback, Toast.LENGTH_SHORT)
                            .show();
                });
        dialog.findViewById(R.id.custom_alert_negative_btn)
                .setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Saves the feedback with device details and the username; user must be loaded, as its
     * username is read without a null check.
     */
    private void sendDataToFireStore(String feedback) {
        FirebaseDatabaseRepository databaseRepository = new FirebaseDatabaseRepository();
        DeviceInfo deviceInfo = new DeviceInfo(context);
        databaseRepository.addOrUpdateInformation(new ReviewInformation(
                feedback, deviceInfo, user.getUsername()));
    }
}
