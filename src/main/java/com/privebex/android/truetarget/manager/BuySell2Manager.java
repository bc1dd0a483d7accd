/*
 * Runs a three-tab (all, buy, sell) vehicle list screen and refreshes its data through a chain of
 * background tasks. A sync runs the dealer-data task first, then the vehicle-relationship task
 * only if needed, then the location task, then the market-data task, each started from the
 * previous one's onPostExecute. The spinner on the swipe-refresh view starts in the first task and
 * stops on each failure branch or after market data arrives. Results go into the two list fields,
 * and notifying the tabs adapter makes each tab fragment call onFragmentViewCreated, which splits
 * the dealer results into buy and sell lists sorted by score and then name.
 */
package com.privebex.android.truetarget.manager;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.commonsware.cwac.merge.MergeAdapter;
import com.privebex.android.helper.BuySell2TabUtil;
import com.privebex.android.helper.Utils;
import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.BuySell2Activity;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.SlidingTabLayout;
import com.privebex.android.truetarget.TabsListFragment;
import com.privebex.android.truetarget.adapter.BuySell2ListAdapter;
import com.privebex.android.truetarget.adapter.BuySellTabsAdapter;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.iim.BuySell2Valuation;
import com.privebex.android.truetarget.domain.iim.IIMResult;
import com.privebex.android.truetarget.domain.location.Location;
import com.privebex.android.truetarget.task.SyncBuySell2Task;
import com.privebex.android.truetarget.task.SyncIIMVehicleRelationshipsTask;
import com.privebex.android.truetarget.task.SyncLocationTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.BuySell2ListSwipeRefreshView;
import com.google.common.collect.ComparisonChain;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class BuySell2Manager {
	
	/**
	 * Argument key holding a fragment's tab id; if it is missing, the ALL tab is used.
	 */
	private static final String TAB_INDEX = "index";
	private final ViewHolder ui;
	private final LayoutInflater inflater;
	private final Context context;
	private Dealer dealer;
	/**
	 * Dealer results, null until the first sync that returns results; displayList turns null into
	 * empty buy and sell lists.
	 */
	private List<IIMResult> buySellDealerDataList;
	/**
	 * Market results handed to every list adapter, so rows built before market data arrives get
	 * the old value or null.
	 */
	private List<IIMResult> buySellMarketDataList;
	private ViewPager buySellContentViewPager;
	private BuySellTabsAdapter buySellTabsAdapter;
    private final BuySell2Activity activity;
    /**
     * Rebuilt on every displayList call and shared by all tabs, so it only ever refers to the last
     * tab's adapter.
     */
    private MergeAdapter adapter;
	/**
	 * Created without a looper argument, so it posts to the looper of the thread that builds this
	 * manager.
	 */
	private final Handler swipeRefreshHandler = new Handler();
	private SlidingTabLayout slidingTabLayout;
	private BuySell2ListSwipeRefreshView buy_sell_2_refresh;
	
	/**
	 * The context must be a BuySell2Activity or the cast throws. The refresh view is set up before
	 * the tabs because the page listener and displayList both use it.
	 */
	public BuySell2Manager(Context context, Dealer dealer) {
        this.activity = (BuySell2Activity) context;
        this.dealer = dealer;
        this.ui = new ViewHolder(activity.findViewById(android.R.id.content));
        this.inflater = activity.getLayoutInflater();
        this.context = context;
    	// Swipe to Refresh
        initBuySellSwipeRefreshLayout();

        // Sliding Tab layout
        setSlidingTabLayout();
	}

	private void setSlidingTabLayout() {
		
		// set the adapter
		buySellTabsAdapter = new BuySellTabsAdapter(activity.getSupportFragmentManager());
		// The ALL, BUY, SELL order matters because onPageSelected passes the page position as a
		// tab id, so positions must match the ids.
		buySellTabsAdapter.addTab(BuySell2TabUtil.ALL.getName(context), new TabsListFragment(),
				BuySell2TabUtil.ALL.getId());
		buySellTabsAdapter.addTab(BuySell2TabUtil.BUY.getName(context),
				new TabsListFragment(), BuySell2TabUtil.BUY.getId());
		buySellTabsAdapter.addTab(BuySell2TabUtil.SELL.getName(context),
				new TabsListFragment(), BuySell2TabUtil.SELL.getId());
		
        // View pager for sliding tabs
        buySellContentViewPager = (ViewPager) activity.findViewById(R.id.view_pager);
        buySellContentViewPager.setAdapter(buySellTabsAdapter);
		
		// Tab strip bound to the view pager
        slidingTabLayout = (SlidingTabLayout) activity.findViewById(R.id.buy_sell_2_sliding_tabs);
        
		slidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);

		slidingTabLayout.setContentDescription(BuySell2TabUtil.ALL.getId(), BuySell2TabUtil.ALL.getName(context));
		slidingTabLayout.setContentDescription(BuySell2TabUtil.BUY.getId(), BuySell2TabUtil.BUY.getName(context));
		slidingTabLayout.setContentDescription(BuySell2TabUtil.SELL.getId(), BuySell2TabUtil.SELL.getName(context));
		
		slidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(context, R.color.white));
		slidingTabLayout.setDistributeEvenly(true);
		slidingTabLayout.setViewPager(buySellContentViewPager);
		// Each page change tells the refresh view which tab is current, so a later refresh is tied
		// to the visible list.
		slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				buy_sell_2_refresh.setCurrentFilter(BuySell2TabUtil.nameForId(position, context));
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * Builds one merged list per tab. BUY gets a Buy header and its list, SELL gets a Sell header
	 * and its list, and ALL gets both sections in that order. Both lists are always computed
	 * because the tab titles show both counts.
	 */
	private void displayList(String tabName, ListFragment listFragment) {
		List<IIMResult> buyList = getBuyListFromResults(buySellDealerDataList);
		List<IIMResult> sellList = getSellListFromResults(buySellDealerDataList);
		
		adapter = new MergeAdapter();
		
		if (tabName.equals(BuySell2TabUtil.BUY.getName(context))
				|| tabName.equals(BuySell2TabUtil.ALL.getName(context))) {
			addListHeaderToAdapter(activity.getResources().getString(R.string.buy));
			addListToAdapter(buyList, R.string.no_vehicles_to_buy_msg);
		}
		
		if (tabName.equals(BuySell2TabUtil.SELL.getName(context))
				|| tabName.equals(BuySell2TabUtil.ALL.getName(context))) {
			addListHeaderToAdapter(activity.getResources().getString(R.string.sell));
			addListToAdapter(sellList, R.string.no_vehicles_to_sell_msg);
		}
		
		// For example, 3 buy and 5 sell results pass 3 and 5, whichever tab is being built.
		buySellTabsAdapter.updateTitleData(buyList.size(), sellList.size());
        if(slidingTabLayout != null) {
        	// Re-binds the strip after the title counts change.
        	slidingTabLayout.setViewPager(buySellContentViewPager);
        }
		listFragment.setListAdapter(adapter);
        // Registers this tab's list view with the refresh view under the tab name.
        buy_sell_2_refresh.setBuySellListView(tabName, listFragment.getListView());
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Called for each tab fragment once its list view exists. The spacer header is added before
	 * displayList sets the adapter.
	 */
	public void onFragmentViewCreated(ListFragment listFragment) {
		// Apply padding to the top of the list so it doesn't overlap the actionbar
        listFragment.getListView().addHeaderView(inflater.inflate(
        		R.layout.reserve_action_bar_space_header_view, null));
        
        // Display list
		String tabName = BuySell2TabUtil.nameForId(listFragment.getArguments().getInt(TAB_INDEX,
				BuySell2TabUtil.ALL.getId()), context);
		displayList(tabName, listFragment);
	}

	/**
	 * A null or empty list shows one message row instead of a list adapter, so every section has
	 * at least one row after its header.
	 */
	private void addListToAdapter(List<IIMResult> buyOrSellList, int emptyListMsg) {
		final LinearLayout noBuySellListItem = (LinearLayout) inflater.inflate(R.layout.no_buy_sell_layout, null);
		final TextView noDataTextView = (TextView) noBuySellListItem.findViewById(R.id.noBuySellTextView);
		if (buyOrSellList != null && buyOrSellList.size() > 0) {
			adapter.addAdapter(new BuySell2ListAdapter(activity , buyOrSellList, buySellMarketDataList));
		} else {
	    	noDataTextView.setText(emptyListMsg);
	    	adapter.addView(noBuySellListItem);
		}
	}
	
    /**
     * The header text is set to size 20 with 25dp of left padding. The null check skips styling,
     * but the view is still added.
     */
    private void addListHeaderToAdapter(String title) {
        final RelativeLayout headerLayout = (RelativeLayout)
        		inflater.inflate(R.layout.section_sub_header, null);
        if (headerLayout != null) {
            TextView sectionHeader = (TextView) headerLayout
                    .findViewById(R.id.sectionHeaderImg);
            sectionHeader.setTextSize(20);
            sectionHeader.setPadding(ViewUtils.dpToPx(activity, 25), 0, 0, 0);
            sectionHeader.setText(title);
        }
        adapter.addView(headerLayout);
    }

	
	/**
	 * Public entry point to the sync chain. reSync is passed unchanged to every task in the chain.
	 */
	public void syncBuySell(boolean reSync) {
		syncBuySell2DealerData(reSync);
	}

	/**
	 * With no dealer, nothing runs and the spinner is left as it is. A null location ends the
	 * chain by refreshing the tabs with dealer data only and stopping the spinner.
	 */
	private void syncLocationData(final boolean reSync) {
		if (dealer != null) {
        	new SyncLocationTask() {
				
				@Override
				protected void onPostExecute(Location result) {
					super.onPostExecute(result);
		        	if (result != null) {
		        		syncBuySell2MarketData(reSync, result);
		        	} else {
		        		try {
		        			// IllegalStateException is caught and printed, so a failed tab refresh
		        			// does not stop the spinner call below.
		        			buySellTabsAdapter.notifyDataSetChanged();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
		        		
		        		stopOverallProgressIndicator();
		        	}
				}
            }.call(dealer, reSync);
        }
	}

	/**
	 * The last step of the chain. It takes the dealer list so the task can use it with the
	 * location.
	 */
	private void syncBuySell2MarketData(final boolean reSync, final Location dealersLocation) {
		if (dealer != null) {
			new SyncBuySell2Task() {
				@Override
				protected void onPostExecute(BuySell2Valuation buySell2Valuation) {
					super.onPostExecute(buySell2Valuation);
					// Stopped first, so the spinner ends even if the tab refresh fails.
					stopOverallProgressIndicator();
					
					// A null valuation keeps the previous market list, but the tabs are still
					// refreshed.
					if (buySell2Valuation != null) {
						buySellMarketDataList = buySell2Valuation.getResults();
					}
					
					try {
						buySellTabsAdapter.notifyDataSetChanged();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}.call(dealer, dealersLocation, buySellDealerDataList, reSync);
		}
	}


	public void initBuySellSwipeRefreshLayout() {
		buy_sell_2_refresh = ui.getBuySell2ListSwipeRefreshView(R.id.buy_sell_2_swipe_to_refresh);
		buy_sell_2_refresh.setColorSchemeResources(
				R.color.swipe_refresh_color_1,
				R.color.swipe_refresh_color_2,
				R.color.swipe_refresh_color_3,
				R.color.swipe_refresh_color_4);
		
		// The sync is posted to the handler instead of run inside the listener. When offline, the
		// spinner started by the swipe gesture is stopped.
		buy_sell_2_refresh.setOnRefreshListener(() -> swipeRefreshHandler
				.post(() -> {
                    if (activity.isNetworkConnected()) {
                        syncBuySell(true);
                    } else {
                        stopOverallProgressIndicator();
                    }
                }));
	}
	
	/**
	 * First step of the chain. A null dealer means no task runs and the spinner never starts.
	 */
	private void syncBuySell2DealerData(final boolean reSync) {
		if (dealer != null) {
			// Get the dealer's vehicles data
			new SyncBuySell2Task() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					startOverallProgressIndicator();
				}
				
				@Override
				protected void onPostExecute(BuySell2Valuation buySell2Valuation) {
					super.onPostExecute(buySell2Valuation);
					// Null, missing or empty results stop the spinner and keep the previous dealer
					// list, so the tabs are not rebuilt.
					if (buySell2Valuation != null
							&& buySell2Valuation.getResults() != null
							&& buySell2Valuation.getResults().size() > 0) {
						// If relationships are not synced, the raw results go to the relationship
						// task and the dealer list is set from its output. Otherwise the results
						// are stored now.
						if (buySell2Valuation.vehicleRelationsNotSynced()) {
							syncBuySell2VehicleRelationships(reSync, buySell2Valuation.getResults());
						} else {
							buySellDealerDataList = buySell2Valuation.getResults();
							syncLocationData(reSync);
						}
					} else {
						stopOverallProgressIndicator();
					}
				}				
			}.call(dealer, reSync);	
		}
	}

	/**
	 * A null result keeps the previous dealer list, yet the chain still moves on to the location
	 * step.
	 */
	private void syncBuySell2VehicleRelationships(final boolean reSync, List<IIMResult> vehicles) {
		if (dealer != null) {
			new SyncIIMVehicleRelationshipsTask() {
				@Override
				protected void onPostExecute(BuySell2Valuation buySell2Valuation) {
					super.onPostExecute(buySell2Valuation);
					if (buySell2Valuation != null) {
						buySellDealerDataList = buySell2Valuation.getResults();
					}
					
					syncLocationData(reSync);
				}				
			}.call(dealer, vehicles);	
		}
	}
	
	/**
	 * Returns a new list, empty and unsorted for null input. It keeps only buy items, ordered by
	 * BuySellListComparator.
	 */
	protected List<IIMResult> getBuyListFromResults(List<IIMResult> dataResults) {
		List<IIMResult> buyDataList = new ArrayList<>();
		if (dataResults != null) {
			for (IIMResult iimResults : dataResults) {
				if (iimResults.isBuyItem()) {
					buyDataList.add(iimResults);
				}
			}
			buyDataList.sort(new BuySellListComparator());
		}
		return buyDataList;
	}

	/**
	 * Same as the buy filter, but keeps sell items.
	 */
	protected List<IIMResult> getSellListFromResults(List<IIMResult> dataResults) {
		List<IIMResult> sellDataList = new ArrayList<>();
		if (dataResults != null) {
			for (IIMResult iimResults : dataResults) {
				if (iimResults.isSellItem()) {
					sellDataList.add(iimResults);
				}
			}
			sellDataList.sort(new BuySellListComparator());
		}
		return sellDataList;
	}
	
	/**
	 * Starts no sync. The new dealer is used by the next syncBuySell, and null makes later syncs
	 * do nothing.
	 */
	public void changeDealer(Dealer dealer) {
		this.dealer = dealer;
	}
	
	/**
	 * Looks the view up by id on each call instead of using buy_sell_2_refresh.
	 */
	private void startOverallProgressIndicator() {
		ui.getBuySell2ListSwipeRefreshView(R.id.buy_sell_2_swipe_to_refresh).setRefreshing(true);		
    }
	
	private void stopOverallProgressIndicator() {
		ui.getBuySell2ListSwipeRefreshView(R.id.buy_sell_2_swipe_to_refresh).setRefreshing(false);		
    }

	/**
	 * Null until setSlidingTabLayout has run in the constructor.
	 */
	protected BuySellTabsAdapter getBuySellTabsAdapter() {
		return buySellTabsAdapter;
	}
	
	/**
	 * Sort the items in first order of Buy or Sell Score, then alphabetically by Vehicle Name
	 *
	 */
	public static class BuySellListComparator implements Comparator<IIMResult> {

		@Override
		public int compare(IIMResult previousObj, IIMResult latterObj) {
			// The scores are compared with the arguments reversed, so higher scores sort first.
			// Ties are broken by lower-cased name in ascending order. For example, scores 8.5 and
			// 7.2 put the 8.5 item first, and on equal scores "audi" comes before "BMW".
			return ComparisonChain.start().compare(
					Utils.formatToFloatRequiredDecimal(latterObj.getScore()),
					Utils.formatToFloatRequiredDecimal(previousObj.getScore()))
					.compare(previousObj.getName().toLowerCase(),
							latterObj.getName().toLowerCase()).result();
		}
		
	}
}
