/*
 * Runs the vehicle detail screen for whichever vehicle the application currently holds, in
 * appraisal or inventory mode as the application reports it. onCreate reads that vehicle and
 * builds the permission and data helpers; updateVehicle then wires every section through init(),
 * starts background sync tasks through sync(), and fills the views through refresh(). Each sync
 * task's callbacks redraw the sections it feeds. A shared counter of running progress indicators
 * decides when the swipe spinner stops and when follow-up sections are set up, and a map of
 * registered tasks decides whether a new sync may start and when the blocking progress dialog goes
 * away. Edits go out to other screens under request codes that onActivityResult matches, and
 * changes are persisted through saveVehicle, whose export result can trigger further syncs.
 */
package com.privebex.android.truetarget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privebex.android.BookSettingsHelper;
import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.LoadingDialog;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.helper.VehicleHelper;
import com.privebex.android.truetarget.dialog.OnChangeListener;
import com.privebex.android.truetarget.domain.AppraisalType;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.ConditionReportResult;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.StyleCategory;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.VehicleSyncParam;
import com.privebex.android.truetarget.manager.BookManager;
import com.privebex.android.truetarget.manager.MMRManager;
import com.privebex.android.truetarget.manager.TrueScoreManager;
import com.privebex.android.truetarget.repository.db.DbMediaRepository;
import com.privebex.android.truetarget.repository.web.ConsumerReportRepository;
import com.privebex.android.truetarget.task.BackgroundAsyncTask;
import com.privebex.android.truetarget.task.ConditionReportTask;
import com.privebex.android.truetarget.task.RunAutoCheckTask;
import com.privebex.android.truetarget.task.TrimStyleConfirmationTask;
import com.privebex.android.truetarget.task.TrimStyleStatusCheckTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.truetarget.web.WebService;
import com.privebex.android.widget.MyCustomButton;
import com.privebex.android.widget.VehicleDetailSwipeRefreshView;
import com.fasterxml.jackson.databind.JsonNode;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;
import DTVinScanner.DTVinScannerUtils;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.CentralAppraisalHelper;
import com.privebex.android.helper.IOUtils;
import com.privebex.android.helper.SimpleVehicle;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.helper.StringPatternUtils;
import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.domain.AppraisalEvaluation;
import com.privebex.android.truetarget.domain.AppraisalTransition;
import com.privebex.android.truetarget.domain.CentralAppraisal;
import com.privebex.android.truetarget.domain.CentralAppraisalState;
import com.privebex.android.truetarget.domain.Contact;
import com.privebex.android.truetarget.domain.EstimateReconSummary;
import com.privebex.android.truetarget.domain.InventoryStatus;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.MoveAppraisalToInventoryResult;
import com.privebex.android.truetarget.domain.PricingDataSource;
import com.privebex.android.truetarget.domain.ReorderValuationBookSourcesList;
import com.privebex.android.truetarget.domain.SalesPerson;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.privebex.android.truetarget.domain.carfax.CarfaxAuth;
import com.privebex.android.truetarget.domain.history.AutoCheckHistoryReport;
import com.privebex.android.truetarget.domain.options.ColorType;
import com.privebex.android.truetarget.domain.options.VehicleColor;
import com.privebex.android.truetarget.domain.options.VehicleEngine;
import com.privebex.android.truetarget.domain.options.VehicleTransmission;
import com.privebex.android.truetarget.domain.output.OutputVehicle;
import com.privebex.android.truetarget.manager.VehicleManager;
import com.privebex.android.truetarget.repository.LocalACVTrackerRepository;
import com.privebex.android.truetarget.repository.LocalHistoryReportRepository;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.repository.db.DbStyleRepository;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;
import com.privebex.android.truetarget.repository.db.LocalContactRepository;
import com.privebex.android.truetarget.repository.db.LocalDealerRepository;
import com.privebex.android.truetarget.service.ServiceEvent;
import com.privebex.android.truetarget.task.AcceptAppraisalCentralRecommendationTask;
import com.privebex.android.truetarget.task.EvaluateAppraisalTask;
import com.privebex.android.truetarget.task.ExportVehicleTask;
import com.privebex.android.truetarget.task.GetConditionReportPDFTask;
import com.privebex.android.truetarget.task.GetDisclosurePDFTask;
import com.privebex.android.truetarget.task.MoveAppraisalTask;
import com.privebex.android.truetarget.task.ReconEstimateSummaryTask;
import com.privebex.android.truetarget.task.RequestAppraisalCentralRecommendationTask;
import com.privebex.android.truetarget.task.SavePDFTask;
import com.privebex.android.truetarget.task.SyncACVTrackerTask;
import com.privebex.android.truetarget.task.SyncAppraisalCentralRecommendationTask;
import com.privebex.android.truetarget.task.SyncDisclosuresTask;
import com.privebex.android.truetarget.task.SyncEvaluationTask;
import com.privebex.android.truetarget.task.SyncHistoryReportsTask;
import com.privebex.android.truetarget.task.SyncMediaCollectionTask;
import com.privebex.android.truetarget.task.SyncOptionsTask;
import com.privebex.android.truetarget.task.SyncPricingReportForSourceTask;
import com.privebex.android.truetarget.task.SyncStyleTask;
import com.privebex.android.truetarget.task.SyncTrueScoreTask;
import com.privebex.android.truetarget.task.SyncValuationsTask;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.privebex.android.widget.AppraisalCentralStatusView;
import com.privebex.android.widget.CarfaxHeaderView;
import com.privebex.android.widget.MyTextView;
import com.privebex.android.widget.RoundedImageView;
import com.privebex.android.widget.values.ACVTrackerValues.ACVTrackerView;
import com.privebex.android.widget.values.offerModule.OfferValuesViewNew;
import com.privebex.android.widget.values.truetarget.TrueTargetView;
import com.privebex.android.widget.values.valuation.ValuationView;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * @brief Android Activity to display Vehicle Detail Page (VDP)
 */
public class VehicleDetailActivity extends OnlineActivity {

    /**
     * Public name of the ACV tracker summary service; initACVList and syncACVTracker pass the same
     * text as a literal, so changing one without the others splits them.
     */
    public static final String ACV_TOP3_SERVICE = "acvtracker_summary";
    /**
     * Intent extra key for the cached condition report sent to AppraisalConditionReportActivity;
     * the result for request 21 is read back under the literal "conditionReport", which has the
     * same text.
     */
    public static final String CONDITION_REPORT = "conditionReport";
    /**
     * Result extra set to true, together with RESULT_OK, when request 10 reports that the
     * appraisal was moved to inventory, so the activity that started this screen can tell a move
     * happened.
     */
    public static String MOVED_TO_INVENTORY = "MOVED_TO_INVENTORY";

    /**
     * Log tag; onPause and initVehicleWonTask log under the same text written as a literal.
     */
    private static final String TAG = "VehicleDetailActivity";

    /**
     * Title handed to the PDF viewer. setConditionReportButtons sets it from the condition report
     * type, and saveAndLaunchPDFActivity reads it for both condition report and disclosure PDFs;
     * being static, its last value is shared by every instance of this screen.
     */
    private static String pdfTitle;

    /**
     * True when we came directly from my disclosures, false otherwise.
     */
    private static boolean forceAppraisalListOnBack;

    /**
     * Set in onCreate when the from_existing_vehicles extra is true and some dealer uses basic
     * inventory; handleBackPressed checks it only after forceAppraisalListOnBack, so the appraisal
     * list still wins when both are set.
     */
    private static boolean forceInventoryListOnBack;
    /**
     * True when the screen was opened from appraisal creation or from existing vehicles;
     * handleBackPressed uses it as the last fallback before a plain finish.
     */
    private static boolean forceMainActivityOnBack;

    /**
     * Holds the most recent custom alert built by the number entry confirmation, trim style, offer
     * check or one-time hint code; the save listeners dismiss it through this field, so a later
     * alert replaces the reference to an earlier one.
     */
    AlertDialog alertDialog;

    private ConsumerReportRepository consumerReportRepository;
    private Context context;
    /**
     * Loading dialog for one-off network actions (consumer condition report, PDF download, vehicle
     * won move); it is shown and dismissed by those callbacks and is separate from loadingDialog
     * below.
     */
    private LoadingDialog loading;
    /**
     * Progress dialog shared by beginTask and endTask and also assigned directly by the trim
     * style, move-to-inventory and email code. beginTask only creates a new one while this is
     * null, and endTask and onStop set it back to null after dismissing.
     */
    private ProgressDialog loadingDialog;
    private SharedPreferences preferences;
    private SharedPreferences settingsPrefs;
    /**
     * Per-user preferences holding the flags of hints that showOneTimeAlert has already shown and
     * the user has acknowledged.
     */
    private SharedPreferences oneTimeHintPrefs;
    /**
     * Built in updateVehicle, registered in onResume and unregistered in onPause; it triggers one
     * sync the first time the device regains connectivity after an offline start.
     */
    private BroadcastReceiver networkConnectionReceiver;
    /**
     * Starts as the connectivity state at creation; once true, the network receiver ignores
     * further connectivity changes, so the automatic sync happens at most once per activity
     * instance.
     */
    private boolean syncedInitially;
    /**
     * Set when registerReceiver returns a sticky connectivity intent; the receiver then skips that
     * first delivery, which only repeats the current state rather than reporting a change.
     */
    private boolean ignoreStickyBroadcast = false;
    private VehicleHelper vehicleHelper;
    private BookSettingsHelper bookSettingsHelper;
    private Vehicle vehicle;
    private View moveToInventoryButton;
    /**
     * Row that opens the vehicle description screen; refreshVehicleType hides it in appraisal mode
     * and refreshListeners only gives it a click listener in inventory mode.
     */
    private TableLayout autoInkButton;
    private Button bookout_button;
    private View appraisalTypeSection;
    private Button email_section;
    private Button viewDocumentsSection;
    private ImageView headerSliderChevron;

    /**
     * Tasks registered through beginTask, mapped to whether each one blocks the UI with the
     * progress dialog. sync() refuses to start while this map is not empty, and endTask dismisses
     * the dialog once no remaining entry maps to true.
     */
    private final Map<BackgroundAsyncTask<?, ?, ?>, Boolean> activeTasks = new HashMap<>();
    private boolean isAppraisal;
    private BookManager bookManager;
    private MMRManager mmrManager;
    private TrueScoreManager trueScoreManager;
    /**
     * Number of progress indicators started and not yet stopped. startOverallProgressIndicator and
     * stopOverallProgressIndicator move it by one per call; reaching zero stops the swipe spinner
     * and sets up the sections that wait for all refreshes to finish.
     */
    private int numElementsRefreshing = 0;
    /**
     * Posts swipe-to-refresh work to the main looper so it runs after the refresh callback returns
     * instead of inside it.
     */
    private final Handler swipeRefreshHandler = new Handler();
    private UserPermissionHelper userPermissionHelper;
    /**
     * Id of the book view most recently positioned by setBooksOrderAndVisibility, so the next book
     * is placed below it; 0 means the next book goes below the bookout button, and reorderBooks
     * resets it to 0 when done.
     */
    private int prvResId = 0;
    /**
     * Kept so isAutoCheckTaskRunning can report whether an AutoCheck purchase started by
     * syncAutoCheckIfRequired is still in progress.
     */
    private RunAutoCheckTask runAutoCheckTask;

    /**
     * Typed copies of the current vehicle read by refreshVehicleType; appraisal-only code reads
     * appraisalVehicle and inventory-only code reads inventoryVehicle, so each must be set in the
     * matching mode.
     */
    private InventoryVehicle inventoryVehicle;
    private AppraisalVehicle appraisalVehicle;

    private View trimStyleLayout;
    /**
     * Trim/style confirmation status from the last status task: -1 until a task returns, 0 when
     * confirmation is still needed (layout shown), 1 when confirmed (layout hidden). The
     * move-to-inventory click uses it to decide whether to ask, confirm or proceed.
     */
    private int trimStyleConfirmation = -1;
    /**
     * Style choices from syncStyle, sorted there; it stays null until a non-empty result arrives,
     * and the style picker then falls back to a one-item list built from the vehicle's current
     * style.
     */
    private List<StyleCategory> styleList;

    private View photosOfVehicle;
    /**
     * True only when the vehicle's dealer has appraisal central enabled and the user can access
     * advanced appraisals; computed once in onCreate and checked before every appraisal central
     * view or sync.
     */
    private boolean hasPermissionToAccessAppraisalCentral = false;
    /**
     * Injected by syncMedia through the application's media component on each call, so it must not
     * be read before syncMedia has run.
     */
    @Inject
    DbMediaRepository dbMediaRepo;
    /**
     * Last condition report received from ConditionReportTask or from the editor's result; it is
     * passed to the editor when the condition report button is tapped, and is null until one of
     * those arrives.
     */
    private ConditionReportResult conditionReport;
    /**
     * Disclosure JSON from syncDisclosures; forwarded as text to the basic input screen, and a
     * null or JSON-null value makes startMVDAIfRequired open the disclosures screen.
     */
    private JsonNode canadaDisclosureObject;
    /**
     * Pending email builder set by sendEmail; syncMedia runs it once after a successful media sync
     * and then clears it, so a failed or skipped sync leaves it waiting.
     */
    private OnChangeListener emailListener;
    private Button transferInventoryButton;
    /**
     * Looks up and returns typed views under the content root; created in onCreate right after
     * setContentView so it can find them.
     */
    private ViewHolder ui;

    // Refreshes media (and the appraisal central recommendation) once an upload has completed
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        // Receives the local broadcasts of the upload service, registered in onResume and removed
        // in onPause.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the service action is handled; the result extra must equal "upload.complete"
            // for anything to happen.
            if (intent.getAction().equals("com.privebex.android.truetarget.service")) {
                // A fresh DealerHelper is built on each broadcast only to check auction mode
                // before syncing the appraisal central recommendation.
                DealerHelper dealerHelper = new DealerHelper(getTrueTargetApp());
                if (intent.getStringExtra("result").equals("upload.complete") && !isLogoutTriggered()) {
                    // Passing true clears the media sync date so the task refetches instead of
                    // trusting its cached sync time.
                    syncMedia(true);
                    if (isAppraisal && hasPermissionToAccessAppraisalCentral && !dealerHelper.isAuctionModeOn()) {
                        syncAppraisalCentralRecommendation(true);
                    }
                }
            }
        }
    };


    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        // Inflates the same layout without a parent; onCreate separately calls setContentView with
        // it, and every view lookup in this class goes through the content set there.
        View view =inflater.inflate(R.layout.vdp_ondemand, null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class must run first because later steps read getUser_2, getTrueTargetApp and
        // dealerHelper from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vdp_ondemand);

        // Must follow setContentView, since the ViewHolder resolves views under the content root
        // that call creates.
        ui = new ViewHolder(findViewById(android.R.id.content));

        context = this;
        loading = new LoadingDialog(context);
        consumerReportRepository = new ConsumerReportRepository(this);

        // Called for its side effect of notifying the user when offline; the boolean result is not
        // used at this point.
        isNetworkConnectedAndNotify();

        // Makes the stub_import view visible before any of the lookups below search for views
        // under it.
        inflateStub();

        preferences = new Prefs(context).getPreferences();
        // Both preference files are named per user by appending the user's eid, so settings and
        // hint flags stay separate between users on one device.
        settingsPrefs = getSharedPreferences("SettingsActivity" + getUser_2().getEid(), Context.MODE_PRIVATE);
        oneTimeHintPrefs =
                getSharedPreferences("ONE_TIME_HINT_PREFERENCES" + getUser_2().getEid(), Context.MODE_PRIVATE);

        // Hybrid Carfax mode is fixed here from the user's selected dealer and later read by
        // initCarfax and refreshHistoryReports.
        if (getUser_2() != null) {
            isHybridCarfax = WebService.isHybridCarfax(getUser_2().getCurrentlySelectedDealer());
        }

        // The vehicle comes from application state, not from the intent; if that state is gone or
        // the vehicle lacks an id or eid the screen closes at once and skips all later setup.
        vehicle = getTrueTargetApp().getCurrentVehicle();
        if (vehicle == null || vehicle.getId() == null || vehicle.getEid() == null) {
            Log.e(TAG, "Vehicle object is null: global application state has been destroyed!");
            finish();
            return;
        }

        Intent intent = getIntent();

        // Permission needs both the dealer feature and the user's advanced appraisal access; it
        // stays false when the vehicle has no dealer eid.
        if (vehicle != null && vehicle.getDealerEid() != null) {
            hasPermissionToAccessAppraisalCentral =
                dealerHelper.getDealer(vehicle.getDealerEid()).isDealerAppraisalCentralEnabled()
                        && getUser_2().canAccessAppraisalAdvanced();
        }

        // Sync the appraisal central recommendation when the extra is present but false
        if (getTrueTargetApp().isInAppraisal() && hasPermissionToAccessAppraisalCentral) {
            if (intent.hasExtra("from_appraisal_creation") &&
                    !intent.getBooleanExtra("from_appraisal_creation", false)) {
                syncAppraisalCentralRecommendation(true);
            }
        }


        // The three back-navigation flags are checked by handleBackPressed in this order, so the
        // disclosures flag takes priority over the other two.
        forceAppraisalListOnBack = intent.getBooleanExtra("from_disclosures", false);
        forceInventoryListOnBack = intent.getBooleanExtra("from_existing_vehicles", false) &&
                dealerHelper.isAnyDealerBasicInventory();
        // Either extra sets this flag, so opening from existing vehicles can set both this and
        // forceInventoryListOnBack.
        forceMainActivityOnBack = intent.getBooleanExtra("from_appraisal_creation", false) || intent.getBooleanExtra("from_existing_vehicles", false);

        // Helpers are bound to the vehicle object and dealer as they are now; later reassignments
        // of the vehicle field do not rebuild them.
        userPermissionHelper = new UserPermissionHelper(getUser_2(), vehicle, dealerHelper.getDealer(vehicle.getDealerEid()));
        vehicleHelper = new VehicleHelper(this, vehicle);
        bookSettingsHelper = new BookSettingsHelper(this);
        bookManager = new BookManager(this, getUser_2());
        mmrManager = new MMRManager(this, vehicle);
        trueScoreManager =
            new TrueScoreManager(this, this.vehicle, dealerHelper.getDealer(vehicle.getDealerEid()));

        // View references held in fields because refreshVehicleType, init and the
        // move-to-inventory code toggle them repeatedly.
        moveToInventoryButton = (View) ui.getView(R.id.moveToInventoryButton);

        autoInkButton = (TableLayout) ui.getView(R.id.vehicleDescriptionButton);
        appraisalTypeSection = (View) ui.getView(R.id.appraisalTypeSection);
        email_section = (Button) findViewById(R.id.email_section);
        viewDocumentsSection = (Button) findViewById(R.id.view_disclosure_section);
        trimStyleLayout = findViewById(R.id.trimStyle_confirmation_layout);
        photosOfVehicle = (View) ui.getView(R.id.vehicle_thumbnail);
        headerSliderChevron = ui.getImageView(R.id.vehicleHeaderSliderChevron);
        bookout_button = (Button) findViewById(R.id.bookout_button);

        // If the device is offline now, the network receiver will run one sync when connectivity
        // returns.
        syncedInitially = getTrueTargetApp().isNetworkConnected();

        // Must run before initSwipeRefreshLayout and updateVehicle, since it sets isAppraisal and
        // the typed vehicle fields that every init and sync reads.
        refreshVehicleType();
        initSwipeRefreshLayout();

        // We only show dealer info here if we're in "on demand master" view.
        if (dealerHelper.isMasterView()) {
            updateDealerName();
        }

        // Runs init, the first sync and the first refresh, and builds the network receiver that
        // onResume later registers.
        updateVehicle();

        showPlayStoreDialog();
    }

    private void updateDealerName() {
        // The dealer line is made visible even when the dealer lookup returns null; in that case
        // the text is left as the layout defines it.
        ui.getMyTextView(R.id.vdp_dealer_name).setVisibility(View.VISIBLE);
        if (getDealer(vehicle.getDealerEid()) != null) {
            ui.getMyTextView(R.id.vdp_dealer_name).setText(getResources().getString(R.string.dealer) +
                    ": " + getDealer(vehicle.getDealerEid()).getName());

        }
    }

    private void inflateStub() {
        // Only sets visibility; onCreate calls it before the other view lookups.
        findViewById(R.id.stub_import).setVisibility(View.VISIBLE);
    }

    private void initSwipeRefreshLayout() {
        // Action bar
        setSupportActionBar((Toolbar) findViewById(R.id.custom_toolbar));
        enableActionBarHomeArrow();

        VehicleDetailSwipeRefreshView swipeRefreshView =
                ui.getVehicleDetailSwipeRefreshView(R.id.swipe_to_refresh);
        // Four color resources cycle in the refresh spinner.
        swipeRefreshView.setColorSchemeResources(
                R.color.swipe_refresh_color_1,
                R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3,
                R.color.swipe_refresh_color_4);
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh work runs as a posted Runnable on the main thread after the listener
                // returns.
                swipeRefreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Check network connectivity first to disable swipe refresh properly
                        if (isNetworkConnectedAndNotify() && !isLogoutTriggered()) {
                            // A forced sync resets sync dates so cached results are refetched; the
                            // condition report and recon estimate are reloaded separately because
                            // sync() skips them for inventory or checks them differently.
                            VehicleDetailActivity.this.sync(true);
                            initConditionReport();
                            syncReconEstimateSummary();
                        } else {
                            // Offline or logging out: one stop call drops the counter (clamped at
                            // zero) and, at zero, turns the spinner off and runs the finishing
                            // setup.
                            VehicleDetailActivity.this.stopOverallProgressIndicator();
                        }
                    }
                });
            }
        });
    }

    private void sync(boolean forceRefresh) {
        // Only tasks registered through beginTask count here; if any of them is still running, the
        // whole sync is skipped, including the sections whose tasks never register.
        if (!noTasksAreRunning() || isLogoutTriggered()) {
            return;
        }
        // Style choices are fetched only for appraisals, since only the appraisal header offers a
        // style picker.
        if (getTrueTargetApp().isInAppraisal()) {
            syncStyle();
        }
        // Options and media sync in both modes; forceRefresh clears their cached sync dates first.
        syncOptions(forceRefresh);

        syncMedia(forceRefresh);

        if (vehicleHelper.shouldShowMMR()) {
            mmrManager.syncMMROptions(forceRefresh);
        }

        // Inventory vehicles sync TrueScore, valuations, pricing reports and history reports;
        // appraisals reach these only with advanced access.
        if (!isAppraisal) {
            syncTrueScoreIfRequired(forceRefresh);
            syncValuations(forceRefresh);
            syncPricingReports(forceRefresh);
            syncHistoryReports(forceRefresh);
        } else {
            // Appraisal syncs beyond options and media require advanced appraisal access.
            if (userPermissionHelper.userCanAccessAppraisalAdvanced()) {
                syncReconEstimateSummary();
                syncEvaluation(forceRefresh);
                if (hasPermissionToAccessAppraisalCentral) {
                    if (((AppraisalVehicle) vehicle).getCentralAppraisal() == null || ((AppraisalVehicle) vehicle)
                        .getCentralAppraisal().getRecommendationResponseDate() == null) {
                        // No recommendation response yet: always sync.
                        syncAppraisalCentralRecommendation(true);
                    } else {
                        // A response already exists, so a sync date reset happens only on a forced
                        // refresh.
                        syncAppraisalCentralRecommendation(forceRefresh);
                    }
                }
                syncTrueScoreIfRequired(forceRefresh);
                syncValuations(forceRefresh);
                syncHistoryReports(forceRefresh);
                //Only should be available in Canadian dealers
                if (getTrueTargetApp().isCanadianDealer()) {
                    syncDisclosures();
                    syncACVTracker(forceRefresh);
                }
                syncPricingReports(forceRefresh);
            } else if (isAppraisal && getTrueTargetApp().isCanadianDealer()) {
                syncDisclosures();
            }
        }
    }

    /**
     * Called after each history reports sync; the manager does the sync, and this only applies the
     * TrueScore 2 visibility rule.
     */
    private void syncTrueScore2IfRequired(boolean forceOnline) {
        if (!shouldShowTrueScore2()) {
            return;
        }

        trueScoreManager.syncTrueScore(forceOnline);
    }

    private boolean shouldShowTrueScore2() {
        // TrueScore 2 needs the base TrueScore rule, a non-Canadian dealer and configurable
        // appraisals; for example a US dealer with configurable appraisals gets TrueScore 2 and
        // not the original score.
        return vehicleHelper.shouldShowTrueScore() &&
                !getTrueTargetApp().isCanadianDealer() && dealerHelper.hasFeatureConfigurableAppraisals(vehicle.getDealerEid());
    }

    private boolean shouldShowTrueScore() {
        // The complement of shouldShowTrueScore2 within the base rule: a Canadian dealer, or a
        // dealer without configurable appraisals, gets the original score, so the two never show
        // together.
        return vehicleHelper.shouldShowTrueScore() &&
                (getTrueTargetApp().isCanadianDealer() || !dealerHelper.hasFeatureConfigurableAppraisals(vehicle.getDealerEid()));
    }

    public void saveMMRConfiguration(String sLocationId, String sSellerId) {
        // Public so the MMR views can save a location/seller pair; onActivityResult also uses it
        // for request 57 with "trim" and the selected trim.
        mmrManager.saveMMRConfiguration(sLocationId, sSellerId);
    }

    private void startOverallProgressIndicator() {
        // Every start adds one, including the five views started for one AutoTrader/Cars sync;
        // with AutoTrader/Cars, eBay and AuctionNet syncing together the counter reaches 7.
        numElementsRefreshing++;

        if (numElementsRefreshing > 0) {
            // Just after an increment the counter is positive, so each start keeps the swipe
            // spinner on.
            ui.getVehicleDetailSwipeRefreshView(R.id.swipe_to_refresh).setRefreshing(true);
        }
    }

    private void stopOverallProgressIndicator() {
        numElementsRefreshing--;

        // Clamp at zero in case this is called more often than startOverallProgressIndicator.
        if (numElementsRefreshing <= 0) {
            // Finishing setup runs each time the counter reaches zero; for example, from 7, the
            // five AutoTrader/Cars stops leave 2, and only the last of the eBay and AuctionNet
            // stops triggers it.
            numElementsRefreshing = 0;
            ui.getVehicleDetailSwipeRefreshView(R.id.swipe_to_refresh).setRefreshing(false);

            // These sections depend on data the refreshes load, so they are set up only after
            // every indicator has stopped and not during logout.
            if (!isLogoutTriggered()) {
                initOtherHistoryReports();
                initEmailSend();
                initViewDocuments();

                initWholesaleBillOfSale();

                // Trim style confirmation and move-to-inventory exist only for appraisals;
                // initMoveToInventory also hides the button while the counter is above zero.
                if (isAppraisal) {
                    initTrimStyleConfirmation();
                    initMoveToInventory();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // registerReceiver returns the current sticky connectivity intent, and the system also
        // delivers that intent to the receiver right after registering, which the flag below tells
        // it to skip.
        Intent stickyIntent = registerReceiver(
                networkConnectionReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (stickyIntent != null) {
            ignoreStickyBroadcast = true;
        }

        // Registered on resume and removed on pause, so upload completions are only handled while
        // the screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.privebex.android.truetarget.service")
        );

        // Enables the settings activity component each time this screen resumes.
        Utils.setComponentEnabled(context,
                new ComponentName(context, SettingsActivity.class), true);
    }

    protected void updateVehicle() {

        // Views must be initialised and given listeners before sync tasks start calling refresh
        // and display methods on them.
        init();

        Intent intent = getIntent();
        // The UPDATE_MERCHANDISING extra makes the screen export options and description first;
        // that save then forces an options sync when it succeeds.
        if (intent != null && intent.getBooleanExtra("UPDATE_MERCHANDISING", false) == true) {
            saveVehicle(EnumSet.of(VehicleSyncParam.OPTIONS, VehicleSyncParam.DESCRIPTION));
        }

        // Uses cached sync dates; refresh() then fills views with what is already stored while
        // tasks run.
        sync(false);
        refresh();

        // Created here but only registered in onResume, so onCreate must reach updateVehicle
        // before the first resume.
        networkConnectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The first delivery after registering repeats the sticky state; it only clears
                // the flag.
                if (ignoreStickyBroadcast) {
                    ignoreStickyBroadcast = false;
                } else {
                    boolean noConnectivity =
                            intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    // Nothing happens while offline or once a sync has been done with network, so
                    // only the first reconnection after an offline start triggers a sync.
                    if (noConnectivity || syncedInitially) {
                        return;
                    }
                    VehicleDetailActivity.this.sync(false);
                    syncedInitially = true;
                }
            }
        };

        setVDPActionBarHeader();
    }

    private void setVDPActionBarHeader() {
        // In neither mode the action bar title is left unchanged.
        if (getTrueTargetApp().isInAppraisal()) {
            setActionBarTitle(getString(R.string.tabs_appraisals));
        } else if (getTrueTargetApp().isInInventory()) {
            setActionBarTitle(getString(R.string.tabs_inventory));
        }
    }

    /**
     * Initialize view and load them with data from vehicle object
     */
    private void init() {

        // handle re-ordering of books based on current values
        reorderBooks();

        // Every init reads isAppraisal, the typed vehicles and permissions, so refreshVehicleType
        // must have run before init; reorderBooks runs first so book views are positioned before
        // being bound.
        initConditionReport();
        initVehicleHeader();
        initEngineSelection();
        initTransmissionSelection();

        initMerchandising();
        initPricingWidget();
        initTrueScore();
        initTrueScore2();
        initTrueTarget();
        initStockingInformation();

        initHistoryReports();
        initACVList();
        initVehicleOffer();
        initEvaluationNotes();
        initOptionsAndNotes();
        initOptionalEquipment();

        initContact();
        initAuctionNet();
        initMmr();
        initEbay();
        initAutoTrader();
        initBooks();
        initTransferInventory();

    }

    private void initTrimStyleConfirmation(){
        // Called from stopOverallProgressIndicator only under isAppraisal, each time the counter
        // reaches zero, so each such time starts a new status check and replaces the button
        // listener.
        if(isAppraisal){
            Button trimStyleConfirmationButton = (Button) findViewById(R.id.trimStyleButton);

            //Initial check for view
            TrimStyleStatusCheckTask t = new TrimStyleStatusCheckTask() {
                @Override
                protected void onPostExecute(Integer statusCode) {
                    super.onPostExecute(statusCode);
                    trimStyleConfirmation = statusCode;
                    if (statusCode == 0) {
                        trimStyleLayout.setVisibility(View.VISIBLE);
                    } else if (statusCode == 1) {
                        trimStyleLayout.setVisibility(View.GONE);
                    }
                }
            };
            // The status check runs for the appraisal vehicle field, which must be set in
            // appraisal mode.
            t.call(appraisalVehicle);

            // Tapping confirms the trim and style through TrimStyleConfirmationTask, whose
            // returned status is handled like the initial check.
            trimStyleConfirmationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrimStyleConfirmationTask task = new TrimStyleConfirmationTask() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // Writes the shared loadingDialog field, so endTask or onStop may
                            // dismiss this dialog before the task ends; the null check below
                            // covers onStop having cleared it.
                            loadingDialog = new ProgressDialog(context);
                            loadingDialog.setMessage(getResources().getString(R.string.appraisal_trimstyle_loading));
                            loadingDialog.setCancelable(false);
                            loadingDialog.setCanceledOnTouchOutside(false);
                            loadingDialog.show();
                        }

                        @Override
                        protected void onPostExecute(Integer statusCode) {
                            super.onPostExecute(statusCode);
                            trimStyleConfirmation = statusCode;
                            if (statusCode == 0) {
                                trimStyleLayout.setVisibility(View.VISIBLE);
                            } else if (statusCode == 1) {
                                trimStyleLayout.setVisibility(View.GONE);
                            }
                            if(loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    };
                    task.call(appraisalVehicle);
                }
            });
        }
        else{
            View empty = findViewById(R.id.trimStyle_confirmation_layout);
            // Outside appraisal mode the confirmation layout is hidden.
            empty.setVisibility(View.GONE);
        }
    }

    private void initConditionReport() {
        // Called from init, from swipe refresh and when the condition report editor returns
        // without OK; each call starts a new ConditionReportTask.
        if (isAppraisal) {
            View noCondition = findViewById(R.id.inventory_condition_report_button_layout);
            // Appraisals use their own button layout, so the inventory layout is hidden.
            noCondition.setVisibility(View.GONE);
            // Without advanced access the appraisal condition report layout keeps whatever
            // visibility the layout gives it, and no buttons are wired.
            if (userPermissionHelper.userCanAccessAppraisalAdvanced()) {
                MyCustomButton conditionReportButton = (MyCustomButton) findViewById(R.id.appraisal_condition_report_button);
                MyCustomButton conditionReportPdfButton = (MyCustomButton) findViewById(R.id.appraisal_condition_report_pdf_button);
                initConditionReportButtons(conditionReportButton, conditionReportPdfButton);

                // Same view as conditionReportPdfButton, looked up again to attach the PDF
                // listener.
                View conditionReportPdfButtonEnabled = findViewById(R.id.appraisal_condition_report_pdf_button);
                conditionReportPdfButtonEnabled.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Check network connectivity first
                        if (isNetworkConnectedAndNotify()) {
                            // isAppraisal is passed as the isFullReport flag, so appraisals
                            // request the full report.
                            getConditionReportPDF(isAppraisal);
                        }
                    }
                });

                // The consumer condition report button appears only for appraisals whose type is
                // CONSUMER.
                if (appraisalVehicle != null && appraisalVehicle.getAppraisalType() != null && appraisalVehicle.getAppraisalType().equals(AppraisalType.CONSUMER)) {
                    View consumerConditionReportButton = findViewById(R.id.appraisal_consumer_condition_report_button);
                    consumerConditionReportButton.setVisibility(View.VISIBLE);

                    consumerConditionReportButton.setOnClickListener(v->{

                        if(isNetworkConnectedAndNotify()){
                            // The dialog is dismissed on both outcomes of the repository callback.
                            loading.showDialog();
                            String dealerEid = vehicle.getDealerEid();
                            // The cookie is built from the vehicle's dealer eid; see
                            // getCustomCookie.
                            String consumerReportCookie = getCustomCookie(dealerEid);

                            String vehicleEid = vehicle.getEid();

                            consumerReportRepository.consumerConditionReport(vehicleEid, consumerReportCookie,
                                data -> {
                                    // A null response only closes the dialog; non-null data is
                                    // handed to the internal browser under its RESPONSE extra.
                                    if(data!=null) {
                                        Intent intent = new Intent(context, InternalBrowserActivity.class);
                                        intent.putExtra(InternalBrowserActivity.RESPONSE, data);
                                        intent.putExtra(InternalBrowserActivity.EXTRA_TITLE,
                                            getString(R.string.consumer_condition_report));
                                        loading.dismissDialog();
                                        startActivity(intent);
                                    } else {
                                        loading.dismissDialog();
                                    }
                                });

                        }

                    });
                }
            }
        } else {
            // Inventory vehicles use the inventory condition report layout, so the appraisal
            // layout is hidden.
            View appraisal = findViewById(R.id.appraisal_condition_report_button_layout);
            appraisal.setVisibility(View.GONE);

            MyCustomButton conditionReportButton = (MyCustomButton) findViewById(R.id.inventory_condition_report_button);
            MyCustomButton conditionReportPdfButton = (MyCustomButton) findViewById(R.id.inventory_condition_report_pdf_button);
            initConditionReportButtons(conditionReportButton, conditionReportPdfButton);

            View conditionReportPdfButtonEnabled = findViewById(R.id.inventory_condition_report_pdf_button);
            conditionReportPdfButtonEnabled.setOnClickListener(v -> {
                // Check network connectivity first
                if (isNetworkConnectedAndNotify()) {
                    // isAppraisal is false in this branch, so inventory requests pass false as
                    // isFullReport.
                    getConditionReportPDF(isAppraisal);
                }
            });
        }
    }
    private void initConditionReportButtons(MyCustomButton conditionReportButton, MyCustomButton conditionReportPdfButton) {
        // The buttons get their labels and become visible only when the task returns; until then
        // they keep the layout's state.
        ConditionReportTask t = new ConditionReportTask() {
            @Override
            protected void onPostExecute(ConditionReportResult result) {
                super.onPostExecute(result);
                setConditionReportButtons(conditionReportButton, conditionReportPdfButton, result);
            }
        };

        // The task is started once per call, so each condition report re-init fetches the report
        // again.
        t.call(vehicle);

        conditionReportButton.setOnClickListener(v -> {
            // Check network connectivity
            if (isNetworkConnectedAndNotify()) {
                // The editor gets the report cached at tap time, which is null if the task has not
                // returned yet.
                Intent intent = new Intent(this, AppraisalConditionReportActivity.class);
                intent.putExtra(CONDITION_REPORT, conditionReport);

                // Request 21; onActivityResult updates the cached report and button label on OK,
                // and re-inits the section otherwise.
                startActivityForResult(intent, 21);
            }
        });
    }
	/**
	 * Selects title, starting value, input length filter and save listener in
	 * getNumberEntryDialog; in this class only MILEAGE is passed, from the header odometer item.
	 */
	enum NUMBER_ENTRY_TYPE {ADVERTISED_PRICE, MILEAGE, RETAIL_PRICE};

	/**
	 * Also called from outside as a public method; it stores the report for later button taps and
	 * always makes both buttons visible.
	 */
	public void setConditionReportButtons(MyCustomButton crButton, MyCustomButton getCrButton, ConditionReportResult conditionReport) {
		if (!isAppraisal) {
			findViewById(R.id.inventory_condition_report_button_layout).setVisibility(View.VISIBLE);
		}

		this.conditionReport = conditionReport;

		crButton.setVisibility(View.VISIBLE);
		// A report with a last edit date counts as existing and switches the label to change; null
		// or no date shows add.
		if (conditionReport != null && conditionReport.getLastEdited() != null) {
			crButton.setText(getResources().getString(R.string.appraisal_change_condition_report));
		} else {
			crButton.setText(getResources().getString(R.string.appraisal_add_condition_report));
		}

		getCrButton.setVisibility(View.VISIBLE);
		// Only type "CR" is treated as a condition report; any other type, or a null report,
		// labels the PDF button and title as a seller disclosure.
		if(conditionReport != null && "CR".equals(conditionReport.getType())) {
			getCrButton.setText(getResources().getString(R.string.get_condition_report));
			pdfTitle = getResources().getString(R.string.condition_report_title);
		} else {
			getCrButton.setText(getResources().getString(R.string.get_seller_disclosure));
			pdfTitle = getResources().getString(R.string.seller_disclosure_title);
		}
	}

	private void initEngineSelection() {
		// The engine picker shows only for non-Canadian appraisals; otherwise the button keeps the
		// layout's visibility.
		if (isAppraisal && !getTrueTargetApp().isCanadianDealer()) {
			View engineSelectionButton = ui.getView(R.id.engine_selection_button);
			engineSelectionButton.setVisibility(View.VISIBLE);
			MyTextView engineDisplay = (MyTextView) engineSelectionButton.findViewById(R.id.value);
			engineDisplay.setContentDescription(getString(R.string.engines));

			ImageView chevron = (ImageView) engineSelectionButton.findViewById(R.id.chevron);
			// A name is shown as selected only when an engine eid is set, otherwise null lets
			// setLabelAndValue show its default.
			String selectedValue = vehicle.getEngineEid() != null ? vehicle.getCurrentlySelectedEngineName() : null;
			setLabelAndValue(R.id.engine_selection_button, getString(R.string.engine), selectedValue);

			List<VehicleEngine> engineList = vehicle.getEngineList();
			// With exactly one engine its name is shown and the chevron hidden; no click listener
			// is set in that case.
			if (vehicle.getEngineList() != null && vehicle.getEngineList().size() == 1) {
				setLabelAndValue(R.id.engine_selection_button, getString(R.string.engine), vehicle.getEngineList()
						.get(0).getName());
				chevron.setVisibility(View.GONE);
			} else if (vehicle.getEngineList() != null && vehicle.getEngineList().size() > 1) {
				chevron.setVisibility(View.VISIBLE);
				Collections.sort(engineList);
				engineDisplay.setOnClickListener(getEngineOnClickListener(engineList, selectedValue));
			}

			// Run after the text is set so a wrapped engine name can enlarge the row.
			wrapEngineTextLayoutIfNeeded(engineSelectionButton);
		}
	}

	private void wrapEngineTextLayoutIfNeeded(View engineSelectionButton) {
		MyTextView engineDisplayTextView = (MyTextView) engineSelectionButton.findViewById(R.id.value);
		// getLineCount is 0 before the text view has been laid out, so on the first pass the
		// height is left unchanged.
		if (engineDisplayTextView.getLineCount() > 1) {
			engineSelectionButton.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}

	private void initTransmissionSelection() {
		// Same rule as the engine picker: only non-Canadian appraisals see it.
		if (isAppraisal && !getTrueTargetApp().isCanadianDealer()) {
			View transmissionSelectionButton = ui.getView(R.id.transmission_selection_button);
			transmissionSelectionButton.setVisibility(View.VISIBLE);
			MyTextView transmissionDisplay = (MyTextView) transmissionSelectionButton.findViewById(R.id.value);
			transmissionDisplay.setContentDescription(getString(R.string.transmissions));

			ImageView chevron = (ImageView) transmissionSelectionButton.findViewById(R.id.chevron);
			String selectedValue = vehicle.getTransmissionEid() != null ? vehicle
					.getCurrentlySelectedTransmissionName() : null;
			setLabelAndValue(R.id.transmission_selection_button, getString(R.string.transmission), selectedValue);

			List<VehicleTransmission> transmissionList = vehicle.getTransmissionList();
			// Unlike the engine picker, a single transmission is shown as if selected only when
			// none is chosen yet; with an eid already set and one option, the chevron keeps its
			// layout visibility and no listener is set.
			if (vehicle.getTransmissionEid() == null
					&& ((vehicle.getTransmissionList() != null && vehicle.getTransmissionList().size() == 1))) {
				// Only one transmission available: preselect it
				setLabelAndValue(R.id.transmission_selection_button, getString(R.string.transmission), vehicle
						.getTransmissionList().get(0).getName());
				chevron.setVisibility(View.GONE);
			} else if (vehicle.getTransmissionList() != null && vehicle.getTransmissionList().size() > 1) {
				chevron.setVisibility(View.VISIBLE);
				Collections.sort(transmissionList);
				transmissionDisplay.setOnClickListener(getTransmissionOnClickListener(transmissionList, selectedValue));
			}
		}

	}


	private View.OnClickListener getEngineOnClickListener(final List<VehicleEngine> engineList, final String selectedValue) {

		// Opens ListSelectionActivity under request 41 with engine names; the result gives a name
		// back, which onActivityResult maps to an engine eid.
		return view -> {
            if (!isNetworkConnectedAndNotify())
                return;

            Intent intent = new Intent(VehicleDetailActivity.this, ListSelectionActivity.class);
            intent.putExtra("EXTRA_LIST_VALUES", getVehicleEngineNames(engineList));
            intent.putExtra("title", getString(R.string.engines));
            if (selectedValue != null) {
                intent.putExtra("EXTRA_SELECTED_VALUE", selectedValue);
            }
            startActivityForResult(intent, 41);
        };
	}

	private View.OnClickListener getTransmissionOnClickListener(final List<VehicleTransmission> transmissionList, final String selectedValue) {

		// Same flow as the engine picker, under request 42, mapping the returned name to a
		// transmission eid.
		return view -> {
            if (!isNetworkConnectedAndNotify())
                return;

            Intent intent = new Intent(VehicleDetailActivity.this, ListSelectionActivity.class);
            intent.putExtra("EXTRA_LIST_VALUES", getVehicleTransmissionNames(transmissionList));

            intent.putExtra("title", getString(R.string.transmissions));
            if (selectedValue != null) {
                intent.putExtra("EXTRA_SELECTED_VALUE", selectedValue);
            }
            startActivityForResult(intent, 42);
        };
	}

	private ArrayList<String> getVehicleEngineNames(List<VehicleEngine> vehicleEngineList) {
		// Names keep the list's order; a null name is added as a null entry.
		ArrayList<String> engineNames = new ArrayList<String>();
		for (VehicleEngine engine : vehicleEngineList)
			engineNames.add(engine.getName());
		return engineNames;
	}

	private ArrayList<String> getVehicleTransmissionNames(List<VehicleTransmission> vehicleTransmissionList) {
		ArrayList<String> transmissionNames = new ArrayList<String>();
		for (VehicleTransmission transmission : vehicleTransmissionList)
			transmissionNames.add(transmission.getName());
		return transmissionNames;
	}

	/*
	 * Hide the books section when the user has access to no book
	 */
	private void initBooks() {
		// Every valuation view and the bookout button are hidden when the user may see no book;
		// otherwise visibility is left to reorderBooks and displayDtv.
		if (!hasAccessToAtLeastOneBook()) {
			ui.getValuationView(R.id.valuation_blackbook).setVisibility(View.GONE);
			ui.getValuationView(R.id.valuation_galves).setVisibility(View.GONE);
			ui.getValuationView(R.id.valuation_kbb).setVisibility(View.GONE);
			ui.getValuationView(R.id.valuation_nada).setVisibility(View.GONE);
			ui.getValuationView(R.id.valuation_canadian_blackbook).setVisibility(View.GONE);
			ui.getButton(R.id.bookout_button).setVisibility(View.GONE);
		}
	}

	private boolean hasAccessToAtLeastOneBook() {
		return userPermissionHelper.userHasAccessToAtLeastOneBook();
	}

	private void reorderBooks() {

		// Applies the saved book order from the BooksSelectionActivity preferences for this user
		// and the dealer's country before reading the ordered list back.
		ReorderValuationBookSourcesList.setBooksListInOrder(getSharedPreferences(
				"BooksSelectionActivity", Context.MODE_PRIVATE), getUser_2().getEid(),
				dealerHelper.getDealerCountry());

		List<ReorderValuationBookSourcesList> bookList = ReorderValuationBookSourcesList.getBooksObjectsInOrder(dealerHelper
				.getDealerCountry());

		// Each book in saved order is placed below the previous one, forming a chain that starts
		// under the bookout button.
		for (int i = 0; i < bookList.size(); i++) {
			setBooksOrderAndVisibility(bookList.get(i).getName(), bookList.get(i).isSelected());
		}

		// Reset so the next reorder starts again under the bookout button.
		prvResId = 0;

	}

	private void setBooksOrderAndVisibility(String bookName, boolean isSelected) {

		// New layout params each time, so rules from an earlier order are not carried over.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// For example, the first book gets BELOW bookout_button and the second gets BELOW the
		// first book's view id.
		if (prvResId != 0) {
			params.addRule(RelativeLayout.BELOW, prvResId);
		} else {
			params.addRule(RelativeLayout.BELOW, R.id.bookout_button); // bookout_button is the First View
		}

		// bookName must be the resource name of a view id in this layout, since it is resolved
		// with getIdentifier and the resulting view is used directly.
		prvResId = getResources().getIdentifier(bookName, "id", getPackageName());
		findViewById(prvResId).setLayoutParams(params);

		// Unselected books are hidden but still take their place in the chain, and their id still
		// becomes the anchor for the next book.
		if (!isSelected) {
			findViewById(prvResId).setVisibility(View.GONE);
		}
	}

	private void initAutoTrader() {
		// Each of these init methods only sets one pricing report view's visibility from the
		// matching VehicleHelper rule; data is bound later by the display methods.
		if (vehicleHelper.shouldShowAutoTraderAndCars()) {
			ui.getPricingReportView(R.id.pricing_report_autotrader_cars).setVisibility(View.VISIBLE);
		}
		else
			ui.getPricingReportView(R.id.pricing_report_autotrader_cars).setVisibility(View.GONE);
	}

	private void initEbay() {
		if (vehicleHelper.shouldShowEbay())
			ui.getPricingReportView(R.id.pricing_report_ebay).setVisibility(View.VISIBLE);
		else
			ui.getPricingReportView(R.id.pricing_report_ebay).setVisibility(View.GONE);
	}

	private void initMmr() {
		// The MMR section is looked up with findViewById rather than through the ViewHolder's
		// pricing report getter.
		if (vehicleHelper.shouldShowMMR()) {
			findViewById(R.id.pricing_report_mmr).setVisibility(View.VISIBLE);
		}
		else
			findViewById(R.id.pricing_report_mmr).setVisibility(View.GONE);
	}

	private void initAuctionNet() {
		if (vehicleHelper.shouldShowAuctionNet())
			ui.getPricingReportView(R.id.pricing_report_auction_net).setVisibility(View.VISIBLE);
		else
			ui.getPricingReportView(R.id.pricing_report_auction_net).setVisibility(View.GONE);
	}

	/*
	 * Refresh every section of the screen
	 */
	private void refresh() {
		// Redraws sections from data already on the vehicle; it starts no sync tasks.
		refreshThumbnail();
		refreshVehicleHeader();

		refreshEngineWidget();
		refreshTransmissionWidget();

		refreshMerchandising();
		refreshPricingWidget();

		refreshTrueScore();
		// false leaves the new and hybrid Carfax headers as they are; only the legacy header is
		// redrawn here.
		refreshHistoryReports(false);
		refreshVehicleOffer();
		refreshEvaluationNotes();
		refreshOptionsAndNotes();
		refreshOptionalEquipment();

		refreshContact();
		refreshFooter();

		refreshVehicleStatus();

	}

	private void initMerchandising() {
		// Decided by the vehicle's runtime type rather than isAppraisal: any non-appraisal vehicle
		// gets the merchandising section.
		if (!(vehicle instanceof AppraisalVehicle)) {
			ui.getMerchandisingView(R.id.merchandising).setVisibility(View.VISIBLE);
			ui.getMerchandisingView(R.id.merchandising).setVehicle(vehicle);
		}
		else
			ui.getMerchandisingView(R.id.merchandising).setVisibility(View.GONE);
	}

	private void initVehicleOffer() {
			// The offer module is shown only for appraisals with advanced access; inventory and
			// basic appraisal users never see it.
			if (!isAppraisal) {
				ui.getVehicleOfferView(R.id.offer_module).setVisibility(View.GONE);
			} else if (userPermissionHelper.userCanAccessAppraisalAdvanced()) {
				ui.getVehicleOfferView(R.id.offer_module).setVisibility(View.VISIBLE);
				ui.getVehicleOfferView(R.id.offer_module).setVehicle(vehicle);

				// Canadian dealers hide the cars target price entry inside the offer module when
				// that view exists.
				if(getTrueTargetApp().isCanadianDealer() && ui.getView(R.id.cars_target_price) != null) {
					final View carsEntryContainer = ui.getView(R.id.cars_target_price);
					carsEntryContainer.setVisibility(View.GONE);
				}

			} else {
				ui.getVehicleOfferView(R.id.offer_module).setVisibility(View.GONE);
			}
    }

	/*
	 * Initialize the pricing widget
	 */
	private void initPricingWidget() {
		// The pricing widget is inventory-only and is bound to the inventory vehicle, first
		// without and then with the edit permission flag.
		if (!isAppraisal) {
			ui.getPricingWidgetView(R.id.pricing_widget).setVisibility(View.VISIBLE);
			ui.getPricingWidgetView(R.id.pricing_widget).setVehicle(inventoryVehicle);
			ui.getPricingWidgetView(R.id.pricing_widget).setVehicle(inventoryVehicle, userPermissionHelper.userCanModifyInventoryPrice());

			// Editing is wired only when the user may change inventory prices; the three type
			// strings tell PricingWidgetActivity which value to edit.
			if(userPermissionHelper.userCanModifyInventoryPrice()) {
				ui.getMyTextView(R.id.percentOfTargetValue).setOnClickListener(getPricingOnClickListener("percent"));
				ui.getMyTextView(R.id.advertisedPriceValue).setOnClickListener(getPricingOnClickListener("advertised"));
				ui.getMyTextView(R.id.retailPriceValue).setOnClickListener(getPricingOnClickListener("retail"));
			}

		} else
			ui.getPricingWidgetView(R.id.pricing_widget).setVisibility(View.GONE);
	}

	private View.OnClickListener getPricingOnClickListener(final String editType) {

		// Launches PricingWidgetActivity under request 17; onActivityResult saves the returned
		// prices where they are not -1.
		return view -> {
			// Ignore taps while a section is still refreshing
			if (numElementsRefreshing > 0)
				return;

			Intent intent = new Intent(VehicleDetailActivity.this, PricingWidgetActivity.class);
			intent.putExtra("type", editType);
			startActivityForResult(intent, 17);

		};
	}

	private void refreshMerchandising() {
		// The refresh wrappers re-run their init method, because each init both sets visibility
		// and binds current data.
		initMerchandising();
	}

	private void refreshVehicleOffer() {
		initVehicleOffer();
	}

	private void refreshPricingWidget() {
		initPricingWidget();
	}

	private void refreshEngineWidget() {
		initEngineSelection();
	}

	private void refreshTransmissionWidget() {
		initTransmissionSelection();
	}

	private void initTrueScore() {
		// When shown, displayTrueScore binds data; otherwise the view is hidden.
		if (shouldShowTrueScore()) {
			displayTrueScore();
		} else {
			ui.getTrueScoreView(R.id.truescore).setVisibility(View.GONE);
		}
	}

	private void initTrueScore2() {
		// Only visibility is set here; the TrueScore 2 data is synced by trueScoreManager after
		// history reports.
		if(shouldShowTrueScore2()) {
			ui.getTrueScore2View(R.id.true_score_2).setVisibility(View.VISIBLE);
		} else {
			ui.getTrueScore2View(R.id.true_score_2).setVisibility(View.GONE);
		}
	}

	private void initTrueTarget() {

		// displayTrueTarget binds data and links the AutoTrader/Cars report as a perspective.
		if (vehicleHelper.shouldShowTrueTarget()) {
			ui.getTrueTargetView(R.id.truetarget).setVisibility(View.VISIBLE);
			displayTrueTarget();
		} else {
			ui.getTrueTargetView(R.id.truetarget).setVisibility(View.GONE);
		}
	}

	private boolean isBasicInventoryEnabled() {
		return dealerHelper.isBasicInventoryEnabledForDealer(vehicle.getDealerEid());
	}

	/*
	 * Initialize the stocking information section
	 */
	private void initStockingInformation() {
		// The section is made visible first but only bound to the vehicle once all local retail
		// pricing reports are synced, so it may show with no data.
		if (vehicleHelper.shouldShowStockingInformation()) {
			ui.getStockingView(R.id.stockingInformation).setVisibility(View.VISIBLE);
			// Only once all local retail pricing reports are synced
			if (vehicle.isLocalRetailPricingReportsSynced()) {
				ui.getStockingView(R.id.stockingInformation).setVehicle(vehicle);
			}
		}
		else
			ui.getStockingView(R.id.stockingInformation).setVisibility(View.GONE);
	}

	/*
	 * Display the vehicle's true score
	 */
	private void displayTrueScore() {
		// The view is shown even without a score; data is bound only once a score exists.
		ui.getTrueScoreView(R.id.truescore).setVisibility(View.VISIBLE);
		if (vehicle.getTrueScore() != null)
			ui.getTrueScoreView(R.id.truescore).setVehicle(vehicle);
	}

	private void refreshTrueScore() {
		initTrueScore();
	}

	/*
	 * Display the vehicle's true target
	 */
	private void displayTrueTarget() {

		// Bound only when the AutoTrader/Cars report is present; the view is still made visible
		// without it.
		TrueTargetView trueTargetView = ui.getTrueTargetView(R.id.truetarget);
		trueTargetView.setVisibility(View.VISIBLE);

		if (vehicle.getAtCarsReport() != null)
			trueTargetView.setVehicle(vehicle);

		// Links the AutoTrader/Cars report view to this view; displayAutoTraderAndCars links in
		// the other direction.
		if (vehicleHelper.shouldShowAutoTraderAndCars()) {
			trueTargetView.addPerspective(ui.getPricingReportView(R.id.pricing_report_autotrader_cars));
		}
	}

	private void refreshTrueTarget() {
		initTrueTarget();
	}

	private void refreshStockingInformation() {
		initStockingInformation();
	}

	@Override
	protected void onPause() {
		// Both receivers are removed on pause, mirroring onResume's registrations.
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		if (networkConnectionReceiver != null) {
			// unregisterReceiver throws when the receiver is not registered, so the failure is
			// logged and the pause continues.
			try {
				unregisterReceiver(networkConnectionReceiver);
			} catch (Exception e) {
				Log.e("VehicleDetailActivity", "Exception: " + e);
			}
		}
	}

	private void initVehicleHeader() {

		if(isAppraisal && hasPermissionToAccessAppraisalCentral) {
			AppraisalCentralStatusView appraisalCentralStatusView = (AppraisalCentralStatusView) ui.getView(R.id.appraisal_central_status_view);
			// The appraisal central status view is fed only for appraisals with central access.
			appraisalCentralStatusView.setVehicle(appraisalVehicle);
		}

		// The media list is assumed non-null here.
		boolean hasMedia = !vehicle.getMediaList().isEmpty();
		// With no permission to change media and nothing to show, the thumbnail ignores taps;
		// otherwise it opens the gallery under request 18, whose OK result resyncs media.
		if (!userPermissionHelper.userCanModifyMedia(this, isAppraisal) && !hasMedia) {
			photosOfVehicle.setOnClickListener(null);
		} else {

			final View.OnClickListener photosOfVehicleOnClickListener = view -> startActivityForResult(new Intent(
                    VehicleDetailActivity.this, PhotoGalleryActivity.class), 18);

			photosOfVehicle.setOnClickListener(photosOfVehicleOnClickListener);
		}

		// The header and the chevron each get their own listener from the same factory, so both
		// toggle the same slider.
		ui.getView(R.id.layout_vehicle_item_header).setOnClickListener(getHeaderSliderOnClickListener());

		headerSliderChevron.setOnClickListener(getHeaderSliderOnClickListener());

		ui.getView(R.id.vehicleHeaderSliderStyle).setOnClickListener(
				view -> {
					// Offline, the style picker does nothing beyond the notification.
					if (!isNetworkConnectedAndNotify())
						return;

					// Until syncStyle delivers choices, the picker offers only the current style.
					if (styleList == null) {
						// Fall back to the vehicle's current style as the only choice
						styleList = new ArrayList<StyleCategory>(1);
						StyleCategory sc = new StyleCategory();
						sc.setLabel(vehicle.getStyleDisplay());
						sc.setEid(vehicle.getStyleEid());
						styleList.add(sc);
					} else {
						styleList.size();
					}

					if (styleList != null && !styleList.isEmpty()) {

						CharSequence[] items = new CharSequence[styleList.size()];
						// Fills the dialog labels and finds the index of the current style; -1
						// leaves no item checked.
						int selected = findSelectedStyleIndex(styleList, items);

						AlertDialog.Builder builder = new AlertDialog.Builder(VehicleDetailActivity.this);
						builder.setTitle(R.string.choose_style);
						builder.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								// Choosing the already selected style only closes the dialog.
								if (item != selected) {
									StyleCategory newStyle = styleList.get(item);
									StyleCategory parent = newStyle.getParent();
									// A style's parent category label becomes the trim.
									if (parent != null) {
										vehicle.setTrim(parent.getLabel());
									}
									vehicle.setStyle(newStyle.getLabel());
									vehicle.setVinStyleEid(newStyle.getEid());
									// The engine eid is cleared with the style change and saved
									// with it; saving STYLE then forces valuations and options to
									// resync after the export succeeds.
									vehicle.setEngineEid(null);
									saveVehicle(EnumSet.of(VehicleSyncParam.STYLE, VehicleSyncParam.ENGINE));
									refresh();
								}
								dialog.dismiss();
							}
						});
						AlertDialog styleAlert = builder.create();
						styleAlert.show();
					} else {
						Alerts.showAlert(0, R.string.no_style_info, VehicleDetailActivity.this);
					}
				});
		// Stock number, odometer and color items each open their own editor; the stock number
		// dialog edits the inventory vehicle.
		ui.getView(R.id.vehicleHeaderSliderStockNumber).setOnClickListener(getStockNumberEntryDialog());

		ui.getView(R.id.vehicleHeaderSliderOdometer).setOnClickListener(getNumberEntryDialog(
                NUMBER_ENTRY_TYPE.MILEAGE));

		ui.getView(R.id.vehicleHeaderSliderColor).setOnClickListener(getColorSelectionOnClickListener());

		refreshVehicleHeader();
	}

	private View.OnClickListener getHeaderSliderOnClickListener(){

		return view -> {
			// Toggles the header slider: when it is open, the compact header lines return and
			// slider items hide; when closed, the reverse, swapping the chevron image each time.
			View headerView = ui.getView(R.id.layout_vehicle_item_header);
			View vehicleHeaderStyleView = headerView.findViewById(R.id.vehicleHeaderStyle);
			View vehicleHeaderOdometerOrStockNumberView = headerView.findViewById(R.id.vehicleHeaderOdometerOrStockNumber);
			View vehicleHeaderVinView = headerView.findViewById(R.id.vehicleHeaderVin);
			TextView odometerOrStockNumberView = ui.getTextView(R.id.vehicleHeaderOdometerOrStockNumber);

			View headerSliderView = ui.getView(R.id.vehicleHeaderSlider);
			View headerSliderColorView = headerSliderView.findViewById(R.id.vehicleHeaderSliderColor);
			View headerSliderStyleView = headerSliderView.findViewById(R.id.vehicleHeaderSliderStyle);
			View headerSliderOdometerView = headerSliderView.findViewById(R.id.vehicleHeaderSliderOdometer);

			// Reads the mode from the application at tap time rather than the field, though both
			// come from the same call.
			boolean isAppraisal = getTrueTargetApp().isInAppraisal();

			if (headerSliderView.getVisibility() == View.VISIBLE) {
				vehicleHeaderStyleView.setVisibility(View.VISIBLE);
				vehicleHeaderVinView.setVisibility(View.VISIBLE);
				if (isAppraisal) {
					vehicleHeaderOdometerOrStockNumberView.setVisibility(View.VISIBLE);
				} else {
					// Collapsed inventory headers show the formatted stock number and mileage
					// joined by " | ".
					String stockNumber = String.format(getString(R.string.stock_number_format),
							((InventoryVehicle) vehicle).getStockNumberDisplay());
					String mileage = vehicle.getMileageDisplay();
					odometerOrStockNumberView.setText(stockNumber + " | " + mileage);
				}

				headerSliderColorView.setVisibility(View.GONE);
				headerSliderStyleView.setVisibility(View.GONE);
				headerSliderOdometerView.setVisibility(View.GONE);

				headerSliderView.setVisibility(View.GONE);
				headerSliderChevron.setImageDrawable(Utils.getDrawable(context, R.drawable.grey_arrow_down));
			} else {
				if (isAppraisal) {
					vehicleHeaderOdometerOrStockNumberView.setVisibility(View.GONE);
					// Opening the slider refreshes the appraisal central status for users who have
					// central access.
					if(hasPermissionToAccessAppraisalCentral) {
						updateAppraisalCentralStatus((AppraisalVehicle) vehicle);
					}
				} else {
					// The stock number moves into the slider while it is open, so the summary line
					// is cleared.
					odometerOrStockNumberView.setText(null);
				}
				headerSliderColorView.setVisibility(View.VISIBLE);
				// The style item is available only in appraisal mode.
				if (!isAppraisal) {
					headerSliderStyleView.setVisibility(View.GONE);
				} else {
					headerSliderStyleView.setVisibility(View.VISIBLE);
				}

				headerSliderOdometerView.setVisibility(View.VISIBLE);
				headerSliderView.setVisibility(View.VISIBLE);
				headerSliderChevron.setImageDrawable(Utils.getDrawable(context, R.drawable.grey_arrow_up));
			}
		};
	}

    /**
     * Text color used for a slider item's label and value in the warning state by
     * updateLabelAndValueStyle.
     */
    private static final int HEADER_LABEL_ERROR_COLOR = 0xffffffff;

    private void refreshVehicleHeader() {
        // Called after most data changes; it redraws header text, the country flag and every
        // slider item from the current vehicle fields.
        ui.getVehicleHeaderView(R.id.vehicle_header_view).setVehicle(vehicle, isAppraisal, false);
        if (isAppraisal) {
            ui.getVehicleHeaderView(R.id.vehicle_header_view).setCentralAppraisal(vehicle);
        } else {
            ui.getView(R.id.appraisal_central_status_view).setVisibility(View.GONE);
        }

        // Without central access the status view is hidden even for appraisals.
        if (!hasPermissionToAccessAppraisalCentral) {
            ui.getView(R.id.appraisal_central_status_view).setVisibility(View.GONE);
        }

        View countryFlag = ui.getImageView(R.id.countryFlag);

        // Canadian dealers get a tappable flag that switches the vehicle's country between USA and
        // CAN.
        if (getTrueTargetApp().isCanadianDealer()) {
            countryFlag.setVisibility(View.VISIBLE);
            ui.getVehicleHeaderView(R.id.vehicle_header_view).setCountryFlag(vehicle);
            countryFlag.setOnClickListener(getCountrySelectionOnClickListener());
        } else {
            countryFlag.setVisibility(View.GONE);
        }

        // Populate vehicle header slider
        setLabelAndValue(R.id.vehicleHeaderSliderColor, getString(R.string.COLOR), vehicle.getColor());
        // With no style set, getVehicleStyle looks the label up in styleList by the VIN style eid
        // and stores it on the vehicle as a side effect.
        setLabelAndValue(R.id.vehicleHeaderSliderStyle, getString(R.string.STYLE), vehicle.getStyle() == null ? getVehicleStyle() : vehicle.getStyle());
        setLabelAndValue(R.id.vehicleHeaderSliderOdometer, getString(R.string.ODOMETER), StringFormatHelper.formatMileageWithoutUnit(vehicle.getMileage()));

        // Style warns when missing or empty, color never warns, and odometer warns when the
        // mileage formatter returns null.
        updateLabelAndValueStyle(R.id.vehicleHeaderSliderStyle, vehicle.getStyle() == null || vehicle.getStyle().isEmpty(), false);
        updateLabelAndValueStyle(R.id.vehicleHeaderSliderColor, false, false);
        updateLabelAndValueStyle(R.id.vehicleHeaderSliderOdometer, StringFormatHelper.formatMileageWithoutUnit(vehicle.getMileage()) == null, false);

        // The stock number item appears only when an inventory vehicle is set.
        if (inventoryVehicle != null) {
            ui.getView(R.id.vehicleHeaderSliderStockNumber).setVisibility(View.VISIBLE);
            // While the slider is open the stock number lives in the slider, so the compact line
            // is cleared.
            if (ui.getView(R.id.vehicleHeaderSlider).getVisibility() == View.VISIBLE) {
                ui.getTextView(R.id.vehicleHeaderOdometerOrStockNumber).setText(null);
            }
            setLabelAndValue(R.id.vehicleHeaderSliderStockNumber, getString(R.string.STOCK_NUMBER), inventoryVehicle.getStockNumber());
            updateLabelAndValueStyle(R.id.vehicleHeaderSliderStockNumber, TextUtils.isEmpty(inventoryVehicle.getStockNumber()), false);
        }

    }

    private View.OnClickListener getCountrySelectionOnClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                //Return if the device has no network connection
                if (!isNetworkConnectedAndNotify()) return;

                // The target is the opposite of the vehicle's current country: a Canadian vehicle
                // targets "USA", anything else "CAN".
                String country = getTrueTargetApp().isCanadianVehicle(vehicle) ? "USA" : "CAN";

                //Check if style exists in selected country
                if (hasStylesForVehicle(vehicle, country)) {

                    final AlertDialog dialog = Alerts.getCustomAlert(context);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    final TextView countryChangeAlert = (TextView) dialog
                            .findViewById(R.id.alert_text);
                    // The alert text doubles as the record of the chosen direction, since the OK
                    // handler compares it back to change_to_us.
                    countryChangeAlert
                            .setText(getTrueTargetApp().isCanadianVehicle(vehicle)
                                    ? getString(R.string.change_to_us)
                                    : getString(R.string.change_to_canada));

                    Button ok = (Button) dialog
                            .findViewById(R.id.custom_alert_positive_btn);
                    ok.setText(context.getString(R.string.ok));
                    dialog.findViewById(R.id.custom_alert_positive_btn)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if (countryChangeAlert.getText().toString().equalsIgnoreCase(context.getString(R.string.change_to_us))) {
                                        vehicle.setCountryAbbrev("USA");
                                    } else {
                                        vehicle.setCountryAbbrev("CAN");
                                    }
                                    ui.getVehicleHeaderView(R.id.vehicle_header_view).updateFlag(vehicle);
                                    dialog.dismiss();

                                    // The country is saved at once; appraisals then go to basic
                                    // input so the details can be redone for the new country,
                                    // carrying disclosures if loaded.
                                    saveVehicle(EnumSet.of(VehicleSyncParam.COUNTRY_ABBREV));

                                    if (vehicle instanceof AppraisalVehicle) {
                                        Intent intent = new Intent(VehicleDetailActivity.this, AppraisalBasicInputActivity.class);
                                        if (canadaDisclosureObject != null) {
                                            intent.putExtra("canadaDisclosures", canadaDisclosureObject.toString());
                                        }
                                        intent.putExtra("EXTRA_ACTION", "EXTRA_ACTION_UPDATE_APPRAISAL");
                                        startActivity(intent);
                                    }

                                }
                            });
                    Button cancel = (Button) dialog
                            .findViewById(R.id.custom_alert_negative_btn);
                    cancel.setText(context.getString(R.string.cancel));
                    dialog.findViewById(R.id.custom_alert_negative_btn)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    // No styles decode for the target country, so the change is refused with a
                    // message naming that country.
                    Object[] formatArgs = new Object[1];
                    formatArgs[0] = getTrueTargetApp().isCanadianVehicle(vehicle) ? getString(R.string.united_states) : getString(R.string.canada);
                    Alerts.showAlert(null,
                            String.format(getString(R.string.unable_to_change_vehicle_country_message_format), formatArgs),
                            context);
                }
            }
        };
    }

    private boolean hasStylesForVehicle(Vehicle vehicle, String country) {
        // A vehicle without a VIN never has styles here; otherwise a non-empty VIN decode result
        // for the country counts.
        if (vehicle.getVin() != null) {
            return !new DbStyleRepository(this).decodeVin(vehicle.getVin(), country).isEmpty();
        }
        return false;
    }

    private void updateLabelAndValueStyle(int labelAndValueViewId, boolean showWarning, boolean showIcon) {
        View labelAndValueView = ui.getView(labelAndValueViewId);
        TextView label = (TextView) labelAndValueView.findViewById(R.id.label);
        TextView value = (TextView) labelAndValueView.findViewById(R.id.value);
        ImageView img = (ImageView) labelAndValueView.findViewById(R.id.icon);
        // The odometer warning uses its own background and an orange icon; other items get
        // warning-colored text, a white icon and a warning background.
        if (showWarning) {
            if (labelAndValueViewId == R.id.vehicleHeaderSliderOdometer) {
                labelAndValueView.setBackgroundResource(R.drawable.header_slider_label_error);
                img.setImageDrawable(Utils.getDrawable(context, R.drawable.orange_alert));
            } else {
                label.setTextColor(HEADER_LABEL_ERROR_COLOR);
                value.setTextColor(HEADER_LABEL_ERROR_COLOR);
                img.setImageDrawable(Utils.getDrawable(context, R.drawable.white_alert_icon));
                labelAndValueView.setBackgroundResource(R.drawable.style_bg_selector_warning);
            }
        } else {
            // In the normal state only the odometer and stock number labels get a rounded left
            // background; other items keep their current look.
            if (labelAndValueViewId == R.id.vehicleHeaderSliderOdometer || labelAndValueViewId == R.id.vehicleHeaderSliderStockNumber) {
                GradientDrawable bgShape = ViewUtils.getLeftRoundedRectangle(context);
                bgShape.setColor(ViewUtils.getColor(context, R.color.offer_label_background));
                label.setBackground(bgShape);
            }
        }
        // The icon shows only in appraisal mode with showIcon true; every call in this class
        // passes false, so it is hidden.
        if (!isAppraisal || !showIcon) {
            img.setVisibility(View.GONE);
        }
    }

    private void displayAutoTraderAndCars() {
        // Binds the AutoTrader/Cars report and links it to the TrueTarget view and, for
        // appraisals, the offer module, so those views can show its figures as perspectives.
        if (vehicleHelper.shouldShowAutoTraderAndCars()) {
            ui.getPricingReportView(R.id.pricing_report_autotrader_cars).setVisibility(View.VISIBLE);
            ui.getPricingReportView(R.id.pricing_report_autotrader_cars).setPricingReport(vehicle, PricingDataSource.AUTOTRADER_CARS);

            if (vehicleHelper.shouldShowTrueTarget()) {
                ui.getPricingReportView(R.id.pricing_report_autotrader_cars).addPerspective(ui.getTrueTargetView(R.id.truetarget));
            }
            if (isAppraisal) {
                ui.getPricingReportView(R.id.pricing_report_autotrader_cars).addPerspective(ui.getVehicleOfferView(R.id.offer_module));
            }
        } else {
            ui.getPricingReportView(R.id.pricing_report_autotrader_cars).setVisibility(View.GONE);
        }
    }

    private void displayACV() {
        // The ACV tracker is only bound for users with advanced appraisal access.
        if (userPermissionHelper.userCanAccessAppraisalAdvanced()) {
            ui.getACVTrackerView(R.id.acv_tracker).setACVReport(vehicle);
        }
    }

    private void displayEbay() {
        // Unlike AuctionNet and AutoTrader/Cars, visibility is not touched here; initEbay sets it.
        if (vehicleHelper.shouldShowEbay()) {
            ui.getPricingReportView(R.id.pricing_report_ebay).setPricingReport(vehicle, PricingDataSource.EBAY);
        }
    }

    private void displayDtv() {
        // Each source decides its own view's visibility; the ones left visible are put in the
        // user's saved order and counted on the bookout button, for example two visible books with
        // one booked gives "(1/2)".
        if (!hasAccessToAtLeastOneBook()) {
            return;
        }
        ArrayList<String> available_books = new ArrayList<>();
        for (String source : Valuation.allSources()) {
            ValuationView vvish = displayDtv(source);
            if (vvish != null && vvish.getVisibility() == View.VISIBLE) {
                available_books.add(source);
            }
        }
        available_books = reorderBookOut(available_books);
        displayBookout(available_books);
    }

    private void setAcceptRecommendationData() {
        // The recommendation block shows only for appraisals whose central appraisal is COMPLETE
        // with a response date; anything else hides it.
        if (vehicle instanceof AppraisalVehicle) {
            CentralAppraisal appraisal = ((AppraisalVehicle) vehicle).getCentralAppraisal();
            if (appraisal != null && appraisal.getCentralAppraisalState() == CentralAppraisalState.COMPLETE && appraisal.getRecommendationResponseDate() != null) {
                findViewById(R.id.appraisal_accept_recommendation_transfer_layout).setVisibility(View.VISIBLE);

                ((MyTextView) findViewById(R.id.recommended_offer)).setText(getResources().getString(R.string.recommended_offer) + " " + StringFormatHelper.formatPriceWithNAForZero(appraisal.getPrice()));

                MyTextView recommendationNotes = (MyTextView) findViewById(R.id.recommendation_notes);
                if (appraisal.getRecommendationNotes() != null && !appraisal.getRecommendationNotes().isEmpty()) {
                    String notesTag = getResources().getString(R.string.recommendation_notes);
                    String rNotes = appraisal.getRecommendationNotes();
                    SpannableString ss = new SpannableString(notesTag + " " + rNotes);
                    // Only the tag text at the start is bold.
                    ss.setSpan(new StyleSpan(Typeface.BOLD), 0, notesTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    recommendationNotes.setText(ss);
                } else {
                    recommendationNotes.setVisibility(View.GONE);
                }

                String centralAppraiserTag = getResources().getString(R.string.central_appraiser);
                // Nickname is preferred when it is non-empty; otherwise the username is shown.
                String rAppraiser = (appraisal.getAppraiserNickname() != null && !appraisal.getAppraiserNickname().isEmpty()) ? appraisal.getAppraiserNickname() : appraisal.getAppraiserUsername();
                SpannableString ss = new SpannableString(centralAppraiserTag + " " + rAppraiser);
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, centralAppraiserTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((MyTextView) findViewById(R.id.central_appraiser)).setText(ss);

                ((MyTextView) findViewById(R.id.appraisal_time)).setText(minutesFromSeconds(appraisal.getAppraisalTurnaroundTime()) + " " + getResources().getString(R.string.minutes));

                if (appraisal.getTransferStore() != null && !appraisal.getTransferStore().isEmpty()) {
                    ((MyTextView) findViewById(R.id.recommended_transfer)).setText(getResources().getString(R.string.recommended_transfer) + " " + appraisal.getTransferStore());
                } else {
                    findViewById(R.id.recommended_transfer).setVisibility(View.GONE);
                }

                // CentralAppraisalHelper decides whether the accept-transfer button applies to
                // this appraisal.
                if (CentralAppraisalHelper.shouldDisplayAcceptRecommendationTransferButton(appraisal)) {
                    findViewById(R.id.appraisal_accept_recommendation_transfer_button).setVisibility(View.VISIBLE);
                    findViewById(R.id.appraisal_accept_recommendation_transfer_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isNetworkConnectedAndNotify()) {
                                // The button is made unclickable and relabelled while the request
                                // runs; after it returns the button is hidden.
                                findViewById(R.id.appraisal_accept_recommendation_transfer_button).setClickable(false);
                                ((MyCustomButton) findViewById(R.id.appraisal_accept_recommendation_transfer_button)).setText(getResources().getString(R.string.processing));
                                acceptAppraisalRecommendation();
                            }
                        }
                    });
                } else {
                    findViewById(R.id.appraisal_accept_recommendation_transfer_button).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.appraisal_accept_recommendation_transfer_layout).setVisibility(View.GONE);
            }
        }
    }

    private void acceptAppraisalRecommendation() {
        // The server's result text is shown in an alert titled with the recommended transfer
        // label.
        AcceptAppraisalCentralRecommendationTask acceptAppraisalCentralRecommendation = new AcceptAppraisalCentralRecommendationTask() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                VehicleDetailActivity.this.findViewById(R.id.appraisal_accept_recommendation_transfer_button).setVisibility(View.GONE);
                Alerts.showAlert(VehicleDetailActivity.this.getResources().getString(R.string.recommended_transfer), result, VehicleDetailActivity.this);
            }
        };
        acceptAppraisalCentralRecommendation.call((AppraisalVehicle) vehicle);
    }

    private String minutesFromSeconds(int seconds) {
        // Integer division drops the remainder: 150 seconds gives "2", and 59 seconds gives "0".
        return String.valueOf(seconds / 60);
    }

    private ArrayList<String> reorderBookOut(ArrayList<String> available_books) {
        // The output follows the saved book order, not the input order; a source with no matching
        // entry is dropped.
        ArrayList<String> book_out = new ArrayList<>();
        List<ReorderValuationBookSourcesList> bookOutList = ReorderValuationBookSourcesList.getBooksObjectsInOrder(dealerHelper.getDealerCountry());
        for (int i = 0; i < bookOutList.size(); i++) {
            for (int j = 0; j < available_books.size(); j++) {
                // The first ten characters of each ordered entry's name are skipped, and the rest
                // is compared to the source name ignoring case.
                if (bookOutList.get(i).getName().substring(10).equalsIgnoreCase(available_books.get(j))) {
                    book_out.add(available_books.get(j));
                }
            }
        }
        return book_out;
    }

    private ValuationView displayDtv(String source) {
        // An unrecognised source returns null and changes no view.
        ValuationView valuationView = null;
        boolean hasAccessToBook = false;

        if (source.equalsIgnoreCase("blackbook")) {
            valuationView = ui.getValuationView(R.id.valuation_blackbook);
            hasAccessToBook = userPermissionHelper.userCanViewBlackbook();
        } else if (source.equalsIgnoreCase("nada")) {
            valuationView = ui.getValuationView(R.id.valuation_nada);
            hasAccessToBook = userPermissionHelper.userCanViewNada();
        } else if (source.equalsIgnoreCase("kbb")) {
            valuationView = ui.getValuationView(R.id.valuation_kbb);
            hasAccessToBook = userPermissionHelper.userCanViewKbb();
        } else if (source.equalsIgnoreCase("galves")) {
            valuationView = ui.getValuationView(R.id.valuation_galves);
            hasAccessToBook = userPermissionHelper.userCanViewGalves();
        } else if (source.equalsIgnoreCase("canadian_blackbook")) {
            valuationView = ui.getValuationView(R.id.valuation_canadian_blackbook);
            hasAccessToBook = userPermissionHelper.userCanViewCanadianBlackbook();
        }

        // A permitted book is bound even when the books settings hide it, so turning it back on
        // shows current data.
        if (valuationView != null) {
            if (hasAccessToBook) {
                if (bookSettingsHelper.isSelectedInBooksSettings(source)) {
                    valuationView.setVisibility(View.VISIBLE);
                } else {
                    valuationView.setVisibility(View.GONE);
                }
                valuationView.setValuation(vehicle, source);

            } else {
                valuationView.setVisibility(View.GONE);
            }
        }

        return valuationView;
    }

    private void displayAuctionNet() {
        // Shows and binds the AuctionNet report, or hides it when the helper rules it out.
        if (vehicleHelper.shouldShowAuctionNet()) {
            ui.getPricingReportView(R.id.pricing_report_auction_net).setVisibility(View.VISIBLE);
            ui.getPricingReportView(R.id.pricing_report_auction_net).setPricingReport(vehicle, PricingDataSource.AUCTION_NET);
        } else {
            ui.getPricingReportView(R.id.pricing_report_auction_net).setVisibility(View.GONE);
        }
    }

    private void initHistoryReports() {
        // Asks the local repository for this vehicle's history reports, then sets up the Carfax
        // header, recall lookup and CarProof sections.
        LocalHistoryReportRepository repository = Repository.getInstance(LocalHistoryReportRepository.class, this);
        repository.getHistoryReports(vehicle);
        initCarfax();
        initRecallLookup();
        initCarProof();
    }

    @Override
    protected void postCarfaxLogin(CarfaxAuth carfaxAuth) {
        super.postCarfaxLogin(carfaxAuth);
        initCarfax();
    }

    @Override
    protected void postCarfaxLogout() {
        initCarfax();
    }

    private boolean displayHistoryReportsSection() {
        // AutoCheck permission is needed in both modes; appraisals also need a full VIN and
        // advanced access.
        if (!userPermissionHelper.userCanRunAutoCheck()) {
            return false;
        }
        if (isAppraisal) {
            if (vehicle.getVin() != null && StringPatternUtils.isVinPartial(vehicle.getVin())) {
                return false;
            }
            return userPermissionHelper.userCanAccessAppraisalAdvanced();
        } else {
            return true;
        }
    }

    private void initACVList() {
        // The ACV tracker shows only for Canadian appraisals with advanced access; its list is
        // requested under the summary service name.
        ACVTrackerView acvTrackerView = ui.getACVTrackerView(R.id.acv_tracker);

        if (isAppraisal && getTrueTargetApp().isCanadianDealer()
                && userPermissionHelper.userCanAccessAppraisalAdvanced()) {
            acvTrackerView.setVisibility(View.VISIBLE);
            LocalACVTrackerRepository repository = Repository.getInstance(LocalACVTrackerRepository.class, this);
            repository.getACVTrackerList(vehicle, "acvtracker_summary");
        } else {
            acvTrackerView.setVisibility(View.GONE);
        }
    }

    private void initCarfax() {
        CarfaxHeaderView carfaxHeaderView = (CarfaxHeaderView) ui.getView(R.id.carfaxHeader);

        if (carfaxHeaderView != null) {
            // Three modes: the new integration, hybrid (same view, last argument true), or the
            // legacy header built from the stored report.
            if (vehicle.getVin() != null && userPermissionHelper.userCanSeeCarfax(isAppraisal)) {
                if (isCarfaxNewIntegrationEnabled()) {
                    carfaxHeaderView.setNewCarfax(getCarfaxAuthData(), vehicle.getDealerEid(), getDealerEid(), vehicle.getVin(), false);
                } else if (isHybridCarfax) {
                    carfaxHeaderView.setNewCarfax(getCarfaxAuthData(), vehicle.getDealerEid(), getDealerEid(), vehicle.getVin(), true);
                } else {
                    carfaxHeaderView.setLegacyCarfax(DTVinScannerUtils.hasFullVin(vehicle.getVin()), vehicle.getCarfaxReport());
                    // When the dealer allows auto purchase and no legacy report exists yet, the
                    // header's click handler is triggered directly to start the purchase.
                    if (dealerHelper.isCarfaxAutoPurchaseAvailableForDealer(vehicle.getDealerEid()) && vehicle.getCarfaxReport() == null) {
                        carfaxHeaderView.findViewById(R.id.carfax_header_container).callOnClick();
                    }
                }
            } else {
                carfaxHeaderView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tells syncHistoryReports whether to open the CarProof report selection when the sync ends.
     */
    private enum NextStep {NONE, START_CAR_PROOF_ACTIVITY}

    public void initOtherHistoryReports() {
        // Run when the refresh counter reaches zero; visibility follows
        // displayHistoryReportsSection and the list divider follows the section.
        View otherHistoryReportsSection = ui.getView(R.id.otherHistoryReportsSection);
        if (displayHistoryReportsSection()) {
            ImageView lookupDivider = ui.getImageView(R.id.history_report_list_divider);
            if (lookupDivider != null) {
                lookupDivider.setVisibility(View.VISIBLE);
            }

            otherHistoryReportsSection.setVisibility(View.VISIBLE);
        } else {
            ImageView lookupDivider = ui.getImageView(R.id.history_report_list_divider);
            if (lookupDivider != null) {
                lookupDivider.setVisibility(View.GONE);
            }
            otherHistoryReportsSection.setVisibility(View.GONE);
        }

        otherHistoryReportsSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening other reports needs a full VIN; otherwise an alert explains why.
                if (null == vehicle.getVin() || !DTVinScannerUtils.hasFullVin(vehicle.getVin())) {
                    Alerts.showAlert(getString(R.string.invalid_vin), getString(R.string.must_have_a_valid_vin_to_view_other_history_reports), VehicleDetailActivity.this);
                } else {
                    Intent intent = new Intent(VehicleDetailActivity.this, OtherHistoryReportsActivity.class);
                    // The extras report AutoCheck state: running when there is no report yet and
                    // the task is active, error when there is a response message but still no
                    // report.
                    if (vehicle.getAutoCheckReport() == null && isAutoCheckTaskRunning()) {
                        intent.putExtra("autocheck_syc_running", true);
                    } else if (vehicle.getAutoCheckResponseMessage() != null && vehicle.getAutoCheckReport() == null) {
                        intent.putExtra("autocheck_syc_error", true);
                    }

                    intent.putExtra("autocheck_report", vehicle.getAutoCheckReport());
                    startActivity(intent);
                }
            }
        });
    }

    private boolean isAutoCheckTaskRunning() {
        // A task that was never created, or one that has shut down, counts as not running.
        return runAutoCheckTask != null && !runAutoCheckTask.isShutdown();
    }

    public void syncAutoCheckIfRequired() {
        // Runs after each history reports sync; it buys AutoCheck only when the section is
        // allowed, the dealer has auto purchase and the vehicle has no AutoCheck report.
        if (displayHistoryReportsSection() && (dealerHelper.isAutoCheckAutoPurchaseAvailableForDealer(vehicle.getDealerEid()) && vehicle.getAutoCheckReport() == null)) {
            runAutoCheckTask = new RunAutoCheckTask() {
                protected void onPreExecute() {
                    super.onPreExecute();
                    //show overall progress
                    startOverallProgressIndicator();
                }

                @Override
                protected void onPostExecute(List<AutoCheckHistoryReport> reports) {
                    super.onPostExecute(reports);
                    ((TrueTargetApplication)getApplication()).getEventBus().post(new ServiceEvent("autocheck_syc_complete"));
                    stopOverallProgressIndicator();
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    stopOverallProgressIndicator();
                }
            };

            runAutoCheckTask.call(vehicle);
        }
    }

    public void initRecallLookup() {
        View lookupRecallSection = ui.getView(R.id.lookupRecallSection);
        ImageView lookupDivider = ui.getImageView(R.id.lookup_recall_list_divider);

        // The recall entry and its divider show only when the VIN meets the standards check.
        if (vehicle.getVin() == null || !DTVinScannerUtils.isVinStandardsMet(vehicle.getVin())) {
            lookupDivider.setVisibility(View.GONE);
            lookupRecallSection.setVisibility(View.GONE);
        } else {
            lookupDivider.setVisibility(View.VISIBLE);
            lookupRecallSection.setVisibility(View.VISIBLE);
        }

        // One VehicleManager per init call serves every tap on the recall entry.
        final VehicleManager vehicleManager = new VehicleManager(this);

        lookupRecallSection.setOnClickListener((View v) -> {
            if (!isNetworkConnectedAndNotify())
                return;

            vehicleManager.getVehicleRecall();

        });

    }


    private void initCarProof() {
        View carProofSection = ui.getView(R.id.carproof_report_section);

        // CarProof shows only for Canadian dealers whose user can run CarProof and has advanced
        // access; the history list divider is hidden in that case.
        if(getTrueTargetApp().isCanadianDealer() && userPermissionHelper.userCanRunCarProof() && userPermissionHelper.userCanAccessAppraisalAdvanced()) {
            ImageView lookupDivider = ui.getImageView(R.id.history_report_list_divider);
            if (lookupDivider != null) {
                lookupDivider.setVisibility(View.GONE);
            }

            carProofSection.setVisibility(View.VISIBLE);

            MyTextView carProofPrompt = ui.getMyTextView(R.id.carproof_prompt);

            // With a full VIN the prompt starts a forced history sync that ends by opening the
            // CarProof report selection; otherwise it only says a valid VIN is needed.
            if(vehicle.getVin() != null && DTVinScannerUtils.hasFullVin(vehicle.getVin())) {
                carProofPrompt.setText(getString(R.string.run_carproof_report_prompt));
                carProofPrompt.setOnClickListener((View v) -> {
                    if (!isNetworkConnectedAndNotify())
                        return;

                    syncHistoryReports(true, NextStep.START_CAR_PROOF_ACTIVITY);
                });
            } else {
                carProofPrompt.setText(getString(R.string.history_report_valid_vin_required));
            }

        } else {
            carProofSection.setVisibility(View.GONE);
        }
    }

    private void refreshHistoryReports(boolean refreshReport) {
        CarfaxHeaderView carfaxHeader = (CarfaxHeaderView) ui.getView(R.id.carfaxHeader);
        if(vehicle.getVin() != null && carfaxHeader != null) {
            // The new and hybrid headers are rebuilt only when refreshReport is true; the legacy
            // header is redrawn every time.
            if (isCarfaxNewIntegrationEnabled() || isHybridCarfax) {
                if (refreshReport) {
                    carfaxHeader.setNewCarfaxHeader(getCarfaxAuthData(), vehicle.getDealerEid(), getUser_2().getEid(), vehicle.getVin(), refreshReport);
                }
            } else {
                carfaxHeader.setLegacyCarfax(DTVinScannerUtils.hasFullVin(vehicle.getVin()), vehicle.getCarfaxReport());
            }
        }
    }

    private void initEvaluationNotes() {
        MyTextView evaluationNotes = ui.getMyTextView(R.id.evaluation_notes);

        // Opens the notes editor under request 19 prefilled with the evaluation notes; the result
        // updates the evaluation and re-evaluates the appraisal.
        evaluationNotes.setOnClickListener((View view) -> {
            if (!isNetworkConnectedAndNotify())
                return;

            Intent intent = new Intent(VehicleDetailActivity.this, EditNotesActivity.class);
            AppraisalVehicle appraisalVehicle = this.appraisalVehicle;
            if (appraisalVehicle != null) {
                final AppraisalEvaluation evaluation = appraisalVehicle.getEvaluation();
                if (evaluation != null) {
                    String notes = evaluation.getNotes();
                    if (notes != null) {
                        intent.putExtra("EXTRA_NOTES", notes);
                    }
                }
            }
            intent.putExtra("EXTRA_TITLE", getString(R.string.EVALUATION_NOTES));
            intent.putExtra("EXTRA_HINT", getString(R.string.enter_evaluation_notes));

            startActivityForResult(intent, 19);
        });
    }

    private void initOptionsAndNotes() {

        MyTextView notes = ui.getMyTextView(R.id.notes);

        // Opens the notes editor under request 9; appraisalVehicle must be set when tapped, and
        // the result saves NOTES.
        notes.setOnClickListener((View view) -> {
            if (!isNetworkConnectedAndNotify())
                return;

            Intent intent = new Intent(VehicleDetailActivity.this, EditNotesActivity.class);
            if(appraisalVehicle.getNotes() != null) {
                intent.putExtra("EXTRA_NOTES", appraisalVehicle.getNotes());
            }
            intent.putExtra("EXTRA_TITLE", getString(R.string.APPRAISAL_NOTES_CAMEL_CASE));
            intent.putExtra("EXTRA_HINT", getString(R.string.enter_appraisal_notes));

            startActivityForResult(intent, 9);
        });
    }

    private void initOptionalEquipment() {
        Button optionalEquipment = (Button) findViewById(R.id.optionalEquipmentButton);
        // The button is shown only for appraisals.
        if (isAppraisal) {
            optionalEquipment.setVisibility(View.VISIBLE);
        } else {
            optionalEquipment.setVisibility(View.GONE);
        }

        optionalEquipment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline the alert is shown but the equipment screen still opens under
                // request 13, whose OK result saves OPTIONS.
                if (!isNetworkConnectedAndNotify())
                    Alerts.showNoNetworkConnectionAlert(VehicleDetailActivity.this, false);
                Intent intent = new Intent(VehicleDetailActivity.this, OptionalEquipmentActivity.class);
                intent.putExtra("APPRAISALS", isAppraisal);
                startActivityForResult(intent, 13);
            }
        });
    }

    private void initEditBasicInput() {
        // Called after each disclosures sync; the button is made visible for Canadian appraisals
        // and is never hidden here.
        Button editDisclosures = (Button) findViewById(R.id.editDisclosuresButton);

        if (getTrueTargetApp().isCanadianDealer() && isAppraisal) {
            editDisclosures.setVisibility(View.VISIBLE);
        }

        editDisclosures.setOnClickListener((View view) -> {
            // The alert is shown when offline, and the click then continues with the style check.
            if (!isNetworkConnectedAndNotify())
                Alerts.showNoNetworkConnectionAlert(VehicleDetailActivity.this, false);

            // The update screen opens only when the VIN decodes to styles in the vehicle's current
            // country and the vehicle is an appraisal; otherwise the message names the current
            // country.
            if(hasStylesForVehicle(vehicle, vehicle.getCountryAbbrev()) && vehicle instanceof AppraisalVehicle) {
                Intent intent = new Intent(VehicleDetailActivity.this, AppraisalBasicInputActivity.class);
                intent.putExtra("EXTRA_ACTION", "EXTRA_ACTION_UPDATE_APPRAISAL");
                if(canadaDisclosureObject != null)
                    intent.putExtra("canadaDisclosures",canadaDisclosureObject.toString());

                VehicleDetailActivity.this.startActivity(intent);
            }else {
                Object[] args = {getString(getTrueTargetApp().isCanadianVehicle(vehicle) ? R.string.canada : R.string.united_states)};
                Alerts.showAlert(null, String.format(getString(R.string.invalid_vehicle_country_message_format), args), context);
            }
        });
    }

    private void initContact() {

        View contactSection = ui.getView(R.id.customerNameSection);
        // Opens the contact editor under request 15 prefilled with the stored contact's names;
        // appraisalVehicle must be set when tapped.
        contactSection.setOnClickListener((View view) -> {
            if (!isNetworkConnectedAndNotify())
                return;

            Intent intent = new Intent(VehicleDetailActivity.this, EditContactActivity.class);
            if (appraisalVehicle.getContactEid() != null) {
                final LocalContactRepository contactRepo = Repository.getInstance(LocalContactRepository.class, this);
                Contact contact = contactRepo.getContact(appraisalVehicle.getContactEid());
                if (contact != null) {
                    intent.putExtra("NAME_FIRST", contact.getNameFirst());
                    intent.putExtra("NAME_LAST", contact.getNameLast());
                }
            }

            startActivityForResult(intent, 15);
        });
    }

    /**
     * Populate style labels and return the index of the selected style
     *
     * @param styleList
     * @param labels
     * @return index of the selected style. -1 if no selected style
     */
    private int findSelectedStyleIndex(List<StyleCategory> styleList,
                                       CharSequence[] labels) {
        // labels must hold at least as many slots as styleList; comparison ignores case, and if
        // several labels match the current style the last one wins.
        int i = 0;
        int selection = -1;
        for (StyleCategory category : styleList) {
            labels[i] = category.getLabel();
            if (category.getLabel().equalsIgnoreCase(vehicle
                    .getStyle())) {
                selection = i;
            }
            i++;
        }
        return selection;
    }

    public String getVehicleStyle(){
        // Returns null when styleList is null or no entry's eid matches the VIN style eid; a match
        // is also stored on the vehicle.
        if(styleList!=null){
            for(int i=0; i<styleList.size();i++){
                if(styleList.get(i).getEid().equals(vehicle.getVinStyleEid())){
                    vehicle.setStyle(styleList.get(i).getLabel());
                    return styleList.get(i).getLabel();
                }
            }
        }
        return null;
    }

    private View.OnClickListener getNumberEntryDialog(final NUMBER_ENTRY_TYPE type) {
        // One dialog belongs to each listener and is reused on every tap; its content view is set
        // again on each tap so the fields and their watchers start fresh.
        return new View.OnClickListener() {
            // dialog shared by every click on this listener
            final Dialog numberEntryDialog = new Dialog(VehicleDetailActivity.this);

            @Override
            public void onClick(View v) {

                if(!isNetworkConnectedAndNotify())
                    return;

                //initilize
                numberEntryDialog.setContentView(R.layout.number_entry_dialog);
                EditText textEntryValue = (EditText) numberEntryDialog.findViewById(R.id.number_entry_dialog_value);
                Button saveButton = (Button) numberEntryDialog
                        .findViewById(R.id.save);
                Button cancelButton = (Button) numberEntryDialog
                        .findViewById(R.id.cancel);

                //setup
                String dialogTitle = "";
                String displayMessage = "";
                String fieldValue = "";
                View.OnClickListener lastClick = null;
                switch (type) {
                    case ADVERTISED_PRICE:
                        dialogTitle = getString(R.string.advertised_price);
                        // Appraisals edit the selling price and inventory vehicles the selling
                        // price stored on the inventory record.
                        fieldValue = String.valueOf(isAppraisal ? appraisalVehicle.getSellingPrice() : inventoryVehicle.getPriceSelling());
                        lastClick = getSaveAdvertisedPriceClickListener(
                                numberEntryDialog);
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(
                                context.getResources().getInteger(
                                        R.integer.numeric_max_length));
                        textEntryValue.setFilters(FilterArray);
                        break;
                    case MILEAGE:
                        dialogTitle = getString(R.string.odometer);
                        fieldValue = String.valueOf(vehicle.getMileage());
                        lastClick = getSaveMileageClickListener(numberEntryDialog);
                        // An empty mileage disables save and greys its text; any text enables it.
                        textEntryValue.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                                if (s.length() == 0) {
                                    saveButton.setEnabled(false);
                                    saveButton.setTextColor(Utils.getColor(
                                            context, R.color.greyed_out_text));
                                } else {
                                    saveButton.setEnabled(true);
                                    saveButton.setTextColor(Utils.getColor(
                                            context, R.color.ds_link_color));
                                }
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s,
                                                          int start, int count, int after) { }

                            @Override
                            public void afterTextChanged(Editable s) { }
                        });
                        // Input length comes from an integer resource, different for mileage than
                        // for prices.
                        InputFilter[] MileageFilterArray = new InputFilter[1];
                        MileageFilterArray[0] = new InputFilter.LengthFilter(
                                context.getResources().getInteger(
                                        R.integer.numeric_mileage_length));
                        textEntryValue.setFilters(MileageFilterArray);
                        break;
                    case RETAIL_PRICE:
                        dialogTitle = getString(R.string.Retail_Price);
                        fieldValue = String.valueOf(isAppraisal ? appraisalVehicle.getRetailPrice() : inventoryVehicle.getRetailPrice());
                        lastClick = getSaveRetailPriceClickListener(
                                numberEntryDialog);
                        InputFilter[] RetailFilterArray = new InputFilter[1];
                        RetailFilterArray[0] = new InputFilter.LengthFilter(
                                context.getResources().getInteger(
                                        R.integer.numeric_max_length));
                        textEntryValue.setFilters(RetailFilterArray);
                        break;
                }

                //show
                numberEntryDialog.setTitle(dialogTitle);
                // A current value of 0 is set and fully selected so typing replaces it; any other
                // value is appended, leaving the cursor at its end.
                if(Integer.parseInt(fieldValue) == 0) {
                    textEntryValue.setText(fieldValue);
                    textEntryValue.selectAll();
                } else {
                    textEntryValue.append(fieldValue);
                }
                textEntryValue
                        .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // Focusing the field asks the window to keep the soft keyboard
                                // visible.
                                if (numberEntryDialog.getWindow() != null) {
                                    numberEntryDialog
                                            .getWindow()
                                            .setSoftInputMode(
                                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                }
                            }
                        });
                displayMessage = String.format(getString(R.string.change_the_field_format), dialogTitle);
                final String finalDisplayMessage = displayMessage;
                final View.OnClickListener finalLastClick = lastClick;
                // Save closes the entry dialog and asks for confirmation; the alert's positive
                // button runs the type's save listener, which reads the value from the same entry
                // dialog.
                saveButton.setOnClickListener((View view) -> {
                    try {
                        numberEntryDialog.dismiss();
                        alertDialog = Alerts.getCustomAlert(context);
                        TextView alertText = (TextView) alertDialog.findViewById(R.id.alert_text);
                        alertText.setText(finalDisplayMessage);
                        alertDialog.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(finalLastClick);
                        alertDialog.findViewById(R.id.custom_alert_negative_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
                    } catch (NumberFormatException nfe) {
                        Toast.makeText(VehicleDetailActivity.this,
                                R.string.Invalid_Number, Toast.LENGTH_SHORT).show();
                    }
                });
                // Cancel just closes the dialog and discards the typed text.
                cancelButton.setOnClickListener((View view) ->
                        numberEntryDialog.dismiss());
                numberEntryDialog.show();
            }
        };
    }

    // Used to launch a text entry dialog prefilled with the existing stock number.
    // A non-empty, valid stock number is shown, stored on the inventory vehicle and saved.
    private View.OnClickListener getStockNumberEntryDialog() {
        // The dialog and the stock number views are captured when the listener is built in
        // initVehicleHeader.
        return new View.OnClickListener() {
            final Dialog textEntryDialog = new Dialog(VehicleDetailActivity.this);
            final View stockNumberView = ui.getView(R.id.vehicleHeaderSliderStockNumber);
            final MyTextView stockNumberTV = (MyTextView) stockNumberView.findViewById(R.id.value);

            @Override
            public void onClick(View v) {

                if (!isNetworkConnectedAndNotify())
                    return;

                //initilize
                textEntryDialog.setContentView(R.layout.text_entry_dialog);
                EditText textEntryValue = (EditText) textEntryDialog.findViewById(R.id.text_entry_dialog_value);
                Button saveButton = (Button) textEntryDialog
                        .findViewById(R.id.save);
                Button cancelButton = (Button) textEntryDialog
                        .findViewById(R.id.cancel);
                //setup
                textEntryDialog.setTitle("Stock Number");
                // Prefilled with the stock number currently displayed in the slider.
                textEntryValue.append(stockNumberTV.getText());

                textEntryValue
                        .setOnFocusChangeListener((View nView, boolean hasFocus) -> {
                            if (textEntryDialog.getWindow() != null) {
                                textEntryDialog
                                        .getWindow()
                                        .setSoftInputMode(
                                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            }
                        });

                textEntryValue.addTextChangedListener(new TextWatcher() {

                    public void afterTextChanged(Editable s) {
                        // Any non-empty text enables save; empty or null text disables it.
                        if (s != null) {
                            if (!s.toString().equals("")) {
                                if (s.toString().length() > 0) {
                                    saveButton.setClickable(true);
                                    saveButton.setActivated(true);
                                    saveButton.setEnabled(true);
                                } else {
                                    saveButton.setClickable(false);
                                    saveButton.setActivated(false);
                                    saveButton.setEnabled(false);
                                }
                            } else {
                                saveButton.setClickable(false);
                                saveButton.setActivated(false);
                                saveButton.setEnabled(false);
                            }
                        } else {
                            saveButton.setClickable(false);
                            saveButton.setActivated(false);
                            saveButton.setEnabled(false);
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) { }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) { }
                });
                saveButton.setOnClickListener((View v1) -> {
                    // The stock number is upper-cased; if it is empty or fails isStockValid,
                    // nothing happens and the dialog stays open.
                    final String stockNumber = textEntryValue.getText().toString().toUpperCase();
                    LocalVehicleRepository lvr = Repository.getInstance(LocalVehicleRepository.class, VehicleDetailActivity.this);

                    if (!TextUtils.isEmpty(stockNumber) && StringPatternUtils.isStockValid(stockNumber)) {
                        stockNumberTV.setText(stockNumber);
                        textEntryDialog.dismiss();
                        inventoryVehicle.setStockNumber(stockNumber);

                        // Only the STOCK field is exported; the display was already updated above.
                        saveVehicle(EnumSet.of(VehicleSyncParam.STOCK));

                    }
                });

                cancelButton.setOnClickListener((View view) ->
                        textEntryDialog.dismiss());

                // Show Dialog
                textEntryDialog.show();
            }
        };
    }

    // Used to launch the ColorSelectionActivity
    private View.OnClickListener getColorSelectionOnClickListener() {
        // Opens ColorSelectionActivity under request 16; the result sets the exterior and interior
        // colors and saves COLOR, which resyncs MMR when shown.
        return (View view) -> {
            if (!isNetworkConnectedAndNotify())
                return;

            Intent intent = new Intent(VehicleDetailActivity.this, ColorSelectionActivity.class);
            intent.putExtra("title", getString(R.string.Colors));
            startActivityForResult(intent, 16);
        };
    }

    // Saves the advertised price entered in the number entry dialog.
    private View.OnClickListener getSaveAdvertisedPriceClickListener(final Dialog numberEntryDialog) {
        // Both dialogs close first; the value is read from the entry dialog, which keeps its view
        // after dismissal.
        return (View view) -> {
            numberEntryDialog.dismiss();
            if (alertDialog != null) {
                alertDialog.dismiss();
            }

            final TextView textEntryValue = (TextView) numberEntryDialog
                    .findViewById(R.id.number_entry_dialog_value);
            String valueString = Utils.getEditTextString(textEntryValue);
            // Empty input counts as 0.
            int valueInt = valueString.isEmpty() ? 0 : Integer.parseInt(valueString);
            if (isAppraisal) {
                appraisalVehicle.setSellingPrice(valueInt);
                // Appraisals re-evaluate with zeros and the current evaluation notes, so the
                // evaluation must exist; inventory vehicles just export PRICE.
                evaluateAppraisal(appraisalVehicle, 0, 0, 0, appraisalVehicle.getEvaluation().getNotes());
            } else {
                inventoryVehicle.setPriceSelling(valueInt);
                saveVehicle(EnumSet.of(VehicleSyncParam.PRICE));
            }
        };
    }

    private View.OnClickListener getSaveMileageClickListener(final Dialog dialog) {
        return v -> {
            // Empty input saves 0; a value of -1 is stored on the vehicle but not exported.
            dialog.dismiss();
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            String mileageString = Utils.getEditTextString((EditText) dialog.findViewById(R.id.number_entry_dialog_value));
            vehicle.setMileage(mileageString.isEmpty() ? 0 : Integer.parseInt(mileageString));
            if(vehicle.getMileage()!=-1) {
                saveVehicle(EnumSet.of(VehicleSyncParam.MILEAGE));
            }
        };
    }

    private View.OnClickListener getSaveRetailPriceClickListener(final Dialog dialog) {
        // Empty input saves 0; the offer module and pricing widget are redrawn at once without
        // waiting for the save.
        return v -> {
            int retailPrice;
            dialog.dismiss();
            if (alertDialog != null) {
                alertDialog.dismiss();
            }

            String retailPriceString = Utils.getEditTextString((EditText) dialog.findViewById(R.id.number_entry_dialog_value));

            if (retailPriceString.isEmpty()) {
                retailPrice = 0;
            } else {
                retailPrice = Integer.parseInt(retailPriceString);
            }
            if (isAppraisal) {
                appraisalVehicle.setRetailPrice(retailPrice);
                evaluateAppraisal(appraisalVehicle, 0, 0, 0, appraisalVehicle.getEvaluation().getNotes());
            } else {
                inventoryVehicle.setRetailPrice(retailPrice);
                saveVehicle(EnumSet.of(VehicleSyncParam.PRICE));
            }
            refreshVehicleOffer();
            refreshPricingWidget();
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case matches a request code this screen used to start another screen; most act only
        // on RESULT_OK.
        switch (requestCode) {
            // On OK, Carfax setup and the header are redone.
            case 22:
                if (resultCode == RESULT_OK) {
                    initCarfax();
                    refreshVehicleHeader();
                }
                break;
            // The names are stored on the appraisal and exported as CONTACT; a successful export
            // then redraws the contact row.
            case 15:
                if (resultCode == RESULT_OK) {
                    this.appraisalVehicle.setContactNameFirst(data.getStringExtra("NAME_FIRST"));
                    this.appraisalVehicle.setContactNameLast(data.getStringExtra("NAME_LAST"));
                    saveVehicle(EnumSet.of(VehicleSyncParam.CONTACT));
                }
                break;
            // On OK, AutoTrader/Cars and eBay are resynced with reset sync dates and progress
            // indicators; otherwise they sync from cached dates without them.
            case 11:
                if (resultCode == RESULT_OK) {
                    syncPricingReportForSource(PricingDataSource.AUTOTRADER_CARS, true, true);
                    syncPricingReportForSource(PricingDataSource.EBAY, true, true);
                } else {
                    syncPricingReportForSource(PricingDataSource.AUTOTRADER_CARS, false, false);
                    syncPricingReportForSource(PricingDataSource.EBAY, false, false);
                }
                break;
            // The gallery returns OK when media may have changed; the media sync keeps the cached
            // sync date.
            case 18:
                if (resultCode == RESULT_OK) {
                    syncMedia(false);
                }
                break;
            // MMR is synced for any result; an OK carrying MOVED_TO_INVENTORY reopens this screen
            // for the inventory vehicle and passes the flag back to the caller.
            case 10:
                mmrManager.syncMMR(false);
                if (resultCode == RESULT_OK) {
                    if (data.getBooleanExtra(MoveAppraisalActivity.MOVED_TO_INVENTORY, false)) {
                        switchFromAppraisalToInventoryVDP();
                        Intent i = new Intent();
                        i.putExtra(MOVED_TO_INVENTORY, true);
                        setResult(RESULT_OK, i);
                    }
                } else {
                    refreshVehicleHeader();
                }
                break;
            // A null result is saved as empty notes.
            case 9:
                if (resultCode == RESULT_OK) {
                    hideSoftKeyboard();

                    String notes = data.getStringExtra("EXTRA_NOTES");
                    appraisalVehicle.setNotes(notes == null ? "" : notes);
                    saveVehicle(EnumSet.of(VehicleSyncParam.NOTES));
                    refreshOptionsAndNotes();
                }
                break;
            // Each of the four flags and the appraisal type is copied only when it differs; any
            // change exports APPRAISAL_TYPE and updates the type row. The current flags must be
            // non-null because they are compared with equals.
            case 49:
                if (resultCode == RESULT_OK) {
                    AppraisalVehicle retVehicle = (AppraisalVehicle) data.getExtras().getSerializable("EXTRA_VEHICLE");
                    if (retVehicle != null) {
                        boolean hasChanged = false;
                        if (!((AppraisalVehicle) this.vehicle).isSightUnseen().equals(retVehicle.isSightUnseen())) {
                            ((AppraisalVehicle) this.vehicle).setSightUnseen(retVehicle.isSightUnseen());
                            hasChanged = true;
                        }
                        if (!((AppraisalVehicle) this.vehicle).isLeaseReturn().equals(retVehicle.isLeaseReturn())) {
                            ((AppraisalVehicle) this.vehicle).setLeaseReturn(retVehicle.isLeaseReturn());
                            hasChanged = true;
                        }
                        if (!((AppraisalVehicle) this.vehicle).isRental().equals(retVehicle.isRental())) {
                            ((AppraisalVehicle) this.vehicle).setRental(retVehicle.isRental());
                            hasChanged = true;
                        }
                        if (!((AppraisalVehicle) this.vehicle).isRetailEligible().equals(retVehicle.isRetailEligible())) {
                            ((AppraisalVehicle) this.vehicle).setRetailEligible(retVehicle.isRetailEligible());
                            hasChanged = true;
                        }

                        if (!Objects.equals(((AppraisalVehicle) this.vehicle).getAppraisalType(), retVehicle.getAppraisalType())) {
                            ((AppraisalVehicle) this.vehicle).setAppraisalType(retVehicle.getAppraisalType());
                            hasChanged = true;
                        }
                        if (hasChanged) {
                            saveVehicle(EnumSet.of(VehicleSyncParam.APPRAISAL_TYPE));
                            if (retVehicle.getAppraisalType() == null) {
                                setLabelAndValue(R.id.appraisalTypeSection, getString(R.string.Appraisal_Type), getString(R.string.unknown));
                            } else {
                                setLabelAndValue(R.id.appraisalTypeSection, getString(R.string.vehicle_information), ((AppraisalVehicle) this.vehicle).getAppraisalType().getLabel());
                            }
                        }
                    }
                }
                break;
            // A completed transfer closes this screen with OK; otherwise the transfer button is
            // re-enabled.
            case 50:
                if(resultCode == RESULT_OK) {
                    returnWithResult(true);
                } else {
                    enableTransferInventory();
                }
                break;
            // On OK the returned report replaces the cached one and the button reads change; any
            // other result re-inits the section, refetching the report.
            case 21:
                if (resultCode == RESULT_OK) {
                    conditionReport = (ConditionReportResult) data.getSerializableExtra("conditionReport");
                    if (conditionReport != null && conditionReport.getLastEdited() != null) {
                        if (isAppraisal) {
                            ((MyCustomButton) this.findViewById(R.id.appraisal_condition_report_button)).setText(this.getResources().getString(R.string.appraisal_change_condition_report));
                        } else {
                            ((MyCustomButton) this.findViewById(R.id.inventory_condition_report_button)).setText(this.getResources().getString(R.string.appraisal_change_condition_report));

                        }
                    }
                }else{
                    initConditionReport();
                }
                break;
            // The evaluation notes are stored and the appraisal re-evaluated with its current
            // evaluated, retail and recondition prices.
            case 19:
                if (resultCode == RESULT_OK) {
                    String evaluationNotes = data.getStringExtra("EXTRA_NOTES");
                    AppraisalEvaluation evaluation = this.appraisalVehicle.getEvaluation();
                    if (evaluation != null) {
                        evaluation.setNotes(evaluationNotes);
                    }
                    evaluateAppraisal(appraisalVehicle, appraisalVehicle.getEvaluatedPrice(),
                            appraisalVehicle.getRetailPrice(), appraisalVehicle.getReconditionPrice(this), evaluationNotes);
                    refreshEvaluationNotes();
                }
                break;
            // Only the selected trim is saved to the MMR configuration, under the "trim" key.
            case 57:
                if (resultCode == RESULT_OK) {
                    String selectedTrim = data.getStringExtra("selectedTrim");
                    String selectedModel = data.getStringExtra("selectedModel");
                    saveMMRConfiguration("trim", selectedTrim);
                }
                break;
            // -1 means a value was not changed; each changed value exports PRICE and OPTIONS and
            // redraws the pricing widget.
            case 17:
                if (resultCode == RESULT_OK) {
                    int curEvalValue = data.getExtras().getInt("curEvalPrice");
                    int curRetailValue = data.getExtras().getInt("retailPrice");
                    if (curEvalValue != -1) {
                        inventoryVehicle.setPriceSelling(curEvalValue);
                        saveVehicle(EnumSet.of(VehicleSyncParam.PRICE, VehicleSyncParam.OPTIONS));
                        refreshPricingWidget();
                        displayAuctionNet();
                    }
                    if (curRetailValue != -1) {
                        vehicle.setRetailPrice(curRetailValue);
                        saveVehicle(EnumSet.of(VehicleSyncParam.PRICE, VehicleSyncParam.OPTIONS));
                        refreshPricingWidget();
                    }
                }
                break;
            // The chosen name is mapped back to an engine eid and exported as ENGINE.
            case 41:
                if (resultCode == RESULT_OK) {
                    if (data.getStringExtra("SELECTED_LIST_ITEM") != null) {
                        String userSelection = data.getStringExtra("SELECTED_LIST_ITEM");
                        String newEid = vehicle.getEngineEidFromName(userSelection);
                        vehicle.setEngineEid(newEid);
                        saveVehicle(EnumSet.of(VehicleSyncParam.ENGINE));
                        refreshEngineWidget();
                    }
                }
                break;
            // The chosen name is mapped back to a transmission eid and exported as TRANSMISSION.
            case 42:
                if (resultCode == RESULT_OK) {
                    if (data.getStringExtra("SELECTED_LIST_ITEM") != null) {
                        String userSelection = data.getStringExtra("SELECTED_LIST_ITEM");
                        String newEid = vehicle.getTransmissionEidFromName(userSelection);
                        vehicle.setTransmissionEid(newEid);
                        saveVehicle(EnumSet.of(VehicleSyncParam.TRANSMISSION));
                        refreshTransmissionWidget();
                    }
                }
                break;
            // Optional equipment changes export OPTIONS, which also forces an options sync after a
            // successful export.
            case 13:
                if (resultCode == RESULT_OK) {
                    saveVehicle(EnumSet.of(VehicleSyncParam.OPTIONS));
                    refreshMerchandising();
                    refreshOptionalEquipment();
                }
                break;
            // Only the returned book source is redrawn, then the header.
            case 14:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getStringExtra("source") != null) {
                        displayDtv(data.getStringExtra("source"));
                    }
                    refreshVehicleHeader();
                }
                break;
            // The bookout screen's return, for any result, redraws every book and the bookout
            // count.
            case 12:
                displayDtv();
                refreshVehicleHeader();
                break;
            // Exterior and interior colors are applied only when returned; COLOR is exported
            // either way.
            case 16:
                if (resultCode == RESULT_OK) {
                    VehicleColor exteriorColor = (VehicleColor) data.getSerializableExtra(ColorType.EXTERIOR.toString());
                    if (exteriorColor != null) {
                        vehicle.setExteriorVehicleColor(exteriorColor);
                    }
                    VehicleColor interiorColor = (VehicleColor) data.getSerializableExtra(ColorType.INTERIOR.toString());
                    if (interiorColor != null) {
                        vehicle.setInteriorVehicleColor(interiorColor);
                    }
                    saveVehicle(EnumSet.of(VehicleSyncParam.COLOR));
                }
                break;
        }
    }

    private void returnWithResult(boolean movedToInventory) {
        // Finishes with OK or CANCELED and a slide animation.
        setResult(movedToInventory ? RESULT_OK : RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void handleBackPressed() {
        // The first true flag wins; none set means a plain finish.
        if (forceAppraisalListOnBack) {
            startActivity(new Intent(this, AppraisalListActivity.class));
        } else if (forceInventoryListOnBack) {
            startActivity(new Intent(this, InventoryActivity.class));
        } else if (forceMainActivityOnBack) {
            startMainActivity();
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        // The dialog is dismissed and cleared so a later beginTask can create a new one.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears the bookkeeping; the tasks themselves are not cancelled here.
        if (activeTasks != null) {
            activeTasks.clear();
        }
        super.onDestroy();
    }

    private void refreshThumbnail() {
        RoundedImageView vehiclePhoto = (RoundedImageView) ui.getView(R.id.vehicle_thumbnail);
        List<Media> medias = vehicle.getMediaList();
        // The first media item renders into the thumbnail at size 95; with no media, a camera icon
        // shows whether the user may add photos.
        if (medias != null && medias.size() > 0) {
            medias.get(0).render(vehiclePhoto, 95);
        } else if (!userPermissionHelper.userCanModifyMedia(this, getTrueTargetApp().isInAppraisal())) {
            ((RoundedImageView) photosOfVehicle).setImageDrawable(Utils.getDrawable(context, R.drawable.camera_header_icon_inactive));
        } else {
            ((RoundedImageView) photosOfVehicle).setImageDrawable(Utils.getDrawable(context, R.drawable.camera_header_icon_active));
        }
    }

    public void setLabelAndValue(int viewId, String label, String value) {
        View section = ui.getView(viewId);
        TextView labelView = (TextView) section.findViewById(R.id.label);
        TextView valueView = (TextView) section.findViewById(R.id.value);
        TextView units = (TextView) section.findViewById(R.id.units);

        // Missing style, empty or null odometer, and a color of null or "unknown" in any case show
        // prompts instead of the value; the label decides which prompt applies.
        labelView.setText(label);
        // Missing style, color or odometer values show a prompt instead
        if ((value == null || value.equals("")) && label.equalsIgnoreCase(getString(R.string.STYLE))) {
            valueView.setText(R.string.please_select_a_style);
            valueView.setContentDescription(getString(R.string.style));
        } else if ((value == null || value.equalsIgnoreCase("unknown")) && label.equalsIgnoreCase(getString(R.string.COLOR))) {
            valueView.setText(R.string.select_vehicle_color);
            valueView.setContentDescription(getString(R.string.colorValue));
        } else if ((value == null || value.isEmpty()) && label.equalsIgnoreCase(getString(R.string.ODOMETER))) {
            valueView.setText(R.string.please_enter_odometer_reading);
            valueView.setContentDescription(getString(R.string.odometer));
        } else {
            // Canadian dealers get a units toggle on the odometer: K shows "mi" after the tap and
            // saves Y, anything else switches to "km" and K.
            if (getTrueTargetApp().isCanadianDealer()) {
                if (label.equalsIgnoreCase(getString(R.string.ODOMETER))) {
                    units.setVisibility(View.VISIBLE);
                    units.setText(Utils.getOdometerDisplayString(this, vehicle.getOdometerLabelType()));
                    units.setOnClickListener(v -> {
                        if (vehicle.getOdometerLabelType().equalsIgnoreCase("K")) {
                            units.setText("mi");
                            vehicle.setOdometerLabelType("Y");
                        } else {
                            units.setText("km");
                            vehicle.setOdometerLabelType("K");
                        }
                        saveVehicle(EnumSet.of(VehicleSyncParam.ODOMETER_TYPE));
                        refreshVehicleHeader();
                    });
                }
            }
            valueView.setText(value);
        }
    }

    private void refreshEvaluationNotes() {
        RelativeLayout section = ui.getRelativeLayout(R.id.evaluationNotesSection);
        MyTextView notes = ui.getMyTextView(R.id.evaluation_notes);
        if (isAppraisal) {
            section.setVisibility(View.VISIBLE);
            if (this.appraisalVehicle != null) {
                AppraisalEvaluation evaluation = appraisalVehicle.getEvaluation();
                if (evaluation != null) {
                    String evaluationNotes = evaluation.getNotes();
                    // Both null and empty notes show an empty text.
                    if (evaluationNotes == null || evaluationNotes.isEmpty()) {
                        notes.setText("");
                    } else {
                        notes.setText(evaluationNotes);
                    }
                }
            }
        } else {
            section.setVisibility(View.GONE);
        }
    }

    private void refreshOptionsAndNotes() {
        RelativeLayout section = ui.getRelativeLayout(R.id.notesSection);
        MyTextView notes = ui.getMyTextView(R.id.notes);
        if (isAppraisal) {
            section.setVisibility(View.VISIBLE);
            if (this.appraisalVehicle != null) {
                String notesText = appraisalVehicle.getNotes();
                // Null and empty notes both show an empty text; with no appraisal vehicle the text
                // is left unchanged.
                if (notesText == null || notesText.isEmpty()) {
                    notes.setText("");
                } else {
                    notes.setText(notesText);
                }
            }
        } else {
            section.setVisibility(View.GONE);
        }
    }

    private void refreshOptionalEquipment() {
        initOptionalEquipment();
    }

    private void refreshContact() {
        View contactSection = ui.getView(R.id.customerNameSection);
        // Appraisals show the stored contact's name, or a prompt when there is no contact eid or
        // no matching contact.
        if (getTrueTargetApp().isInAppraisal() && appraisalVehicle != null) {
            contactSection.setVisibility(View.VISIBLE);
            String name = "";
            if (this.appraisalVehicle.getContactEid() != null && !this.appraisalVehicle.getContactEid().isEmpty()) {
                Contact contact = Repository.getInstance(LocalContactRepository.class, this).getContact(appraisalVehicle.getContactEid());
                if (contact != null) {
                    name = contact.getContactName();
                }
            }
            if (!name.isEmpty()) {
                setLabelAndValue(R.id.customerNameSection, getString(R.string.Customer_Name), name);
            } else {
                setLabelAndValue(R.id.customerNameSection, getString(R.string.Customer_Name), getString(R.string.Add_Customer_Name));
            }
        } else {
            contactSection.setVisibility(View.GONE);
        }
    }

    private boolean noTasksAreRunning() {
        // Empty only when every task registered by beginTask has called endTask.
        return activeTasks.isEmpty();
    }

    private void syncMedia(boolean clearCachedSyncTime) {
        getTrueTargetApp().getMediaDbComponent().inject(this);
        // Does nothing while any local media of this vehicle still waits to upload; the
        // upload-complete broadcast calls it again later.
        if (dbMediaRepo.getLocalMediaToUploadForVehicle(vehicle.getEid()).isEmpty()) {
            if (clearCachedSyncTime) {
                vehicle.setMediaSyncDate(null);
            }
            new SyncMediaCollectionTask() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    beginTask(this, false);
                }

                @Override
                protected void onPostExecute(Boolean isSuccessfulSync) {
                    super.onPostExecute(isSuccessfulSync);
                    // On success the thumbnail is redrawn and a pending email is built and sent
                    // once, then cleared.
                    if (isSuccessfulSync) {
                        refreshThumbnail();
                        if (emailListener != null) {
                            emailListener.onChange();
                            emailListener = null;
                        }
                    }

                    endTask(this);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    endTask(this);
                }
            }.call(vehicle);
        }
    }

    private void syncDisclosures() {
        new SyncDisclosuresTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                beginTask(this, false);
                // The flag is hidden while disclosures load and shown again when they arrive, but
                // not on cancel.
                ui.getVehicleHeaderView(R.id.vehicle_header_view).setFlagVisibility(false);
            }

            @Override
            protected void onPostExecute(JsonNode disclosureResponse) {
                super.onPostExecute(disclosureResponse);
                ui.getVehicleHeaderView(R.id.vehicle_header_view).setFlagVisibility(true);
                initEditBasicInput();
                // Stored before startMVDAIfRequired checks it, so a loaded disclosure object
                // prevents opening the disclosures screen.
                canadaDisclosureObject = disclosureResponse;
                startMVDAIfRequired();
                endTask(this);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                endTask(this);
            }
        }.call(vehicle);
    }


    private void syncPricingReports(boolean showDialog) {
        // Its flag is passed as resetSyncDate, without the task's own progress indicator.
        syncPricingReports(showDialog, false);
    }

    // <editor-fold desc="Sync and Refresh">
    private void syncPricingReports(boolean resetSyncDate, boolean showProgressIndicator) {
        // AutoTrader/Cars, eBay and AuctionNet each sync independently; sources the dealer may not
        // view are skipped.
        syncPricingReportForSource(PricingDataSource.AUTOTRADER_CARS, resetSyncDate, showProgressIndicator);
        syncPricingReportForSource(PricingDataSource.EBAY, resetSyncDate, showProgressIndicator);
        syncPricingReportForSource(PricingDataSource.AUCTION_NET, resetSyncDate, showProgressIndicator);
    }

    private void syncPricingReportForSource(final PricingDataSource source, boolean resetSyncDate, boolean showProgressIndicator) {
        // check if user should have permission to view this data source
        if(!bookManager.dealerCanViewPricingDataSource(dealerHelper.getDealer(vehicle.getDealerEid()), source))
            return;

        // Resetting the source's sync date makes the task refetch instead of using its cache.
        if (resetSyncDate) vehicle.setSyncDateForReportType(source, null);

        new SyncPricingReportForSourceTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                switch (source) {
                    case AUCTION_NET:
                        startProgressIndicator(R.id.pricing_report_auction_net);
                        break;
                    // AutoTrader/Cars feeds five views, so it starts five indicators and raises
                    // the counter by five.
                    case AUTOTRADER_CARS:
                        startProgressIndicator(R.id.pricing_report_autotrader_cars);
                        startProgressIndicator(R.id.truetarget);
                        startProgressIndicator(R.id.stockingInformation);
                        startProgressIndicator(R.id.offer_module);
                        startProgressIndicator(R.id.pricing_widget);
                        break;
                    case EBAY:
                        startProgressIndicator(R.id.pricing_report_ebay);
                        break;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // Indicators stop before the views are redrawn, so a failed sync still lowers the
                // counter.
                stopProgressForPricingReportSource(source);
                switch (source) {
                    case AUCTION_NET:
                        if(success) {
                            displayAuctionNet();
                            refreshPricingWidget();
                        }
                        break;
                    case AUTOTRADER_CARS:
                        if(success) {
                            displayAutoTraderAndCars();
                            refreshVehicleOffer();
                            refreshPricingWidget();
                            refreshTrueTarget();
                            refreshStockingInformation();
                        }
                        break;
                    case EBAY:
                        if(success) {
                            displayEbay();
                            refreshPricingWidget();
                        }
                        break;
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                stopProgressForPricingReportSource(source);
            }
        }.call(showProgressIndicator, source, vehicle);
    }

    private void stopProgressForPricingReportSource(PricingDataSource source) {
        // Stops exactly the views startProgressIndicator started for the source, keeping the
        // counter balanced.
        switch (source) {
            case AUCTION_NET:
                stopProgressIndicator(R.id.pricing_report_auction_net);
                break;
            case AUTOTRADER_CARS:
                stopProgressIndicator(R.id.pricing_report_autotrader_cars);
                stopProgressIndicator(R.id.truetarget);
                stopProgressIndicator(R.id.stockingInformation);
                stopProgressIndicator(R.id.offer_module);
                stopProgressIndicator(R.id.pricing_widget);
                break;
            case EBAY:
                stopProgressIndicator(R.id.pricing_report_ebay);
                break;
        }
    }

    private void startProgressIndicator(int resourceId) {
        // Adds one to the overall counter even when the view does not implement Refreshable.
        startOverallProgressIndicator();

        View view = ui.getView(resourceId);
        if (view instanceof Refreshable) {
            ((Refreshable) view).startProgressIndicator();
        }
    }

    private void stopProgressIndicator(int resourceId) {
        // Lowers the overall counter and stops the view's own indicator when it has one.
        stopOverallProgressIndicator();

        View view = ui.getView(resourceId);
        if (view instanceof Refreshable) {
            ((Refreshable) view).stopProgressIndicator();
        }
    }

    private void syncACVTracker(boolean resetSyncDate) {
        // The ACV task both counts as a progress indicator and is registered as a task, so sync()
        // will not restart while it runs.
        if (resetSyncDate) vehicle.setACVSyncDate(null);

        new SyncACVTrackerTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startProgressIndicator(R.id.acv_tracker);
                beginTask(this, false);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                if (success) { //successfully synced
                    displayACV();
                }

                stopProgressIndicator(R.id.acv_tracker);
                endTask(this);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                stopProgressIndicator(R.id.acv_tracker);
                endTask(this);
            }
        }.call("acvtracker_summary", vehicle);
    }

    private void syncValuations(boolean resetSyncDate) {
        if (resetSyncDate) vehicle.setBookValuationSyncDate(null);

        List<String> syncSources = new ArrayList<>();
        // Only books the user may view are synced; with none, no task runs and no indicator
        // starts.
        for (String source : Valuation.allSources()) {
            if (source.equalsIgnoreCase("blackbook") && userPermissionHelper.userCanViewBlackbook() ||
                    source.equalsIgnoreCase("canadian_blackbook") && userPermissionHelper.userCanViewCanadianBlackbook() ||
                    source.equalsIgnoreCase("galves") && userPermissionHelper.userCanViewGalves() ||
                    source.equalsIgnoreCase("kbb") && userPermissionHelper.userCanViewKbb() ||
                    source.equalsIgnoreCase("nada") && userPermissionHelper.userCanViewNada()) {
                syncSources.add(source);
            }
        }
        if (!syncSources.isEmpty()) {
            new SyncValuationsTask() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // All five valuation views show progress regardless of which sources are
                    // synced; the same five are stopped on completion or cancel.
                    startProgressIndicator(R.id.valuation_blackbook);
                    startProgressIndicator(R.id.valuation_galves);
                    startProgressIndicator(R.id.valuation_kbb);
                    startProgressIndicator(R.id.valuation_nada);
                    startProgressIndicator(R.id.valuation_canadian_blackbook);
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    if (success) { //successfully synced
                        displayDtv();
                        refreshVehicleOffer();
                        refreshPricingWidget();
                    }
                    stopProgressIndicator(R.id.valuation_blackbook);
                    stopProgressIndicator(R.id.valuation_galves);
                    stopProgressIndicator(R.id.valuation_kbb);
                    stopProgressIndicator(R.id.valuation_nada);
                    stopProgressIndicator(R.id.valuation_canadian_blackbook);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    stopProgressIndicator(R.id.valuation_blackbook);
                    stopProgressIndicator(R.id.valuation_galves);
                    stopProgressIndicator(R.id.valuation_kbb);
                    stopProgressIndicator(R.id.valuation_nada);
                    stopProgressIndicator(R.id.valuation_canadian_blackbook);
                }
            }.call(vehicle, syncSources);
        }
    }

    private void syncEvaluation(boolean resetSyncDate) {
        // The evaluation only shows progress on the offer module and is not registered as a task.
        if (resetSyncDate) appraisalVehicle.setAppraisalEvaluationSyncDate(null);

        new SyncEvaluationTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startProgressIndicator(R.id.offer_module);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (success) { //successfully synced
                    refreshVehicleOffer();
                }
                stopProgressIndicator(R.id.offer_module);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                stopProgressIndicator(R.id.offer_module);
            }
        }.call(appraisalVehicle);
    }

    private void syncTrueScoreIfRequired(boolean resetSyncDate) {
        // Skipped when the original TrueScore does not apply, which includes when TrueScore 2
        // applies.
        if(!shouldShowTrueScore())
            return;

        if (resetSyncDate) vehicle.setTrueScoreSyncDate(null);

        new SyncTrueScoreTask(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startProgressIndicator(R.id.truescore);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (success) { //successfully synced
                    refreshTrueScore();
                }
                stopProgressIndicator(R.id.truescore);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                stopProgressIndicator(R.id.truescore);
            }
        }.call(vehicle);
    }

    private void syncAppraisalCentralRecommendation(boolean resetSyncDate) {
        // This task neither shows progress nor registers; completion rewires the header and the
        // recommendation block, and on success redraws the status.
        if(resetSyncDate) ((AppraisalVehicle) vehicle).setCentralAppraisalSyncDate(null);

        new SyncAppraisalCentralRecommendationTask(){
            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                // Update header
                initVehicleHeader();

                // Update accept recommendation button
                setAcceptRecommendationData();

                // Update status
                if(success)
                    updateAppraisalCentralStatus((AppraisalVehicle) vehicle);
            }
        }.call((AppraisalVehicle) vehicle);

    }

    private void updateAppraisalCentralStatus(AppraisalVehicle appraisalVehicle) {
        // Does nothing without central access; with no central appraisal only the status view is
        // updated.
        if(hasPermissionToAccessAppraisalCentral) {
            AppraisalCentralStatusView appCentralStatusView = (AppraisalCentralStatusView) ui.getView(R.id.appraisal_central_status_view);
            appCentralStatusView.setVehicle(appraisalVehicle);

            CentralAppraisal centralAppraisal = ((AppraisalVehicle) vehicle).getCentralAppraisal();
            if(centralAppraisal != null) {
                MyTextView tvMissingItemList = ui.getMyTextView(R.id.missingDetailsList);
                String messageToDisplay = null;

                switch (centralAppraisal.getCentralAppraisalState()) {
                    // Missing items show the one-time notice, the alert line, and the items joined
                    // by three spaces, for example "Photos   Odometer".
                    case ITEMS_MISSING:
                        showMissingItemsAlert();

                        ui.getMyTextView(R.id.missingItemsAlert).setVisibility(View.VISIBLE);
                        messageToDisplay = TextUtils.join("   ", centralAppraisal.getMissingItems());
                        break;
                    // Ineligible appraisals show the one-time notice and the reasons joined the
                    // same way, with the missing-items alert hidden.
                    case INELIGIBLE:
                        showIneligibilityAlert();

                        messageToDisplay = TextUtils.join("   ", centralAppraisal.getIneligibleReasons());
                        ui.getMyTextView(R.id.missingItemsAlert).setVisibility(View.GONE);
                        break;
                    default:
                        tvMissingItemList.setText(null);
                        tvMissingItemList.setVisibility(View.GONE);
                        ui.getMyTextView(R.id.missingItemsAlert).setVisibility(View.GONE);
                }

                // A blank joined message leaves the list text and visibility as they were.
                if (messageToDisplay != null && !messageToDisplay.trim().isEmpty()) {
                    tvMissingItemList.setText(messageToDisplay);
                    tvMissingItemList.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void syncHistoryReports(final boolean resetSyncDate, final NextStep nextStep) {
        if (resetSyncDate) {
            vehicle.setHistoryReportSyncDate(null);
        }

        new SyncHistoryReportsTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Only the CarProof path blocks the UI with the progress dialog.
                boolean showProgressDialog = (nextStep == NextStep.START_CAR_PROOF_ACTIVITY) ? true : false;
                beginTask(this, showProgressDialog);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                if (success) { //successfully synced
                    // The reset flag is passed on so new-style Carfax headers rebuild only on
                    // forced syncs.
                    refreshHistoryReports(resetSyncDate);
                }

                // The CarProof selection opens even when the sync failed.
                if (nextStep == NextStep.START_CAR_PROOF_ACTIVITY) {
                    Intent intent = new Intent(VehicleDetailActivity.this, CarProofReportSelectionActivity.class);
                    startActivityForResult(intent, 20);
                }

                // AutoCheck purchase and TrueScore 2 are chained after every history reports sync.
                syncAutoCheckIfRequired();
                syncTrueScore2IfRequired(resetSyncDate);

                endTask(this);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                endTask(this);
            }
        }.call(vehicle);
    }

    private void syncHistoryReports(boolean resetSyncDate) {
        syncHistoryReports(resetSyncDate, NextStep.NONE);
    }

    private void syncOptions(boolean resetSyncDate) {
        if (resetSyncDate) vehicle.setOptionsSyncDate(null);

        new SyncOptionsTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startProgressIndicator(R.id.merchandising);
                beginTask(this, false);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                // Reload the current vehicle so the refreshed views use its latest state
                vehicle = getTrueTargetApp().getCurrentVehicle();

                if (success) {
                    refreshVehicleHeader();
                    refreshMerchandising();
                    refreshEvaluationNotes();
                    refreshOptionsAndNotes();
                    refreshOptionalEquipment();
                    refreshContact();
                    refreshVehicleOffer();
                    refreshPricingWidget();
                    refreshFooter();
                    refreshVehicleStatus();
                    refreshEngineWidget();
                    refreshTransmissionWidget();
                }

                stopProgressIndicator(R.id.merchandising);
                endTask(this);

                // Canadian dealers are sent to basic input after each options sync if the
                // appraisal details are still incomplete.
                if (getTrueTargetApp().isCanadianDealer()) {
                    startBasicInputIfRequired();
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                stopProgressIndicator(R.id.merchandising);
                endTask(this);
            }
        }.call(vehicle);
    }

    /**
     * Opens the basic input screen for an appraisal vehicle whose required attributes
     * (trim, style, engine, transmission) are not complete yet.
     */
    private void startBasicInputIfRequired() {
        // Non-appraisal vehicles never open basic input here.
        if (vehicle instanceof AppraisalVehicle) {
            if (!isBasicInputComplete()) {
                Intent intent = new Intent(this, AppraisalBasicInputActivity.class);
                intent.putExtra("EXTRA_ACTION", "EXTRA_ACTION_UPDATE_APPRAISAL");
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the MVDA disclosures once the basic input is complete and no disclosure data has been loaded.
     */
    private void startMVDAIfRequired() {
        // Disclosures are offered only after basic input is complete, and only when none have
        // loaded.
        if (isBasicInputComplete()) {
            if (canadaDisclosureObject == null || canadaDisclosureObject.isNull()) { // no disclosure data loaded yet
                Intent intent = new Intent(this, MvdaDisclosuresActivity.class);
                intent.putExtra("redirect_extra", false);
                startActivity(intent);
            }
        }
    }

    private Boolean isBasicInputComplete() {
        boolean basicInputComplete = false;

        // all the required attributes are in place
        basicInputComplete = vehicle.getTrim() != null && vehicle.getStyle() != null &&
                (vehicle.getEngineList() == null || vehicle.getEngineList().isEmpty() || vehicle.getEngineEid() != null) &&
                vehicle.getTransmissionEid() != null;

        return basicInputComplete;
    }

    private void syncStyle() {
        // Style choices are fetched from the VIN and country only, and the task is registered so
        // sync() waits for it.
        new SyncStyleTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                beginTask(this, false);
            }

            @Override
            protected void onPostExecute(List<StyleCategory> styleCategories) {
                super.onPostExecute(styleCategories);
                // Empty or null results keep the previous styleList.
                if (styleCategories != null && !styleCategories.isEmpty()) {
                    styleList = styleCategories;
                    // Sort the styles before showing them
                    styleList.sort(new StyleCategory.SortComparator());

                    refreshVehicleHeader(); // only after sorting
                }
                endTask(this);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                endTask(this);
            }
        }.call(new SimpleVehicle(vehicle.getVin(), vehicle.getCountryAbbrev()));
    }

    public void evaluateAppraisal(AppraisalVehicle vehicle, int conditionGrade, int acvCondition,
                                   int vehicleWeight, String backgroundCheckResult) {
        // A blocking task: the progress dialog shows until it and every other blocking task end.
        new EvaluateAppraisalTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                beginTask(this, true);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                // The offer, pricing, recon estimate and pricing report views are redrawn whether
                // or not the evaluation succeeded.
                refreshVehicleOffer();
                refreshPricingWidget();
                syncReconEstimateSummary();
                displayAutoTraderAndCars();
                displayAuctionNet();

                endTask(this);
                // The offer view is told the evaluation ended on success and on cancel alike.
                evaluateAppraisalCompleted();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                endTask(this);
                evaluateAppraisalCompleted();
            }
        }.call(vehicle, conditionGrade, acvCondition, vehicleWeight, backgroundCheckResult);
    }

    private void evaluateAppraisalCompleted() {
        // Cancel evaluation progress
        OfferValuesViewNew offerValuesViewNew = ui.getVehicleOfferView(R.id.offer_module).getOfferValuesView();
        if(offerValuesViewNew != null)
            offerValuesViewNew.updateAppraisalEvaluationCompleted();
    }
    // </editor-fold>


  private void saveVehicle(EnumSet<VehicleSyncParam> syncParams) {
    // Exports the fields named in syncParams for the current vehicle, blocking the UI, then
    // reloads the vehicle and redraws the header, footer and status.
    new ExportVehicleTask() {
      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        beginTask(this, true);
      }

      @Override
      protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        vehicle = getTrueTargetApp().getCurrentVehicle();
        refreshVehicleHeader();
        refreshFooter();
        refreshVehicleStatus();
        endTask(this);

        // Follow-up syncs run only when the task recorded no error: MILEAGE or STYLE reset
        // valuations, STYLE or OPTIONS reset options, MILEAGE resyncs AutoTrader/Cars, and MILEAGE
        // or COLOR resync MMR when shown.
        if (getErrorMsg().isEmpty()) {
          if (syncParams.contains(VehicleSyncParam.MILEAGE) || syncParams.contains(VehicleSyncParam.STYLE)) {
            syncValuations(true);
          }
          if (syncParams.contains(VehicleSyncParam.STYLE) || syncParams.contains(VehicleSyncParam.OPTIONS)) {
            syncOptions(true);
          }
          if (syncParams.contains(VehicleSyncParam.CONTACT)) {
            refreshContact();
          }
          if (syncParams.contains(VehicleSyncParam.MILEAGE)) {
            syncPricingReportForSource(PricingDataSource.AUTOTRADER_CARS, true, false);
            if (vehicleHelper.shouldShowMMR()) {
              mmrManager.syncMMR(true);
            }
          }
          if (syncParams.contains(VehicleSyncParam.COLOR)) {
            if (vehicleHelper.shouldShowMMR()) {
              mmrManager.syncMMR(true);
            }
          }
        } else {
          // Only the first recorded error is shown, then the list is cleared so it does not carry
          // into the next save.
          Alerts.showErrorAlert((String) getErrorMsg().get(0), VehicleDetailActivity.this);
          getErrorMsg().clear();
        }
      }

      @Override
      protected void onCancelled() {
        super.onCancelled();
        endTask(this);
      }
    }.call(syncParams, vehicle);
  }

  private void beginTask(BackgroundAsyncTask<?, ?, ?> task, boolean shouldBlockUI) {
    // A new dialog appears only for a blocking task when none is showing and the activity is not
    // finishing.
    activeTasks.put(task, shouldBlockUI);
    if (shouldBlockUI && loadingDialog == null && !isFinishing()) {
      loadingDialog = new ProgressDialog(this);
      loadingDialog.setCancelable(false);
      loadingDialog.setCanceledOnTouchOutside(false);
      loadingDialog.setMessage("Syncing...");
      loadingDialog.show();
    }
  }

  private void endTask(BackgroundAsyncTask<?, ?, ?> task) {
    // With two blocking tasks, the dialog stays until the second one ends.
    activeTasks.remove(task);
    if (loadingDialog != null && !activeTasks.containsValue(true)) {
      loadingDialog.dismiss();
      loadingDialog = null;
    }
  }

  private void refreshVehicleType() {
    // Mode and typed vehicles all come from the application; appraisal mode hides the description
    // row, inventory hides move-to-inventory and appraisal type.
    vehicle = getTrueTargetApp().getCurrentVehicle();
    appraisalVehicle = getTrueTargetApp().getCurrentAppraisal();
    inventoryVehicle = getTrueTargetApp().getCurrentInventory();
    isAppraisal = getTrueTargetApp().isInAppraisal();
    if (isAppraisal) {
      autoInkButton.setVisibility(View.GONE);
    } else {
      moveToInventoryButton.setVisibility(View.GONE);
      appraisalTypeSection.setVisibility(View.GONE);
    }
    refreshListeners();
  }

  private void refreshListeners() {
    // The appraisal type row opens AppraisalInformationActivity under request 49 with the
    // appraisal; inventory vehicles get the description screen instead.
    if (isAppraisal) {
      appraisalTypeSection.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          if (!isNetworkConnectedAndNotify()) {
            return;
          } else {
            Intent intent = new Intent(VehicleDetailActivity.this, AppraisalInformationActivity.class);
            intent.putExtra("EXTRA_VEHICLE", appraisalVehicle);
            startActivityForResult(intent, 49);
          }

        }
      });
    } else {
      autoInkButton.setOnClickListener(view -> {
        if (!isNetworkConnectedAndNotify()) {
          return;
        }
        Intent intent = new Intent(VehicleDetailActivity.this, VehicleDescriptionActivity.class);
        startActivity(intent);
      });
    }
  }


  private void refreshFooter() {
    TextView createdBy = ui.getTextView(R.id.created_by);
    TextView lastUpdate = ui.getTextView(R.id.lastUpdated);
    TextView appraisalCreatedBy = ui.getTextView(R.id.appraised_by);
    // The update date is preferred and the creation date used when it is missing; with neither,
    // only the type row and salesperson are refreshed.
    Date date = vehicle.getDateUpdated();
    if (date == null) {
      date = vehicle.getDateCreated();
    }
    if (date != null) {
      String formatedDate = StringFormatHelper.formatDateStringWithYear(date);
      if (isAppraisal) {
        lastUpdate.setVisibility(View.GONE);
        appraisalCreatedBy.setVisibility(View.VISIBLE);
        createdBy.setVisibility(View.VISIBLE);

        // The creator's nickname replaces the username when it is non-empty; the appraiser
        // nickname is used when it is not blank, otherwise the username.
        String emailAddress = appraisalVehicle.getCreatorUsername();
        if (appraisalVehicle.getCreatorNickname() != null && !appraisalVehicle.getCreatorNickname().isEmpty()) {
          emailAddress = appraisalVehicle.getCreatorNickname();
        }
        String appraiserNickname = appraisalVehicle.getAppraiserNickname();
        String appraiser = appraisalVehicle.getAppraiserUsername();
        if (appraiserNickname == null || appraiserNickname.trim().isEmpty()) {
          createdBy.setText(String.format("Creator: %s \nAppraiser: %s \nLast updated: %s", emailAddress == null ? " " : emailAddress, appraiser == null ? " " : appraiser, formatedDate));
        } else {
          createdBy.setText(String.format("Creator: %s \nAppraiser: %s \nLast updated: %s", emailAddress == null ? " " : emailAddress, appraiserNickname, formatedDate));
        }
      } else {//inventory
        createdBy.setVisibility(View.GONE);
        lastUpdate.setVisibility(View.VISIBLE);
        appraisalCreatedBy.setVisibility(View.GONE);
        if (formatedDate != null && !formatedDate.trim().isEmpty()) {
          // Inventory shows a single "Last updated" line, only when the formatted date is not
          // blank.
          lastUpdate.setText(String.format(getString(R.string.Last_updated) + ": %s", formatedDate));
        }
      }
    }
    if (isAppraisal) {
      if (appraisalVehicle.getAppraisalType() == null) {
        setLabelAndValue(R.id.appraisalTypeSection, getString(R.string.Appraisal_Type), getString(R.string.unknown));
      } else {
        setLabelAndValue(R.id.appraisalTypeSection, getString(R.string.vehicle_information), appraisalVehicle.getAppraisalType().getLabel());
      }
    }

    refreshAssignedSalesPerson();
  }

  public void refreshAssignedSalesPerson() {
    View section = ui.getView(R.id.salesPersonSection);
    // The salesperson row appears only for appraisals when the user has the appraisal workflow and
    // full list access.
    if (isAppraisal && userPermissionHelper.userHasAppraisalWorkflowAndPermissionToAccessFullAppraisalList()) {
      section.setVisibility(View.VISIBLE);
      final LocalDealerRepository dealerRepo = Repository.getInstance(LocalDealerRepository.class, this);
      final SalesPerson salesPerson = dealerRepo.getSalesPerson(appraisalVehicle.getSalespersonEid());
      setLabelAndValue(R.id.salesPersonSection, getString(R.string.Assigned_Salesperson), salesPerson != null ? salesPerson.getName() : getString(R.string.Unassigned_Salesperson));

      section.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (!isNetworkConnectedAndNotify()) {
            return;
          } else {
            String salespersonEid = null;
            List<SalesPerson> salesPeople = dealerRepo.getSalesPeople(appraisalVehicle.getDealerEid());
            if (salesPeople != null && !salesPeople.isEmpty()) {
              salespersonEid = appraisalVehicle.getSalespersonEid();
              int selectedSalesPerson = -1;
              // Null names are listed as a space; if no eid matches the current salesperson
              // (including when none is set), nothing is checked.
              ArrayList<CharSequence> salesPersonName = new ArrayList<CharSequence>();
              int spi = 0;
              for (SalesPerson salesPerson1 : salesPeople) {
                if (salesPerson1.getName() != null) {
                  salesPersonName.add(salesPerson1.getName());
                } else {
                  salesPersonName.add(" ");
                }
                if (salesPerson1.getEid().equalsIgnoreCase(salespersonEid)) {
                  selectedSalesPerson = spi;
                }
                spi++;
              }
              final int currentSalesPerson = selectedSalesPerson;
              new AlertDialog.Builder(VehicleDetailActivity.this)
                  .setTitle(getString(R.string.Assign_Salesperson))
                  .setSingleChoiceItems(salesPersonName.toArray(new CharSequence[0]), selectedSalesPerson, (dialog, choice) -> {
                    // Choosing a different person exports SALESPERSON and redraws the row;
                    // choosing the same one only closes the dialog.
                    if (choice != currentSalesPerson) {
                      SalesPerson chosenSalesPerson = salesPeople.get(choice);
                      appraisalVehicle.setSalespersonEid(chosenSalesPerson.getEid());
                      saveVehicle(EnumSet.of(VehicleSyncParam.SALESPERSON));
                      refreshAssignedSalesPerson();
                    }
                    dialog.dismiss();
                  }).create().show();
            }
          }
        }
      });
    } else {
      section.setVisibility(View.GONE);
    }
  }

  private void refreshVehicleStatus() {
    View section = ui.getView(R.id.vehicleStatus);
    // Appraisals never show the inventory status row.
    if (isAppraisal) {
      section.setVisibility(View.GONE);
    } else if (vehicle != null) {
      section.setVisibility(View.VISIBLE);
      String status = vehicle.getStatus() == null ? getString(R.string.unknown) : vehicle.getStatus().getNameId();
      setLabelAndValue(R.id.vehicleStatus, getString(R.string.Vehicle_Status), status);

      section.setOnClickListener(view -> {
        String[] statusOptions = InventoryStatus.nameIds();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, statusOptions);
        // List positions 0, 1 and 2 stand for the status ids 1, 0 and -1
        int SelectedVehicleStatus;
        // Any status whose id is neither 1 nor 0 preselects position 2, and no status leaves
        // nothing checked.
        if (vehicle.getStatus() == null) {
          SelectedVehicleStatus = -1;
        } else {
          if (vehicle.getStatus().getId() == 1) {
            SelectedVehicleStatus = 0;
          } else if (vehicle.getStatus().getId() == 0) {
            SelectedVehicleStatus = 1;
          } else {
            SelectedVehicleStatus = 2;
          }
        }

        new AlertDialog.Builder(this).setTitle(getString(R.string.prompt_select_vehicle_status)).setSingleChoiceItems(adapter, SelectedVehicleStatus, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Choosing the current position only closes the dialog; other choices set the mapped
            // status, export STATUS and redraw the row.
            if (which == SelectedVehicleStatus) {
              dialog.dismiss();
            } else {
              switch (which) {
                case 0:
                  vehicle.setStatus(InventoryStatus.getValueOfId(1));
                  break;
                case 1:
                  vehicle.setStatus(InventoryStatus.getValueOfId(0));
                  break;
                case 2:
                  vehicle.setStatus(InventoryStatus.getValueOfId(-1));
                  break;

              }
              saveVehicle(EnumSet.of(VehicleSyncParam.STATUS));
              refreshVehicleStatus();
              dialog.dismiss();
            }
          }
        }).create().show();
      });
    }
  }

  private void initWholesaleBillOfSale() {
    Button wholesaleBillOfSaleButton = ui.getButton(R.id.wholesale_bill_of_sale_button);
    String wbosPdfOption = null;

    // The bill of sale option comes from the user's selected dealer and needs a value other than
    // "None".
    if ((getUser_2() != null) && (getUser_2().getCurrentlySelectedDealer() != null)) {
      wbosPdfOption = getUser_2().getCurrentlySelectedDealer().getWbosPdfOptionChoice();
    }

    if (getTrueTargetApp().isCanadianDealer() && (wbosPdfOption != null) && !wbosPdfOption.equals("None")) {
      // Appraisals need a linked vehicle eid plus advanced access and value edit rights; inventory
      // vehicles need a trade eid.
      boolean enableWholesaleBillOfSaleButton =
          (vehicle instanceof AppraisalVehicle && ((AppraisalVehicle) vehicle).getVehicleEid() != null && userPermissionHelper.userCanAccessAppraisalAdvanced() && userPermissionHelper.userCanModifyAppraisalValues()) ||
              (vehicle instanceof InventoryVehicle && ((InventoryVehicle) vehicle).getTradeEid() != null);
      if (enableWholesaleBillOfSaleButton) {
        wholesaleBillOfSaleButton.setVisibility(View.VISIBLE);
        wholesaleBillOfSaleButton.setClickable(true);
        wholesaleBillOfSaleButton.setOnClickListener(view -> {
          Intent intent = new Intent(this, WBOSActivity.class);
          // An appraisal passes its own eid as the trade eid; inventory passes its stored trade
          // eid. The screen opens under request 25.
          String tradeEid = null;
          if (vehicle instanceof AppraisalVehicle) {
            tradeEid = vehicle.getEid();
          } else {
            tradeEid = ((InventoryVehicle) vehicle).getTradeEid();
          }
          intent.putExtra("EXTRA_TRADE_EID", tradeEid);
          intent.putExtra("EXTRA_DEALER_EID", vehicle.getDealerEid());
          startActivityForResult(intent, 25);
        });
      } else {
        wholesaleBillOfSaleButton.setVisibility(View.GONE);
        wholesaleBillOfSaleButton.setClickable(false);
      }
    } else {
      wholesaleBillOfSaleButton.setVisibility(View.GONE);
      wholesaleBillOfSaleButton.setClickable(false);
    }
  }


  private void initMoveToInventory() {
    // Run each time the refresh counter reaches zero in appraisal mode; Canadian premier users
    // always see the button, others need every permission and no refresh in progress.
    boolean buttonShown = true;
    if (isAppraisal && isCanadaPremierUser()) {
      moveToInventoryButton.setVisibility(View.VISIBLE);
    } else {
      if (!userPermissionHelper.userCanAccessAppraisalAdvanced() || !userPermissionHelper.userCanModifyAppraisalValues() || !userPermissionHelper.userCanModifyInventory() || !getTrueTargetApp().isInAppraisal() || numElementsRefreshing > 0) {
        moveToInventoryButton.setVisibility(View.GONE);
        buttonShown = false;
      } else {
        moveToInventoryButton.setVisibility(View.VISIBLE);
      }

    }
    if (buttonShown) {
      moveToInventoryButton.setClickable(true);
      moveToInventoryButton.setBackgroundResource(R.drawable.button_bg_selector);
      // A linked inventory vehicle changes the button to a view action, or for Canadian premier
      // users hides it behind a won banner.
      if (appraisalVehicle != null && appraisalVehicle.getVehicleEid() != null) {
        if (isCanadaPremierUser()) {
          RelativeLayout bannerSection = ui.getRelativeLayout(R.id.bannerSection);
          MyTextView bannerText = (MyTextView) bannerSection.findViewById(R.id.bannerAlertText);
          bannerText.setText(getString(R.string.vehicle_won_banner));
          bannerSection.setVisibility(View.VISIBLE);
          moveToInventoryButton.setVisibility(View.GONE);
        } else {
          ((Button) moveToInventoryButton).setText(getString(R.string.view_in_inventory));
        }
      } else {
        ((Button) moveToInventoryButton).setText(getString(isCanadaPremierUser() ? R.string.won : R.string.move_to_inventory));
      }
    }

    // The click listener is set whether or not the button is shown
    moveToInventoryButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (!isNetworkConnectedAndNotify()) {
          return;
        } else {
          // Without a linked inventory vehicle the trim style status decides: unknown fetches it,
          // 0 asks for confirmation, anything else checks the offer.
          if (appraisalVehicle.getVehicleEid() == null) {
            if (trimStyleConfirmation == -1) {
              new TrimStyleStatusCheckTask() {
                protected void onPreExecute() {
                  super.onPreExecute();
                  // Writes the shared loadingDialog field, like the trim style confirmation.
                  loadingDialog = new ProgressDialog(context);
                  loadingDialog.setCancelable(false);
                  loadingDialog.setCanceledOnTouchOutside(false);
                  loadingDialog.setMessage(getResources().getString(R.string.loading));
                  loadingDialog.show();
                }

                protected void onPostExecute(Integer result) {
                  trimStyleConfirmation = result;
                  loadingDialog.dismiss();
                  if (result == 0) {
                    trimStyleLayout.setVisibility(View.VISIBLE);
                    confirmTrimStyle();
                  } else if (result == 1) {
                    trimStyleLayout.setVisibility(View.GONE);
                    checkOfferAndMoveToInventory();
                  }
                  super.onPostExecute(result);
                }

                @Override
                protected void onCancelled() {
                  super.onCancelled();
                  loadingDialog.dismiss();
                }


              }.call(appraisalVehicle);
            } else if (trimStyleConfirmation == 0) {
              confirmTrimStyle();
            } else {
              checkOfferAndMoveToInventory();
            }
          } else {
            // A linked vehicle must exist in the local database; otherwise the user is asked to
            // resync inventory.
            DbVehicleRepository repository = new DbVehicleRepository(context);
            InventoryVehicle inventoryVehicle = repository.getInventoryVehicleByEid(appraisalVehicle.getVehicleEid());
            if (inventoryVehicle != null) {
              getTrueTargetApp().setCurrentVehicle(inventoryVehicle);
              switchFromAppraisalToInventoryVDP();
            } else {
              Alerts.showErrorAlert(getString(R.string.please_resync_inventory_and_try_again), context);

            }
          }
        }
      }
    });
  }

  private boolean isCanadaPremierUser() {
    // Needs appraisalVehicle set, since its dealer is looked up.
    return getTrueTargetApp().isCanadianDealer() && dealerHelper.getDealer(appraisalVehicle.getDealerEid()).isPremier();
  }

  private void confirmTrimStyle() {
    // The alert has only an OK button, which scrolls to the trim style section.
    alertDialog = Alerts.getCustomAlert(context);
    alertDialog.setCancelable(false);
    alertDialog.setCanceledOnTouchOutside(false);
    ((TextView) alertDialog.findViewById(R.id.alert_text)).setText(getResources().getString(R.string.appraisal_trimstyle_alert));
    alertDialog.findViewById(R.id.custom_alert_negative_btn).setVisibility(View.GONE);
    ((Button) alertDialog.findViewById(R.id.custom_alert_positive_btn)).setText(getResources().getString(R.string.ok));
    alertDialog.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(view -> {
          alertDialog.dismiss();
          ScrollView trimStyleScrollView = (ScrollView) findViewById(R.id.vehicle_detail_scroll_view);
          trimStyleScrollView.smoothScrollTo(0, trimStyleLayout.getTop());
        }
    );
  }

  private void checkOfferAndMoveToInventory() {
    // A bid price of zero or less blocks the move and scrolls to the offer module instead.
    if (appraisalVehicle.getBidPrice(this) <= 0) {
      alertDialog = Alerts.getCustomAlert(context);
      alertDialog.setCancelable(false);
      alertDialog.setCanceledOnTouchOutside(false);
      ((TextView) alertDialog.findViewById(R.id.alert_text)).setText(getResources().getString(R.string.appraised_price_alert));
      alertDialog.findViewById(R.id.custom_alert_negative_btn).setVisibility(View.GONE);
      ((Button) alertDialog.findViewById(R.id.custom_alert_positive_btn)).setText(getResources().getString(R.string.ok));
      alertDialog.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(view -> {
            alertDialog.dismiss();
            ScrollView vehicleDescriptionView = (ScrollView) findViewById(R.id.vehicle_detail_scroll_view);
            View offerView = ui.getVehicleOfferView(R.id.offer_module);
            vehicleDescriptionView.smoothScrollTo(0, offerView.getTop());
          }
      );
    } else {
      // Canadian premier users move directly; others go through MoveAppraisalActivity under
      // request 10.
      if (isCanadaPremierUser()) {
        initVehicleWonTask();
      } else {
        startActivityForResult(new Intent(this, MoveAppraisalActivity.class), 10);
      }
    }
  }

  /**
   * Vehicle Won
   * 
   */

  private void initVehicleWonTask() {
    // Builds a transition from the current appraisal, checks its VIN and derived stock number,
    // then moves it to inventory.
    final AppraisalTransition transition = new AppraisalTransition(getTrueTargetApp().getCurrentAppraisal());

    String fVin = StringFormatHelper.formatVIN(transition.getVin().toUpperCase());
    String vin = transition.getVin();
    String stock = null;

    // The stock number is the VIN's last 8 characters; a 17-character VIN gives characters 9 to
    // 16.
    if ((vin.isEmpty() || DTVinScannerUtils.isVinStandardsMet(vin.toUpperCase())) && vin.length() >= 8) {
      // last 8 characters only for Stock Number
      stock = vin.substring(vin.toUpperCase().length() - 8, vin.toUpperCase().length());
    }

    transition.setStockNumber(stock);

    boolean flag = true;
    String ex = "";

    // A labelled block grouping both checks; its break at the end only leaves the block.
    result: {

      if (fVin.length() <= 0 || !DTVinScannerUtils.isVinStandardsMet(fVin.toUpperCase())) {
        ex = ex.concat(" VIN");
        flag = false;
      }

      if (stock != null) {
        if (stock.length() <= 0 || !StringPatternUtils.isStockValid(stock.toUpperCase())) {
          // Error names are joined with commas, so both failing gives " VIN, Stock#" after the
          // prefix.
          ex = ex.concat(ex.isEmpty() ? " Stock#" : ", Stock#");
          flag = false;
        }
      }

      break result;
    }

    if (flag == false) {
      Alerts.showAlert(this.getString(R.string.invalid_input_alert_title), this.getString(R.string.invalid_input_alert_message_prefix) + ex, this);
    } else {

      new MoveAppraisalTask() {

        @Override
        protected void onPreExecute() {
          super.onPreExecute();
          loading.showDialog();
        }

        @Override
        protected void onPostExecute(MoveAppraisalToInventoryResult result) {
          super.onPostExecute(result);
          loading.dismissDialog();
          if (result != null) {
            // Duplicate stock or VIN stops the move with the server's message.
            if (result.isDuplicateStock()) {
              Alerts.showErrorAlert(result.getDuplicateStockMessage(), VehicleDetailActivity.this);
              return;
            } else if (result.isDuplicateVin()) {
              Alerts.showErrorAlert(result.getDuplicateVinMessage(), VehicleDetailActivity.this);
              return;
            } else {
              InventoryVehicle inventoryVehicle = result.getInventoryVehicle();

              // carry the appraisal's details over to the new inventory vehicle
              inventoryVehicle.setCondition(transition.getCondition());
              inventoryVehicle.setMake(transition.getAppraisal().getMake());
              inventoryVehicle.setCountryAbbrev(transition.getAppraisal().getCountryAbbrev());
              inventoryVehicle.setOdometerLabelType(transition.getAppraisal().getOdometerLabelType());

              getTrueTargetApp().setCurrentVehicle(inventoryVehicle);

              // Zeroes the stored appraisal sync timestamps after a successful move.
              preferences.edit().putLong("appraisals.sync_date", 0L).putLong("appraisals.sync_date_server", 0L).apply();

              // Rerun with the moved vehicle in place so the button reflects the new state.
              initMoveToInventory();
            }
          } else {
            Alerts.showErrorAlert("Could not move Appraisal to Inventory", VehicleDetailActivity.this);
          }
        }

        @Override
        protected void onCancelled() {
          // A cancelled move closes the screen with RESULT_CANCELED.
          super.onCancelled();
          loading.dismissDialog();
          Intent intent = new Intent();
          setResult(RESULT_CANCELED, intent);
          finish();
        }

      }.call(transition);

      Log.i("VehicleDetailActivity", "Moving vehicle to inventory.");
    }
  }

  // reopens the detail screen for the current vehicle and closes this one
  private void switchFromAppraisalToInventoryVDP() {
    // This screen reopens for the application's current vehicle, so that vehicle must already be
    // the inventory one.
    Intent intent = new Intent(this, VehicleDetailActivity.class);
    startActivityForResult(intent, 23);
    finish();
  }

  @Override
  public void onCustomBackPressed() {
    // Inventory screens reached from appraisal creation or the appraisal list go to the inventory
    // list, appraisals from creation go to the appraisal list, and everything else takes the
    // default path.
    if (isBackFromInventory())
      startListActivity(InventoryActivity.class);
    else if (isBackFromAppraisal())
      startListActivity(AppraisalListActivity.class);
    else
      super.onCustomBackPressed();
  }

  private void startListActivity(Class<?> clazz) {
    Intent intent = new Intent(getApplicationContext(), clazz);
    // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP removes
    // screens above an existing list.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    getApplicationContext().startActivity(intent);
  }

  private boolean isBackFromInventory() {
    return !isAppraisal && getIntent().getBooleanExtra("from_appraisal_creation", false)
        || (getCallingActivity() != null && !isAppraisal && getCallingActivity().getShortClassName().equals(".AppraisalListActivity"));
  }

  private boolean isBackFromAppraisal() {
    return isAppraisal && getIntent().getBooleanExtra("from_appraisal_creation", false);
  }

  @Override
  public boolean enableHomeIconActionBack() {
    return true;
  }

  private void initViewDocuments() {
    // Canadian appraisals get a button that downloads and shows the disclosure PDF.
    if (isAppraisal && ((TrueTargetApplication) getApplicationContext()).isCanadianDealer()) {
      viewDocumentsSection.setVisibility(View.VISIBLE);
      viewDocumentsSection.setOnClickListener(view -> {
        if (!isNetworkConnectedAndNotify()) return;
        getDisclosurePDF();
      });
    } else {
      viewDocumentsSection.setVisibility(View.GONE);
    }
  }

  /**
   * Email Section
   */
  private void initEmailSend() {

    // --Hide Email sending
    if(!((TrueTargetApplication) getApplicationContext()).isCanadianDealer()){
      // Email sending is offered only outside Canadian dealers.
      email_section.setVisibility(View.VISIBLE);
    email_section.setClickable(true);
    email_section.setOnClickListener(view -> {
      if (isNetworkConnectedAndNotify()) sendEmail();
    });
    }else{
      email_section.setVisibility(View.GONE);
    } 
  }

  private void sendEmail() {
    // The dealer's basic inventory setting decides which price fields the email includes.
    boolean isEnabledPriceDealer = dealerHelper.isBasicInventoryEnabledForDealer(vehicle.getDealerEid());

    loadingDialog = new ProgressDialog(this);
    loadingDialog.setCancelable(false);
    loadingDialog.setCanceledOnTouchOutside(false);
    loadingDialog.setMessage(getString(R.string.build_email));
    loadingDialog.show();

    // Builds the subject, HTML body and, when storage is available, an attachment shared through
    // the file provider, then opens the share chooser.
    emailListener = new OnChangeListener() {

      @Override
      public void onChange() {
        OutputVehicle outputVehicle = new OutputVehicle(vehicle);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.email_subject_line_format), vehicle.getTitle()));
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(outputVehicle.toSimpleHtml(VehicleDetailActivity.this,
            userPermissionHelper.userCanAccessAppraisalAdvanced(),isEnabledPriceDealer)));

        if (IOUtils.isSdAvailable()) {
          File file = new File(TrueTargetApplication.getExternalStorageDirectory(), "appraisal.html");
          IOUtils.writeToFile(outputVehicle.toHtml(VehicleDetailActivity.this, userPermissionHelper.userCanAccessAppraisalAdvanced(),isEnabledPriceDealer), file);
          intent.putExtra(Intent.EXTRA_STREAM,
              FileProvider.getUriForFile(VehicleDetailActivity.this.context, "com.privebex.android.helper.DSFileProvider", file));
        }
        loadingDialog.dismiss();
        loadingDialog = null;
        startActivity(Intent.createChooser(intent, getString(R.string.send_message)));

      }
    };
 
    // A vehicle with exactly one media item waits for a media sync to succeed; any other count
    // sends at once, for example three items.
    if (vehicle.getMediaList() != null && vehicle.getMediaList().size() == 1) {
      syncMedia(false);

    } else {

      emailListener.onChange();
      emailListener = null;
          
    }
  }

  /**
   * Init Transfer Button
   */
  private void initTransferInventory() {

    transferInventoryButton = ui.getButton(R.id.transferInventoryButton);
    // Visibility is recalculated each time it is called, including after a cancelled transfer.
    enableTransferInventory();
  }

  private void enableTransferInventory() {
    boolean enbState = true;
    enbState = dealerHelper.hasTransferEnabledOnDealer(dealerHelper.getDealer(vehicle.getDealerEid())) && getUser_2().canTransferInventory();

    // Only inventory vehicles whose dealer has transfer enabled and whose user may transfer see
    // the button.
    if (!isAppraisal && getUser_2().canTransferInventory() && enbState) {
      transferInventoryButton.setVisibility(View.VISIBLE);
      transferInventoryButton.setClickable(true);
    } else {
      transferInventoryButton.setVisibility(View.GONE);
      transferInventoryButton.setClickable(false);
    }
  }

  public void onTransferButtonClick(View v) {
    // The button is disabled while the transfer screen is open, under request 50.
    if (isNetworkConnectedAndNotify()) {
      transferInventoryButton.setClickable(false);
      Intent intent = new Intent(this, TransferInventoryActivity.class);
      intent.putExtra(TransferInventoryActivity.INVENTORY_VEHICLE_VALUE, vehicle);
      startActivityForResult(intent, 50);
      overridePendingTransition(R.anim.slide_in_bottom, R.anim.stationary);
    }
  }

  /**
   * Bookout Section
   */

  private void displayBookout(final ArrayList<String> available_books) {
    // Counts books whose booked value is "1", for example two of three giving "(2/3)".
    int interactivity = 0;

    for (String available_book : available_books) {
      Valuation book = vehicle.getValuation(available_book);
      if (book != null && book.getBooked() != null && book.getBooked().equals("1"))
        interactivity++;
    }

    bookout_button.setBackgroundResource(R.drawable.button_bg_selector);
    bookout_button.setTextColor(Utils.getColor(context, R.color.white));
    bookout_button.setText(getString(R.string.bookout_title) + " (" + interactivity + "/" + available_books.size() + ")");


    bookout_button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no available books the tap does nothing; otherwise the bookout screen opens under
        // request 12.
        if (!available_books.isEmpty()) {
          Intent intent = new Intent(VehicleDetailActivity.this, BookoutActivity.class);
          intent.putStringArrayListExtra("available_sources", available_books);
          startActivityForResult(intent, 12);
        }
      }
    });
  }


  /*
   * PDF section
   */

  public void getDisclosurePDF() {
    // The loading dialog is dismissed by saveAndLaunchPDFActivity once the PDF is saved.
    new GetDisclosurePDFTask() {

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        loading.showDialog();
      }

      @Override
      protected void onPostExecute(WebServiceResponse response) {
        super.onPostExecute(response);

        saveAndLaunchPDFActivity(response);

    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      loading.dismissDialog();
    }
  }.call(vehicle);
}


public void getConditionReportPDF(Boolean isFullReport) {
  // Same flow as the disclosure PDF, passing the eid and the full-report flag.
  new GetConditionReportPDFTask() {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      loading.showDialog();
    }

    @Override
    protected void onPostExecute(WebServiceResponse response) {
      super.onPostExecute(response);

      saveAndLaunchPDFActivity(response);

    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      loading.dismissDialog();
    }
  }.call(vehicle.getEid(), isFullReport);
}


private void saveAndLaunchPDFActivity(WebServiceResponse response) {

  // On success the viewer opens report.pdf with the title chosen by setConditionReportButtons.
  new SavePDFTask() {

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      loading.dismissDialog();
      if (result) {


        Intent intent = new Intent(VehicleDetailActivity.this, PDFViewActivity.class);
        intent.putExtra("pdffile", "report.pdf");
        intent.putExtra("title", pdfTitle);
        startActivity(intent);

      } else {

        Alerts.showErrorAlert(getString(R.string.unable_to_view_pdf_file), VehicleDetailActivity.this);
      }
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      loading.dismissDialog();
    }
  }.call(response);
}

	public boolean userCanViewReconEstimate() {
	  // Public check used by other views for the recon estimate permission.
	  return userPermissionHelper.userCanViewReconEstimate();
  }
	
	public void syncReconEstimateSummary() {
    // Runs only for appraisals with recon permission; the sync date is always reset, so the
    // summary is refetched every time.
    if (isAppraisal && userPermissionHelper.userCanViewReconEstimate()) {
      appraisalVehicle.setEstimateReconSummarySyncDate(null);

      new ReconEstimateSummaryTask() {

      	@Override
      	protected void onPreExecute() {
      		super.onPreExecute();
      		startProgressIndicator(R.id.offer_module);
      	}
      	
      	@Override
      	protected void onPostExecute(EstimateReconSummary estimateReconSummary) {
      		super.onPostExecute(estimateReconSummary);
      		refreshVehicleOffer();
      		stopProgressIndicator(R.id.offer_module);
      	}
      	
      	@Override
      	protected void onCancelled() {
      		super.onCancelled();
      		stopProgressIndicator(R.id.offer_module);
      	}
      	
      }.call(appraisalVehicle);
    }
	}

  /*
   * Shows a hint once; dismissing it stores the flag under the given key
   */
  private void showOneTimeAlert(String message, final String preferenceKey) {
    // Missing keys read as false; the flag is stored only when OK is tapped with a non-empty key.
    boolean hasShownHint = oneTimeHintPrefs.getBoolean(preferenceKey, false);
    if (!hasShownHint) {
      alertDialog = Alerts.getCustomAlert(context);
      alertDialog.setCancelable(false);
      alertDialog.setCanceledOnTouchOutside(false);
      alertDialog.findViewById(R.id.custom_alert_negative_btn).setVisibility(View.GONE);
      TextView alertTextView = (TextView) alertDialog.findViewById(R.id.alert_text);
      alertTextView.setText(message);
      Button positiveButton = (Button) alertDialog.findViewById(R.id.custom_alert_positive_btn);
      positiveButton.setText(R.string.ok);
      positiveButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          alertDialog.dismiss();
          if (preferenceKey != null && !preferenceKey.isEmpty()) {
            oneTimeHintPrefs.edit().putBoolean(preferenceKey, true).apply();
          }
        }
      });
    }
  }

  private void showMissingItemsAlert() {
    String message = getString(R.string.appraisal_central_missing_items_notice) + "\n\n"
        + getString(R.string.appraisal_central_missing_items_instructions);
    // Each notice has its own preference key, so seeing one does not hide the other.
    showOneTimeAlert(message, "APPRAISAL_CENTRAL_MISSING_ITEMS_ONE_TIME_ALERT_KEY");
  }

  private void showIneligibilityAlert() {
    String message = getString(R.string.appraisal_central_ineligible_notice) + "\n\n"
        + getString(R.string.appraisal_central_ineligible_instructions);
    showOneTimeAlert(message, "APPRAISAL_CENTRAL_INELIGIBLITY_ONE_TIME_ALERT_KEY");
  }

	public void appraisalCentralSendButtonClick(final View view) {
		// The clicked view is cast to a Button and used as the send button.
		requestRecommendation(appraisalVehicle,(Button)view);
  }

  private String getCustomCookie(String backendUserEid) {
    SharedPreferences preferences = Prefs.get(context);
    // Starts with the stored id token, then adds a session entry whose name depends on the stored
    // environment setting; a null environment leaves the name empty.
    String output = "mfa_token=" + preferences.getString("account.id.token", null);
    String dealerEid = preferences.getString("account.environment", null);
    String Token = WebService.getInstance(context).getSessionCookie().value();
    String temp = "";
    if (dealerEid != null) {
      switch (dealerEid.toLowerCase()) {
        case "cae":
          temp = "admin_session_cae";
          break;
        case "qae":
          temp = "admin_session_qae";
          break;
        case "saws":
          temp = "admin_session_stage";
          break;
        case "":
          temp = "admin_session_production";
          break;
        default:
          temp = "admin_session_engineering";
          break;
      }
    }
    // The session entry's value joins the argument with the current web session cookie value.
    output += ";" + temp + "=dealer_eid&" + backendUserEid + "&backend_user_eid&&" + Token + ";";
    return output;
  }

  public void requestRecommendation(AppraisalVehicle appraisalVehicle, Button sendButton) {
    new RequestAppraisalCentralRecommendationTask() {
      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        // The button stays disabled after success; it is re-enabled only on failure or cancel.
        sendButton.setClickable(false);
        sendButton.setText(R.string.sending);
      }

      @Override
      protected void onPostExecute(Boolean wasSuccessful) {
        super.onPostExecute(wasSuccessful);
        if (wasSuccessful) {
          updateAppraisalCentralStatus(appraisalVehicle);
        } else {
          Alerts.showErrorAlert(getString(R.string.unable_to_request_appraisal_alert_message), VehicleDetailActivity.this);
          sendButton.setClickable(true);
          sendButton.setText(R.string.send);
        }
      }

      @Override
      protected void onCancelled() {
        super.onCancelled();
        sendButton.setClickable(true);
        sendButton.setText(R.string.send);
      }
    }.call(appraisalVehicle);
  }

}
