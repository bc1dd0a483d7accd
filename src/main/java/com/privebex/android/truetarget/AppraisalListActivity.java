/*
 * Shows the user's appraisals as a pull-to-refresh list split into day sections and filtered by
 * options saved in per-user shared preferences. onCreate reads those settings and calls
 * reloadList, which runs a load task, passes the page through applyFilters (and
 * appraisalCentralFilters when permitted), then displayAppraisalPage builds a MergeAdapter of date
 * headers and vehicle adapters. Sync progress arrives as ServiceEvent messages on the
 * application's Otto bus, registered from onResume and unregistered in onPause; sync end, cancel
 * and progress each schedule a reload one second later. The fields loading, isSyncing and
 * numElementsRefreshing coordinate overlapping loads, the loading header and the refresh spinner.
 */
package com.privebex.android.truetarget;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.commonsware.cwac.merge.MergeAdapter;
import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.DateUtils;
import com.privebex.android.helper.OnVehicleItemEventListener;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.truetarget.adapter.VehicleAdapter;
import com.privebex.android.truetarget.domain.AppraisalFilterResult;
import com.privebex.android.truetarget.domain.AppraisalType;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.CentralAppraisalState;
import com.privebex.android.truetarget.domain.Page;
import com.privebex.android.truetarget.domain.SearchParams;
import com.privebex.android.truetarget.domain.SearchResult;
import com.privebex.android.truetarget.domain.User;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;
import com.privebex.android.truetarget.service.ServiceEvent;
import com.privebex.android.truetarget.task.DeleteAppraisalTask;
import com.privebex.android.truetarget.task.LoadAppraisalCollectionTask;
import com.privebex.android.truetarget.task.LoadAppraisalMediaTask;
import com.privebex.android.truetarget.task.LoadFilterCountTask;
import com.privebex.android.truetarget.task.RequestAppraisalCentralRecommendationTask;
import com.privebex.android.truetarget.task.SearchVehiclesTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.AppraisalListSwipeRefreshView;
import com.privebex.android.widget.LoadingHeaderView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The activity passes itself to every VehicleAdapter it creates, so row taps, swipes and deletes
 * come back through the listener methods near the end of this class.
 */
public class AppraisalListActivity extends OnlineListActivity implements OnVehicleItemEventListener {

    /**
     * Used only to delay reloads by one second; being single-threaded, the delayed tasks run in
     * the order they were scheduled, and each posts its reload back to the UI thread.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    private static final String TAG = "AppraisalListActivity";
    /**
     * Intent extra key; when onCreate finds a non-empty value it looks the appraisal up locally
     * and opens its detail screen.
     */
    public static String VALUE_VEHICLE_EID = "vehicle_eid";
    /**
     * Set by sync start and progress events and cleared by sync end or cancel; while true the
     * loading header stays visible and the empty-list message is held back.
     */
    private boolean isSyncing = false;
    /**
     * Filled by setHasPermissionToAccessAppraisalCentral; it decides whether
     * appraisalCentralFilters runs and is passed to both the collection load task and the media
     * load task.
     */
    private boolean hasPermissionToAccessAppraisalCentral;
    private LoadingHeaderView loadingHeaderView;
    private TextView emptyListTextView;
    private Context context;
    private SearchView searchView;
    /**
     * Query of the last search; repeatLastSearchQuery resubmits it after each reload, and
     * removeSearchBar sets it to null.
     */
    private String lastSearch;

    private boolean mineOnly;
    /**
     * Localized "mine" or "all" label set by applyFilters and used as a prefix on every filter
     * key, so the two views keep separate filter settings; appraisalCentralFilters reads it after
     * applyFilters has set it.
     */
    private String selectedTopFilter;
    /**
     * Set when a load task starts and cleared when it finishes or is cancelled; reloadList does
     * nothing while it is true, so a reload requested during a load is dropped rather than queued.
     */
    private boolean loading;
    private ViewHolder ui;
    private final Handler swipeRefreshHandler = new Handler();
    /**
     * Reference count for the swipe spinner. Example: initial load starts (1), sync starts (2),
     * load ends (1, spinner stays), sync ends (0, spinner stops).
     */
    private int numElementsRefreshing = 0;
    /**
     * Page from the most recent full load; because applyFilters replaces the results on the page
     * it is given, this holds the filtered results, and swipe refresh checks whether it is empty.
     */
    private Page<AppraisalVehicle> fullPage;
    /**
     * Filtered page of the last full load; search results never replace it. It sizes new section
     * lists and bounds the scroll restore in displayAppraisalPage.
     */
    private Page<AppraisalVehicle> currentPage;
    /**
     * Latest result of LoadFilterCountTask, handed to the filter screen when not null.
     */
    private AppraisalFilterResult filterCount;
    private String userEid;
    /**
     * Preferences file named "SettingsActivity" plus the user eid; most keys read from it also end
     * with the user eid.
     */
    private SharedPreferences settingsPrefs;
    /**
     * Together with dealerSyncStr and appraisalAgeLimit, a snapshot of the sync settings that
     * onResume compares with the stored values to decide whether to sync.
     */
    private boolean isAppraisalsSync;
    private String dealerSyncStr;
    private int appraisalAgeLimit;
    /**
     * Assigned in onCreate; createVehicleAdapter installs its scroll listener on this view.
     */
    private static ListView list;
    /**
     * One adapter per day section of the current display, rebuilt on each display; the tap and
     * swipe callbacks use it to close rows that are swiped open.
     */
    private List<VehicleAdapter> vehicleAdapters = new ArrayList<VehicleAdapter>();

    /**
     * Sets up the toolbar and the per-user settings, watches the dealer header, starts the first
     * load and, when a vehicle eid extra is present, opens that appraisal's details with request
     * code 23.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate Start");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appraisal_swipe_refresh_layout);
        Toolbar activityActionBar = findViewById(R.id.custom_toolbar);
        setSupportActionBar(activityActionBar);
        enableActionBarHomeMenu();
        context = this;

        if ("shortcut".equals(getIntent().getAction())) {
            // For a shortcut launch the login check runs first; when it returns false the rest of
            // setup is skipped.
            if (!forceCheckLogin()) return;
        }

        // The view holder must exist before initAppraisalSwipeRefreshLayout, which finds the swipe
        // layout through it.
        ui = new ViewHolder(this.findViewById(android.R.id.content));
        updateDealerSelection();
        initAppraisalSwipeRefreshLayout();

        if (this.getUser_2() != null) { userEid = this.getUser_2().getEid(); }
        // Settings are stored per user eid. Without a user eid, settingsPrefs stays null and the
        // screen closes, as every step below reads the settings.
        if (this.getUser_2() != null && this.getUser_2().getEid() != null) { settingsPrefs = this.getSharedPreferences("SettingsActivity" + this.getUser_2().getEid(), MODE_PRIVATE); }
        if (settingsPrefs != null) {
            mineOnly = settingsPrefs.getBoolean("appraisals.mine_only" + userEid, false);

            // Computed before the first reloadList so the load task receives the correct Appraisal
            // Central flag.
            setHasPermissionToAccessAppraisalCentral();

            // Users without the full-list permission are forced into the mine-only view; the value
            // is also saved because searchVehicles and the filter screen read the stored
            // preference, not the field.
            if (getUser_2() != null && !getUser_2().hasPermission("access_appraisal_full_list")) {
                settingsPrefs.edit().putBoolean("appraisals.mine_only" + userEid, true).apply();
                mineOnly = true;
            }

            // Defaults are sync on and an age limit of 30; onResume compares these snapshots with
            // the current settings.
            isAppraisalsSync = settingsPrefs.getBoolean("sync.appraisals" + userEid, true);
            appraisalAgeLimit = settingsPrefs.getInt("syn.appraisals_age_limit" + userEid, 30);
        } else {
            finish();
            return;
        }

        loading = false;
        View supportHeader = findViewById(R.id.dealerName_header);
        TextView supportDealer = supportHeader.findViewById(R.id.dealer_name_display);
        // Any change of the displayed dealer name clears the list and schedules a reload through
        // MyDealerTextChangedListener.
        supportDealer.addTextChangedListener(new MyDealerTextChangedListener());

        // The slider layout may have its own dealer header; watch it as well.
        if (findViewById(R.id.dealerName_header_slider) != null) {
            TextView sliderSupportDealer = findViewById(R.id.dealerName_header_slider).findViewById(R.id.dealer_name_display);
            sliderSupportDealer.addTextChangedListener(new MyDealerTextChangedListener());
        }

        supportHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDealerSelection();
            }
        });

        // The dealer list that was in effect at the last sync; onResume compares it with the
        // current dealer setting to detect a change.
        dealerSyncStr = settingsPrefs.getString("sync.appraisals.last_dealers" + userEid, Prefs.DEFAULT_SYNC_DEALERS);
        // Passing true makes the load task start the refresh spinner.
        reloadList(true);

        list = getListView();

        emptyListTextView = (TextView) list.getEmptyView();
        // Cleared so no empty-list message shows before the first load has finished.
        emptyListTextView.setText("");

        if (!this.getTrueTargetApp().isNetworkConnected()) {
            // A missing connection only raises an alert; setup continues.
            Alerts.showNoNetworkConnectionAlert(this, false);
        }

        // If a vehicle eid was passed in, open the details of that appraisal
        Intent incoming = getIntent();
        if (incoming != null && incoming.getExtras() != null) {
            Bundle extras = incoming.getExtras();

            String vehicleEid = extras.getString(VALUE_VEHICLE_EID);

            if (vehicleEid != null && !vehicleEid.isEmpty()) {
                AppraisalVehicle selectedVehicle = new DbVehicleRepository(this).getAppraisalVehicleByEid(vehicleEid);
                if (selectedVehicle == null) {
                    Alerts.showErrorAlert(getString(R.string.appraisal_not_found_please_resync), this);
                } else {
                    Intent vehicleDetailIntent = new Intent(this, VehicleDetailActivity.class);
                    getTrueTargetApp().setCurrentVehicle(selectedVehicle);
                    // Request code 23 is handled in onActivityResult, which syncs when the detail
                    // screen reports a move to inventory.
                    startActivityForResult(vehicleDetailIntent, 23);
                }
            }
        }

        handleMenuCreation();
        Log.v(TAG, "onCreate End");
    }

    @Override
    protected View inflateBinding(LayoutInflater layoutInflater) {
        // Inflates the same layout that onCreate sets as the content view, with no parent view.
        return layoutInflater.inflate(R.layout.appraisal_swipe_refresh_layout, null);
    }

    /**
     * The worker thread supplies only the one-second delay; reloadList itself runs on the UI
     * thread, where its view updates must happen. Several calls within that second each schedule a
     * reload, but the loading flag drops any that land while a load is in progress.
     */
    private void reloadListInTheBackGround(boolean initial) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadList(initial);
                    }   // public void run() {
                });    // runOnUiThread(new Runnable() {
            }
        };
        worker.schedule(task, 1, TimeUnit.SECONDS);
    }

    /**
     * The pull gesture shows the spinner on its own. Without a network the handler undoes it with
     * stopOverallProgressIndicator; with a network the sync service is asked to sync and the sync
     * events drive the spinner and the reload from then on.
     */
    private void initAppraisalSwipeRefreshLayout() {
        AppraisalListSwipeRefreshView swipeRefreshLayout = ui.getAppraisalListSwipeRefreshView(R.id.appraisal_swipe_to_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isNetworkConnectedAndNotify()) {
                            // The sync service is reset first only when no sync is running and the
                            // last completed load produced an empty page; a null fullPage, meaning
                            // no load has finished yet, skips the reset.
                            if (!isSyncing && fullPage != null && fullPage.size() == 0) {
                                resetAppraisalSyncService();
                            }
                            if (appraisalService != null) {
                                appraisalService.syncAppraisals();
                            }
                        } else {
                             stopOverallProgressIndicator();
                        } //if(isNetworkConnectedAndNotify()) {
                    }   // public void run() {
                });    // swipeRefreshHandler.post(new Runnable() {
            }   // public void onRefresh() {
        });
    }

    /**
     * Extends the service binding from the superclass by registering this activity on the bus and
     * posting a notice. It runs on every onResume and is paired with the unregister in onPause.
     * Bus exceptions are only logged, so the screen keeps running without sync events instead of
     * crashing.
     */
    @Override
    public void getSyncAppraisalsService() {
        super.getSyncAppraisalsService();
        try {
            ((TrueTargetApplication) getApplication()).getEventBus().register(this);
            ((TrueTargetApplication) getApplication()).getEventBus().post("Appraisal Service Binding");
        } catch (Exception e) {
            Log.e(TAG, "OTTO Bus Exception" + e.toString());
        }
    }

    /**
     * Dispatches bus messages by their target string; targets other than the four below are
     * ignored. The loading header is looked up again for each event.
     */
    @Subscribe
    public void getMessage(ServiceEvent event) {

        loadingHeaderView = findViewById(R.id.loadingHeader);
        Log.v(TAG, "===message=== target:" + event.getTarget() + " message:" + event.getMessage());

        if (event.getTarget().equals("Appraisal Sync Starting")) {
            // Sync start clears the empty-list message and adds one count to the spinner, which
            // the matching sync end removes.
            isSyncing = true;
            emptyListTextView.setText("");
            startOverallProgressIndicator();
            loadingHeaderView.setVisibility(View.VISIBLE);
            loadingHeaderView.setText(getString(R.string.syncing_appraisals));
        } else if (event.getTarget().equals("Appraisal Sync end")) {
            isSyncing = false;
            // Clear this out
            loadingHeaderView.setVisibility(View.GONE);
            stopOverallProgressIndicator();
            // The list is reloaded a second after the sync ends so rows saved by the sync appear.
            reloadListInTheBackGround(false);
        } else if (event.getTarget().equals("Appraisal Sync cancel")) {
            // Only a cancel that arrives when no sync is marked running hides the header and
            // removes a spinner count; in both cases the flag is cleared and a reload is
            // scheduled.
            if (isSyncing) {
                // Still syncing - keep the header visible
                loadingHeaderView.setVisibility(View.VISIBLE);
                loadingHeaderView.setText(getString(R.string.syncing_appraisals));
            } else {
                // Clear this out - we are really done
                loadingHeaderView.setVisibility(View.GONE);
                stopOverallProgressIndicator();
            }
            isSyncing = false;
            reloadListInTheBackGround(false);
        } else if (event.getTarget().equals("APPRAISAL_SERVICE_SYNC_PROGRESS_MESSAGE")) {
            loadingHeaderView.setVisibility(View.VISIBLE);
            // Progress messages replace the header text and schedule a reload, so rows appear
            // while the sync is still running; isSyncing is set so those reloads keep the header
            // visible.
            loadingHeaderView.setText(event.getMessage());
            // Reload this listview
            reloadListInTheBackGround(false);
            isSyncing = true;
        }
    }

    /**
     * Otto producer: when a subscriber for String events registers, the bus calls this method and
     * delivers the returned value to it.
     */
    @Produce
    public String produceEvent() {
        return "Starting up Appraisals Activity";
    }

    /**
     * After the increment the count is at least one, because stopOverallProgressIndicator never
     * leaves it below zero, so the spinner is switched on.
     */
    private void startOverallProgressIndicator() {
        ++numElementsRefreshing;
        if (numElementsRefreshing > 0) {
            AppraisalListSwipeRefreshView swipeRefreshLayout = ui.getAppraisalListSwipeRefreshView(R.id.appraisal_swipe_to_refresh);
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Clamping to zero keeps an unmatched stop, such as a failed swipe refresh or the end of a
     * load that was not started as initial, from driving the count negative. Example: count 0,
     * stop gives -1, which is reset to 0 with the spinner off, so the next start still shows it.
     */
    private void stopOverallProgressIndicator() {
        --numElementsRefreshing;
        if (numElementsRefreshing <= 0) {
            AppraisalListSwipeRefreshView swipeRefreshLayout = ui.getAppraisalListSwipeRefreshView(R.id.appraisal_swipe_to_refresh);
            numElementsRefreshing = 0;
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Registers a menu provider that adds the search action and the filter screen. The search view
     * runs searchVehicles on submit and on every text change, and any selected item first drops
     * the search focus.
     */
    public  void handleMenuCreation() {
        addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                try {
                    //Inflate menu
                    getMenuInflater().inflate(R.menu.action_bar_search, menu);
                    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                    MenuItem item = menu.findItem(R.id.action_search);
                    // When the item has no action view, searchView stays null and no search
                    // listeners are attached; clearSearchQuery and removeSearchBar check for that.
                    searchView = (SearchView) item.getActionView();
                    if (searchView != null) {
                        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
                        if (searchEditText != null) {
                            searchEditText.setHintTextColor(ContextCompat.getColor(context, R.color.white));
                            searchEditText.setTextColor(ContextCompat.getColor(context, R.color.white));
                        }
                        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                            @Override
                            public boolean onQueryTextSubmit(String newText) {
                                //When Search button or Enter is clicked on the keyboard
                                searchView.clearFocus();
                                searchVehicles(newText);
                                // Returning false lets the SearchView also perform its default
                                // submit action.
                                return false;
                            }

                            @Override
                            public boolean onQueryTextChange(String newText) {
                                //Called after each key pressed
                                searchVehicles(newText);
                                return false;
                            }
                        });
                    }
                } catch (InflateException e) {
                    Log.e(TAG, "InflateException: " + e);
                }
            }

            @Override
            public void onPrepareMenu(@NonNull Menu menu) {

            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                clearSearchQuery();
                // Handle item selection
                if (menuItem.getItemId() == R.id.action_show_appraisal_filter) {
                    // Let's start the filter page
                    Intent openFilterScreen = new Intent(getBaseContext(), AppraisalsFilterActivity.class);
                    // The filter screen receives the current mine-only state and, once loaded, the
                    // filter counts; its result comes back under request code 24.
                    openFilterScreen.putExtra("filter_type", mineOnly);
                    if (filterCount != null) {
                        openFilterScreen.putExtra("filter_count", filterCount);
                    }
                    startActivityForResult(openFilterScreen, 24);
                    return true;
                }
                return false;
            }

            @Override
            public void onMenuClosed(@NonNull Menu menu) {

            }
        });
    }
    /**
     * Searches vehicles by keywords split on single spaces, so "red  ford" yields "red", "",
     * "ford" and an empty query yields one empty keyword. The user restriction comes from the
     * stored preference, not the mineOnly field. Results go through applyFilters and are displayed
     * in place of the full list, while currentPage keeps the last full load.
     */
    private void searchVehicles(final String searchString) {
        Log.v(TAG, "searchVehicles");
        SearchParams searchParams = new SearchParams();
        String[] keywords = searchString.split(" ");
        searchParams.setKeywords(keywords);
        if (getUser_2() != null) {
            if (settingsPrefs.getBoolean("appraisals.mine_only" + userEid, false)) {
                searchParams.setUserEid(getUser_2().getEid());
            }
        }

        // Saved so the query can be resubmitted after the next full reload, which otherwise
        // replaces the search results.
        lastSearch = searchString;

        SearchVehiclesTask<AppraisalVehicle> searchVehiclesTask = new SearchVehiclesTask<AppraisalVehicle>(AppraisalVehicle.class) {
            @Override
            protected void onPostExecute(SearchResult<AppraisalVehicle> result) {
                super.onPostExecute(result);
                Page<AppraisalVehicle> page = new Page<>(result.getVehicles());

                page = applyFilters(page);
                // The count is set to the number of vehicles left after filtering.
                page.setCount(page.size());
                displayAppraisalPage(page);

                // Show the empty message only when nothing was found and no sync is running
                if (page.size() == 0 && !isSyncing) {
                    emptyListTextView.setText(getString(R.string.no_vehicles_found));
                } else {
                    emptyListTextView.setText("");
                }
            }
        };

        searchVehiclesTask.call(searchParams);
    }

    /**
     * Drops the keyboard focus only; the query text and lastSearch stay, so the next reload
     * repeats the search.
     */
    private void clearSearchQuery() {
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    /**
     * Called from onStart: clears the query without submitting it and collapses the view;
     * lastSearch is set to null so later reloads show the full list.
     */
    private void removeSearchBar() {
        if (searchView != null) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }

        lastSearch = null;
    }

    private void repeatLastSearchQuery() {
        if (lastSearch != null && !lastSearch.isEmpty() && searchView != null) {
            // Submitting with true fires onQueryTextSubmit, which runs searchVehicles and displays
            // the search results over the just-loaded list.
            searchView.setQuery(lastSearch, true);
        }
    }

    /**
     * Starts a collection load unless one is already running or a logout has been triggered.
     * initial decides whether the spinner count is raised, and on completion the page is filtered,
     * stored, displayed and followed by a filter count refresh and the last search.
     */
    private void reloadList(final boolean initial) {
        Log.v(TAG, "reloadList");
        loadingHeaderView = findViewById(R.id.loadingHeader);

        if (!loading && !isLogoutTriggered()) {
            // While syncing, keep the header visible
            if (isSyncing) {
                loadingHeaderView.setVisibility(View.VISIBLE);
                //If there is no text, use the default syncing message
                if (loadingHeaderView.getText() == null) {
                    // Sets the default syncing text when the header has no text.
                    loadingHeaderView.setText(getString(R.string.syncing_appraisals));
                }
            }

            User user = this.getUser_2();
            // This local hides the field and stays null unless mineOnly is set, so only the
            // mine-only view passes a user eid to the load task.
            String userEid = null;
            if (user != null && this.mineOnly) {
                userEid = user.getEid();
            }
            String userName = null;
            if (user != null) {
                userName = user.getUsername();
            }

            LoadAppraisalCollectionTask loadAppraisalTask = new LoadAppraisalCollectionTask() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loading = true;

                    // Only initial loads add a spinner count, but completion always removes one;
                    // the clamp in stopOverallProgressIndicator keeps the count from going below
                    // zero.
                    if (initial) {
                        startOverallProgressIndicator();
                    }
                }

                @Override
                protected void onPostExecute(final Page<AppraisalVehicle> fullPage) {
                    super.onPostExecute(fullPage);
                    loading = false;
                    AppraisalListActivity.this.fullPage = fullPage;
                    // applyFilters replaces the results on the page it receives and returns it, so
                    // fullPage, currentPage and page all refer to one filtered page.
                    Page<AppraisalVehicle> page = applyFilters(fullPage);

                    currentPage = page;
                    page.setCount(page.size());
                    displayAppraisalPage(page);
                    // Filter counts are refreshed after each full load so the filter screen
                    // receives current numbers.
                    loadFilterCounts();
                    stopOverallProgressIndicator();
                    //This is just cosmetic to show the search results again after it gets finished
                    repeatLastSearchQuery();

                    // Show the empty message only when nothing was found and no sync is running
                    if (page.size() == 0 && !isSyncing) {
                        emptyListTextView.setText(getString(R.string.no_vehicles_found));
                    } else {
                        emptyListTextView.setText("");
                    }

                    // The header is hidden only when no sync is running; otherwise it keeps the
                    // sync progress text.
                    if (!isSyncing) {
                        // Clear this out - we are really done
                        loadingHeaderView.setVisibility(View.GONE);
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    loading = false;
                    stopOverallProgressIndicator();
                    //This is just cosmetic to show the search results again after it gets finished
                    repeatLastSearchQuery();

                    if (!isSyncing) {
                        // Clear this out - we are really done
                        loadingHeaderView.setVisibility(View.GONE);
                    }
                }

            };

            loadAppraisalTask.call(userEid, userName, 0, 0, getHasPermissionToAccessAppraisalCentral());
        }
    }

    /**
     * Builds a day header with click handling turned off and the formatted date as its text;
     * displayAppraisalPage appends the section's vehicle count once the section is complete.
     */
    private RelativeLayout buildAppraisalHeader(Date appraisalDate) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        RelativeLayout appraisalDateSectionHeader = (RelativeLayout) inflater.inflate(R.layout.section_sub_header, null);

        if (appraisalDateSectionHeader != null) {
            appraisalDateSectionHeader.setClickable(false);
            appraisalDateSectionHeader.setOnTouchListener(null);
            TextView headerView = appraisalDateSectionHeader.findViewById(R.id.sectionHeaderImg);
            headerView.setText(StringFormatHelper.formatDateStringWithYear(appraisalDate));
        }

        return appraisalDateSectionHeader;
    }

    /**
     * Binds the service, then decides between a sync and a plain reload. A sync is requested when
     * the last sync is over a day old or the sync flag, the age limit or the dealer list has
     * changed; otherwise the list is reloaded a second later. In the sync branch the list is
     * refreshed later by the sync events.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //Start Binding to Service
        getSyncAppraisalsService();

        SharedPreferences prefs = Prefs.get(this);
        // The current dealer setting is read from "sync.dealers" and compared with the value saved
        // under "sync.appraisals.last_dealers"; a null value never counts as a change.
        String dealerSyncString = settingsPrefs.getString("sync.dealers" + userEid, Prefs.DEFAULT_SYNC_DEALERS);


        final boolean newIsAppraisalSync = settingsPrefs.getBoolean("sync.appraisals" + userEid, true);
        final int newAppraisalAgeLimit = settingsPrefs.getInt("syn.appraisals_age_limit" + userEid, 30);
        // A missing sync date reads as 0, the start of the epoch.
        Date date = new Date(prefs.getLong("appraisals.sync_date", 0));

        setHasPermissionToAccessAppraisalCentral();

        // If the last sync is a day old or the list of dealers has changed
        // Or if the sync settings changed
        if (date.before(DateUtils.daysAgo(1))    // last sync was a day or more ago
                || isAppraisalsSync != newIsAppraisalSync    // sync vs do not sync
                || appraisalAgeLimit != newAppraisalAgeLimit   // age limit changed
                || (dealerSyncString != null && !dealerSyncString.equals(dealerSyncStr)) // the list of dealers changed
        ) {
            dealerSyncStr = dealerSyncString; //update the list of dealers

            // The new dealer list is saved so the next onResume compares against it, and the
            // snapshots are updated even when the service is not bound.
            settingsPrefs.edit().putString("sync.appraisals.last_dealers" + userEid, dealerSyncString).apply();
            isAppraisalsSync = newIsAppraisalSync;//update the sync setting
            appraisalAgeLimit = newAppraisalAgeLimit;//update the age limit setting

            if (appraisalService != null) {
                // Even when a setting changed, the sync runs only when the service is bound and
                // reports the appraisals as out of sync.
                if (isAppraisalOutOfSync()) {
                    appraisalService.syncAppraisals();
                }
            }

        } else {
            reloadListInTheBackGround(false);
        }
    }

    @Override
    protected void onPause() {
        // Paired with the registration made from onResume, so no events reach the screen while it
        // is paused.
        try {
            ((TrueTargetApplication) getApplication()).getEventBus().unregister(this);
        } catch (Exception e) {
            Log.e(TAG, "OTTO Bus Exception" + e.toString());
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each return to the foreground starts with an empty, collapsed search.
        removeSearchBar();
    }

    /**
     * Filters in two passes. The first keeps appraised vehicles, whose price parses above 0, and
     * pending ones, whose price is null or at most 0, depending on the flags. The second keeps
     * only the selected dealer's vehicles outside master view and then filters by appraisal type.
     * The same Page object is returned with its results replaced.
     */
    private Page<AppraisalVehicle> applyFilters(Page<AppraisalVehicle> page) {
        List<AppraisalVehicle> appraisalVehicles = page.getResults();

        List<AppraisalVehicle> filteredPricedList = new ArrayList<>();
        List<AppraisalVehicle> filterList = new ArrayList<>();

        selectedTopFilter = mineOnly ? getString(R.string.filters_mine) : getString(R.string.filters_all);

        // All settings are relative to the filters set in AppraisalsFilterActivity
        boolean filterTrade = settingsPrefs.getBoolean(selectedTopFilter + "appraisals.trade", false);
        boolean filterPurchase = settingsPrefs.getBoolean(selectedTopFilter + "appraisals.purchase", false);
        boolean filterPending = settingsPrefs.getBoolean(selectedTopFilter + "appraisals.pending", false);
        boolean filterAppraised = settingsPrefs.getBoolean(selectedTopFilter + "appraisals.appraised", false);
        boolean filterConsumer = settingsPrefs.getBoolean(selectedTopFilter + "appraisals.consumer", false);

        // For pending and appraised status of vehicles.
        for (AppraisalVehicle vehicle : appraisalVehicles) {
            // The price filter applies only when exactly one of the two flags is on. Example:
            // appraised on and pending off keeps price "1500" and drops price "0" and null prices;
            // both on or both off keeps every vehicle.
            if (filterAppraised != filterPending) {
                if (filterAppraised && vehicle.getAppraisedPrice() != null && Integer.parseInt(vehicle.getAppraisedPrice()) > 0) {
                    filteredPricedList.add(vehicle);
                } else if (filterPending && (vehicle.getAppraisedPrice() == null || Integer.parseInt(vehicle.getAppraisedPrice()) <= 0)) {
                    filteredPricedList.add(vehicle);
                }
            } else {
                //If Pending and Appraised are both on or both off, add all vehicles in
                filteredPricedList.add(vehicle);
            }
        }

        // For Trade, Purchase and Consumer Appraisals
        for (AppraisalVehicle vehicle : filteredPricedList) {
            //ignore vehicles that aren't in the selected dealer (only applies when not in master view)
            if (dealerHelper.isMasterView() || dealerHelper.getNewAppraisalDealerSetting().equals(vehicle.getDealerEid())) {
                // When the three type flags are all equal, every type passes; otherwise a vehicle
                // passes when its type matches any flag that is on. Example: trade on, purchase
                // and consumer off keeps only TRADE appraisals.
                if (filterPurchase == filterTrade && filterTrade == filterConsumer) { // when filterPurchase = filterTrade = filterConsumer = false/true, show all
                    filterList.add(vehicle);
                } else if (filterPurchase && vehicle.getAppraisalType() == AppraisalType.PURCHASE
                        || filterTrade && vehicle.getAppraisalType() == AppraisalType.TRADE
                        || filterConsumer && vehicle.getAppraisalType() == AppraisalType.CONSUMER) {
                    filterList.add(vehicle);
                }
            }
        }
        
        // The Appraisal Central state filters run only when the permission flag is set.
        if (getHasPermissionToAccessAppraisalCentral()) {
            page.setResults(appraisalCentralFilters(filterList));
        } else {
            page.setResults(filterList);
        }
        
        return page;
    }

    /**
     * Filters by Appraisal Central state only when the selected dealer has it enabled, or, in
     * master view, when dealerHelper reports it enabled; otherwise the input list itself is
     * returned unchanged. When the filter applies, vehicles without a central appraisal are always
     * dropped, even with every state flag off.
     */
    private List<AppraisalVehicle> appraisalCentralFilters(List<AppraisalVehicle> allAppraisals) {
        List<AppraisalVehicle> appraisalCentralList = new ArrayList<>();
        
        boolean filterMissingInformation = settingsPrefs.getBoolean(selectedTopFilter + "appraisals.missing_information", false);
        boolean filterReady = settingsPrefs.getBoolean(selectedTopFilter + "appraisals.ready", false);
        boolean filterPendingRecommendation = settingsPrefs.getBoolean(selectedTopFilter + "appraisals.pending_recommendation", false);
        boolean filterInProgress = settingsPrefs.getBoolean(selectedTopFilter + "appraisals.in_progress", false);
        boolean filterComplete = settingsPrefs.getBoolean(selectedTopFilter + "appraisals.complete", false);
        boolean filterIneligible = settingsPrefs.getBoolean(selectedTopFilter + "appraisals.ineligible", false);

        boolean dealerEnabled = dealerHelper.getNewAppraisalDealer().isDealerAppraisalCentralEnabled();

        //Only apply the Appraisal Central filters if the selected dealer has Appraisal Central enabled,
        //or, in master view, if any dealer has it enabled; otherwise return the list unchanged
        if ((!dealerHelper.isMasterView() && dealerEnabled) || (dealerHelper.isMasterView() && dealerHelper.hasAppraisalCentralEnabled())) {
            // Appraisals without a central appraisal are left out of the result
            for (AppraisalVehicle vehicle : allAppraisals) {
                if (vehicle.getCentralAppraisal() != null) {
                    CentralAppraisalState state = vehicle.getCentralAppraisal().getCentralAppraisalState();

                    // With every state flag off, all vehicles that have a central appraisal are
                    // kept; otherwise a vehicle is kept when its state matches any flag that is
                    // on.
                    if (!filterMissingInformation && !filterReady && !filterPendingRecommendation && !filterInProgress && !filterComplete && !filterIneligible) {
                        appraisalCentralList.add(vehicle);
                    } else if ((filterMissingInformation && state.equals(CentralAppraisalState.ITEMS_MISSING))
                            || (filterReady && state.equals(CentralAppraisalState.READY))
                            || (filterPendingRecommendation && state.equals(CentralAppraisalState.PENDING))
                            || (filterInProgress && state.equals(CentralAppraisalState.IN_PROGRESS))
                            || (filterComplete && state.equals(CentralAppraisalState.COMPLETE))
                            || (filterIneligible && state.equals(CentralAppraisalState.INELIGIBLE))) {
                        appraisalCentralList.add(vehicle);
                    }
                }
            }
        } else {
            return allAppraisals;
        }
        
        return appraisalCentralList;
    }

    /**
     * Builds the list from day sections. Each vehicle is compared only with the previous one, so a
     * day gets a single section only when its vehicles are adjacent in the page. Example: days A,
     * A, B give "A (2)" and "B (1)". It then restores the scroll position and starts the media
     * load.
     */
    private void displayAppraisalPage(Page<AppraisalVehicle> page) {
        Log.v(TAG, "displayAppraisalPage");

        // Reset before the null check, so a null page also leaves no adapters to close.
        vehicleAdapters = new ArrayList<>();

        if (page == null) {
            return;
        }

        // The first visible position is taken before the adapter is replaced; it counts header
        // rows too and is restored only when it is below the size of currentPage.
        int index = -1;
        if (getListView().getCount() > 0) {
            index = getListView().getFirstVisiblePosition();
        }

        final MergeAdapter adapter = new MergeAdapter();
        Date lastUpdated = null;
        RelativeLayout lastHeader = null;

        List<AppraisalVehicle> pageList = null;
        for (final AppraisalVehicle vehicle : page.getResults()) {
            Date currentUpdated = vehicle.getDateUpdated();
            if (currentUpdated == null) {
                // A missing update date is treated as the present, so such vehicles fall under
                // today's header.
                currentUpdated = new Date();
            }

            Date now = new Date();
            // Future update dates are only logged to Crashlytics, and only in non-debuggable
            // builds; the display is unchanged.
            if (currentUpdated.after(now) && !this.getTrueTargetApp().isDebuggable()) {
                FirebaseCrashlytics.getInstance().log("Future dates detected! Created date = " + vehicle.getDateCreated() + ", Updated date = " + vehicle.getDateUpdated() + ", Current date = " + now);
            }

            if (!DateUtils.isSameDay(lastUpdated, currentUpdated)) {
                // A new day closes the previous section: its header gets the count appended and
                // its vehicles become one adapter.
                if (pageList != null) {
                    if (lastHeader != null) {
                        TextView headerTxt = lastHeader.findViewById(R.id.sectionHeaderImg);
                        headerTxt.append(" (" + pageList.size() + ")");
                    }
                    adapter.addAdapter(createVehicleAdapter(pageList, true));
                }

                if (currentPage != null) {
                    // The size of currentPage is used only as an initial capacity hint.
                    pageList = new ArrayList<>(currentPage.size());
                } else {
                    pageList = new ArrayList<>();
                }

                lastHeader = buildAppraisalHeader(currentUpdated);
                adapter.addView(lastHeader);

                lastUpdated = currentUpdated;
            }

            pageList.add(vehicle);
        }

        // The last section is closed after the loop because no following day triggers it.
        if (pageList != null) {
            if (lastHeader != null) {
                TextView headerTxt = lastHeader.findViewById(R.id.sectionHeaderImg);
                headerTxt.append(" (" + pageList.size() + ")");
            }
            adapter.addAdapter(createVehicleAdapter(pageList, true));
        }

        setListAdapter(adapter);

        // Try to scroll back to previous location
        if (index >= 0 && currentPage != null && index < currentPage.size()) {
            getListView().setSelectionFromTop(index, 0);
        }
        // Media is loaded after the adapter is set; on completion or cancellation the adapter is
        // notified so rows redraw with whatever media was loaded.
        LoadAppraisalMediaTask task = new LoadAppraisalMediaTask() {
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                adapter.notifyDataSetChanged();
            }
        };

        task.call(page, getHasPermissionToAccessAppraisalCentral());
    }

    /**
     * Creates the adapter for one day section and records it in vehicleAdapters. Each call
     * replaces the list's scroll listener, but the listener iterates the shared field, so any
     * scroll state change closes open rows in every section.
     */
    private VehicleAdapter createVehicleAdapter(List<AppraisalVehicle> vehicles, boolean isAppraisal) {
        final VehicleAdapter adapter = new VehicleAdapter(this, vehicles, isAppraisal, this);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (VehicleAdapter a : vehicleAdapters) {
                    a.closeAllItems();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        vehicleAdapters.add(adapter);
        return adapter;
    }

    /**
     * While the request runs, the button is disabled and shows the sending text. Success schedules
     * a reload that rebuilds the rows; failure shows an alert and restores the button, and
     * cancellation restores it without an alert.
     */
    public void requestRecommendation(AppraisalVehicle vehicle, final Button appraisalCentralSendButton) {
        Log.v(TAG, "requestRecommendation...");

        RequestAppraisalCentralRecommendationTask task = new RequestAppraisalCentralRecommendationTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                appraisalCentralSendButton.setClickable(false);
                appraisalCentralSendButton.setText(R.string.sending);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                if (result) {
                    reloadListInTheBackGround(false);
                } else {
                    Alerts.showErrorAlert(getString(R.string.unable_to_request_appraisal_alert_message), AppraisalListActivity.this);

                    appraisalCentralSendButton.setClickable(true);
                    appraisalCentralSendButton.setText(R.string.send);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();

                appraisalCentralSendButton.setClickable(true);
                appraisalCentralSendButton.setText(R.string.send);
            }
        };

        task.call(vehicle);
    }

    /**
     * A reload is scheduled both when the delete starts and after it succeeds. Success also sets
     * RESULT_OK for the caller. The value must be an AppraisalVehicle, or the cast below throws a
     * ClassCastException.
     */
    private void deleteAppraisal(Vehicle appraisal) {
        final Vehicle vehicle = appraisal;
        DeleteAppraisalTask task = new DeleteAppraisalTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                reloadListInTheBackGround(false);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                if (result) {
                    setResult(RESULT_OK);
                    reloadListInTheBackGround(false);
                } else {
                    Alerts.showErrorAlert(getString(R.string.unable_to_remove_vehicle), AppraisalListActivity.this);
                }
            }
        };

        task.call((AppraisalVehicle) vehicle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 23 is the detail screen: a move to inventory triggers a sync when the service is
        // bound. Code 24 is the filter screen: the mine-only setting is read again and the list
        // reloads with the spinner. Other codes, including 18 from the photo gallery, are ignored.
        switch (requestCode) {
            case 23:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getBooleanExtra(MoveAppraisalActivity.MOVED_TO_INVENTORY, false)) {
                        if (appraisalService != null) {
                            appraisalService.syncAppraisals();
                        }
                    }
                }
                break;
            case 24:
                if (resultCode == RESULT_OK) {
                    // Re-load the current collection
                    mineOnly = settingsPrefs.getBoolean("appraisals.mine_only" + userEid, false);
                    reloadListInTheBackGround(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Null until the first full load has finished.
     */
    public Page<AppraisalVehicle> getCurrentPage() {
        return currentPage;
    }

    /**
     * Back goes to the main screen instead of the previous one.
     */
    @Override
    protected void handleBackPressed() {
        this.startMainActivity();
    }

    /**
     * Loads the filter counts for the current user and the selected dealer setting and keeps them
     * for the filter screen; it calls methods on the user without a null check, so it needs a
     * signed-in user.
     */
    private void loadFilterCounts() {
        String dealerEid = this.dealerHelper.getNewAppraisalDealerSetting();
        User user = this.getUser_2();

        LoadFilterCountTask task = new LoadFilterCountTask() {
            @Override
            protected void onPostExecute(AppraisalFilterResult result) {
                super.onPostExecute(result);
                filterCount = result;
            }
        };
        task.call(user.getEid(), user.getUsername(), dealerEid);
    }

    public boolean getHasPermissionToAccessAppraisalCentral() {
        return hasPermissionToAccessAppraisalCentral;
    }
    
    /**
     * The flag is true only when the user can access advanced appraisal and the dealer condition
     * holds: the selected dealer has Appraisal Central enabled outside master view, or
     * dealerHelper reports it enabled in master view. It is recomputed in onCreate, in onResume
     * and on every dealer change.
     */
    public void setHasPermissionToAccessAppraisalCentral() {
        if ((!dealerHelper.isMasterView() && dealerHelper.getNewAppraisalDealer().isDealerAppraisalCentralEnabled() && getUser_2().canAccessAppraisalAdvanced()) 
                || (dealerHelper.isMasterView() && dealerHelper.hasAppraisalCentralEnabled() && getUser_2().canAccessAppraisalAdvanced())) {
                hasPermissionToAccessAppraisalCentral = true;
        } else {
            hasPermissionToAccessAppraisalCentral = false;
        }
    }

    @Override
    protected int getSupportLayoutResourceId() {
        return android.R.id.list;
    }

    /**
     * This callback and the next two have no work in the appraisal list.
     */
    @Override
    public void onItemSwipeOpen(Object item) {

    }

    @Override
    public void onRowChecked(boolean allChecked) {

    }

    @Override
    public void deleteSelectedVehicles() {

    }

    @Override
    public void viewVehicle(Vehicle veh) {

       // A tap while any section has a row swiped open only closes that section's open rows and
       // does not open the vehicle; the first section found with an open row is the one closed.
       for(VehicleAdapter a : vehicleAdapters) {
            if (a.isOpenItem()){
                a.closeAllItems();
                return;
            }
        }


        // The vehicle is handed to the detail screen through the application, and request code 23
        // brings any result back to onActivityResult.
        getTrueTargetApp().setCurrentVehicle(veh);
        Intent detailsIt = new Intent(this, VehicleDetailActivity.class);
        startActivityForResult(detailsIt, 23);
    }

    @Override
    public void photoTap(Vehicle veh) {
        // Same rule as viewVehicle: an open swiped row is closed instead of opening the gallery.
        for (VehicleAdapter a : vehicleAdapters) {
            if (a.isOpenItem()) {
                a.closeAllItems();
                return;
            }
        }

        getTrueTargetApp().setCurrentVehicle(veh);
        Intent galleryIt = new Intent(this, PhotoGalleryActivity.class);
        startActivityForResult(galleryIt, 18);
    }

    @Override
    public void viewVehicle(AuctionVehicle vehicle) {
        // Not used in the appraisal list.
    }

    @Override
    public void deleteSelectedVehicle(Vehicle veh) {
        // The vehicle is also made the application's current vehicle before the delete task
        // starts.
        getTrueTargetApp().setCurrentVehicle(veh);
        deleteAppraisal(veh);
    }

    /**
     * When a row is swiped open, rows in every other section are closed, so open rows remain only
     * in the section just swiped; sections are compared by identity.
     */
    @Override
    public void onItemSwipeOpen(Adapter item) {
        for (VehicleAdapter a : vehicleAdapters) {
           if (item != a) {
                a.closeAllItems();
            }
       }
    }

    /**
     * Reloads the list when the dealer name shown in a header changes to a different, non-empty
     * value. Example: "Dealer A" to "Dealer B" reloads; setting the same text again or clearing it
     * does not.
     */
    private class MyDealerTextChangedListener implements TextWatcher {

        String textBefore = null;
        SharedPreferences prefs = Prefs.get(AppraisalListActivity.this);

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                //Trigger an update only if the value has actually changed
                if ((s != null && s.length() > 0) && !s.toString().equals(textBefore)) {
                    setHasPermissionToAccessAppraisalCentral();
                    setListAdapter(null);
                    reloadListInTheBackGround(true);
                }
            } catch (NullPointerException e) {
                Log.w(TAG, "Dealer name is null");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The text before the change is stored so onTextChanged can ignore an update that
            // leaves the value unchanged.
            textBefore = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
