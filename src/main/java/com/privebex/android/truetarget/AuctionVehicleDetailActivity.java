/*
 * Shows and edits one auction vehicle passed in through the launching Intent: a header with style,
 * color, odometer and thumbnail, the valuation books, the history report sections, the market
 * report section, the notes, and a button that moves the vehicle to appraisals or opens its
 * appraisal. onCreate reads the vehicle, starts the reference-data and book-configuration tasks,
 * then calls sync(false) and init(), which builds every section. Most edits go through
 * saveVehicle(), which exports the vehicle and, when done, reruns init() and sync(false). A
 * counter of running tasks drives the swipe-refresh spinner and blocks sync() while it is above
 * zero. Moving to appraisals runs through request code 48, a move service and event-bus messages
 * that switch the button between its three states and a dotted-text animation ticked on one
 * scheduled worker thread.
 */
package com.privebex.android.truetarget;

import DTVinScanner.DTVinScannerUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.DateUtils;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.SimpleVehicle;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.helper.VehicleHelper;
import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.ReorderValuationBookSourcesList;
import com.privebex.android.truetarget.domain.RunListVehicle;
import com.privebex.android.truetarget.domain.StyleCategory;
import com.privebex.android.truetarget.domain.book.dtv.BookConfiguration;
import com.privebex.android.truetarget.domain.book.dtv.BookOption;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.privebex.android.truetarget.domain.carfax.CarfaxAuth;
import com.privebex.android.truetarget.domain.history.AutoCheckHistoryReport;
import com.privebex.android.truetarget.domain.options.VehicleGenericColor;
import com.privebex.android.truetarget.manager.MMRManager;
import com.privebex.android.truetarget.repository.LocalHistoryReportRepository;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.repository.db.DbMediaRepository;
import com.privebex.android.truetarget.repository.db.DbStyleRepository;
import com.privebex.android.truetarget.repository.db.DbVehicleGenericColorRepository;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;
import com.privebex.android.truetarget.service.MoveAuctionVehicleService;
import com.privebex.android.truetarget.service.ServiceEvent;
import com.privebex.android.truetarget.task.ExportAuctionVehicleTask;
import com.privebex.android.truetarget.task.GetRunListVehicleTask;
import com.privebex.android.truetarget.task.LoadAuctionVehicleBookConfigurationsTask;
import com.privebex.android.truetarget.task.RunAutoCheckWithVinTask;
import com.privebex.android.truetarget.task.SyncAuctionVehicleBookConfigurationTask;
import com.privebex.android.truetarget.task.SyncAuctionVehicleTask;
import com.privebex.android.truetarget.task.SyncAuctionVehicleValuationByConfigurationTask;
import com.privebex.android.truetarget.task.SyncMediaCollectionTask;
import com.privebex.android.truetarget.task.SyncOriginalDataSourceTask;
import com.privebex.android.truetarget.task.SyncStyleTask;
import com.privebex.android.truetarget.task.SyncValuationsVinTask;
import com.privebex.android.truetarget.task.SyncVehicleGenericColorsTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.truetarget.web.WebService;
import com.privebex.android.widget.AuctionVehicleDetailSwipeRefreshView;
import com.privebex.android.widget.CarfaxHeaderView;
import com.privebex.android.widget.DSEditTextView;
import com.privebex.android.widget.ImageViewTarget;
import com.privebex.android.widget.MyTextView;
import com.privebex.android.widget.VehicleHeaderView;
import com.privebex.android.widget.values.valuation.ValuationView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Activity for one AuctionVehicle. The vehicle object is shared by every section and task here,
 * and its fields are updated in place rather than replaced.
 */
public class AuctionVehicleDetailActivity extends OnlineActivity {
    private static final String TAG = "AuctionVehicleDetailAct";
    /**
     * Set to this activity in onCreate and used by task callbacks, dialogs and drawables; it stays
     * null until then.
     */
    private Context context;
    /**
     * One background thread that only ticks the appraisal button animation. onDestroy shuts it
     * down, and the animation loop checks isShutdown before it reschedules itself.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    private AuctionVehicleDetailSwipeRefreshView swipeRefreshLayout;
    private UserPermissionHelper userPermissionHelper;
    private VehicleHelper vehicleHelper;
    /**
     * Assigned in initVehicleHeader; refreshThumbnail renders into it or falls back to a default
     * icon.
     */
    ImageViewTarget thumbnail;
    private MMRManager mmrManager;
    /**
     * Filled sorted by syncStyle, or on the first tap of the style label from local VIN decoding,
     * or with a single entry built from the vehicle's current style label.
     */
    private List<StyleCategory> styleList;
    /**
     * Wraps the content view; all view lookups by id go through it, so it must exist before any
     * init or refresh method runs.
     */
    private ViewHolder ui;
    private AuctionVehicle auctionVehicle;
    private DSEditTextView notesTV;
    private List<VehicleGenericColor> vehicleGenericColors;
    private Button moveToAppraisalsButton;
    /**
     * Button states passed to setAppraisalsButtonStatus. Any value other than CAN_VIEW or
     * IS_MOVING falls into the add-to-appraisals branch, so CAN_MOVE acts as the default.
     */
    private static int APPRAISALS_BUTTON_STATUS_CAN_VIEW = 2;
    private static int APPRAISALS_BUTTON_STATUS_CAN_MOVE = 0;
    private static int APPRAISALS_BUTTON_STATUS_IS_MOVING = 1;
    /**
     * Set only while an animation loop is live; it keeps
     * startMoveToAppraisalsButtonLoadingAnimation from starting a second loop.
     */
    private boolean isAnimatingMoveToAppraisalsButton = false;
    /**
     * Volatile because the worker thread reads it. Each start and stop increments it, and a loop
     * whose captured value no longer matches ends itself.
     */
    private volatile int animationGeneration = 0;
    /**
     * The view id of the last book placed by setBooksOrderAndVisibility, so the next book can be
     * laid out below it; 0 means no book has been placed yet.
     */
    private int previousResourceId = 0;
    /**
     * Number of tasks that called startOverallProgressIndicator and have not yet called
     * stopOverallProgressIndicator. The spinner shows while it is above zero, and sync() is
     * skipped in that time.
     */
    private int numElementsRefreshing = 0;
    /**
     * Created during construction on the main thread, so work posted from the refresh listener
     * runs on the main thread after the gesture callback returns.
     */
    private Handler swipeRefreshHandler = new Handler();
    // holds the dealers select master book
    private String dealerMasterBook;
    /**
     * Comes from the launching Intent or is fetched by initRunListDetails; saveColorIfRequired
     * uses its exterior color name to fill a missing color.
     */
    private RunListVehicle runListVehicle;
    /**
     * Kept after the fetch starts so the other-history-reports click can tell whether a fetch is
     * still running.
     */
    private RunAutoCheckWithVinTask runAutoCheckWithVinTask;
    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auction_vehicle_holder);
        setSupportActionBar((Toolbar) findViewById(R.id.custom_toolbar));
        enableActionBarHomeArrow();
        context = this;
        // Warns the user early when offline; the return value is not needed here because every
        // network action checks again on its own.
        isNetworkConnectedAndNotify();
        // isHybridCarfax is read later by initCarfax to pick the hybrid branch; it is left as it
        // was when there is no user.
        if (getUser_2() != null) {
            isHybridCarfax = WebService.isHybridCarfax(getUser_2().getCurrentlySelectedDealer());
        }

        // Refetches the generic colors when DateUtils.isWeekAgo reports the stored sync timestamp,
        // which reads as 0 when absent. In this branch the list is read in the callback, so
        // getVehicleGenericColors() stays null until the task finishes, and saveColorIfRequired is
        // retried there because the run list may already be loaded.
        if (DateUtils.isWeekAgo(Prefs.get(context).getLong("generic.colors.sync.timestamp", 0))) {
            new SyncVehicleGenericColorsTask() {
                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    setVehicleGenericColors(new DbVehicleGenericColorRepository(context).getGenericColors());
                    saveColorIfRequired();
                }
            }.call();
        } else {
            setVehicleGenericColors(new DbVehicleGenericColorRepository(context).getGenericColors());
        }

        // Same weekly rule for the original data source; nothing here reads the result.
        if (DateUtils.isWeekAgo(Prefs.get(context).getLong("original.data.source.sync.timestamp", 0))) {
            new SyncOriginalDataSourceTask() {

            }.call();
        }

        // Must be built before initSwipeRefreshLayout and init, which find their views through it.
        ui = new ViewHolder(findViewById(android.R.id.content));

        initSwipeRefreshLayout();
        Intent i = getIntent();
        // The vehicle is required; without it the activity logs and finishes before any section is
        // built.
        auctionVehicle = (AuctionVehicle)i.getSerializableExtra("auction_object");
        if(auctionVehicle==null){
            Log.e(TAG,"Auction vehicle is null");
            finish();
            return;
        }
        // Optional; when absent it stays null and initRunListDetails may fetch it.
        runListVehicle = (RunListVehicle) i.getSerializableExtra("run_list_object");
        // sync book configurations
        syncAuctionVehicleBookConfigurations();

        // Uses the master book from the Intent, otherwise the dealer's; setDealerMasterBook turns
        // null into an empty string, which displayDtv matches to no view.
        setDealerMasterBook(i.getStringExtra("master_book")==null ?
                dealerHelper.getMasterBook(auctionVehicle.getDealerEid()):
                getIntent().getStringExtra("master_book"));
        // Permissions for the current user at the vehicle's dealer; display, sync and click
        // decisions across the screen query this helper.
        userPermissionHelper = new UserPermissionHelper(getUser_2(), null,
                dealerHelper.getDealer(auctionVehicle.getDealerEid()));
        vehicleHelper = new VehicleHelper(context, auctionVehicle);
        mmrManager = new MMRManager(context, auctionVehicle);
        // Starts the first non-forced server sync; the full vehicle pull runs only on a forced
        // refresh.
        sync(false);
        init();

        // Handle messages when upload service refreshes storage
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.privebex.android.truetarget.service"));
    }

    /**
     * Inflates a separate copy of the same layout with no parent; the screen itself uses the one
     * set by setContentView in onCreate.
     */
    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        return inflater.inflate(R.layout.auction_vehicle_holder, null);
    }

    /**
     * Fills a missing exterior color from the run list vehicle's color name. It needs both the run
     * list and the color list, so it is called from both of their callbacks and whichever finishes
     * last applies it. The name must equal a generic color value exactly: a run list color "Blue"
     * finds a generic color valued "Blue", while "blue" finds nothing. A match clears the stored
     * market valuation and saves the vehicle.
     */
    private void saveColorIfRequired(){
        if(runListVehicle!=null && getVehicleGenericColors()!=null && auctionVehicle.getGenericExteriorColorEid()==null){
            String eid = getAuctionVehiclesColorEid(runListVehicle.getVehicle().getExteriorColor());
            if(eid!=null){
                auctionVehicle.setGenericExteriorColorEid(eid);
                setLabelAndValue(R.id.auctionVehicleHeaderColor, getString(R.string.COLOR),
                        getAuctionVehiclesColorName(eid));
                deleteMMRValuation();
                saveVehicle();
            }
        }
    }

    private void inflateStub() {
        findViewById(R.id.stub_import).setVisibility(View.VISIBLE);
    }

    /**
     * Each pull-to-refresh posts its work through swipeRefreshHandler instead of running inside
     * the gesture callback.
     */
    private void initSwipeRefreshLayout() {
        swipeRefreshLayout = (AuctionVehicleDetailSwipeRefreshView) ui.getAuctionVehicleDetailSwipeRefreshView(R.id.swipe_to_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // this is to make refresh asynchronous
                swipeRefreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A forced sync runs only when online and not logging out. Otherwise the
                        // counter is decremented, which clamps at zero and hides the spinner that
                        // the gesture turned on.
                        if (isNetworkConnectedAndNotify() && !isLogoutTriggered()) {
                            sync(true);
                        } else {
                            stopOverallProgressIndicator();
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds every section from the current vehicle, and runs again after each export.
     * reorderBooks must run before initMasterBook so the books are laid out before the master book
     * view is filled. initNotes and initAppraisalsButton must run before any callback calls
     * refreshNotes or setAppraisalsButtonStatus, because those use notesTV and
     * moveToAppraisalsButton.
     */
    private void init() {
        reorderBooks();
        initVehicleHeader();
        initMasterBook();
        initHistoryReports();
        initMMR();
        initNotes();
        initAppraisalsButton();
        initRunListDetails();
    }

    /**
     * Initialize the Master Book
     */
    public void initMasterBook() {
        // Shows only the master book's valuation view; the other book views keep the visibility
        // set by reorderBooks.
        displayDtv(getDealerMasterBook());
    }


    /**
     * Copies edited notes into the vehicle first, passing false so this method is not re-entered,
     * then exports the vehicle. Completion rebuilds the screen and runs a non-forced sync, and
     * both completion and cancel stop the progress indicator started before the export.
     */
    private void saveVehicle() {
        checkAndSaveNotes(false);
        new ExportAuctionVehicleTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startOverallProgressIndicator();
            }

            @Override
            protected void onPostExecute(AuctionVehicle auctionVehicle) {
                super.onPostExecute(auctionVehicle);
                stopOverallProgressIndicator();
                init();
                sync(false);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                stopOverallProgressIndicator();
            }
        }.call(auctionVehicle);
    }

    /**
     * Does nothing while any overall-progress task is running or a logout is underway, so a
     * refresh during a save or a history fetch adds no work. Style is fetched until it has synced
     * once. Media always syncs. Market options need both the permission and the book being
     * selected. The history report is fetched only when the dealer auto-purchases it and none is
     * held. The full vehicle pull happens only when forced.
     */
    private void sync(boolean playForce) {
        if (numElementsRefreshing <= 0 && !isLogoutTriggered()) {
            if (!auctionVehicle.isStyleSynced()) {
                syncStyle();
            }
            syncMedia(playForce);
            if (userPermissionHelper.userCanModifyMmr()) {
                if (isSelectedInBooksSettings("mmr")) {
                    mmrManager.syncMMROptions(playForce);
                }
            }
            if(dealerHelper.isAutoCheckAutoPurchaseAvailableForDealer(auctionVehicle.getDealerEid())){
                if(auctionVehicle.getAutoCheckReport()==null){
                    syncAutoCheck();
                }
            }
            if (playForce) {
                syncAuctionVehicle();
            }
        }
    }

    /**
     * Passes one market-report attribute to mmrManager; onActivityResult uses it for the trim
     * picked under request code 57.
     */
    public void saveMMRConfiguration(String attrName, String value){
        mmrManager.saveMMRConfiguration(attrName,value);
    }

    /**
     * Pulls the vehicle from the server and merges a fixed set of fields into the shared object.
     */
    private void syncAuctionVehicle() {
        new SyncAuctionVehicleTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startOverallProgressIndicator();
            }

            @Override
            protected void onPostExecute(AuctionVehicle auctionVehicle) {
                super.onPostExecute(auctionVehicle);
                // A null result leaves local fields as they are, but the header and notes are
                // still refreshed and the indicator stopped.
                if (auctionVehicle != null) {
                    // Computed before the fields are copied, because it compares the server value
                    // with local state. It is true when the server trade eid is non-empty and
                    // either the local trade eid is empty or the local vehicle eid differs from
                    // the server trade eid. For example, a local trade eid of "" and a server
                    // value of "T1" gives true.
                    boolean tradeChanged = auctionVehicle.getTradeEid() != null &&
                            auctionVehicle.getTradeEid().length() > 0 &&
                            (AuctionVehicleDetailActivity.this.auctionVehicle.getTradeEid() == null ||
                                    AuctionVehicleDetailActivity.this.auctionVehicle.getTradeEid().length() == 0 ||
                                    !AuctionVehicleDetailActivity.this.auctionVehicle.getEid().equals(auctionVehicle.getTradeEid()));
                    AuctionVehicleDetailActivity.this.auctionVehicle.setMileage(auctionVehicle.getMileage());
                    AuctionVehicleDetailActivity.this.auctionVehicle.setOdometerLabelType(auctionVehicle.getOdometerLabelType());
                    AuctionVehicleDetailActivity.this.auctionVehicle.setStyle(auctionVehicle.getStyle());
                    AuctionVehicleDetailActivity.this.auctionVehicle.setVinStyleEid(auctionVehicle.getVinStyleEid());
                    AuctionVehicleDetailActivity.this.auctionVehicle.setNotes(auctionVehicle.getNotes());
                    AuctionVehicleDetailActivity.this.auctionVehicle.setGenericExteriorColorEid(auctionVehicle.getGenericExteriorColorEid());
                    AuctionVehicleDetailActivity.this.auctionVehicle.setRetailPrice(auctionVehicle.getRetailPrice());
                    AuctionVehicleDetailActivity.this.auctionVehicle.setAdvertisedPrice(auctionVehicle.getAdvertisedPrice());
                    AuctionVehicleDetailActivity.this.auctionVehicle.setDateUpdated(auctionVehicle.getDateUpdated());
                    AuctionVehicleDetailActivity.this.auctionVehicle.setTradeEid(auctionVehicle.getTradeEid());
                    // Once a trade eid is present, a pending move that led to it is cleared and
                    // persisted, and the button switches to viewing the appraisal.
                    if (AuctionVehicleDetailActivity.this.auctionVehicle.getTradeEid() != null &&
                            AuctionVehicleDetailActivity.this.auctionVehicle.getTradeEid().length() > 0) {
                        if (AuctionVehicleDetailActivity.this.auctionVehicle.isMovingToAppraisal() && tradeChanged) {
                            AuctionVehicleDetailActivity.this.auctionVehicle.setMovingToAppraisal(false);
                            new DbVehicleRepository(context).saveAuctionVehicle(AuctionVehicleDetailActivity.this.auctionVehicle);
                        }
                        setAppraisalsButtonStatus(APPRAISALS_BUTTON_STATUS_CAN_VIEW);
                    }
                }
                refreshVehicleHeader();
                refreshNotes();
                stopOverallProgressIndicator();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                stopOverallProgressIndicator();
            }
        }.call(auctionVehicle);

    }

    /**
     * Reloads the vehicle by VIN and dealer after the move screen returns, and copies a subset of
     * fields, including cost, into the shared object so the object itself keeps its identity.
     * Nothing is copied when no stored row matches; the header is refreshed either way.
     */
    private void loadAuctionVehicleFromDB() {
        AuctionVehicle auctionVehicle = new DbVehicleRepository(context)
                .getAuctionVehicleByVinAndDealer(this.auctionVehicle.getVin(), this.auctionVehicle.getDealerEid());
        if (auctionVehicle != null) {
            this.auctionVehicle.setMileage(auctionVehicle.getMileage());
            this.auctionVehicle.setOdometerLabelType(auctionVehicle.getOdometerLabelType());
            this.auctionVehicle.setStyle(auctionVehicle.getStyle());
            this.auctionVehicle.setVinStyleEid(auctionVehicle.getVinStyleEid());
            this.auctionVehicle.setNotes(auctionVehicle.getNotes());
            this.auctionVehicle.setGenericExteriorColorEid(auctionVehicle.getGenericExteriorColorEid());
            this.auctionVehicle.setRetailPrice(auctionVehicle.getRetailPrice());
            this.auctionVehicle.setAdvertisedPrice(auctionVehicle.getAdvertisedPrice());
            this.auctionVehicle.setCost(auctionVehicle.getCost());
            this.auctionVehicle.setRetailPrice(auctionVehicle.getRetailPrice());
            this.auctionVehicle.setDateUpdated(auctionVehicle.getDateUpdated());
        }
        refreshVehicleHeader();
    }

    /**
     * Loads the stored book configurations into the vehicle. The first one whose source equals the
     * master book, ignoring case, drives a valuation sync by configuration; for example, master
     * book "kbb" matches a configuration with source "KBB". With no match, the VIN-based valuation
     * sync runs and its result is saved back as a configuration.
     */
    private void syncAuctionVehicleBookConfigurations() {
        new LoadAuctionVehicleBookConfigurationsTask() {
            @Override
            protected void onPostExecute(List<BookConfiguration> bookConfigurations) {
                super.onPostExecute(bookConfigurations);
                auctionVehicle.setBookConfigurations(bookConfigurations);
                Log.e(TAG,"Configurations Synced: "+auctionVehicle.getBookConfigurations().size());
                for(BookConfiguration config : bookConfigurations){
                    if(config.getSource().equalsIgnoreCase(getDealerMasterBook())){
                        syncValuationsByConfiguration(config);
                        return;
                    }
                }
                syncValuations();
            }

        }.call(auctionVehicle);
    }

    /**
     * Skipped while this vehicle still has local media waiting to upload; the upload broadcast
     * triggers a forced sync once the upload completes. Forcing clears the vehicle's media sync
     * date before the task runs.
     */
    private void syncMedia(boolean force) {
        DbMediaRepository repository = new DbMediaRepository(context);
        if (repository.getLocalMediaToUploadForVehicle(this.auctionVehicle.getEid()).size() == 0) {
            if (force) {
                this.auctionVehicle.setMediaSyncDate(null);
            }
            new SyncMediaCollectionTask() {
                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    if (success) {
                        // The thumbnail changes only after a successful sync; a failed one keeps
                        // the current image.
                        refreshThumbnail();
                    }
                }
            }.call(this.auctionVehicle);
        }
    }

    /**
     * Spins every book's valuation view, not only the master book's, and stops them all whatever
     * the outcome. On success the master book's valuation becomes a stored configuration and the
     * master book view is redrawn.
     */
    private void syncValuations() {
        new SyncValuationsVinTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startProgressIndicator(R.id.valuation_blackbook);
                startProgressIndicator(R.id.valuation_galves);
                startProgressIndicator(R.id.valuation_kbb);
                startProgressIndicator(R.id.valuation_nada);
                startProgressIndicator(R.id.valuation_canadian_blackbook);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (success) {
                    Valuation valuation = auctionVehicle.getValuation(getDealerMasterBook());
                    handleBookConfiguration(valuation);
                    displayDtv(getDealerMasterBook());
                }



                stopProgressIndicator(R.id.valuation_blackbook);
                stopProgressIndicator(R.id.valuation_galves);
                stopProgressIndicator(R.id.valuation_kbb);
                stopProgressIndicator(R.id.valuation_nada);
                stopProgressIndicator(R.id.valuation_canadian_blackbook);
            }
        }.call(auctionVehicle,getDealerMasterBook());
    }

    /**
     * Like syncValuations, but it values the vehicle from a stored configuration and saves no new
     * configuration.
     */
    private void syncValuationsByConfiguration(BookConfiguration configuration) {
        new SyncAuctionVehicleValuationByConfigurationTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startProgressIndicator(R.id.valuation_blackbook);
                startProgressIndicator(R.id.valuation_galves);
                startProgressIndicator(R.id.valuation_kbb);
                startProgressIndicator(R.id.valuation_nada);
                startProgressIndicator(R.id.valuation_canadian_blackbook);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (success) {
                    displayDtv(getDealerMasterBook());
                }
                stopProgressIndicator(R.id.valuation_blackbook);
                stopProgressIndicator(R.id.valuation_galves);
                stopProgressIndicator(R.id.valuation_kbb);
                stopProgressIndicator(R.id.valuation_nada);
                stopProgressIndicator(R.id.valuation_canadian_blackbook);
            }
        }.call(auctionVehicle,configuration);
    }

    /**
     * Copies the editor's text into the vehicle when it differs from the stored notes. It exports
     * only when saveVehicle is true; saveVehicle itself passes false, so the two methods never
     * call each other in a loop.
     */
    private void checkAndSaveNotes(boolean saveVehicle) {
        // Save notes if changed
        if (!notesTV.getText().equals(auctionVehicle.getNotes())) {
            auctionVehicle.setNotes(notesTV.getText());
            if(saveVehicle) {
                saveVehicle();
            }
        }
    }

    /**
     * Turns a fetched valuation into a BookConfiguration and saves it for the vehicle; a null
     * valuation saves nothing.
     */
    private void handleBookConfiguration(Valuation valuation) {
        if(valuation==null){
            return;
        }
        BookConfiguration config = new BookConfiguration();
        config.setRegion(valuation.getRegion().getRegionKey());
        List<String> options = new ArrayList<>();
        // Keeps the book keys of the options whose selected flag equals "true", ignoring case, and
        // joins them with commas. For example, options A "true", B "false" and C "TRUE" give
        // "A,C".
        for(int i=0; i< valuation.getOptions().size();i++){
            if(((BookOption) valuation.getOptions().get(i)).getIsSelected().equalsIgnoreCase("true")){
                options.add(((BookOption) valuation.getOptions().get(i)).getVehicleBookKey());
            }
        }
        config.setOptions(TextUtils.join(",",options.toArray()));
        config.setStyleKey(valuation.getStyleKey());
        config.setSeriesKey(valuation.getSeriesKey());
        config.setEngineKey(valuation.getEngineKey());
        config.setDrivetrainKey(valuation.getDrivetrainKey());
        config.setTransmissionKey(valuation.getTransmissionKey());
        config.setTrimKey(valuation.getTrimKey());
        config.setSource(valuation.getSource());
        config.setModelKey(valuation.getModelKey());
        // Reuses the eid of the first existing configuration that matches, in list order, so the
        // save updates it instead of leaving the eid unset. A blackbook entry matches only when
        // its time period fits the dealer's. Any other entry matches only when its source equals
        // the new source exactly, with case counted.
        for(BookConfiguration existingConfig : auctionVehicle.getBookConfigurations()){
            if(isBlackBookWithSameTimePeriod(existingConfig)) {
                config.setEid(existingConfig.getEid());
                break;
            }
            if(!existingConfig.getSource().equalsIgnoreCase("blackbook")) {
                if(existingConfig.getSource().equals(config.getSource())) {
                    config.setEid(existingConfig.getEid());
                    break;
                }
            }
        }
        syncAuctionVehicleConfiguration(config);
    }

    /**
     * Returns true if BlackBook(dealer) has the same timeperiod(config)
     */
    private boolean isBlackBookWithSameTimePeriod(BookConfiguration blackBookConfig){
        boolean sameTimePeriod = false;
        if(blackBookConfig.getSource().equalsIgnoreCase("blackbook")){
            Dealer dealer = dealerHelper.getDealer(auctionVehicle.getDealerEid());
            if(auctionVehicle.getDealerEid()!=null && dealer != null && dealer.getBlackBookTimePeriod() != null &&
                    blackBookConfig.getTimePeriod() != null) {
                if (dealer.getBlackBookTimePeriod().equals("CurrentWeek") && blackBookConfig.getTimePeriod().equals("current_week")) {
                    sameTimePeriod = true;
                }
                else if(dealer.getBlackBookTimePeriod().equalsIgnoreCase(blackBookConfig.getTimePeriod())){
                    sameTimePeriod = true;
                }
            }
        }
        return sameTimePeriod;
    }

    /**
     * Sends the configuration to the server; the result is not used here.
     */
    private void syncAuctionVehicleConfiguration(BookConfiguration config) {
        new SyncAuctionVehicleBookConfigurationTask() {
            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
            }
        }.call(auctionVehicle,config);
    }

    /**
     * Maps the book name, ignoring case, to one of five valuation views and their view
     * permissions. A permitted view is filled and shown, and a forbidden one is hidden. An unknown
     * or empty name touches no view and returns null; a hidden view is still returned.
     */
    public ValuationView displayDtv(String book) {
        if(book == null){
            return null;
        }
        ValuationView valuationView = null;
        boolean isAvailable = false;
        if (book.equalsIgnoreCase("blackbook")) {
            valuationView = (ValuationView) findViewById(R.id.valuation_blackbook);
            if(userPermissionHelper.userCanViewBlackbook()){
                isAvailable = true;
            }
        } else if (book.equalsIgnoreCase("galves")) {
            valuationView = (ValuationView) findViewById(R.id.valuation_galves);
            if(userPermissionHelper.userCanViewGalves()){
                isAvailable = true;
            }
        } else if (book.equalsIgnoreCase("kbb")) {
            valuationView = (ValuationView) findViewById(R.id.valuation_kbb);
            if(userPermissionHelper.userCanViewKbb()){
                isAvailable = true;
            }
        } else if (book.equalsIgnoreCase("nada")) {
            valuationView = (ValuationView) findViewById(R.id.valuation_nada);
            if(userPermissionHelper.userCanViewNada()){
                isAvailable = true;
            }
        } else if (book.equalsIgnoreCase("canadian_blackbook")) {
            valuationView = (ValuationView) findViewById(R.id.valuation_canadian_blackbook);
            if(userPermissionHelper.userCanViewCanadianBlackbook()){
                isAvailable = true;
            }
        }
        if (valuationView != null) {
            if (isAvailable) {
                valuationView.setValuation(auctionVehicle, book);
                valuationView.setVisibility(View.VISIBLE);
            } else {
                valuationView.setVisibility(View.GONE);
            }
        }
        return valuationView;
    }

    /**
     * Binds the header to the vehicle and wires its taps: style opens a chooser, the thumbnail
     * opens the gallery under request code 18 when media may be modified, and odometer and color
     * open their editors. The odometer-or-stock-number row is hidden on this screen.
     */
    public void initVehicleHeader() {
        VehicleHeaderView vehicleHeaderView = (VehicleHeaderView) ui.getVehicleHeaderView(R.id.vehicle_header_view);
        vehicleHeaderView.setAuctionVehicle(auctionVehicle);

        // Must be assigned before refreshThumbnail, which renders into it.
        thumbnail = (ImageViewTarget)vehicleHeaderView.findViewById(R.id.vehicle_thumbnail);
        refreshThumbnail();

        MyTextView vehicleHeaderStyle = (MyTextView) vehicleHeaderView.findViewById(R.id.vehicleHeaderStyle);
        vehicleHeaderStyle.setTextColor(Utils.getColor(context, R.color.offer_label_background));
        vehicleHeaderStyle.setOnClickListener(getStyleOnClickListener());

        //Set OnClick listener for the Vehicle Thumbnail
        if (userPermissionHelper.userCanModifyMedia(this, false)) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AuctionVehicleDetailActivity.this, PhotoGalleryActivity.class);
                    intent.putExtra("auction_object", auctionVehicle);
                    AuctionVehicleDetailActivity.this.startActivityForResult(intent, 18);
                }
            };
            thumbnail.setOnClickListener(listener);
        } else {
            // Clearing the listener matters because init runs again after each save, and
            // permissions could differ from the previous pass.
            thumbnail.setOnClickListener(null);
        }
        updateMileageHeader();
        ui.getView(R.id.auctionVehicleHeaderOdometer).setOnClickListener(getOdometerOnClickListener());

        setLabelAndValue(R.id.auctionVehicleHeaderColor, getString(R.string.COLOR),
                getAuctionVehiclesColorName(auctionVehicle.getGenericExteriorColorEid()));


        ui.getView(R.id.vehicleHeaderOdometerOrStockNumber).setVisibility(View.GONE);
        ui.getView(R.id.auctionVehicleHeaderColor).setOnClickListener(getColorOnClickListener());
    }

    /**
     * Redraws only the header text and values; listeners and the thumbnail stay as
     * initVehicleHeader left them.
     */
    public void refreshVehicleHeader() {
        VehicleHeaderView vehicleHeaderView = (VehicleHeaderView) ui.getVehicleHeaderView(R.id.vehicle_header_view);
        vehicleHeaderView.setAuctionVehicle(auctionVehicle);
        updateMileageHeader();
        setLabelAndValue(R.id.auctionVehicleHeaderColor, getString(R.string.COLOR),
                getAuctionVehiclesColorName(auctionVehicle.getGenericExteriorColorEid()));

    }

    private void updateMileageHeader(){
        setLabelAndValue(R.id.auctionVehicleHeaderOdometer, getString(R.string.ODOMETER),
                auctionVehicle.getOdometerLabelDisplay());
    }

    /**
     * Reuses the shared number-entry dialog in mileage mode.
     */
    private View.OnClickListener getOdometerOnClickListener() {
        return getNumberEntryDialog(VehicleDetailActivity.NUMBER_ENTRY_TYPE.MILEAGE);
    }

    /**
     * Checks connectivity before opening, since a new choice is exported at once. Picking the
     * already selected color only closes the dialog. Picking another one stores its eid, redraws
     * the label, clears the stored market valuation and saves the vehicle.
     */
    private View.OnClickListener getColorOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeNotesFocus();
                if (!isNetworkConnectedAndNotify()) {
                    return;
                }
                if (getVehicleGenericColors() != null && getVehicleGenericColors().size() > 0) {

                    CharSequence[] titles = new CharSequence[getVehicleGenericColors().size()];

                    // Also fills titles in color-list order; it returns -1 when the current color
                    // is missing, so the dialog shows no item checked.
                    final int selectedIndex = findSelectedColorIndex(titles);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.choose_color);
                    builder.setSingleChoiceItems(titles, selectedIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            if (item != selectedIndex) {
                                VehicleGenericColor color = getVehicleGenericColors().get(item);
                                auctionVehicle.setGenericExteriorColorEid(color.getEid());
                                setLabelAndValue(R.id.auctionVehicleHeaderColor, getString(R.string.COLOR),
                                        getAuctionVehiclesColorName(auctionVehicle.getGenericExteriorColorEid()));
                                deleteMMRValuation();
                                saveVehicle();
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    Alerts.showAlert(0, R.string.no_color_info, context);
                }
            }
        };
    }

    /**
     * Linear lookup of a color's display value by eid. It returns null when the list is not loaded
     * or nothing matches, and a null eid never matches.
     */
    public String getAuctionVehiclesColorName(String eid){
        if (getVehicleGenericColors() != null && getVehicleGenericColors().size() > 0) {
            for(VehicleGenericColor color : getVehicleGenericColors()){
                if(color.getEid().equals(eid)){
                    return color.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Reverse lookup by exact display value, with case counted; null when the list is not loaded
     * or nothing matches.
     */
    public String getAuctionVehiclesColorEid(String name){
        if (getVehicleGenericColors() != null && getVehicleGenericColors().size() > 0) {
            for(VehicleGenericColor color : getVehicleGenericColors()){
                if(color.getValue().equals(name)){
                    return color.getEid();
                }
            }
        }
        return null;
    }

    /**
     * Builds the style chooser lazily from whatever style list is available when the label is
     * tapped.
     */
    private View.OnClickListener getStyleOnClickListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no list held yet, decodes the VIN from the local style table for the USA.
                if (styleList == null || styleList.size() < 0) {
                    DbStyleRepository dbStyleRepository = new DbStyleRepository(AuctionVehicleDetailActivity.this);
                    styleList = dbStyleRepository.decodeVin(auctionVehicle.getVin(), "USA", false);
                }

                // If decoding yields no list, falls back to one category labeled with the
                // vehicle's current style and no eid.
                if (styleList == null || styleList.size() < 0) {
                    // Create styleList from Auction Vehicle
                    styleList = new ArrayList<StyleCategory>(1);
                    StyleCategory category = new StyleCategory();
                    category.setLabel(auctionVehicle.getStyle());
                    styleList.add(category);
                }

                if (styleList != null && styleList.size() > 0) {

                    CharSequence[] titles = new CharSequence[styleList.size()];

                    final int selectedIndex = findSelectedStyleIndex(styleList, titles);

                    AlertDialog.Builder builder = new AlertDialog.Builder(AuctionVehicleDetailActivity.this);
                    builder.setTitle(R.string.choose_style);
                    builder.setSingleChoiceItems(titles, selectedIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // A different pick stores the style label and VIN style eid, starts
                            // the export, and updates the header right away without waiting for
                            // the export to finish.
                            if (item != selectedIndex) {
                                StyleCategory styleCategory = styleList.get(item);
                                auctionVehicle.setStyle(styleCategory.getLabel());
                                auctionVehicle.setVinStyleEid(styleCategory.getEid());
                                saveVehicle();

                                VehicleHeaderView vehicleHeaderView = (VehicleHeaderView) ui.getVehicleHeaderView(R.id.vehicle_header_view);
                                vehicleHeaderView.setAuctionVehicle(auctionVehicle);

                            }
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    Alerts.showAlert(0, R.string.no_style_info, AuctionVehicleDetailActivity.this);
                }
            }
        };
    }

    /**
     * On a non-empty result, sorts the styles, marks the vehicle as style-synced and persists it,
     * so later sync() calls skip this fetch. An empty or null result leaves the flag unset, so the
     * next sync tries again.
     */
    private void syncStyle() {
        new SyncStyleTask() {
            @Override
            protected void onPostExecute(List<StyleCategory> result) {
                super.onPostExecute(result);
                if (result != null && result.size() > 0) {
                    styleList = result;
                    Collections.sort(styleList, new StyleCategory.SortComparator());
                    refreshVehicleHeader();
                    auctionVehicle.setStyleSynced(true);
                    getLocalVehicleRepository().saveAuctionVehicle(auctionVehicle);
                }
            }
        }.call(new SimpleVehicle(auctionVehicle.getVin(), "USA"));
    }

    /**
     * Fills titles in list order and returns the index of the last label equal to the vehicle's
     * style, ignoring case, or -1 when none is equal. For example, labels ["LX","EX","lx"] with
     * style "LX" give 2.
     */
    private int findSelectedStyleIndex(List<StyleCategory> styleList, CharSequence[] titles) {
        int selectedIndex = -1;
        int i = 0;
        for (StyleCategory style : styleList) {
            titles[i] = style.getLabel();
            if (style.getLabel().equalsIgnoreCase(auctionVehicle.getStyle())) {
                selectedIndex = i;
            }
            i++;
        }
        return selectedIndex;
    }

    /**
     * Fills titles with the color values and returns the last index whose value equals the current
     * color name, ignoring case. A vehicle without a color gives a null name, which equals
     * nothing, so the result is -1.
     */
    private int findSelectedColorIndex(CharSequence[] titles) {
        int selectedIndex = -1;
        int i = 0;
        for (VehicleGenericColor color : getVehicleGenericColors()) {
            titles[i] = color.getValue();
            if (color.getValue().equalsIgnoreCase(getAuctionVehiclesColorName(auctionVehicle.getGenericExteriorColorEid()))) {
                selectedIndex = i;
            }
            i++;
        }
        return selectedIndex;
    }

    /**
     * Each listener owns one Dialog that is reused across taps, and setContentView on each tap
     * gives it fresh views. Only the MILEAGE type sets a title, a current value, a text watcher
     * and a length limit.
     */
    private View.OnClickListener getNumberEntryDialog(final VehicleDetailActivity.NUMBER_ENTRY_TYPE numberEntryType) {
        return new View.OnClickListener() {
            final Dialog numberEntryDialog = new Dialog(AuctionVehicleDetailActivity.this);

            @Override
            public void onClick(View v) {
                removeNotesFocus();
                if (!isNetworkConnectedAndNotify()) {
                    return;
                }
                numberEntryDialog.setContentView(R.layout.number_entry_dialog);
                EditText auctionVINEditText = (EditText) numberEntryDialog.findViewById(R.id.number_entry_dialog_value);
                final Button saveButton = (Button) numberEntryDialog.findViewById(R.id.save);
                Button cancelButton = (Button) numberEntryDialog.findViewById(R.id.cancel);
                String title = "";
                String existingValue = "";
                switch (numberEntryType) {
                    case MILEAGE:
                        title = getString(R.string.odometer);
                        // The stored mileage as text; for example, 0 becomes "0".
                        existingValue = String.valueOf(auctionVehicle.getMileage());

                        auctionVINEditText.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                // Keeps Save disabled and greyed while the field is empty, so an
                                // empty value cannot be submitted from a change made in the field.
                                if (charSequence.length() == 0) {
                                    saveButton.setEnabled(false);
                                    saveButton.setTextColor(Utils.getColor(context, R.color.greyed_out_text));
                                } else {
                                    saveButton.setEnabled(true);
                                    saveButton.setTextColor(Utils.getColor(context, R.color.ds_link_color));
                                }
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });

                        // The maximum number of characters comes from an integer resource, so the
                        // limit can be changed without touching this code.
                        int mileageMaxLimit = context.getResources().getInteger(R.integer.numeric_mileage_length);
                        auctionVINEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mileageMaxLimit)});
                        break;
                    default:
                }
                numberEntryDialog.setTitle(title);
                // A zero reading is set and fully selected so typing replaces it; any other value
                // is appended, leaving the cursor after it. For example, 0 shows a selected "0",
                // while 45210 shows "45210" with the cursor at the end.
                if (Integer.valueOf(existingValue) == 0) {
                    auctionVINEditText.setText(existingValue);
                    auctionVINEditText.selectAll();
                } else {
                    auctionVINEditText.append(existingValue);
                }

                auctionVINEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // Keeps the soft keyboard open whenever the field's focus changes and the
                        // dialog has a window.
                        if (numberEntryDialog.getWindow() != null) {
                            numberEntryDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                });
                saveButton.setOnClickListener(getSaveMileageClickListener(numberEntryDialog));
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        numberEntryDialog.dismiss();
                    }
                });
                numberEntryDialog.show();
            }
        };
    }

    /**
     * Dismisses first, then reads the field from the dialog. An empty string stores 0; otherwise
     * the text is parsed as an int. The changed mileage clears the stored market valuation before
     * the vehicle is saved and the header redrawn.
     */
    private View.OnClickListener getSaveMileageClickListener(final Dialog dialog) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EditText ed = (EditText) dialog.findViewById(R.id.number_entry_dialog_value);
                String mileage = Utils.getEditTextString(ed);
                auctionVehicle.setMileage(mileage.equals("") ? 0 : Integer.parseInt(mileage));
                deleteMMRValuation();
                saveVehicle();
                updateMileageHeader();
            }
        };
    }

    /**
     * Each header row is an included layout with label and value children. The label gets a
     * rounded background in the label color. An empty or null value shows a prompt chosen by
     * comparing the label with the style, color or odometer string, ignoring case; for any other
     * label with no value, the old text stays.
     */
    public void setLabelAndValue(int viewId, String label, String value) {
        View includedView = ui.getView(viewId);
        TextView labelView = (TextView) includedView.findViewById(R.id.label);
        TextView valueView = (TextView) includedView.findViewById(R.id.value);

        labelView.setText(label);

        GradientDrawable rounded = ViewUtils.getLeftRoundedRectangle(getApplicationContext());
        rounded.setColor(ViewUtils.getColor(getApplicationContext(), R.color.offer_label_background));
        labelView.setBackground(rounded);

        if (value != null && !value.equals("")) {
            valueView.setText(value);
        } else if (label.equalsIgnoreCase(getString(R.string.STYLE))) {
            valueView.setText(R.string.please_select_a_style);
        } else if (label.equalsIgnoreCase(getString(R.string.COLOR))) {
            valueView.setText(R.string.select_vehicle_color);
        } else if (label.equalsIgnoreCase(getString(R.string.ODOMETER))) {
            valueView.setText(R.string.please_enter_odometer_reading);
        }
    }

    /**
     * Only views that implement Refreshable react; any other view at that id is left alone.
     */
    private void startProgressIndicator(int viewId) {
        View v = ui.getView(viewId);
        if (v instanceof Refreshable) {
            Refreshable refreshable = (Refreshable) v;
            refreshable.startProgressIndicator();
        }
    }

    /**
     * Counterpart of startProgressIndicator, with the same Refreshable check.
     */
    private void stopProgressIndicator(int viewId) {
        View v = ui.getView(viewId);
        if (v instanceof Refreshable) {
            Refreshable refreshable = (Refreshable) v;
            refreshable.stopProgressIndicator();
        }
    }

    // Set VehicleThumbnail for first photo in Media collection, or set default image if no photos
    private void refreshThumbnail() {
        List<Media> mediaList = auctionVehicle.getMediaList();
        if (mediaList != null && mediaList.size() > 0) {
            mediaList.get(0).render(thumbnail, 95);
        } else {
            if(thumbnail!=null){
                thumbnail.setImageResource(R.drawable.camera_header_icon_active);
            }
        }
    }

    /**
     * Returns the shared live object, not a copy.
     */
    public AuctionVehicle getVehicle() {
        return auctionVehicle;
    }

    /**
     * Media results (18 gallery, 22) sync media only on RESULT_OK. Codes 12 and 14 resync
     * valuations whatever the result. Code 57 saves the chosen trim. Code 44 rereads the history
     * report from local storage when none is held yet.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 18:
                if(resultCode== RESULT_OK){
                    syncMedia(false);
                }
                break;
            case 22:
                if(resultCode== RESULT_OK){
                    syncMedia(false);
                }
                break;
            case 12:
                syncValuations();
                break;
            case 14:
                syncValuations();
                break;
            case 57:
                if(resultCode==RESULT_OK){
                    String selectedTrim = data.getStringExtra("selectedTrim");
                    data.getStringExtra("selectedModel");
                    saveMMRConfiguration("trim",selectedTrim);
                }
                break;
            // The move screen's result: the vehicle is reloaded and the market report resynced
            // even on cancel, and a move starts only on RESULT_OK.
            case 48:
                loadAuctionVehicleFromDB();
                mmrManager.syncMMR(false);
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    boolean addToInventory = bundle.getBoolean(MoveAuctionVehicleService.VALUE_MOVE_TO_INVENTORY);
                    String stockNumber = bundle.getString(MoveAuctionVehicleService.VALUE_STOCK_NUMBER);
                    int quantity = bundle.getInt(MoveAuctionVehicleService.VALUE_STATUS);
                    String channel = bundle.getString(MoveAuctionVehicleService.VALUE_CONDITION);
                    // A move without inventory always starts. A move into inventory needs both a
                    // stock number and a channel, so addToInventory true with stock "A12" and
                    // channel "" starts nothing.
                    if (!addToInventory || ((stockNumber != null && stockNumber.length() > 0) && channel != null && channel.length() > 0)) {
                        getMoveAuctionVehiclesService(auctionVehicle, addToInventory, stockNumber, quantity, channel);
                    }
                }
                break;
            case 44:
                if(auctionVehicle.getAutoCheckReport()==null){
                    LocalHistoryReportRepository historyReportRepository =
                            Repository.getInstance(LocalHistoryReportRepository.class, this);
                    historyReportRepository.getAutoCheckReport(auctionVehicle);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks the vehicle as moving and persists that before delegating, so
     * setAppraisalsButtonStatus and any later rebuild keep the button animating until a trade eid
     * arrives or the service reports a cancel.
     */
    @Override
    public void getMoveAuctionVehiclesService(AuctionVehicle vehicle, boolean isInventory, String stockNumber, int quantity, String channel) {
        vehicle.setMovingToAppraisal(true);
        new DbVehicleRepository(context).saveAuctionVehicle(vehicle);
        setAppraisalsButtonStatus(APPRAISALS_BUTTON_STATUS_IS_MOVING);
        super.getMoveAuctionVehiclesService(vehicle, isInventory, stockNumber, quantity, channel);
    }

    /**
     * Called from onResume and undone in onPause, so service events reach this screen only while
     * it is resumed. A second register throws, and that exception is logged instead of propagated.
     */
    public void subscribeToMoveAuctionVehiclesService(){
        // Subscribe to move service results
        try {
            ((TrueTargetApplication)getApplication()).getEventBus().register(this);
            ((TrueTargetApplication)getApplication()).getEventBus().post("Move Auction Service Binding");
        } catch (Exception e) {
            // Catch otto bus already registered exception
            Log.e(TAG,"OTTO Bus Exception" + e.toString());
        }

    }

    /**
     * Only two targets are handled and others are ignored. "Move Auction Sync end" pulls the
     * vehicle again, and that pull switches the button to view once a trade eid comes back. "Move
     * Auction Sync cancelled" clears and persists the moving flag, restores the add button and
     * alerts the user.
     */
    @Subscribe
    public void getMessage(ServiceEvent serviceEvent) {
        Log.v(TAG, "===message===" + " target:" + serviceEvent.getTarget() + " message:" + serviceEvent.getMessage());

        // Received information from move service to finish
        if (serviceEvent.getTarget().equals("Move Auction Sync end")) {
            syncAuctionVehicle();
        } else if (serviceEvent.getTarget().equals("Move Auction Sync cancelled")) {
            auctionVehicle.setMovingToAppraisal(false);
            new DbVehicleRepository(context).saveAuctionVehicle(auctionVehicle);
            setAppraisalsButtonStatus(APPRAISALS_BUTTON_STATUS_CAN_MOVE);
            Alerts.showAlert(getString(R.string.error), getString(R.string.error_while_moving_to_appraisal), context);
        }
    }

    /**
     * Keeps the task in a field so the other-reports click can see whether it is still running,
     * and posts a completion event on the bus whatever the result.
     */
    private void syncAutoCheck(){
        runAutoCheckWithVinTask = new RunAutoCheckWithVinTask(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startOverallProgressIndicator();
            }

            @Override
            protected void onPostExecute(List<AutoCheckHistoryReport> reports){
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
        runAutoCheckWithVinTask.call(auctionVehicle);
    }

    /**
     * Back opens the auction list with a slide-out animation; this screen is not finished here.
     */
    @Override
    protected void handleBackPressed(){
        startAuctionListActivity();
    }

    private void startAuctionListActivity() {
        Intent intent = new Intent(this, AuctionListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * When opened from auction creation, back restarts the auction list in a new task with the
     * stack above it cleared, using the application context; otherwise the default back handling
     * applies.
     */
    @Override
    public void onCustomBackPressed() {
        if(isBackFromAuction()){
            startListActivity(AuctionListActivity.class);
        } else {
            super.onCustomBackPressed();
        }
    }

    private void startListActivity(Class <?> activityClass){
        Intent intent = new Intent(getApplicationContext(), activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getApplicationContext().startActivity(intent);
    }

    /**
     * Read from the launching Intent, with false when the extra is absent.
     */
    private boolean isBackFromAuction() {
        return getIntent().getBooleanExtra("from_auction_creation", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        subscribeToMoveAuctionVehiclesService();
    }

    public String getDealerMasterBook() {
        return dealerMasterBook;
    }

    /**
     * Stores an empty string instead of null, so the case-insensitive comparisons against the
     * master book never meet a null.
     */
    public void setDealerMasterBook(String dealerMasterBook) {
        this.dealerMasterBook = dealerMasterBook==null?"":dealerMasterBook;
    }

    public void setUserPermissionHelper(UserPermissionHelper userPermissionHelper) {
        this.userPermissionHelper = userPermissionHelper;
    }

    /**
     * Loads stored reports first, so the history views built next see what is already on the
     * device.
     */
    private void initHistoryReports() {
        LoadHistoryReportsFromDB();
        initCarfax();
        initAutocheck();
    }

    /**
     * The market report section shows only when the user may modify it and that book is selected
     * in the book settings.
     */
    private void initMMR(){
        if (userPermissionHelper.userCanModifyMmr()) {
            if(isSelectedInBooksSettings("mmr")){
                findViewById(R.id.pricing_report_mmr).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.pricing_report_mmr).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.pricing_report_mmr).setVisibility(View.GONE);
        }
    }

    /**
     * Unregisters from the bus, logging the exception when it was not registered, then exports the
     * notes if they changed, so edits are kept when the user leaves.
     */
    @Override
    protected void onPause() {
        try {
            // unsubscribe and unregister
            ((TrueTargetApplication)getApplication()).getEventBus().unregister(this);
        } catch (Exception e) {
            // Catch otto bus not registered exception
            Log.e(TAG,"OTTO Bus Exception" + e.toString());
        }
        checkAndSaveNotes(true);
        super.onPause();

    }

    /**
     * Unregisters the upload receiver, ends any button animation by bumping its generation, and
     * cancels the worker's pending ticks.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        stopMoveToAppraisalsButtonLoadingAnimation();
        worker.shutdownNow();
        super.onDestroy();
    }

    /**
     * Without permission the header is hidden. Otherwise the new integration flag, then the hybrid
     * flag, picks the newer view, and the last flag is true only in the hybrid case. The legacy
     * path shows the stored report and whether the VIN is full, and when the dealer auto-purchases
     * and no report is held it simulates a tap on the header to start one.
     */
    private void initCarfax() {
        // set carfax data
        CarfaxHeaderView carfax = (CarfaxHeaderView) ui.getView(R.id.carfaxHeader);
        if (carfax != null) {
            if (userPermissionHelper.userCanRunCarfax()) {
                carfax.setAuctionVehicle(auctionVehicle);
                if (isCarfaxNewIntegrationEnabled()) {
                    carfax.setNewCarfax(getCarfaxAuthData(), auctionVehicle.getDealerEid(), getUser_2().getEid(), auctionVehicle.getVin(), false);
                } else {
                    if (isHybridCarfax) {
                        carfax.setNewCarfax(getCarfaxAuthData(), auctionVehicle.getDealerEid(), getUser_2().getEid(), auctionVehicle.getVin(), true);
                    } else {
                        boolean hasFullVin = DTVinScannerUtils.hasFullVin(auctionVehicle.getVin());
                        carfax.setLegacyCarfax(hasFullVin, auctionVehicle.getCarfaxReport());
                        if(dealerHelper.isCarfaxAutoPurchaseAvailableForDealer(auctionVehicle.getDealerEid())){
                            if(auctionVehicle.getCarfaxReport()==null){
                                carfax.findViewById(R.id.carfax_header_container).callOnClick();
                            }
                        }
                    }
                }
            } else {
                carfax.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws the history header after login so it reflects the new auth data.
     */
    @Override
    protected void postCarfaxLogin(CarfaxAuth authData) {
        super.postCarfaxLogin(authData);
        initCarfax();
    }

    /**
     * Redraws the history header after logout.
     */
    @Override
    protected void postCarfaxLogout() {
        initCarfax();
    }

    /**
     * Asks the local history report store for both reports for this vehicle.
     */
    private void LoadHistoryReportsFromDB() {
        LocalHistoryReportRepository historyReportRepository = Repository.getInstance(LocalHistoryReportRepository.class, this);
        historyReportRepository.getCarfaxReportReport(auctionVehicle);
        historyReportRepository.getAutoCheckReport(auctionVehicle);
    }

    /**
     * Visibility follows the permission, but the click listener is attached either way.
     */
    private void initAutocheck() {
        View otherHistoryReportsSection = ui.getView(R.id.otherHistoryReportsSection);
        ImageView divider = ui.getImageView(R.id.history_report_list_divider);
        if (userPermissionHelper.userCanRunAutoCheck()) {
            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }
            otherHistoryReportsSection.setVisibility(View.VISIBLE);
        } else {
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
            otherHistoryReportsSection.setVisibility(View.GONE);
        }
        otherHistoryReportsSection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Needs a full VIN. It passes a running flag when no report is held and the fetch
                // task exists and is not shut down, or else an error flag when a response message
                // exists but no report; the result returns under request code 44.
                if (DTVinScannerUtils.hasFullVin(auctionVehicle.getVin())) {
                    Intent intent = new Intent(AuctionVehicleDetailActivity.this, OtherHistoryReportsActivity.class);
                    intent.putExtra("auction_object", auctionVehicle);
                    intent.putExtra("autocheck_report", auctionVehicle.getAutoCheckReport());
                    if (auctionVehicle.getAutoCheckReport() == null && runAutoCheckWithVinTask != null && !runAutoCheckWithVinTask.isShutdown()) {
                        intent.putExtra("autocheck_syc_running", true);
                    } else if(auctionVehicle.getAutoCheckResponseMessage()!=null && auctionVehicle.getAutoCheckReport()==null){
                        intent.putExtra("autocheck_syc_error", true);
                    }
                    startActivityForResult(intent, 44);
                } else {
                    Alerts.showAlert(getString(R.string.invalid_vin), getString(R.string.must_have_a_valid_vin_to_view_other_history_reports), AuctionVehicleDetailActivity.this);
                }
            }
        });
    }

    /**
     * Matches by substring, so every book whose name contains the given text counts, and one
     * selected match is enough to return true.
     */
    public boolean isSelectedInBooksSettings(String book) {
        int i;
        List<ReorderValuationBookSourcesList> booksList = ReorderValuationBookSourcesList.getBooksObjectsInOrder(getDealerCountryFromBookSourcesList());
        boolean isSelected = false;
        for (i = 0; i < booksList.size(); i++) {
            if (booksList.get(i).getName().contains(book)) {
                if (booksList.get(i).isSelected()) {
                    isSelected = true;
                }
            }
        }
        return isSelected;
    }

    /**
     * Canada when the application reports a Canadian dealer, otherwise the USA.
     */
    private ReorderValuationBookSourcesList.DealerCountry getDealerCountryFromBookSourcesList() {
        if (((TrueTargetApplication) getApplicationContext()).isCanadianDealer()) {
            return ReorderValuationBookSourcesList.DealerCountry.DEALER_COUNTRY_CANADA;
        }
        return ReorderValuationBookSourcesList.DealerCountry.DEALER_COUNTRY_USA;
    }

    /**
     * Loads the saved order and selection for this user and country, then lays out each book's
     * view in that order. previousResourceId is reset afterwards so the next rebuild starts from
     * the top again.
     */
    private void reorderBooks() {
        // sets the books in the order and visibility saved in preferences
        ReorderValuationBookSourcesList.setBooksListInOrder(getSharedPreferences("BooksSelectionActivity",
                Context.MODE_PRIVATE), getUser_2().getEid(), getDealerCountryFromBookSourcesList());
        List<ReorderValuationBookSourcesList> booksList = ReorderValuationBookSourcesList.getBooksObjectsInOrder(getDealerCountryFromBookSourcesList());
        for (int i = 0; i < booksList.size(); i++) {
            setBooksOrderAndVisibility(booksList.get(i).getName(), booksList.get(i).isSelected());
        }
        previousResourceId = 0;
    }

    /**
     * Book names double as view id names resolved at runtime. For the order A, B, C, view A gets
     * no rule, B goes below A and C below B. An unselected book's view is hidden; a selected one
     * keeps its current visibility.
     */
    private void setBooksOrderAndVisibility(String bookName, boolean isSelected) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int resource_id;
        if (previousResourceId != 0) {
            params.addRule(RelativeLayout.BELOW, previousResourceId);
        }
        resource_id = getResources().getIdentifier(bookName, "id", getPackageName());
        findViewById(resource_id).setLayoutParams(params);
        if (!isSelected) {
            findViewById(resource_id).setVisibility(View.GONE);
        }
        previousResourceId = resource_id;
    }

    /**
     * Needs a trade eid and otherwise asks for a resync. It turns off the user's auction-mode
     * setting, opens the appraisal list on that trade eid, reusing an existing instance on top,
     * and finishes this screen.
     */
    private void viewAppraisal() {
        String tradeEid = auctionVehicle.getTradeEid();
        if (tradeEid == null || tradeEid.length() == 0) {
            Alerts.showErrorAlert(getString(R.string.please_resync_appraisals_and_try_again), context);
            return;
        }
        SharedPreferences prefs = getSharedPreferences("SettingsActivity" + getTrueTargetApp().getUser_2().getEid(), MODE_PRIVATE);
        String auctionModeKey = "auction.mode" + getTrueTargetApp().getUser_2().getEid();
        prefs.edit().putBoolean(auctionModeKey, false).apply();
        Intent intent = new Intent(this, AppraisalListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("sliding_animation", true);
        intent.putExtra(AppraisalListActivity.VALUE_VEHICLE_EID, tradeEid);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }


    /**
     * Must run before refreshNotes or removeNotesFocus, which both use notesTV.
     */
    protected void initNotes() {
        notesTV = (DSEditTextView) ui.getView(R.id.notes_ds_et);
        refreshNotes();
    }

    /**
     * Called before the editor dialogs open, so the notes field gives up focus first.
     */
    private void removeNotesFocus() {
        notesTV.getEditText().clearFocus();
    }

    /**
     * Requests CAN_VIEW when a trade eid exists, otherwise CAN_MOVE; a pending move overrides
     * either choice inside setAppraisalsButtonStatus.
     */
    private void initAppraisalsButton() {
        moveToAppraisalsButton = ui.getButton(R.id.addToAppraisalsButton);
        setAppraisalsButtonStatus((auctionVehicle.getTradeEid() != null && auctionVehicle.getTradeEid().length() > 0) ?
                APPRAISALS_BUTTON_STATUS_CAN_VIEW : APPRAISALS_BUTTON_STATUS_CAN_MOVE);
    }

    /**
     * Only vehicles with an auction location show run list details. A run list passed in is used
     * at once; otherwise it is fetched, stored, handed to the swipe view and used to fill a
     * missing color.
     */
    private void initRunListDetails(){
        if(TextUtils.isEmpty(auctionVehicle.getAuctionLocation())){
            return;
        }
        if(runListVehicle!=null){
            swipeRefreshLayout.setRunListVehicle(runListVehicle);
            saveColorIfRequired();
        } else {
            new GetRunListVehicleTask() {
                @Override
                protected void onPostExecute(RunListVehicle runListVehicle) {
                    super.onPostExecute(runListVehicle);
                    AuctionVehicleDetailActivity.this.runListVehicle = runListVehicle;
                    swipeRefreshLayout.setRunListVehicle(AuctionVehicleDetailActivity.this.runListVehicle);
                    saveColorIfRequired();
                }
            }.call(auctionVehicle.getDealerEid(), auctionVehicle.getVin(), auctionVehicle.getAuctionLocation());
        }
    }

    /**
     * A vehicle marked as moving without a trade eid always shows the moving state, whatever was
     * requested; for example, CAN_MOVE requested during a pending move still animates.
     */
    private void setAppraisalsButtonStatus(int buttonStatus) {
        if (auctionVehicle.isMovingToAppraisal() &&
                (auctionVehicle.getTradeEid() == null || auctionVehicle.getTradeEid().length() == 0)) {
            buttonStatus = APPRAISALS_BUTTON_STATUS_IS_MOVING;
        }
        Drawable button_bg_selector = Utils.getDrawable(context, R.drawable.button_bg_selector);
        Drawable button_gradient_pressed = Utils.getDrawable(context, R.drawable.button_gradient_pressed);
        // The view state stops any animation and opens the appraisal. The moving state disables
        // clicks and animates. The default state saves notes and opens the move screen under
        // request code 48.
        if (buttonStatus == APPRAISALS_BUTTON_STATUS_CAN_VIEW) {
            moveToAppraisalsButton.setBackground(button_bg_selector);
            moveToAppraisalsButton.setClickable(true);
            stopMoveToAppraisalsButtonLoadingAnimation();
            moveToAppraisalsButton.setText(getString(R.string.view_appraisal));
            moveToAppraisalsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    viewAppraisal();
                }
            });
        } else if (buttonStatus == APPRAISALS_BUTTON_STATUS_IS_MOVING) {
            moveToAppraisalsButton.setBackground(button_gradient_pressed);
            moveToAppraisalsButton.setClickable(false);
            startMoveToAppraisalsButtonLoadingAnimation();
            moveToAppraisalsButton.setOnClickListener(null);
        } else {
            moveToAppraisalsButton.setBackground(button_bg_selector);
            moveToAppraisalsButton.setClickable(true);
            stopMoveToAppraisalsButtonLoadingAnimation();
            moveToAppraisalsButton.setText(getString(R.string.add_to_appraisals));
            moveToAppraisalsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(!isNetworkConnectedAndNotify()){
                        return;
                    }
                    checkAndSaveNotes(true);
                    Intent intent = new Intent(AuctionVehicleDetailActivity.this, MoveToAppraisalActivity.class);
                    intent.putExtra("auction_object", auctionVehicle);
                    AuctionVehicleDetailActivity.this.startActivityForResult(intent,
                            48);
                }
            });
        }
    }

    /**
     * Starts one loop per generation: the first tick comes after 100 ms and later ticks every 800
     * ms on the worker thread. Each tick reschedules itself before posting the text change to the
     * UI thread.
     */
    private void startMoveToAppraisalsButtonLoadingAnimation() {
        if (isAnimatingMoveToAppraisalsButton) {
            return;
        }
        isAnimatingMoveToAppraisalsButton = true;
        final int gen = ++animationGeneration;
        final int[] numPeriods = {0};
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A bumped generation or a shut worker ends the loop without rescheduling, so an
                // old loop never overlaps a new one.
                if (gen != animationGeneration || worker.isShutdown()) {
                    return;
                }
                worker.schedule(this, 800, TimeUnit.MILLISECONDS);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread, because a stop can happen between a tick
                        // and its UI update.
                        if (isAnimatingMoveToAppraisalsButton && gen == animationGeneration) {
                            String newTitle = getString(R.string.creating_appraisal);
                            // Builds the title with numPeriods+1 dots, adding one leading space
                            // per dot. For example, the first tick shows " T.", the second "  T.."
                            // and the third "   T...", and then the cycle starts again at one dot.
                            for (int x = 0; x < numPeriods[0] + 1; x++) {
                                String concat = newTitle + ".";
                                newTitle = " " + concat;
                            }
                            moveToAppraisalsButton.setText(newTitle);
                            numPeriods[0]++;
                            if (numPeriods[0] > 2) {
                                numPeriods[0] = 0;
                            }
                        }
                    }
                });

            }
        };
        worker.schedule(runnable, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * This clears the flag and ends the current loop. The scheduled loop sees the change and stops
     * changing the text and rescheduling itself.
     */
    private void stopMoveToAppraisalsButtonLoadingAnimation() {
        isAnimatingMoveToAppraisalsButton = false;
        animationGeneration++;
    }

    /**
     * A null or empty note shows an empty field.
     */
    private void refreshNotes() {
        if (auctionVehicle.getNotes() != null && auctionVehicle.getNotes().length() > 0) {
            notesTV.setText(auctionVehicle.getNotes());
        } else {
            notesTV.setText("");
        }
    }

    /**
     * Each start adds one, and the spinner shows while any task is counted; with a save and a
     * history fetch running the count is 2.
     */
    private void startOverallProgressIndicator() {
        numElementsRefreshing++;
        if (numElementsRefreshing > 0) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Each stop subtracts one. The spinner hides only at zero, and the count is clamped there, so
     * an extra stop cannot push it negative.
     */
    private void stopOverallProgressIndicator() {
        numElementsRefreshing--;
        if (numElementsRefreshing <= 0) {
            numElementsRefreshing = 0;
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    public List<VehicleGenericColor> getVehicleGenericColors() {
        return vehicleGenericColors;
    }

    public void setVehicleGenericColors(List<VehicleGenericColor> vehicleGenericColors) {
        this.vehicleGenericColors = vehicleGenericColors;
    }

    /**
     * Called whenever mileage or color changes, before the vehicle is saved, so the stored market
     * valuation for this vehicle eid is removed.
     */
    private void deleteMMRValuation(){
        Repository.getInstance(LocalVehicleRepository.class, this).deleteMMRValuationForVehicle(auctionVehicle.getEid());
    }


    /**
     * Registered in onCreate and unregistered in onDestroy. It reacts only to the service action
     * with result "upload.complete", which forces a media sync unless a logout is underway.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.privebex.android.truetarget.service")) {
                String result = intent.getStringExtra("result");
                if (result.equals("upload.complete")) {
                    if(!isLogoutTriggered()) {
                        syncMedia(true);
                    }
                }
            }
        }
    };
}
