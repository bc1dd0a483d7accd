/*
 * Builds the app's sliding side menu as a list, hides entries the current user or dealer may not
 * use, and routes taps on entries. It also shows a badge with the total count of exchange
 * notifications. onActivityCreated adds the footer, creates the helpers and may start two
 * background tasks, one for buy counts and one for sell counts. Each task writes its own counter,
 * and updateExchangeBannerCount shows their sum. onResume wires the header, settings and scan
 * icons, refreshes the dealer selection, then rebuilds and filters slidingMenuList before setting
 * the adapter. Clicks index into that filtered list and rely on setMenuBuilder having been called.
 */
package com.privebex.android.truetarget.slider;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.DateUtils;
import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.MainActivity;
import com.privebex.android.truetarget.OnlineActivity;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.SettingsActivity;
import com.privebex.android.truetarget.SlidingMenuListAdapter;
import com.privebex.android.truetarget.SlidingMenuListItem;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.ExchangeBuyerVehicle;
import com.privebex.android.truetarget.domain.ExchangeSellOffers;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.OfferItem;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;
import com.privebex.android.truetarget.task.ExchangeBuyListTask;
import com.privebex.android.truetarget.task.ExchangeSellListTask;
import com.privebex.android.widget.ImageViewTarget;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * @see ListFragment
 */
public class SlidingMenuListFragment extends ListFragment {
	/**
	 * Tag for the debug log line written in onActivityCreated.
	 */
	public final String TAG = "SlidingMenuListFragment";

	/**
	 * Filtered menu entries backing the adapter; onListItemClick indexes into it, so it must be
	 * the same list given to the adapter. It is rebuilt on each resume and after auction mode is
	 * toggled.
	 */
	protected List<SlidingMenuListItem> slidingMenuList;

	private ImageViewTarget mFooterView;

	/**
	 * Created in onActivityCreated and created again on every resume; several methods check it for
	 * null before use.
	 */
	protected DealerHelper dealerHelper;

	private UserPermissionHelper userPermissionHelper;

	private TrueTargetApplication app;
	
	private View dealerHeader;
	private ImageView settingsIcon;
	private ImageView slider_scan;
	private View rootView;

	private SharedPreferences userSettingsPrefs;

	/**
	 * Receives clicks on every entry except the auction mode toggle; if it is still null when such
	 * an entry is tapped, the user is logged out.
	 */
	private SlidingMenuBuilderBase slidingMenuBuilderBase;
	
	/**
	 * Captured in onAttach so that the async task callbacks can reach the activity; those
	 * callbacks check it for null first.
	 */
	private Activity mActivity;
	/**
	 * Buy recommendations whose notification preference is on; written by the buy task and added
	 * to exchangeSellCount for the badge.
	 */
	private int exchangeBuyCount = 0;
	
	/**
	 * Valid on-hold sell offers counted by getValidSellOffersCount; reset before each recount.
	 */
	private int exchangeSellCount = 0;
	
	/**
	 * Last sell offer list returned by the sell task, read by getValidSellOffersCount.
	 */
	public List<ExchangeSellOffers> sellAuctionList;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the dealer helper only when an Intent came back with them.
		if (dealerHelper != null && data != null) {
			dealerHelper.onActivityResult(getActivity(), requestCode, resultCode, data);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		rootView = inflater.inflate(R.layout.sliding_menu_list, null);
		return rootView;

	}

    /*
     * (non-Javadoc)
     * @see android.app.ListFragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		LayoutInflater Inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = Inflater.inflate(R.layout.sliding_menu_footer, null, false);
		// The footer is added as not selectable, so taps on it never reach onListItemClick. It is
		// added here, which runs before onResume sets any adapter.
		getListView().addFooterView(view, null, false);
		app = (TrueTargetApplication) mActivity.getApplicationContext();
		dealerHelper= new DealerHelper(getActivity());
		userPermissionHelper = new UserPermissionHelper(((TrueTargetApplication) getActivity().getApplication()).getUser_2(), null, dealerHelper.getNewAppraisalDealer());
		// Badge counts are fetched only when the user may see the exchange icon, the initial login
		// task has run, no dealer has basic inventory, and auction mode is off.
		if(userPermissionHelper.userCanViewExchangeIcon() && app.initialLoginTaskHasRun() && !dealerHelper.isAnyDealerBasicInventory() && !dealerHelper.isAuctionModeOn()){
			Log.d(TAG, "SlidingMenuListFragment getBuyList");	
			getExchangeNotificationCount();
		}
	}


	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		dealerHelper= new DealerHelper(getActivity());
		// The header, settings and scan views are looked up in the activity's layout, not in this
		// fragment's rootView.
		dealerHeader = getActivity().findViewById(R.id.dealerName_header_slider);
		dealerHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initDealerSelection();
			}
		});
		settingsIcon = (ImageView) getActivity().findViewById(R.id.settings_icon);
		settingsIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSettingsActivity();
			}
		});
		app = (TrueTargetApplication) mActivity.getApplicationContext();
		slider_scan = (ImageView) getActivity().findViewById(R.id.slider_scan);
		slider_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In auction mode with master view, the scan icon opens dealer selection instead
				// of scanning. Otherwise it scans only when the host is an OnlineActivity, and
				// does nothing for other hosts.
				if(dealerHelper.isAuctionModeOn() && dealerHelper.isMasterView()) {
					initDealerSelection();
				}
				else{
					OnlineActivity mOnlineActivity=null ;
					if( mActivity instanceof  OnlineActivity ){
						mOnlineActivity = (OnlineActivity)mActivity ;
					}
					if(mOnlineActivity != null) {
						mOnlineActivity.vinScanAction();
					}
				}
			}
		});
		// Preferences file is per user (name plus user eid); onListItemClick stores the auction
		// mode flag in it.
		userSettingsPrefs = mActivity.getSharedPreferences("SettingsActivity" + app.getUser_2().getEid(), Context.MODE_PRIVATE);
		userPermissionHelper = new UserPermissionHelper(((TrueTargetApplication) getActivity().getApplication()).getUser_2(), null, dealerHelper.getNewAppraisalDealer());
		// May start MainActivity if the selected dealer lacks activity permission; the rest of
		// resume still runs.
		updateDealerSelection();
		slidingMenuList = SlidingMenuList.getSlidingMenu(getActivity());
		// applyPermissions replaces slidingMenuList with a filtered copy, so the adapter and the
		// click positions both use the filtered list.
		applyPermissions();
		if(slidingMenuList == null) return;

		setListAdapter(new SlidingMenuListAdapter(getActivity(), R.layout.sliding_menu_list_row, slidingMenuList));
	}


	protected void initDealerSelection()
	{
		// Passes true to the helper's dealer selection.
		if(dealerHelper != null) dealerHelper.initDealerSelection(getActivity(), true);
	}
	
	protected void updateDealerSelection(){
		if(dealerHelper != null) {
			dealerHelper.updateDealerSelection(getActivity());
			// After the selection refresh, a dealer without activity permission sends the user to
			// MainActivity.
			boolean canViewActivity = dealerHelper.checkIfDealerHasActivityPermission(getActivity(), ((TrueTargetApplication) getActivity().getApplication()).getUser_2(), dealerHelper.getNewAppraisalDealer());
			if(!canViewActivity){
				startMainActivity();
			}
		}
	}
	
	private void startSettingsActivity(){
		Intent i = new Intent(getActivity(), SettingsActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("sliding_animation", true);
		// The activity starts this, so the result for request code 7 goes to the activity's
		// onActivityResult, not directly to this fragment's.
		getActivity().startActivityForResult(i, 7); 
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	protected void startMainActivity()
	{
		Intent intent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
		// Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP
		// removes activities above an existing MainActivity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getActivity().getApplicationContext().startActivity(intent);
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.ListFragment#onListItemClick(android.widget.ListView,
	 * android.view.View, int, long)
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		l.setSelection(position);
		// Position maps straight into slidingMenuList because the only footer is not selectable.
		SlidingMenuListItem slidingMenuListItem = slidingMenuList.get(position);

		if (slidingMenuListItem.Name.equalsIgnoreCase(Utils.getResourceString(getActivity(),
				R.string.tabs_auction_mode))) {
			String auctionModePrefStr = "auction.mode" + app.getUser_2().getEid();
			// Toggles the per-user auction flag, whose default is false. apply() updates the
			// in-memory preferences at once, so the read just below sees the new value. Example:
			// false becomes true, and the appraisal and inventory services are stopped.
			userSettingsPrefs.edit()
					.putBoolean(auctionModePrefStr,
							!userSettingsPrefs.getBoolean(auctionModePrefStr, false)).apply();

			boolean auctionModeOn = userSettingsPrefs.getBoolean(auctionModePrefStr, false);
			if (!auctionModeOn) {
				((OnlineActivity) mActivity).checkAndSyncStatus();
			} else {
				((OnlineActivity) mActivity).stopAppraisalService();
				((OnlineActivity) mActivity).stopInventoryService();
			}
			// Toggling can change what the dealer may do; without permission the host is finished
			// and MainActivity is opened.
			boolean canViewActivity = dealerHelper.checkIfDealerHasActivityPermission(mActivity, getTrueTargetApp().getUser_2(), dealerHelper.getNewAppraisalDealer());
			if (!canViewActivity) {
				mActivity.finish();
				startMainActivity();
				return;
			}
			// Rebuilt because several entries (quick add, auction vehicles, wish list and others)
			// depend on auction mode.
			slidingMenuList = SlidingMenuList.getSlidingMenu(getActivity());
			applyPermissions();
			if(slidingMenuList == null) return;

			setListAdapter(new SlidingMenuListAdapter(getActivity(), R.layout.sliding_menu_list_row, slidingMenuList));
			String activityName = mActivity.getLocalClassName();
			// getLocalClassName gives the name relative to the app package, so the user is sent to
			// MainActivity unless already there.
			if (!"MainActivity".equals(activityName)) {
				startMainActivity();
			}
		}
		else {

			if (slidingMenuBuilderBase == null) {
				// Logs a breadcrumb to Crashlytics, then forces a logout because no builder can
				// handle the click.
				FirebaseCrashlytics.getInstance().log("Force logged out on SlidingMenuListFragment as slidingMenuBuilderBase is null");
				((TrueTargetApplication) getActivity().getApplication()).logout(null);
			} else if (slidingMenuListItem.Name.equalsIgnoreCase(Utils.getResourceString(getActivity(), R.string.tabs_quick_add)) ||
					slidingMenuListItem.Name.equalsIgnoreCase(Utils.getResourceString(getActivity(), R.string.tabs_manual_entry))) {
				TrueTargetApplication app = (TrueTargetApplication) getActivity().getApplication();
				// Quick add and manual entry need the network; the alert's displayed flag is reset
				// before the alert is shown.
				if (!app.isNetworkConnected()) {
					Alerts.setNoNetworkConnectionAlertIsDisplayed(false);
					Alerts.showNoNetworkConnectionAlert(getActivity(), true);
				} else if (dealerHelper.isAuctionModeOn() && dealerHelper.isMasterView()) {
					initDealerSelection();
				} else {
					slidingMenuBuilderBase.onListItemClick(slidingMenuListItem);
				}
			} else {
				slidingMenuBuilderBase.onListItemClick(slidingMenuListItem);
			}
		}
	}
	
	/**
	 * Sets the menu builder that handles menu item clicks
	 * 
	 * @param menuBuilder
	 */
	public void setMenuBuilder(SlidingMenuBuilderBase menuBuilder) {
		this.slidingMenuBuilderBase = menuBuilder;
	}

	/**
	 * @return the menuBuilder
	 */
	public SlidingMenuBuilderBase getSlidingMenuBuilderBase() {
		return slidingMenuBuilderBase;
	}

	/**
	 * Loops over the original list and removes from a copy, so removals never shift the indices
	 * still being visited. Names are compared without regard to case against string resources,
	 * plus the literal "SCAN". Entries with unknown names are dropped. Example: a user who may see
	 * both buy-sell icons loses the first buy-sell entry and keeps buy-sell 2. Also shows the
	 * master view marker in master view and hides the scan icon there while keeping its space
	 * (INVISIBLE).
	 */
	private void applyPermissions(){
		boolean isMasterView = dealerHelper.isMasterView();
		View masterView = getActivity().findViewById(R.id.master_view);
		if(masterView != null){
			masterView.setVisibility(isMasterView ? View.VISIBLE : View.GONE);
		}
		slider_scan.setVisibility(isMasterView ? View.INVISIBLE : View.VISIBLE);
		List<SlidingMenuListItem> list = new ArrayList<SlidingMenuListItem>(slidingMenuList);
		for (int i = 0; i < slidingMenuList.size(); i++) {
			if (slidingMenuList.get(i).Name.equalsIgnoreCase("SCAN") ||
					slidingMenuList.get(i).Name.equalsIgnoreCase(Utils.getResourceString(getActivity(), R.string.tabs_appraisals)) ||
					slidingMenuList.get(i).Name.equalsIgnoreCase(Utils.getResourceString(getActivity(), R.string.tabs_settings))) {
				continue;
			} else if (slidingMenuList.get(i).Name.equalsIgnoreCase(Utils.getResourceString(getActivity(), R.string.tabs_inventory))) {
				if (dealerHelper.canViewInventoryIcon(getActivity(), null)) {
					continue;
				} else {
					list.remove(slidingMenuList.get(i));
				}
			}else if (slidingMenuList.get(i).Name.equalsIgnoreCase(Utils.getResourceString(getActivity(), R.string.tabs_exchange))) {
				if (userPermissionHelper.userCanViewExchangeIcon()) {
					continue;
				} else {
					list.remove(slidingMenuList.get(i));
				}
			}else if (slidingMenuList.get(i).Name.equalsIgnoreCase(Utils.getResourceString(getActivity(), R.string.tabs_buy_sell))) {
				// Buy-sell and buy-sell 2 are exclusive: the first is shown only when the user
				// lacks buy-sell 2 permission.
				if (userPermissionHelper.userCanViewBuySellIcon()&& !userPermissionHelper.userCanViewBuySell2Icon()) {
					continue;
				} else {
					list.remove(slidingMenuList.get(i));
				}
			}else if (slidingMenuList.get(i).Name.equalsIgnoreCase(Utils.getResourceString(getActivity(), R.string.tabs_buy_sell_2))) {
				if (userPermissionHelper.userCanViewBuySell2Icon()) {
					continue;
				} else {
					list.remove(slidingMenuList.get(i));
				}
			} else if (slidingMenuList.get(i).Name.equalsIgnoreCase(Utils.getResourceString(getActivity(), R.string.tabs_quick_add))) {
				if (!dealerHelper.isAuctionModeOn()){
					continue;
				} else {
					list.remove(slidingMenuList.get(i));
				}
			}
			else if (slidingMenuList.get(i).Name.equalsIgnoreCase(Utils.getResourceString(getActivity(), R.string.tabs_manual_entry))){
				continue; // always display this menu item
			}
			else if (slidingMenuList.get(i).Name.equalsIgnoreCase(Utils.getResourceString(getActivity(), R.string.tabs_auction_mode))) {
				if (userPermissionHelper.userCanViewAuction()) {
					continue;
				} else {
					list.remove(slidingMenuList.get(i));
				}
			}
			else if (slidingMenuList.get(i).Name.equalsIgnoreCase(Utils.getResourceString(getActivity(), R.string.tabs_auction_vehicles))) {
				// Auction vehicles, buyer recommendations and run list search require both the
				// auction permission and auction mode on.
				if (userPermissionHelper.userCanViewAuction() && dealerHelper.isAuctionModeOn()) {
					continue;
				} else {
					list.remove(slidingMenuList.get(i));
				}
			}
			else if (slidingMenuList.get(i).Name.equalsIgnoreCase(Utils.getResourceString(getActivity(), R.string.tabs_buyer_recommendations))) {
				if (userPermissionHelper.userCanViewAuction() && dealerHelper.isAuctionModeOn()) {
					continue;
				} else {
					list.remove(slidingMenuList.get(i));
				}
			} else if (slidingMenuList.get(i).Name.equalsIgnoreCase(Utils.getResourceString(getActivity(), R.string.tabs_search_runlists))) {
				if (userPermissionHelper.userCanViewAuction() && dealerHelper.isAuctionModeOn()) {
					continue;
				} else {
					list.remove(slidingMenuList.get(i));
				}
			}else if (slidingMenuList.get(i).Name.equalsIgnoreCase(Utils.getResourceString(getActivity(), R.string.tabs_wish_list))) {
				// The wish list needs wish list permission for the new appraisal dealer and
				// auction mode on.
				if (userPermissionHelper.userCanViewWishList(dealerHelper.getNewAppraisalDealer()) && dealerHelper.isAuctionModeOn()) {
					continue;
				} else {
					list.remove(slidingMenuList.get(i));
				}
			} else {
				// unknown menu items are not displayed
				list.remove(slidingMenuList.get(i));
			}
		}
		slidingMenuList = list;

	}

	/**
	 * Shows the no-network alert whenever it returns false.
	 */
	protected boolean isNetworkConnected() {
		boolean isConnected = ((TrueTargetApplication) getActivity().getApplication()).isNetworkConnected();
		if (!isConnected) {
			Alerts.showNoNetworkConnectionAlert(getActivity(), true);
		}
		return isConnected;
	}
	
	/***
	 * Determine the number of counts displayed in exchange icon
	 */
	private void getExchangeNotificationCount() {
		// Sell counts are fetched before buy counts, but both tasks run asynchronously. Each one
		// refreshes the badge when it finishes, so until the other completes the badge shows a
		// partial sum.
		if (isNetworkConnected()) {
			getSellCount();
			getBuyCountIfNeeded();
		}
	}

	/***
	 * Get buyer recommendations count for current selected dealer
	 */
	private void getBuyCountIfNeeded() {
		// The dealer is captured when the request starts, so that updateExchangeBannerCount can
		// ignore a result after the user switches dealer.
		final String exchangeNotificationDealerEid = dealerHelper.getNewAppraisalDealerSetting();
		new ExchangeBuyListTask() {
            protected void onPreExecute() {
                super.onPreExecute();
                exchangeBuyCount = 0;
            };
            @Override
            protected void onPostExecute(List<ExchangeBuyerVehicle> exchangeBuyerVehicles) {
                super.onPostExecute(exchangeBuyerVehicles);
                exchangeBuyCount = 0;
                if (mActivity != null) {
                    SharedPreferences sharedPreferences = Prefs.get(mActivity.getApplicationContext());
                    if (exchangeBuyerVehicles != null) {
                        for (int i = 0; i < exchangeBuyerVehicles.size(); i++) {
                            // A vehicle counts unless its "exchange.notification" preference,
                            // keyed by vehicle eid, is false; the default is true. Example: 3
                            // vehicles, one muted, gives 2.
                            if (sharedPreferences.getBoolean("exchange.notification" + exchangeBuyerVehicles.get(i).getAuction().getVehicle_eid(), true)) {
                                exchangeBuyCount++;
                            }
                        }
                        updateExchangeBannerCount(exchangeNotificationDealerEid);
                    } else {
                        // A null result sets the count to zero without touching the badge.
                        exchangeBuyCount = 0;
                    }
                }
            }
        }.call(exchangeNotificationDealerEid, false);
	}
	
	/***
	 * Get valid sell offers count when the last sync is a day old
	 */
	private void getSellCount() {
		// The sell request is skipped unless DateUtils.isDayAgo reports true for the stored
		// timestamp; if none is stored, the timestamp is 0.
		long lastSellCountSyncTimestamp =  Prefs.get(getActivity()).getLong("sell.count.sync.timestamp", 0L);
		boolean shouldUpdateSellCount = DateUtils.isDayAgo(lastSellCountSyncTimestamp);
		if (!shouldUpdateSellCount) return;
		final String exchangeNotificationDealerEid = dealerHelper.getNewAppraisalDealerSetting();
		new ExchangeSellListTask(){
			protected void onPreExecute() {
				super.onPreExecute();
				exchangeSellCount = 0;
			};
			
			@Override
			protected void onPostExecute(List<ExchangeSellOffers> exchangeSellOffers) {
				super.onPostExecute(exchangeSellOffers);
				// A null result leaves the count and the badge as they were.
				if (exchangeSellOffers != null) {
					// Reset before the recount because getValidSellOffersCount adds to this field.
					exchangeSellCount = 0;
					sellAuctionList = exchangeSellOffers;
					getValidSellOffersCount();
					updateExchangeBannerCount(exchangeNotificationDealerEid);
				}
			}
		}.call(false);
		
	}
	
	/**
	 * Ignores results fetched for a dealer that is no longer selected. The badge shows the sum of
	 * both counts and is hidden at zero. Example: buy 2 and sell 3 shows "5".
	 */
	private void updateExchangeBannerCount(String dealerEid) {
		if (mActivity == null) return ;
		String currentSelectedDealerEid = dealerHelper.getNewAppraisalDealerSetting();
		if (currentSelectedDealerEid.equals(dealerEid) &&
				(mActivity.findViewById(R.id.exchange_count_badge) != null)) {
			if ((exchangeBuyCount + exchangeSellCount) > 0) {
				mActivity.findViewById(R.id.exchange_count_badge).setVisibility(View.VISIBLE);
				((TextView)mActivity.findViewById(R.id.exchange_count_badge)).setText(""+(exchangeBuyCount + exchangeSellCount));
			} else {
				mActivity.findViewById(R.id.exchange_count_badge).setVisibility(View.GONE);
			}
		} 
	}
	
	/**
	 * For each sell offer group, looks up the vehicle in the local inventory by eid. Groups whose
	 * vehicle is not there, or that have no valid offers, are skipped; otherwise the count of
	 * valid offers is added to exchangeSellCount.
	 */
	private void getValidSellOffersCount()
	{
        LocalVehicleRepository inventoryRepository = new DbVehicleRepository(mActivity);
        if(sellAuctionList != null)
        {
            for(int i=0;i<sellAuctionList.size();i++){
                InventoryVehicle inventoryVehicle = inventoryRepository.getInventoryVehicleByEid(sellAuctionList.get(i).getVehicleEid());
                ExchangeSellOffers exchangeSellOffersTemp = sellAuctionList.get(i);
                ExchangeSellOffers validExchangeSellOffers = getValidExchangeSellVehicles(exchangeSellOffersTemp,inventoryVehicle);
                if(inventoryVehicle == null || (validExchangeSellOffers.getOfferItemsList() == null || validExchangeSellOffers.getOfferItemsList().size() == 0))
                    continue;
                exchangeSellCount += validExchangeSellOffers.getOfferItemsList().size();
            }
        }
	}

    /**
     * Returns a new group with the host auction id and vehicle eid copied over. Its offer list is
     * null when the vehicle or the offers are missing. Otherwise it keeps only offers that are
     * unexpired (0), have status "ONHOLD", and belong to a vehicle of the selected dealer.
     * Example: 4 offers with one expired and one in another status keeps 2, or 0 if the vehicle
     * belongs to another dealer.
     */
    private ExchangeSellOffers getValidExchangeSellVehicles(ExchangeSellOffers exchangeSellOffersLocal, Vehicle inventoryVehicle)
    {
        ExchangeSellOffers exchangeSellOffers = new ExchangeSellOffers();

        List<OfferItem> offerItem = null;
        if(inventoryVehicle == null || exchangeSellOffersLocal.getOfferItemsList() == null || exchangeSellOffersLocal.getOfferItemsList().size() == 0) {
            exchangeSellOffers.setOfferItemsList(offerItem);
            exchangeSellOffers.setHostAuctionId(exchangeSellOffersLocal.getHostAuctionId());
            exchangeSellOffers.setVehicleEid(exchangeSellOffersLocal.getVehicleEid());
            return exchangeSellOffers;
        }

        offerItem = new ArrayList<OfferItem>(exchangeSellOffersLocal.getOfferItemsList().size());
        for(int j=0;j<exchangeSellOffersLocal.getOfferItemsList().size();j++)
            if(((OfferItem) exchangeSellOffersLocal.getOfferItemsList().get(j)).getExpired() == 0 && ((OfferItem) exchangeSellOffersLocal.getOfferItemsList().get(j)).getOfferStatus().equals("ONHOLD") &&(dealerHelper.getNewAppraisalDealerSetting().equals(inventoryVehicle.getDealerEid())))
                offerItem.add((OfferItem) exchangeSellOffersLocal.getOfferItemsList().get(j));

        exchangeSellOffers.setOfferItemsList(offerItem);
        exchangeSellOffers.setHostAuctionId(exchangeSellOffersLocal.getHostAuctionId());
        exchangeSellOffers.setVehicleEid(exchangeSellOffersLocal.getVehicleEid());

        return exchangeSellOffers;
    }

	protected TrueTargetApplication getTrueTargetApp() {
		// Reads the application through mActivity rather than getActivity().
		return (TrueTargetApplication) (mActivity.getApplication());
	}

}
