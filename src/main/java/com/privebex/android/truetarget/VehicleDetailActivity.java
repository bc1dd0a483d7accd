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

import javax.inject.Inject;

/**
 * @brief Android Activity to display Vehicle Detail Page (VDP)
 */
public class VehicleDetailActivity extends OnlineActivity {

    public static final String ACV_TOP3_SERVICE = "acvtracker_summary";
    public static final String CONDITION_REPORT = "conditionReport";
    public static String MOVED_TO_INVENTORY = "MOVED_TO_INVENTORY";

    private static final String TAG = "VehicleDetailActivity";

    private static String pdfTitle;

    /**
     * True when we came directly from my disclosures, false otherwise.
     */
    private static boolean forceAppraisalListOnBack;

    private static boolean forceInventoryListOnBack;
    private static boolean forceMainActivityOnBack;

    AlertDialog alertDialog;

    private ConsumerReportRepository consumerReportRepository;
    private Context context;
    private LoadingDialog loading;
    private ProgressDialog loadingDialog;
    private SharedPreferences preferences;
    private SharedPreferences settingsPrefs;
    private SharedPreferences oneTimeHintPrefs;
    private BroadcastReceiver networkConnectionReceiver;
    private boolean syncedInitially;
    private boolean ignoreStickyBroadcast = false;
    private VehicleHelper vehicleHelper;
    private BookSettingsHelper bookSettingsHelper;
    private Vehicle vehicle;
    private View moveToInventoryButton;
    private TableLayout autoInkButton;
    private Button bookout_button;
    private View appraisalTypeSection;
    private Button email_section;
    private Button viewDocumentsSection;
    private ImageView headerSliderChevron;

    private final Map<BackgroundAsyncTask<?, ?, ?>, Boolean> activeTasks = new HashMap<>();
    private boolean isAppraisal;
    private BookManager bookManager;
    private MMRManager mmrManager;
    private TrueScoreManager trueScoreManager;
    private int numElementsRefreshing = 0;
    private final Handler swipeRefreshHandler = new Handler();
    private UserPermissionHelper userPermissionHelper;
    private int prvResId = 0;
    private RunAutoCheckTask runAutoCheckTask;

    private InventoryVehicle inventoryVehicle;
    private AppraisalVehicle appraisalVehicle;

    private View trimStyleLayout;
    /**
     * Stays -1 until the first trim/style status check completes.
     */
    private int trimStyleConfirmation = -1;
    private List<StyleCategory> styleList;

    private View photosOfVehicle;
    private boolean hasPermissionToAccessAppraisalCentral = false;
    @Inject
    DbMediaRepository dbMediaRepo;
    private ConditionReportResult conditionReport;
    private JsonNode canadaDisclosureObject;
    private OnChangeListener emailListener;
    private Button transferInventoryButton;
    private ViewHolder ui;

    // Refreshes media (and the appraisal central recommendation) once an upload has completed
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.privebex.android.truetarget.service")) {
                DealerHelper dealerHelper = new DealerHelper(getTrueTargetApp());
                // Only a completed upload triggers a refresh. Media is always forced; the
                // appraisal central recommendation is forced only for appraisals with access and
                // auction mode off.
                if (intent.getStringExtra("result").equals("upload.complete") && !isLogoutTriggered()) {
                    syncMedia(true);
                    // Auction mode suppresses the appraisal central recommendation refresh even
                    // when permission is granted.
                    if (isAppraisal && hasPermissionToAccessAppraisalCentral && !dealerHelper.isAuctionModeOn()) {
                        syncAppraisalCentralRecommendation(true);
                    }
                }
            }
        }
    };


    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        View view =inflater.inflate(R.layout.vdp_ondemand, null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vdp_ondemand);

        ui = new ViewHolder(findViewById(android.R.id.content));

        context = this;
        loading = new LoadingDialog(context);
        consumerReportRepository = new ConsumerReportRepository(this);

        isNetworkConnectedAndNotify();

        inflateStub();

        preferences = new Prefs(context).getPreferences();
        // Both preference files are kept per user, keyed by the user's eid.
        settingsPrefs = getSharedPreferences("SettingsActivity" + getUser().getEid(), Context.MODE_PRIVATE);
        oneTimeHintPrefs =
                getSharedPreferences("ONE_TIME_HINT_PREFERENCES" + getUser().getEid(), Context.MODE_PRIVATE);

        if (getUser() != null) {
            isHybridCarfax = WebService.isHybridCarfax(getUser().getCurrentlySelectedDealer());
        }

        vehicle = getTrueTargetApp().getCurrentVehicle();
        // The vehicle comes from app-wide state and can be missing or incomplete. The activity
        // closes before any field below is set, so nothing later runs against a null vehicle.
        if (vehicle == null || vehicle.getId() == null || vehicle.getEid() == null) {
            Log.e(TAG, "Vehicle object is null: global application state has been destroyed!");
            finish();
            return;
        }

        Intent intent = getIntent();

        if (vehicle != null && vehicle.getDealerEid() != null) {
            hasPermissionToAccessAppraisalCentral =
                dealerHelper.getDealer(vehicle.getDealerEid()).isDealerAppraisalCentralEnabled()
                        && getUser().canAccessAppraisalAdvanced();
        }

        // Sync the appraisal central recommendation when the extra is present but false
        if (getTrueTargetApp().isInAppraisal() && hasPermissionToAccessAppraisalCentral) {
            // An absent extra, or a true value, skips this early sync.
            if (intent.hasExtra("from_appraisal_creation") &&
                    !intent.getBooleanExtra("from_appraisal_creation", false)) {
                syncAppraisalCentralRecommendation(true);
            }
        }


        // These back-navigation flags are static, so every new instance overwrites them for all
        // instances.
        forceAppraisalListOnBack = intent.getBooleanExtra("from_disclosures", false);
        // The return goes to the inventory list only when some dealer runs basic inventory. The
        // main-activity flag below is set for either source extra regardless.
        forceInventoryListOnBack = intent.getBooleanExtra("from_existing_vehicles", false) &&
                dealerHelper.isAnyDealerBasicInventory();
        forceMainActivityOnBack = intent.getBooleanExtra("from_appraisal_creation", false) || intent.getBooleanExtra("from_existing_vehicles", false);

        userPermissionHelper = new UserPermissionHelper(getUser(), vehicle, dealerHelper.getDealer(vehicle.getDealerEid()));
        vehicleHelper = new VehicleHelper(this, vehicle);
        bookSettingsHelper = new BookSettingsHelper(this);
        bookManager = new BookManager(this, getUser());
        mmrManager = new MMRManager(this, vehicle);
        trueScoreManager =
            new TrueScoreManager(this, this.vehicle, dealerHelper.getDealer(vehicle.getDealerEid()));

        moveToInventoryButton = (View) ui.getView(R.id.moveToInventoryButton);

        autoInkButton = (TableLayout) ui.getView(R.id.vehicleDescriptionButton);
        appraisalTypeSection = (View) ui.getView(R.id.appraisalTypeSection);
        email_section = (Button) findViewById(R.id.email_section);
        viewDocumentsSection = (Button) findViewById(R.id.view_disclosure_section);
        trimStyleLayout = findViewById(R.id.trimStyle_confirmation_layout);
        photosOfVehicle = (View) ui.getView(R.id.vehicle_thumbnail);
        headerSliderChevron = ui.getImageView(R.id.vehicleHeaderSliderChevron);
        bookout_button = (Button) findViewById(R.id.bookout_button);

        // Seeds the one-time catch-up in networkConnectionReceiver. If online here, sync(false) in
        // updateVehicle() already ran, so no catch-up is needed.
        syncedInitially = getTrueTargetApp().isNetworkConnected();

        refreshVehicleType();
        initSwipeRefreshLayout();

        // We only show dealer info here if we're in "on demand master" view.
        if (dealerHelper.isMasterView()) {
            updateDealerName();
        }

        updateVehicle();

        showPlayStoreDialog();
    }

    private void updateDealerName() {
        ui.getMyTextView(R.id.vdp_dealer_name).setVisibility(View.VISIBLE);
        if (getDealer(vehicle.getDealerEid()) != null) {
            ui.getMyTextView(R.id.vdp_dealer_name).setText(getResources().getString(R.string.dealer) +
                    ": " + getDealer(vehicle.getDealerEid()).getName());

        }
    }

    private void inflateStub() {
        findViewById(R.id.stub_import).setVisibility(View.VISIBLE);
    }

    private void initSwipeRefreshLayout() {
        // Action bar
        setSupportActionBar((Toolbar) findViewById(R.id.custom_toolbar));
        enableActionBarHomeArrow();

        VehicleDetailSwipeRefreshView swipeRefreshView =
                ui.getVehicleDetailSwipeRefreshView(R.id.swipe_to_refresh);
        swipeRefreshView.setColorSchemeResources(
                R.color.swipe_refresh_color_1,
                R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3,
                R.color.swipe_refresh_color_4);
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Runs on the next pass of the main message loop instead of inside the listener
                // callback.
                swipeRefreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Check network connectivity first to disable swipe refresh properly
                        if (isNetworkConnectedAndNotify() && !isLogoutTriggered()) {
                            // A swipe also rebuilds the condition report section and reloads the
                            // recon estimate, neither of which sync() forces.
                            VehicleDetailActivity.this.sync(true);
                            initConditionReport();
                            syncReconEstimateSummary();
                        } else {
                            // Offline or logging out: this turns the spinner off. Because the
                            // counter clamps at zero, it still reaches the zero branch and re-runs
                            // the post-sync init steps.
                            VehicleDetailActivity.this.stopOverallProgressIndicator();
                        }
                    }
                });
            }
        });
    }

    /**
     * Does nothing while any tracked task is still running or a logout is under way, so
     * overlapping refreshes never start duplicate work.
     */
    private void sync(boolean forceRefresh) {
        if (!noTasksAreRunning() || isLogoutTriggered()) {
            return;
        }
        // Style sync depends on the app-wide appraisal mode, not on this screen's isAppraisal
        // flag.
        if (getTrueTargetApp().isInAppraisal()) {
            syncStyle();
        }
        syncOptions(forceRefresh);

        syncMedia(forceRefresh);

        // MMR options sync only when the vehicle helper allows MMR for this vehicle.
        if (vehicleHelper.shouldShowMMR()) {
            mmrManager.syncMMROptions(forceRefresh);
        }

        // Inventory vehicles sync TrueScore, valuations, pricing and history; appraisals follow
        // the permission-gated order below.
        if (!isAppraisal) {
            syncTrueScoreIfRequired(forceRefresh);
            syncValuations(forceRefresh);
            syncPricingReports(forceRefresh);
            syncHistoryReports(forceRefresh);
        } else {
            if (userPermissionHelper.userCanAccessAppraisalAdvanced()) {
                syncReconEstimateSummary();
                syncEvaluation(forceRefresh);
                if (hasPermissionToAccessAppraisalCentral) {
                    // The cast holds only while isAppraisal means the vehicle is an
                    // AppraisalVehicle; otherwise it throws ClassCastException.
                    if (((AppraisalVehicle) vehicle).getCentralAppraisal() == null || ((AppraisalVehicle) vehicle)
                        .getCentralAppraisal().getRecommendationResponseDate() == null) {
                        // No recommendation response yet: always sync.
                        syncAppraisalCentralRecommendation(true);
                    } else {
                        // A recommendation already has a response date, so a cached result is
                        // acceptable unless a forced refresh was asked for.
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

    private void syncTrueScore2IfRequired(boolean forceOnline) {
        if (!shouldShowTrueScore2()) {
            return;
        }

        trueScoreManager.syncTrueScore(forceOnline);
    }

    /**
     * TrueScore 2 applies only to non-Canadian dealers with configurable appraisals.
     * shouldShowTrueScore() covers the opposite case, so at most one of the two is true for a
     * given vehicle.
     */
    private boolean shouldShowTrueScore2() {
        return vehicleHelper.shouldShowTrueScore() &&
                !getTrueTargetApp().isCanadianDealer() && dealerHelper.hasFeatureConfigurableAppraisals(vehicle.getDealerEid());
    }

    /**
     * Legacy TrueScore: Canadian dealers, or dealers without configurable appraisals.
     */
    private boolean shouldShowTrueScore() {
        return vehicleHelper.shouldShowTrueScore() &&
                (getTrueTargetApp().isCanadianDealer() || !dealerHelper.hasFeatureConfigurableAppraisals(vehicle.getDealerEid()));
    }

    public void saveMMRConfiguration(String sLocationId, String sSellerId) {
        mmrManager.saveMMRConfiguration(sLocationId, sSellerId);
    }

    /**
     * Counts refreshes still in flight. The spinner stays on until every start has a matching
     * stop.
     */
    private void startOverallProgressIndicator() {
        numElementsRefreshing++;

        if (numElementsRefreshing > 0) {
            ui.getVehicleDetailSwipeRefreshView(R.id.swipe_to_refresh).setRefreshing(true);
        }
    }

    /**
     * At zero the spinner stops and the post-sync sections are rebuilt. This runs every time the
     * count drains, not only after the first sync.
     */
    private void stopOverallProgressIndicator() {
        numElementsRefreshing--;

        // Clamp at zero in case this is called more often than startOverallProgressIndicator.
        if (numElementsRefreshing <= 0) {
            numElementsRefreshing = 0;
            ui.getVehicleDetailSwipeRefreshView(R.id.swipe_to_refresh).setRefreshing(false);

            if (!isLogoutTriggered()) {
                initOtherHistoryReports();
                initEmailSend();
                initViewDocuments();

                initWholesaleBillOfSale();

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

        // Registering for CONNECTIVITY_ACTION returns the last sticky broadcast, and the receiver
        // gets that same broadcast right away. The flag makes the receiver skip that one replay,
        // so resuming does not count as a fresh connection. networkConnectionReceiver is built in
        // updateVehicle(), which onCreate reaches before onResume, so it is set by this point.
        Intent stickyIntent = registerReceiver(
                networkConnectionReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (stickyIntent != null) {
            ignoreStickyBroadcast = true;
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.privebex.android.truetarget.service")
        );

        // Re-enables the SettingsActivity component on every resume.
        Utils.setComponentEnabled(context,
                new ComponentName(context, SettingsActivity.class), true);
    }

    protected void updateVehicle() {

        init();

        Intent intent = getIntent();
        // Options and description are saved before the first sync, so that sync does not overwrite
        // the merchandising edits passed in.
        if (intent != null && intent.getBooleanExtra("UPDATE_MERCHANDISING", false) == true) {
            saveVehicle(EnumSet.of(VehicleSyncParam.OPTIONS, VehicleSyncParam.DESCRIPTION));
        }

        // Not forced: managers may serve cached data on first display. Swipe-to-refresh passes
        // true.
        sync(false);
        refresh();

        // Created after the first sync and registered only in onResume.
        networkConnectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Consumes the sticky replay exactly once; the next broadcast is a real
                // connectivity change.
                if (ignoreStickyBroadcast) {
                    ignoreStickyBroadcast = false;
                } else {
                    boolean noConnectivity =
                            intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    // Catch-up sync runs at most once: only when the screen opened offline
                    // (syncedInitially false) and a connection then appears. Disconnects and later
                    // reconnects are ignored.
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

    /**
     * Status 0 shows the confirmation prompt and 1 hides it. Any other code leaves the current
     * visibility as it is but is still stored in trimStyleConfirmation.
     */
    private void initTrimStyleConfirmation(){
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
            // This check runs on every counter drain, so the prompt reflects the latest server
            // status.
            t.call(appraisalVehicle);

            trimStyleConfirmationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrimStyleConfirmationTask task = new TrimStyleConfirmationTask() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // A new non-cancelable dialog is shown for each click and dismissed
                            // only in onPostExecute, so the user waits for the confirmation to
                            // finish.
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
            empty.setVisibility(View.GONE);
        }
    }

    /**
     * The appraisal and inventory layouts are mutually exclusive: each branch hides the other's
     * button layout. Swipe-to-refresh calls this again, which replaces the click listeners and
     * re-runs the report task.
     */
    private void initConditionReport() {
        if (isAppraisal) {
            View noCondition = (View) findViewById(R.id.inventory_condition_report_button_layout);
            noCondition.setVisibility(View.GONE);
            // Without advanced access the appraisal condition report buttons are left as laid out,
            // with no task or listeners.
            if (userPermissionHelper.userCanAccessAppraisalAdvanced()) {
                MyCustomButton conditionReportButton = (MyCustomButton) findViewById(R.id.appraisal_condition_report_button);
                MyCustomButton conditionReportPdfButton = (MyCustomButton) findViewById(R.id.appraisal_condition_report_pdf_button);
                initConditionReportButtons(conditionReportButton, conditionReportPdfButton);

                View conditionReportPdfButtonEnabled = (View) findViewById(R.id.appraisal_condition_report_pdf_button);
                conditionReportPdfButtonEnabled.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Check network connectivity first
                        if (isNetworkConnectedAndNotify()) {
                            getConditionReportPDF(isAppraisal);
                        }
                    }
                });

                // The consumer condition report is offered only for CONSUMER appraisals;
                // getAppraisalType() is null-checked before equals().
                if (appraisalVehicle != null && appraisalVehicle.getAppraisalType() != null && appraisalVehicle.getAppraisalType().equals(AppraisalType.CONSUMER)) {
                    View consumerConditionReportButton = (View) findViewById(R.id.appraisal_consumer_condition_report_button);
                    consumerConditionReportButton.setVisibility(View.VISIBLE);

                    consumerConditionReportButton.setOnClickListener(v->{

                        if(isNetworkConnectedAndNotify()){
                            loading.showDialog();
                            String dealerEid = vehicle.getDealerEid();
                            // The report request is sent with a cookie built for the vehicle's own
                            // dealer, not the selected one.
                            String consumerReportCookie = getCustomCookie(dealerEid);

                            String vehicleEid = vehicle.getEid();

                            consumerReportRepository.consumerConditionReport(vehicleEid, consumerReportCookie,
                                data -> {
                                    if(data!=null) {
                                        Intent intent = new Intent(context, InternalBrowserActivity.class);
                                        intent.putExtra(InternalBrowserActivity.RESPONSE, data);
                                        intent.putExtra(InternalBrowserActivity.EXTRA_TITLE,
                                            getString(R.string.consumer_condition_report));
                                        loading.dismissDialog();
                                        startActivity(intent);
                                    }
                                });

                        }

                    });
                }
            }
        } else {
            View appraisal = (View) findViewById(R.id.appraisal_condition_report_button_layout);
            appraisal.setVisibility(View.GONE);

            MyCustomButton conditionReportButton = (MyCustomButton) findViewById(R.id.inventory_condition_report_button);
            MyCustomButton conditionReportPdfButton = (MyCustomButton) findViewById(R.id.inventory_condition_report_pdf_button);
            initConditionReportButtons(conditionReportButton, conditionReportPdfButton);

            View conditionReportPdfButtonEnabled = (View) findViewById(R.id.inventory_condition_report_pdf_button);
            conditionReportPdfButtonEnabled.setOnClickListener(v -> {
                // Check network connectivity first
                if (isNetworkConnectedAndNotify()) {
                    getConditionReportPDF(isAppraisal);
                }
            });
        }
    }
    /**
     * Button state is set only when the task returns, so until then the buttons keep their layout
     * defaults.
     */
    private void initConditionReportButtons(MyCustomButton conditionReportButton, MyCustomButton conditionReportPdfButton) {
        ConditionReportTask t = new ConditionReportTask() {
            @Override
            protected void onPostExecute(ConditionReportResult result) {
                super.onPostExecute(result);
                setConditionReportButtons(conditionReportButton, conditionReportPdfButton, result);
            }
        };

        t.call(vehicle);

        conditionReportButton.setOnClickListener(v -> {
            // Check network connectivity
            if (isNetworkConnectedAndNotify()) {
                Intent intent = new Intent(this, AppraisalConditionReportActivity.class);
                intent.putExtra(CONDITION_REPORT, conditionReport);

                // 21 is the request code matched when AppraisalConditionReportActivity returns its
                // result.
                startActivityForResult(intent, 21);
            }
        });
    }

}
