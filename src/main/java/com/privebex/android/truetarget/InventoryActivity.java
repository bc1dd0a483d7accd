/*
 * Shows a dealer's inventory as a drill-down of filter groups, or, for users with MAdmin access, a
 * web page instead. A stack of filters starts with the root filter, and each tapped group pushes
 * one more. rebuildList applies every filter in the stack to the current inventory and shows
 * either the next groupings in the selected tab's fragment or a plain vehicle list. The inventory
 * comes from LoadInventoryCollectionTask, is reloaded on sync events posted on the Otto bus, and
 * is narrowed by SearchVehiclesTask while a search query is active. The inventory lists, loading
 * flag, search task and reset flag are static, so a recreated activity picks them up.
 */
package com.privebex.android.truetarget;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.commonsware.cwac.merge.MergeAdapter;
import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.OnVehicleItemEventListener;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.adapter.InventoryFilterAdapter;
import com.privebex.android.truetarget.adapter.TabsAdapter;
import com.privebex.android.truetarget.adapter.VehicleAdapter;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.SearchParams;
import com.privebex.android.truetarget.domain.SearchResult;
import com.privebex.android.truetarget.domain.User;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.filter.InventoryFilter;
import com.privebex.android.truetarget.domain.filter.InventoryFilterSet;
import com.privebex.android.truetarget.domain.filter.RootInventoryFilter;
import com.privebex.android.truetarget.service.ServiceEvent;
import com.privebex.android.truetarget.task.LoadInventoryCollectionTask;
import com.privebex.android.truetarget.task.LoadInventoryMediaTask;
import com.privebex.android.truetarget.task.SearchVehiclesTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.truetarget.web.WebService;
import com.privebex.android.widget.CustomViewPager;
import com.privebex.android.widget.InventoryListSwipeRefreshView;
import com.privebex.android.widget.LoadingHeaderView;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the listener for the tab list fragments and for vehicle row events, and subscribes to
 * ServiceEvent on the application's Otto bus between getSyncInventoryService and onPause.
 */
public class InventoryActivity extends OnlineActivity implements
        TabsListFragment.Listener, OnVehicleItemEventListener {

    private static final String TAG = "InventoryActivity";
    /**
     * Argument key read from each tab fragment's arguments to learn which of the four tabs (0 to
     * 3) it is.
     */
    private static final String INDEX = "index";
    /**
     * Bundle key under which drillDownLevel survives rotation.
     */
    private static final String DRILL_DOWN_LEVEL_VALUE = "DRILL_DOWN_LEVEL_VALUE";

    private Context context;

    /**
     * Values passed to rebuildList: PUSH slides the list in from the right using slide_left, POP
     * uses slide_right, and NONE sets no animation.
     */
    private static final byte ANIMATION_NONE = 0;
    private static final byte ANIMATION_PUSH = 1;
    private static final byte ANIMATION_POP = 2;

    /**
     * Localized tab titles, loaded in onCreate; currentSelection holds one of them and is compared
     * against them to pick the fragment that gets the adapter.
     */
    public String NEW;
    public String USED;
    public String CPO;
    public String DEMO;

    private ViewHolder ui;

    /**
     * Fragment that most recently received the filter adapter or had its view created.
     */
    public static ListFragment currentFragment;

    /**
     * Base list that rebuildList filters: either the full inventory or the last search result.
     * onCreate restores it from fullInventoryList when a previous load exists.
     */
    private static List<InventoryVehicle> inventory;
    /**
     * Last list returned by LoadInventoryCollectionTask; an empty search query resets inventory to
     * this list.
     */
    private static List<InventoryVehicle> fullInventoryList;
    /**
     * inventory after every filter in filterStack has been applied; recomputed by each rebuildList
     * and read by pushFilterView and the filter adapters.
     */
    public static List<InventoryVehicle> filteredInventory;
    /**
     * Index 0 is the root filter added in onCreate, and popFilterView only removes entries while
     * more than one remain; the last entry is the level being shown.
     */
    private ArrayList<InventoryFilter> filterStack;

    private String currentSelection;

    private ListView vehicleList;

    private InventoryListSwipeRefreshView inventory_refresh;

    private MergeAdapter adapter;
    private ListFragment fragmentNew;
    private ListFragment fragmentCpo;
    private ListFragment fragmentDemo;
    private ListFragment fragmentUsed;

    private TabsAdapter mTabsAdapter;
    private TextView currentDealerText;
    private TextView currentDealerTextSlider;
    /**
     * Static guard so a reload requested while one is running is dropped instead of starting a
     * second task.
     */
    private static boolean loading;
    /**
     * Kept so each new search can cancel the previous one before it starts.
     */
    private static SearchVehiclesTask searchTask;
    /**
     * Set through the static resetInventory(); makes the next initial reloadList fetch from the
     * task instead of reusing the in-memory list.
     */
    private static boolean resetInventory;
    /**
     * A non-empty value puts rebuildList in search mode, which shows results as a flat vehicle
     * list instead of filter groups.
     */
    private String lastSearch;
    private SearchView searchView;
    /**
     * True from a sync starting or progress event until a complete or cancelled event; while set,
     * the loading header stays visible after loads finish.
     */
    private boolean isSyncing = false;

    private SlidingTabLayout slidingTabLayout = null;
    private CustomViewPager mViewPager = null;

    // Posts the swipe-to-refresh sync request on the main thread
    private Handler swipeRefreshHandler = new Handler();
    /**
     * Count of outstanding progress requests; the swipe spinner stays on while it is above zero.
     */
    private int numElementsRefreshing = 0;

    // Drill down level, saved across rotation. Used for Up Navigation
    private int drillDownLevel = 0;
    /**
     * One background thread used only to delay reloads by a second; shut down in onDestroy.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate Start");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory_swipe_refresh_layout);

        // Setup the action bar
        Toolbar customToolbar = findViewById(R.id.custom_toolbar);
        setSupportActionBar(customToolbar);

        // Launched from a shortcut: stop here if the login check fails
        if ("shortcut".equals(getIntent().getAction())) {
            if (!forceCheckLogin()) {
                return;
            }
        }

        // Init the variables here
        filterStack = new ArrayList<>(8);
        // The flag is static, so a value left by an earlier instance is cleared here before any
        // reload can be scheduled.
        loading = false;
        
        NEW = getString(R.string.new_tab);
        USED = getString(R.string.used_tab);
        CPO = getString(R.string.cpo_tab);
        DEMO = getString(R.string.demo_tab);
        // Default tab until setCurrentTab restores the one saved in preferences.
        currentSelection = NEW;

        // Start with the root filter
        filterStack.add(new RootInventoryFilter(this));
        ui = new ViewHolder(findViewById(android.R.id.content));
        updateDealerSelection();
        initInventorySwipeRefreshLayout();

        enableActionBarHomeMenu();

        final WebView webView = this.findViewById(R.id.webView);

        vehicleList = findViewById(R.id.vehicleList);

        context = this;

        // Both dealer name views get a watcher that rebuilds the list once the name becomes
        // non-empty.
        currentDealerText = (TextView) findViewById(R.id.dealerName_header).findViewById(R.id.dealer_name_display);

        if (findViewById(R.id.dealerName_header_slider) != null) {
            currentDealerTextSlider = (TextView) findViewById(R.id.dealerName_header_slider).findViewById(R.id.dealer_name_display);
            // Add the listener to handle dealer name changes
            currentDealerTextSlider.addTextChangedListener(new MyDealerTextChangedListener());
        }
        currentDealerText.addTextChangedListener(new MyDealerTextChangedListener());

        // If we already have an inventory, show it
        if (fullInventoryList != null) {
            inventory = fullInventoryList;
        }

        findViewById(R.id.dealerName_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDealerSelection();
            }
        });

        // Tab positions 0 to 3 match the positions handled in onPageSelected, setCurrentTab and
        // onFragmentViewCreated.
        mTabsAdapter = new TabsAdapter(getSupportFragmentManager());

        mTabsAdapter.addTab(NEW, new TabsListFragment(), 0);
        mTabsAdapter.addTab(USED, new TabsListFragment(), 1);
        mTabsAdapter.addTab(CPO, new TabsListFragment(), 2);
        mTabsAdapter.addTab(DEMO, new TabsListFragment(), 3);

        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(mTabsAdapter);

        slidingTabLayout = findViewById(R.id.inventory_sliding_tabs);
        // Set a custom layout for each tab
        slidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);

        // Adds the content descript per tab to be accessibility compliant
        setSlidingTabLayoutContentDescriptions();

        // Set the color of the selected tab indicator
        slidingTabLayout.setSelectedIndicatorColors(Utils.getColor(context, R.color.white));
        slidingTabLayout.setDistributeEvenly(true);
        // Give the slidingtablayout the viewpager
        slidingTabLayout.setViewPager(mViewPager);

        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The fixed English label is stored, not the localized title, because
                // setCurrentTab matches on these literals; e.g. position 2 stores "Certified
                // Pre-Owned". Any position above 2 is treated as Demo.
                if (position == 0) {
                    InventoryActivity.this.currentSelection = NEW;
                    Prefs.get(context).edit().putString("inventory.selected_filter", "New").apply();
                } else if (position == 1) {
                    InventoryActivity.this.currentSelection = USED;
                    Prefs.get(context).edit().putString("inventory.selected_filter", "Used").apply();
                } else if (position == 2) {
                    InventoryActivity.this.currentSelection = CPO;
                    Prefs.get(context).edit().putString("inventory.selected_filter", "Certified Pre-Owned").apply();
                } else {
                    InventoryActivity.this.currentSelection = DEMO;
                    Prefs.get(context).edit().putString("inventory.selected_filter", "Demo").apply();
                }
                rebuildList(ANIMATION_NONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tabs start hidden and unswipeable; conditionFilterVisibilityCheck turns them on only for
        // certain filter labels.
        mViewPager.setPagingEnabled(false);
        slidingTabLayout.setVisibility(View.GONE);

        // Without MAdmin access the list loads after a one-second delay; with it, the page at
        // WebService.URL_HOST plus "/i/truetarget.html" loads with JavaScript on. With no user,
        // neither happens.
        User user = getUser_2();
        if (user != null && !getUser_2().hasMAdminAccess()) {
            reloadListInTheBackGround(true);
        } else if (user != null && getUser_2().hasMAdminAccess()) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(String.format("%s/i/truetarget.html", WebService.URL_HOST));
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
        }

        if (!getTrueTargetApp().isNetworkConnected()) {
            Alerts.showNoNetworkConnectionAlert(this, false);
        }

        handleMenuCreation();

        Log.i(TAG, "onCreate End");

    }

    @Override
    protected View inflateBinding(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.inventory_swipe_refresh_layout, null);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt(DRILL_DOWN_LEVEL_VALUE, drillDownLevel);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        drillDownLevel = savedInstanceState.getInt(DRILL_DOWN_LEVEL_VALUE);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Waits one second on the worker thread, then moves to the UI thread because reloadList
     * touches views. Each call schedules its own run; the loading flag in reloadList drops runs
     * that arrive while a load is in flight.
     */
    private void reloadListInTheBackGround(final boolean initial) {

        Runnable reloadTask = new Runnable() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadList(initial);
                    }
                });

            }
        };

        worker.schedule(reloadTask, 1, TimeUnit.SECONDS);
    }

    private void initInventorySwipeRefreshLayout() {
        inventory_refresh = findViewById(R.id.inventory_swipe_to_refresh);

        inventory_refresh.setColorSchemeResources(
                R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4
        );

        inventory_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Posted to the main thread. When offline, the spinner count is lowered instead. A
                // loaded but empty full list with no sync running resets the sync service before
                // syncing; a null list skips that reset.
                swipeRefreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isNetworkConnectedAndNotify()) {

                            if (!isSyncing && null != fullInventoryList && fullInventoryList.size() == 0) {
                                resetInventorySyncService();
                            }

                            if (null != inventoryService) {
                                inventoryService.syncInventory();
                            }
                        } else {
                            stopOverallProgressIndicator();
                        }
                    }
                });
            }
        });
    }

    /**
     * Each start must be matched by a stop; e.g. two starts and one stop leave the count at 1 and
     * the spinner still turning.
     */
    private void startOverallProgressIndicator() {
        ++numElementsRefreshing;

        if (numElementsRefreshing > 0) {
            ui.getInventoryListSwipeRefreshView(R.id.inventory_swipe_to_refresh).setRefreshing(true);
        }
    }

    /**
     * The count is clamped at zero, so a stop without a matching start, such as an offline
     * refresh, cannot drive it negative.
     */
    private void stopOverallProgressIndicator() {
        --numElementsRefreshing;

        if (numElementsRefreshing <= 0) {
            numElementsRefreshing = 0;
            ui.getInventoryListSwipeRefreshView(R.id.inventory_swipe_to_refresh).setRefreshing(false);
        }
    }

    /**
     * Rows are expected to yield an InventoryFilter, and tapping one drills into it; a row that
     * yields null only refreshes the adapter.
     */
    private AdapterView.OnItemClickListener inventoryItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                InventoryFilter filter = (InventoryFilter) adapterView.getItemAtPosition(i);
                if (filter != null) {
                    pushFilterView(filter);
                }
                else if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    private void setSlidingTabLayoutContentDescriptions() {
        slidingTabLayout.setContentDescription(0, NEW);
        slidingTabLayout.setContentDescription(1, USED);
        slidingTabLayout.setContentDescription(2, CPO);
        slidingTabLayout.setContentDescription(3, DEMO);
    }

    @Override
    public void getSyncInventoryService() {
        // Create the service connection
        super.getSyncInventoryService();

        try {
            (((TrueTargetApplication) getApplication())).getEventBus().register(this);
            (((TrueTargetApplication) getApplication())).getEventBus().post("Inventory Service Binding");
        } catch (Exception e){
            Log.e(TAG, "OTTO Bus Exception" + e.toString());
        }
    }

    @Subscribe
    public void getMessage(ServiceEvent event) {
        final LoadingHeaderView loadingHeader = (LoadingHeaderView) findViewById(R.id.loadingHeader);

        Log.v(TAG, "===message===" + " target:" + event.getTarget() + " message:" +event.getMessage());

        switch (event.getTarget()){
            case "INVENTORY_SERVICE_SYNC_PROGRESS_MESSAGE":
                loadingHeader.setVisibility(View.VISIBLE);
                loadingHeader.setText(event.getMessage());
                isSyncing = true;
                reloadListInTheBackGround(false);
                break;
            case "Inventory Sync Starting":
                startOverallProgressIndicator();
                loadingHeader.setVisibility(View.VISIBLE);
                isSyncing = true;
                loadingHeader.setText(getString(R.string.syncing_vehicles));
                reloadListInTheBackGround(false);
                break;
            case "Inventory Sync Complete":
                loadingHeader.setVisibility(View.GONE);
                stopOverallProgressIndicator();
                isSyncing = false;
                reloadListInTheBackGround(false);
                break;
            case "Inventory Sync Cancelled":
                loadingHeader.setVisibility(View.GONE);
                stopOverallProgressIndicator();
                inventory = new ArrayList<InventoryVehicle>();
                rebuildList(ANIMATION_NONE);
                isSyncing = false;
                break;
            default:
                break;
        }
    }

    /**
     * Otto producer: supplies this String to String subscribers when they register.
     */
    @Produce
    public String produceEvent() {
        return "Starting up Inventory Activity";
    }

    /**
     * Sets searchView, which handleBackPressed and removeSearchView later dereference. The
     * inflater passed in is replaced with the activity's own.
     */
    public void handleMenuCreation() {
        addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                try {
                    menuInflater = getMenuInflater();
                    menuInflater.inflate(R.menu.action_bar_search, menu);

                    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                    searchView = (SearchView) (menu.findItem(R.id.action_search)).getActionView();
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                    // Set the search text color for the selected instance
                    EditText searchEditText = searchView.findViewById(R.id.search_src_text);
                    searchEditText.setHintTextColor(ContextCompat.getColor(context, R.color.white));
                    searchEditText.setTextColor(ContextCompat.getColor(context, R.color.white));

                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            // An empty query with a loaded inventory clears the search
                            if (query.equals("") && fullInventoryList != null) {
                                lastSearch = "";
                                if (filterStack.size() == 1) {
                                    enableActionBarHomeMenu();
                                }
                                searchVehicles(query);
                            } else {
                                lastSearch = query;
                                searchVehicles(query);
                            }
                            return true;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            searchVehicles(newText);
                            return true;
                        }
                    });

                    // Remove the  Appraisal Filter Menu from this menu
                    if (menu.findItem(R.id.action_show_appraisal_filter) != null) {
                        menu.removeItem(R.id.action_show_appraisal_filter);
                    }

                } catch (InflateException e) {
                    Log.e(TAG, "InflateException: " + e);
                }
            }

            @Override
            public void onPrepareMenu(Menu menu) {

            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                // Returning false leaves menu item handling to other handlers.
                return false;
            }

            @Override
            public void onMenuClosed(Menu menu) {

            }
        });
    }

    /**
     * Keywords are the query split on single spaces, so "red  car" gives "red", "" and "car". An
     * empty query with a loaded list restores the full list at once; any other query, or an empty
     * one before the first load, runs an async search.
     */
    private void searchVehicles(String query) {
        SearchParams searchParams = new SearchParams();
        searchParams.setKeywords(query.split(" "));

        lastSearch = query;

        if (query.equals("") && fullInventoryList != null) {

            if (searchTask != null) {
                searchTask.cancel();
            }

            inventory = fullInventoryList;

            rebuildList(ANIMATION_NONE);
        } else {

            if (searchTask != null) {
                searchTask.cancel();
            }

            // The result replaces inventory but not fullInventoryList, so clearing the query can
            // return to the full list.
            searchTask = new SearchVehiclesTask<InventoryVehicle>(InventoryVehicle.class) {
                @Override
                protected void onPostExecute(SearchResult<InventoryVehicle> inventoryVehicleSearchResult) {
                    super.onPostExecute(inventoryVehicleSearchResult);
                    inventory = inventoryVehicleSearchResult.getVehicles();
                    rebuildList(ANIMATION_NONE);
                }
            };

            searchTask.call(searchParams);
        }
    }

    /**
     * Only drops keyboard focus; the query text and lastSearch stay as they are.
     */
    private void clearSearchQuery() {
        if (searchView != null ) {
            searchView.clearFocus();
        }
    }

    /**
     * setQuery with submit true goes through onQueryTextSubmit, so the saved query runs again
     * against the current data.
     */
    private void repeatLastSearchQuery() {
        if (lastSearch != null && !lastSearch.isEmpty()) {
            if (searchView != null) {
                searchView.setQuery(lastSearch, true);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        clearSearchQuery();

        if (lastSearch != null && !lastSearch.isEmpty()) {
            removeSearchView();
            return true;
        }
        else if (filterStack.size() == 1) {
            return super.onSupportNavigateUp();
        } else if (popFilterView()) {
            return true;
        } else {
            return super.onSupportNavigateUp();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getSlidingMenuBuilderBase().getSlidingMenu().isMenuShowing()) {
                getSlidingMenuBuilderBase().getSlidingMenu().toggle(true);
                return true;
            }
            else if (popFilterView()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ((LoadingHeaderView) findViewById(R.id.loadingHeader)).setText(getString(R.string.syncing_vehicles));
        isSyncing = false;
        reloadListInTheBackGround(false);
    }

    @Override
    protected void handleBackPressed() {
        if (lastSearch != null && !lastSearch.isEmpty()) {
            removeSearchView();
        }
        else if (!searchView.isIconified()) {
            searchView.setIconified(true);
        } else {
            startMainActivity();
        }
    }

    /**
     * Submitting an empty query runs searchVehicles(""), which restores the full list once one is
     * loaded.
     */
    public void removeSearchView() {
        lastSearch = "";
        if (filterStack.size() == 1) {
            enableActionBarHomeMenu();
        }

        searchView.setQuery(lastSearch, true);
    }

    /**
     * Does nothing while a load runs or a logout is triggered. An initial call with an in-memory
     * inventory and no pending reset just redraws it; otherwise LoadInventoryCollectionTask
     * fetches the list and both inventory fields are replaced.
     */
    private void reloadList(final boolean initial) {
        final LoadingHeaderView loadingHeader = (LoadingHeaderView) findViewById(R.id.loadingHeader);

        if (!loading && !isLogoutTriggered()) {
            loading = true;

            if (isSyncing) {
                loadingHeader.setVisibility(View.VISIBLE);

                // Keeps a progress message already set by a sync event.
                if (loadingHeader.getText() == null) {
                    loadingHeader.setText(getString(R.string.syncing_vehicles));
                }
            }

            // On the initial load with an inventory already in memory, just rebuild the list
            if (initial && inventory != null && !resetInventory) {
                rebuildList(ANIMATION_NONE);
                loading = false;
                loadingHeader.setVisibility(View.GONE);
                return;
            }

            // Cleared here so one reset request forces one full load only.
            resetInventory = false;

            new LoadInventoryCollectionTask() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (initial) {
                        loadingHeader.setVisibility(View.VISIBLE);
                        loadingHeader.setText(getResources().getString(R.string.loading_vehicles));
                        startOverallProgressIndicator();
                    }

                    // Show the inventory already in memory while loading
                    if (initial && inventory != null) {
                        rebuildList(ANIMATION_NONE);
                    }
                }

                @Override
                protected void onPostExecute(List<InventoryVehicle> momInventory) {
                    super.onPostExecute(momInventory);

                    // Any search result in inventory is replaced here; repeatLastSearchQuery below
                    // narrows it again when a query is active.
                    inventory = momInventory;
                    fullInventoryList = momInventory;

                    // If a search has previously been issued, repeat the last search query
                    if (lastSearch != null && !lastSearch.isEmpty()) {
                        repeatLastSearchQuery();
                    } else {
                        rebuildList(ANIMATION_NONE);
                    }

                    if (!isSyncing) {
                        loadingHeader.setVisibility(View.GONE);
                    }

                    loading = false;
                    stopOverallProgressIndicator();
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    if (!isSyncing) {
                        loadingHeader.setVisibility(View.GONE);
                    }
                    // If Cancelled re-load the last search query with the current inventory
                    repeatLastSearchQuery();
                    loading = false;
                }
            }.call(0, 1000);
        }
    }

    /**
     * Applies the tapped filter to the current filteredInventory. No match does nothing; one match
     * opens that vehicle; more than one goes a level deeper. If the next level has one filter set
     * with one filter, that inner filter is pushed in place of the tapped one, so the tapped
     * filter is not added to the stack.
     */
    private void pushFilterView(InventoryFilter filter) {
        final List<InventoryVehicle> vehicles = filter.filter(filteredInventory);

        if (vehicles.size() != 0) {
            enableActionBarHomeArrow();
        }

        if (vehicles.size() == 1) {
            pushDetailView(vehicles.get(0));
        } else if (vehicles.size() > 1) {
            ++drillDownLevel;
            enableActionBarHomeArrow();

            // check if there's only one filter value for a filter set and prevent two levels of
            // filter views to get pushed; just push the filtered results immediately
            List<InventoryFilterSet> filterSets = filter.getFilterSets(filteredInventory);

            if (filterSets.size() == 1) {
                List<? extends InventoryFilter> singleFilterSet = filterSets.get(0).getFilters();
                if (singleFilterSet.size() == 1) {
                    pushFilterView(singleFilterSet.get(0));
                    return;
                }
            }

            conditionFilterVisibilityCheck(filter.getLabel());

            filterStack.add(filter);

            // No further filter sets: the vehicle list is shown, so load its media
            if (filterSets.isEmpty()) {
                new LoadInventoryMediaTask() {
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        rebuildList(ANIMATION_NONE);
                    }
                }.call(filteredInventory);
            }

            // Recomputes filteredInventory with the new top filter and slides the new level in.
            rebuildList(ANIMATION_PUSH);
        }
    }

    /**
     * Labels are compared exactly with these three English strings; any other label hides the tabs
     * and stops swiping.
     */
    private void conditionFilterVisibilityCheck(String label) {

        // If the label of the current filter is one of the following
        // show the view pager and the sliding tab layout, otherwise hide them
        if (label.equals("Status") || label.equals("Aging") || label.equals("Price Relative to Market")) {
            mViewPager.setPagingEnabled(true);
            slidingTabLayout.setVisibility(View.VISIBLE);
            setCurrentTab();
        } else {
            mViewPager.setPagingEnabled(false);
            slidingTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lowers drillDownLevel and updates the home icon before checking the stack, then removes the
     * top filter only if more than the root remains. Tab visibility follows the label of the new
     * top filter.
     */
    private boolean popFilterView() {
        --drillDownLevel;

        if (drillDownLevel <= 0) {
            enableActionBarHomeMenu();
        } else {
            enableActionBarHomeArrow();
        }

        if (filterStack.size() > 1) {
            filterStack.remove(filterStack.size() - 1);
            rebuildList(ANIMATION_POP);

            // logic to hide or show the filter view which brought us back here
            int size = filterStack.size();
            conditionFilterVisibilityCheck(filterStack.get(size-1).getLabel());
            return true;
        } else {
            return false;
        }
    }

    /**
     * The vehicle is passed through the application object; request code 23 makes onActivityResult
     * reload after an OK result.
     */
    private void pushDetailView(InventoryVehicle vehicle) {
        getTrueTargetApp().setCurrentVehicle(vehicle);
        enableActionBarHomeArrow();
        startActivityForResult(new Intent(this, VehicleDetailActivity.class), 23);
    }

    /**
     * Does nothing until an inventory exists. filteredInventory is built by applying the stack
     * from the root down; e.g. with stack [root, F] it is F applied to root applied to inventory.
     * The top filter's sets then choose between grouped tabs and a flat vehicle list.
     */
    private void rebuildList(final byte animationType) {
        if (inventory != null) {

            filteredInventory = inventory;

            for (InventoryFilter inventoryFilter : filterStack) {
                filteredInventory = inventoryFilter.filter(filteredInventory);
            }

            boolean searchMode = lastSearch != null && !lastSearch.isEmpty();

            final InventoryFilter filter = filterStack.get(filterStack.size() - 1);
            final List<InventoryFilterSet> filterSets = filter.getFilterSets(filteredInventory);

            // Only show the filter list when we have groupings and no search is active
            if (!filterSets.isEmpty() && !searchMode) {
                
                // Make sure the sliding tab view is visible
                findViewById(R.id.inventory_tabs_layout).setVisibility(View.VISIBLE);
                vehicleList.setVisibility(View.GONE);

                if (filterStack.size() == 1) {
                    enableActionBarHomeMenu();
                }

                adapter = new MergeAdapter();

                // Each filter set gets a header. The set whose label equals the "make" string is
                // split into letter sections; any other set becomes one filter adapter.
                for (InventoryFilterSet filterSet : filterSets) {
                    List<? extends InventoryFilter> filters = filterSet.getFilters();

                    adapter.addView(buildHeaderView(filterSet.getLabel(), false));


                        if (filterSet.getLabel().equals(getString(R.string.make))) {
                            addListWithSubHeader(filterSet);
                        } else {
                            adapter.addAdapter(new InventoryFilterAdapter(this, filteredInventory,
                                    new ArrayList<InventoryFilter>(filters)));
                        }
                    }

                // Only the fragment matching currentSelection gets the adapter. A fragment whose
                // view is not created yet is skipped and picks up the list when
                // onFragmentViewCreated calls back here.
                try {
                    if (fragmentNew != null && currentSelection.equals(NEW)) {
                        fragmentNew.setListAdapter(adapter);

                        currentFragment = fragmentNew;
                        setAnimation(currentFragment.getListView(), animationType);
                    }

                    if (fragmentUsed != null && currentSelection.equals(USED)) {
                        fragmentUsed.setListAdapter(adapter);

                        currentFragment = fragmentUsed;
                        setAnimation(currentFragment.getListView(), animationType);
                    }

                    if (fragmentCpo != null && currentSelection.equals(CPO)) {
                        fragmentCpo.setListAdapter(adapter);

                        currentFragment = fragmentCpo;
                        setAnimation(currentFragment.getListView(), animationType);
                    }

                    if (fragmentDemo != null && currentSelection.equals(DEMO)) {
                        fragmentDemo.setListAdapter(adapter);

                        currentFragment = fragmentDemo;
                        setAnimation(currentFragment.getListView(), animationType);
                    }
                } catch (Exception e) {
                    // if we get here the fragments are gone and its ok
                }
            } else {
                // Make sure the sliding tab view is not visible
                findViewById(R.id.inventory_tabs_layout).setVisibility(View.GONE);
                vehicleList.setVisibility(View.VISIBLE);

                if (searchMode) {
                    enableActionBarHomeArrow();
                }

                adapter = new MergeAdapter();

                if (!searchMode) {
                    // Update the header text
                    String labelPrefix = "";
                    // Below the second level, the parent label prefixes the title unless either
                    // label is a missing prices or photos filter; e.g. parent "A" and top "B" give
                    // "A B".
                    if (filterStack.size() > 2 && !isMissingPriceOrPhotos(filter.getLabel())) {
                        if (!isMissingPriceOrPhotos(filterStack.get(filterStack.size() - 2).getLabel())) {
                            labelPrefix = filterStack.get(filterStack.size() - 2).getLabel() + " ";
                        }
                    }
                    adapter.addView(buildHeaderView(labelPrefix + filter.getLabel(), false));
                } else {
                    adapter.addView(buildHeaderView("Search Results", false));
                }

                // This activity is passed as the row event listener, so vehicle and photo taps
                // come back to viewVehicle and photoTap.
                VehicleAdapter vehicleAdapter = new VehicleAdapter<>(this, filteredInventory, false, this);
                adapter.addAdapter(vehicleAdapter);

                // An empty search still shows the Search Results header, followed by a secondary
                // "No Results" header.
                if (searchMode && vehicleAdapter.getCount() == 0) {
                    adapter.addView(buildHeaderView("No Results", true));
                }

                vehicleList.setAdapter(adapter);
                if (animationType == ANIMATION_PUSH) {
                    vehicleList.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
                } else if (animationType == ANIMATION_POP) {
                    vehicleList.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right));
                }
            }
        }
    }

    /**
     * Compares with the localized strings, unlike the fixed English labels in
     * conditionFilterVisibilityCheck.
     */
    private boolean isMissingPriceOrPhotos(String filterStackLabel) {
        return filterStackLabel.equals(context.getString(R.string.missing_prices))
                || filterStackLabel.equals(context.getString(R.string.missing_photos));
    }

    /**
     * Same mapping as the flat list in rebuildList, applied to a tab fragment's list;
     * ANIMATION_NONE sets nothing.
     */
    private void setAnimation(ListView vehicleList, byte animationType) {
        if (animationType == ANIMATION_PUSH) {
            vehicleList.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
        } else if (animationType == ANIMATION_POP) {
            vehicleList.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right));
        }
    }

    /**
     * Primary headers and secondary letter headers use different layouts. A title containing "Find
     * Vehicles" needs a "(" because the text from the first "(" to the end is drawn at 75% size;
     * e.g. "Find Vehicles (12)" shrinks "(12)".
     */
    private View buildHeaderView(String title, boolean secondary) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout relativeLayout;

        if (!secondary) {
            relativeLayout = (RelativeLayout) inflater.inflate(R.layout.section_header, null);
        } else {
            relativeLayout = (RelativeLayout) inflater.inflate(R.layout.section_sub_header, null);
        }

        if(relativeLayout != null) {
            TextView sectionText = (TextView) relativeLayout.findViewById(R.id.sectionHeaderImg);
            if (title.contains("Find Vehicles")) {
                SpannableString spannableString = new SpannableString(title);
                spannableString.setSpan(new RelativeSizeSpan(0.75f), title.indexOf("("), title.length(), 0);
                sectionText.setText(spannableString);
            } else {
                sectionText.setText(title);
            }
        }

        return relativeLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 23:
                if (resultCode == RESULT_OK) {
                    reloadListInTheBackGround(false);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        getSyncInventoryService();

        if (vehicleList != null) {
            MergeAdapter mergeAdapter = (MergeAdapter) vehicleList.getAdapter();

            if (mergeAdapter != null) {
                mergeAdapter.notifyDataSetChanged();
            }
        }

        if (filteredInventory != null) {
            rebuildList(ANIMATION_NONE);
        }

        setCurrentTab();
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            (((TrueTargetApplication) getApplication())).getEventBus().unregister(this);
        } catch (Exception e){
            Log.e(TAG, "OTTO Bus Exception" + e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        worker.shutdownNow();
        super.onDestroy();
    }

    /**
     * Reads the English label stored by onPageSelected, defaulting to "New"; an unknown value
     * leaves the selection and page unchanged.
     */
    private void setCurrentTab() {
        String tab = Prefs.get(this).getString("inventory.selected_filter", "New");
        if(mViewPager != null) {
            switch (tab) {
                case "New":
                    this.currentSelection = NEW;
                    mViewPager.setCurrentItem(0);
                    break;
                case "Used":
                    this.currentSelection = USED;
                    mViewPager.setCurrentItem(1);
                    break;
                case "Certified Pre-Owned":
                    this.currentSelection = CPO;
                    mViewPager.setCurrentItem(2);
                    break;
                case "Demo":
                    this.currentSelection = DEMO;
                    mViewPager.setCurrentItem(3);
            }
        }
}

    // Method to build a list view with each of the header and child list section
    private void addListWithSubHeader(InventoryFilterSet filterSet) {
        //Collect the alphabet heading (Index) mapping with the item text starting string
        HashMap<String, Integer> alphabetHash = new HashMap<String, Integer>();

        //Collect every first letter of the list item
        for (int i = 0; i < filterSet.getFilters().size(); i++) {
            String alphabet = filterSet.getFilters().get(i).getLabel().substring(0, 1).toUpperCase();

            //get the first letter and put it in the map with the counter of the position of item
            if (!alphabetHash.containsKey(alphabet)) {
                // Only the first index of each letter is kept; the values are never read again,
                // only the sorted keys.
                alphabetHash.put(alphabet, i);
            }
        }

        Set<String> callSection = alphabetHash.keySet();
        List<String> sectionHeader = new ArrayList<>(callSection);

        Collections.sort(sectionHeader);

        //placeholder for item corresponding to the Makes
        InventoryFilter item = null;

        List<InventoryFilter> cars = new ArrayList<>();
        int headerIndex = 0;

        // Runs one step past the last filter, with item set to null, so the final group is
        // flushed. Groups follow the sorted letters in order, so the filters are expected in that
        // same order; e.g. Audi, BMW, Buick give [Audi] under A and then [BMW, Buick] under B.
        for (int i = 0; i <= filterSet.getFilters().size(); i++) {
            if (i != filterSet.getFilters().size()) {
                item = filterSet.getFilters().get(i);
            } else {
                item = null;
            }

            if (item != null && i != filterSet.getFilters().size() && (item.getLabel().toUpperCase().startsWith((sectionHeader.get(headerIndex)).toUpperCase()))) {
                cars.add(item);
            }
            else {
                if (cars.size() > 0) {
                    // Each letter group is sorted case-insensitively before it gets a secondary
                    // header and its own filter adapter.
                    Collections.sort(cars, new CustomComparator());
                    adapter.addView(buildHeaderView(sectionHeader.get(headerIndex), true));
                    adapter.addAdapter(new InventoryFilterAdapter(this, filteredInventory, cars));
                    adapter.notifyDataSetChanged();
                    cars = new ArrayList<>(5);
                    // The item that broke the previous group starts the next one, and the header
                    // moves on by one letter.
                    if (item != null) {
                        cars.add(item);
                    }
                    headerIndex++;
                }
            }
        }
    }

    @Override
    public void onFragmentViewCreated(final ListFragment listFragment) {
        listFragment.getListView().addHeaderView(getLayoutInflater().inflate(R.layout.reserve_action_bar_space_header_view, null));

        int index = listFragment.getArguments().getInt(INDEX, 0);

        try {
            if (index == 0) {
                this.fragmentNew = listFragment;
                currentFragment = listFragment;

                listFragment.getListView().setOnItemClickListener(inventoryItemClickListener());
                rebuildList(ANIMATION_NONE);
            } else if (index == 1) {
                this.fragmentUsed = listFragment;
                currentFragment = listFragment;

                listFragment.getListView().setOnItemClickListener(inventoryItemClickListener());
                rebuildList(ANIMATION_NONE);
            } else if (index == 2) {
                this.fragmentCpo = listFragment;
                currentFragment = listFragment;

                listFragment.getListView().setOnItemClickListener(inventoryItemClickListener());
                rebuildList(ANIMATION_NONE);
            } else if (index == 3) {
                this.fragmentDemo = listFragment;
                currentFragment = listFragment;

                listFragment.getListView().setOnItemClickListener(inventoryItemClickListener());
                rebuildList(ANIMATION_NONE);
            }
        } catch( Exception e) {
            //if we get here the fragments are gone and its ok
        }
    }

    /**
     * Static so other screens can make the next initial load fetch fresh data.
     */
    public static void resetInventory() {
        resetInventory = true;
    }

    /**
     * Rebuilds the list whenever a dealer name view gets non-empty text.
     */
    private class MyDealerTextChangedListener implements TextWatcher {
        SharedPreferences prefs = Prefs.get(InventoryActivity.this);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            try {
                if (s != null && s.length() != 0) {
                    rebuildList(ANIMATION_NONE);
                }
            } catch (NullPointerException npe) {
                Log.w(TAG, "Dealer name is null");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Orders filters by lowercased label, giving a case-insensitive sort within a letter group.
     */
    private class CustomComparator implements Comparator<InventoryFilter> {
        @Override
        public int compare(InventoryFilter lhs, InventoryFilter rhs) {
            return lhs.getLabel().toLowerCase().compareTo(rhs.getLabel().toLowerCase());
        }
    }

    @Override
    public void viewVehicle(Vehicle vehicle) {
        pushDetailView((InventoryVehicle) vehicle);
    }

    @Override
    public void viewVehicle(AuctionVehicle vehicle) {

    }

    @Override
    public void photoTap(Vehicle vehicle) {
        getTrueTargetApp().setCurrentVehicle(vehicle);
        startActivityForResult(new Intent(this, PhotoGalleryActivity.class), 18);
    }

    @Override
    public void onFragmentAttached(TabsListFragment tabsListFragment) {

    }

    @Override
    public void onFragmentDetached(TabsListFragment tabsListFragment) {

    }

    @Override
    public void onItemSwipeOpen(Adapter adapter) {

    }

    @Override
    public void onRowChecked(boolean isChecked) {

    }

    @Override
    public void onItemSwipeOpen(Object item) {

    }

    @Override
    public void deleteSelectedVehicles() {

    }

    @Override
    public void deleteSelectedVehicle(Vehicle vehicle) {

    }
}
