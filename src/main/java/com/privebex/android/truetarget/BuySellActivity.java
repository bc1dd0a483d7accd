/*
 * Loads a dealer's buy/sell items in a background task and shows them in three pager tabs (all,
 * buy, sell), putting each item in the buy or sell group by the sign of its buy value. onCreate
 * wires the dealer-name views, the tabs, the pager and swipe refresh, then starts the first load.
 * loadBuySell stores the result in buySellList and recounts the tab titles. displayList builds a
 * tab's merged list from that stored list when the tab's fragment view is created. A counter
 * shared by the start and stop progress methods keeps the refresh spinner on while loads are
 * outstanding. The event bus is registered in onResume and unregistered in onPause, and
 * ServiceEvent posts toggle a sync header.
 */
package com.privebex.android.truetarget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.commonsware.cwac.merge.MergeAdapter;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.adapter.BuySellListAdapter;
import com.privebex.android.truetarget.adapter.BuySellTabsAdapter;
import com.privebex.android.truetarget.domain.BuySellItem;
import com.privebex.android.truetarget.repository.LocalBuySellRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.service.ServiceEvent;
import com.privebex.android.truetarget.task.LoadBuySellTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.BuySellListSwipeRefreshView;
import com.privebex.android.widget.LoadingHeaderView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class BuySellActivity extends OnlineActivity implements TabsListFragment.Listener{
	
	public final String TAG = "BuySellActivity";
	
	private BuySellTabsAdapter mTabsAdapter;
	
	private SharedPreferences prefs;
	
	/**
	 * Result of the most recent load, or null until one finishes; displayList reads it and onPause
	 * saves it to the local repository.
	 */
	List<BuySellItem> buySellList;
	
	private TextView currentDealerText;
	
	private TextView currentDealerTextSlider;
	
	private String currentSelection;
	
	private ViewHolder ui;
	
	Context context;
	
	private Handler swipeRefreshHandler = new Handler();

	/**
	 * Number of loads started but not yet finished or cancelled; it is clamped so it never stays
	 * below zero.
	 */
	private int numElementsRefreshing = 0;
	
	/**
	 * Rebuilt from buySellList on every displayList call, so they reflect only the last tab built.
	 */
	List<BuySellItem> buyList;
	List<BuySellItem> sellList;
	
	/**
	 * Replaced on every displayList call; each fragment keeps its own instance through
	 * setListAdapter.
	 */
	private MergeAdapter adapter;
	
	private BuySellListSwipeRefreshView buysell_refresh;
	
	SlidingTabLayout slidingTabLayout  = null;
	
	ViewPager mViewPager = null;
	
	/**
	 * Tab-title counts, written both by the load callback and by displayList; a buy-only or
	 * sell-only display rewrites only its own count.
	 */
	int buyCount = 0;
	
	int sellCount = 0;
	
	private boolean isInventoryServiceBound = false;
	
	/**
	 * Set true on sync-start and progress events and false on complete or cancel events in
	 * getMessage.
	 */
	private boolean isSyncing = false;
	
	
	/**
	 * Tab keys, also used as filter values for the refresh view and as tab content descriptions.
	 */
	public static final String ALL = "all";
	public static final String BUY = "buy";
	public static final String SELL = "sell";
	/**
	 * Fragment argument key for the tab position; a missing argument reads as 0 and shows the ALL
	 * tab.
	 */
	private static final String INDEX = "index";
	
	/**
	 * MyDealerTextChangedListener
	 * 
	 * Listener to handle when the dealer name changes from the
	 * ActionBar so we can refresh the list
	 * 
	 */
	private class MyDealerTextChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any non-empty dealer name reloads the list, and empty text is ignored; both
			// dealer-name views share this listener, so a change in each triggers a separate load.
			try{
				if(s == null || s.length() == 0)
					return;
				
				loadBuySell(false);
			} catch (NullPointerException e) {
				Log.w(TAG, "Dealer name is null");
			}
		}
		
	}
	
	/**
	 * onCreate
	 * 
	 * This is the main entry point for this activity.
	 * This is called before the view is initially created.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.buy_sell_swipe_refresh_layout);

        // The application context is kept for repository access and for building intents in the
        // click listener.
        context = getApplicationContext();
        ui = new ViewHolder(findViewById(android.R.id.content));
        updateDealerSelection();

        initAppraisalSwipeRefreshLayout();        
        
        MyDealerTextChangedListener dealerTextChangeListener = new MyDealerTextChangedListener();
        View dealerName = findViewById(R.id.dealerName_header);
        
        currentDealerText = (TextView)dealerName.findViewById(R.id.dealer_name_display);
        currentDealerText.addTextChangedListener(dealerTextChangeListener);
        
        // The slider header exists only in some layouts, so its text view is watched only when
        // present.
        if(findViewById(R.id.dealerName_header_slider) != null){
        	View dealerNameSlider = findViewById(R.id.dealerName_header_slider);
            currentDealerTextSlider = (TextView)dealerNameSlider.findViewById(R.id.dealer_name_display);
            currentDealerTextSlider.addTextChangedListener(dealerTextChangeListener);
        }
        
        dealerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				initDealerSelection();
            }
        });
        
       
        // Tabs are added in the order 0, 1, 2, matching the positions that onPageSelected and
        // onFragmentViewCreated map to ALL, BUY and SELL.
        mTabsAdapter = new BuySellTabsAdapter(getSupportFragmentManager());
        mTabsAdapter.addTab(ALL, new TabsListFragment(), 0);
        mTabsAdapter.addTab(BUY, new TabsListFragment(), 1);
        mTabsAdapter.addTab(SELL, new TabsListFragment(), 2);
        mViewPager=(ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(mTabsAdapter);
        		
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.livestream_sliding_tabs);
        slidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        setSlidingTabLayoutContentDescriptions();
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(mViewPager);
        
        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps the refresh view's filter in step with the visible tab; any position other
				// than 0 to 2 leaves the filter unchanged.
				if(position == 0){
		        	buysell_refresh.setCurrentFilter(ALL);
		        	mTabsAdapter.notifyDataSetChanged();
				}else if(position == 1){
		        	buysell_refresh.setCurrentFilter(BUY);
		        	mTabsAdapter.notifyDataSetChanged();
				}else if(position == 2){
		        	buysell_refresh.setCurrentFilter(SELL);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
        
        prefs = Prefs.get(this);

        // The first load is not a refresh; later swipe refreshes pass true.
        loadBuySell(false);
	}
	
	@Override
	protected View inflateBinding(LayoutInflater inflater) {
		return inflater.inflate(R.layout.buy_sell_swipe_refresh_layout, null);
	}
	
   private void setSlidingTabLayoutContentDescriptions() {
        slidingTabLayout.setContentDescription(0, ALL);
        slidingTabLayout.setContentDescription(1, BUY);
        slidingTabLayout.setContentDescription(2, SELL);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Checks the network and registers on the event bus each time the screen returns; onPause
    	// undoes the registration.
    	isNetworkConnectedAndNotify();
    	getSyncInventoryService();
    }
	
    @Override
    protected void onPause() {
    	super.onPause();
    	// Bus errors are only logged, so pausing still goes on to save the list.
    	try {
            ((TrueTargetApplication)getApplication()).getEventBus().unregister(this);
    	} catch (Exception e) {
    		Log.e(TAG, "OTTO Bus Exception" + e.toString());
    	}
    	// Saves only once a load has produced a list.
    	if(buySellList != null){
	    	Repository.getInstance(LocalBuySellRepository.class, context).saveBuySellList(buySellList);
    	}
    }
	
	/**
	 * loadBuySell
	 * 
	 * Loads the buy/sell list for the currently selected dealer
	 */
	protected void loadBuySell(boolean isRefresh) {
		// The connectivity result is not used here, so the task starts either way.
		isNetworkConnectedAndNotify();
		
		LoadBuySellTask loadBuySellTask = new LoadBuySellTask() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Each start is matched by exactly one stop, in onPostExecute or onCancelled,
					// so overlapping loads keep the spinner on until the last one ends.
					startOverallProgressIndicator();				
				}
				
				@Override
				protected void onPostExecute(List<BuySellItem> result) {
					super.onPostExecute(result);
					buySellList = result;
										
					stopOverallProgressIndicator();					
					// The tab titles use the counts from the result just loaded, split the same
					// way as in displayList.
					buyCount = 0;
					sellCount = 0;
					if(result != null){
						for (BuySellItem item : result) {
							if(Integer.parseInt(item.getBuy()) < 0)
								sellCount++;
							else
								buyCount++;
						}
					}
					mTabsAdapter.updateTitleData(buyCount, sellCount);
					// An IllegalStateException from the adapter is swallowed so the tab layout is
					// still re-bound below.
					try {
						mTabsAdapter.notifyDataSetChanged();
					} catch (IllegalStateException e) {}
					// Re-binding the pager after the titles change lets the tab strip use the new
					// counts.
					slidingTabLayout.setViewPager(mViewPager);
				}
				
				@Override
				protected void onCancelled(){
					super.onCancelled();
					stopOverallProgressIndicator();
				}
		};
		
		// Loads for the dealer currently chosen in dealer settings, forwarding the refresh flag to
		// the task.
		loadBuySellTask.call(getDealerId(), isRefresh);
	}

	/**
	 * Splits the loaded items into buy and sell lists and shows the
	 * sections matching the given tab type in the fragment's list.
	 */
	private void displayList(String type, ListFragment fragment) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		adapter = new MergeAdapter();
		buyList = new ArrayList<>(10);
		sellList = new ArrayList<>(10);
		
		if(buySellList != null){
			for ( int i = 0; i < buySellList.size(); i++) {
				// A negative buy value puts the item in the sell list; zero and positive values go
				// to the buy list.
				if( Integer.parseInt(buySellList.get(i).getBuy()) < 0) {
					sellList.add(buySellList.get(i));
				}else{
					buyList.add(buySellList.get(i));
				}
			}
		}
		
		// ALL shows the buy section followed by the sell section; each section has a header row
		// and then either its items or a placeholder view.
		if(type.equals(BUY) || type.equals (ALL)){
			 RelativeLayout mainView = (RelativeLayout)inflater.inflate(R.layout.section_sub_header, null);
			 if(mainView != null) {
				 TextView sectionHeadertxt = (TextView) mainView.findViewById(R.id.sectionHeaderImg);
				 sectionHeadertxt.setTextSize(20);
				 sectionHeadertxt.setPadding(ViewUtils.dpToPx(this, 25),0,0,0);
				 sectionHeadertxt.setText("Buy");
			 }
			 adapter.addView(mainView);		 
			// buyList is never null here, so an empty list always takes the placeholder branch.
			if(buyList != null && buyList.size() > 0 ) {
				adapter.addAdapter(new BuySellListAdapter(BuySellActivity.this, buyList));			
				buyCount = buyList.size();
			}else {
				 buyCount = 0;
				 LinearLayout noBuySellLayout = (LinearLayout)inflater.inflate(R.layout.no_buy_sell_layout, null);
				 ((TextView) noBuySellLayout.findViewById(R.id.noBuySellTextView)).setText("There are no vehicles you need to buy");
				 adapter.addView(noBuySellLayout);
			}
		}
		
		if(type.equals(SELL) || type.equals (ALL)){
			 RelativeLayout mainView = (RelativeLayout)inflater.inflate(R.layout.section_sub_header, null);
			 if(mainView != null) {
				 TextView sectionHeadertxt = (TextView) mainView.findViewById(R.id.sectionHeaderImg);
				 sectionHeadertxt.setTextSize(20);
				 sectionHeadertxt.setPadding(ViewUtils.dpToPx(this, 25),0,0,0);
				 sectionHeadertxt.setText("Sell");
			 }
			 adapter.addView(mainView);
			 		
			if(sellList != null && sellList.size() > 0 ) {
				adapter.addAdapter(new BuySellListAdapter(BuySellActivity.this, sellList));
				sellCount = sellList.size();
			}else {
				sellCount = 0;
				LinearLayout noBuySellLayout = (LinearLayout)inflater.inflate(R.layout.no_buy_sell_layout, null);
				 ((TextView) noBuySellLayout.findViewById(R.id.noBuySellTextView)).setText("There are no vehicles you need to sell");
				 adapter.addView(noBuySellLayout);
			}
			
		}
		
		fragment.setListAdapter(adapter);
		// Each build also sets a fresh click listener on the fragment's list.
		fragment.getListView().setOnItemClickListener(setListOnclickListner());
		// Titles use the counts left from this build; for a single-type tab, the other count keeps
		// its previous value.
		mTabsAdapter.updateTitleData(buyCount, sellCount);
		if(slidingTabLayout!= null)
			slidingTabLayout.setViewPager(mViewPager);
			
		// Gives the refresh view this tab's list, keyed by tab type.
		buysell_refresh.setBuySellListView(type, fragment.getListView());
		adapter.notifyDataSetChanged();
		
	}
	/**
	 * setListOnclickListner
	 * 
	 * Opens the sell list for items that have vehicles to sell.
	 */
	private AdapterView.OnItemClickListener setListOnclickListner() {
		 return new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        	BuySellItem buySellItem = (BuySellItem)parent.getItemAtPosition(position);

		        	// Only items whose buy value contains a minus sign, that is sell items, open
		        	// SellListActivity; it is passed the item's vin style set eid, its buy value
		        	// and the assumed dealer eid.
		        	if(buySellItem != null && buySellItem.getBuy().contains("-") ){
		        		Intent intent = new Intent(context, SellListActivity.class);
						intent.putExtra("vinEid", buySellItem.getVin_style_set_eid());
						intent.putExtra("vehiclesToSell", buySellItem.getBuy());
						intent.putExtra("dealerEid", buySellItem.getAssumed_dealer_eid());
						startActivity(intent);
		            }
		        }
			};
	}
	
		/**
	 * getDealerId
	 * 
	 * Gets the currently selected dealer ID
	 * 
	 * @return  returns the currently selected dealer ID
	 */
	private String getDealerId() {
		String dealerId = null;
		
		// Reads the dealer chosen for new appraisals from the inherited dealer helper; it may be
		// whatever that setting holds, including null.
		dealerId = dealerHelper.getNewAppraisalDealerSetting();
		
		return dealerId;
	}
	
	/**
	 * onFragmentViewCreated
	 * 
	 * When the fragment is attached after being detached, the activity's own view-pager
	 * adapter will call this method. This is where the listview is created if necessary
	 * and initialized with the data from the activity.
	 * 
	 * @param fragment	ListFragment that was attached  
	 */	
	@Override
	public void onFragmentViewCreated(ListFragment fragment) {
		// The header is added before displayList sets the adapter, since older ListView versions
		// accept header views only before an adapter is set.
		fragment.getListView().addHeaderView(getLayoutInflater().inflate(R.layout.reserve_action_bar_space_header_view, null));
		// Positions other than 0 to 2 leave the fragment without an adapter.
		int index = fragment.getArguments().getInt(INDEX, 0);
		if(index == 0)
			displayList(ALL, fragment);
		else if(index == 1)
			displayList(BUY, fragment);
		else if(index == 2)
			displayList(SELL, fragment);
		
	}
	
	/**
	 * onFragmentAttached
	 *
	 * When the fragment is attached, the activity's own view-pager
	 * adapter will call this method. Currently does nothing
	 * 
	 * @param fragment	ListFragment that was attached 
	 */
	@Override
	public void onFragmentAttached(TabsListFragment fragment) {
		
	}

	/**
	 * onFragmentDetached
	 * 
	 * When the fragment is detached, the activity's own view-pager
	 * adapter will call this method. Currently does nothing
	 * 
	 * @param fragment	ListFragment in the view-pager being detached
	 */
	@Override
	public void onFragmentDetached(TabsListFragment fragment) {
		
	}
	
	 /**
	 * initAppraisalSwipeRefreshLayout
	 * 
	 * Initializes swipe-to-refresh layout for buy-sell refreshing.
	 */
	private void initAppraisalSwipeRefreshLayout() {		
		// The same view is fetched again by id in the progress methods to toggle its spinner.
		buysell_refresh = ui.getBuySellListSwipeRefreshView(R.id.appraisal_swipe_to_refresh);
		buysell_refresh.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);
				
		buysell_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {			
				// Posting defers the load to the main thread after the refresh callback returns.
				swipeRefreshHandler.post(new Runnable() {
					@Override
					public void run() {
						if(isNetworkConnectedAndNotify()){
							loadBuySell(true);
						}else{
							// Offline, the spinner still has to be turned off: with no load
							// running the counter goes from 0 to -1, is reset to 0, and the
							// spinner stops.
							stopOverallProgressIndicator();
						}
					}
				});
			}
		});
	}
	
	@Override
	public void getSyncInventoryService() {
		super.getSyncInventoryService();
		try {
            ((TrueTargetApplication)getApplication()).getEventBus().register(this);                          
            ((TrueTargetApplication)getApplication()).getEventBus().post("Inventory Service Binding");
    	} catch (Exception e) {
    		Log.e(TAG, "OTTO Bus Exception" + e.toString());
    	}
	}
	
	@Override
	protected void handleBackPressed() {
		// Back always goes to the main activity instead of the previous screen.
		startMainActivity();
	}
	
	
	@Subscribe 
	public void getMessage(ServiceEvent serviceEvent) {
		LoadingHeaderView loadingHeaderView = (LoadingHeaderView) findViewById(R.id.loadingHeader);
		Log.v(TAG, "===message=== target:" + serviceEvent.getTarget() + " message:" + serviceEvent.getMessage());
		// Events are matched on the target string; for progress events the message text is shown
		// in the header, and unknown targets change nothing.
		if(serviceEvent.getTarget().equals("Inventory Sync Starting")) {
			loadingHeaderView.setVisibility(View.VISIBLE);
			isSyncing = true;
			loadingHeaderView.setText(getString(R.string.syncing_vehicles));
		}else if(serviceEvent.getTarget().equals("Inventory Sync Complete")) {			
			loadingHeaderView.setVisibility(View.GONE);
			isSyncing = false;
		}else if(serviceEvent.getTarget().equals("Inventory Sync Cancelled")) {
			loadingHeaderView.setVisibility(View.GONE);
			isSyncing = false;
		}else if(serviceEvent.getTarget().equals("INVENTORY_SERVICE_SYNC_PROGRESS_MESSAGE")) {
			loadingHeaderView.setVisibility(View.VISIBLE);
			loadingHeaderView.setText(serviceEvent.getMessage());
			isSyncing = true;
		}	
		
	}
	
	/**
	 * startOverallProgressIndicator
	 * 
	 * Starts the refresh progress indicator.
	 */
	private void startOverallProgressIndicator() {
		// For example, with two overlapping loads the counter goes 1 then 2; when the first ends
		// it drops to 1 and the spinner stays on, and only the second end turns it off.
		numElementsRefreshing++;
		if(numElementsRefreshing > 0){
			ui.getBuySellListSwipeRefreshView(R.id.appraisal_swipe_to_refresh).setRefreshing(true);
		}
	}

	/**
	 * stopOverallProgressIndicator
	 * 
	 * Stops the refresh progress indicator if all refreshing has finished.
	 */
	private void stopOverallProgressIndicator() {
		// A stop without a matching start, as on an offline refresh, is absorbed by resetting to
		// zero.
		numElementsRefreshing--;
		if(numElementsRefreshing <= 0){
			numElementsRefreshing = 0;
			ui.getBuySellListSwipeRefreshView(R.id.appraisal_swipe_to_refresh).setRefreshing(false);
		}
	}
}
