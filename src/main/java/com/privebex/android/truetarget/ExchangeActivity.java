/*
 * Shows the dealer's exchange activity in two swiped tabs. The buy tab lists other dealers'
 * auctions, sorted newest first, filtered by saved preferences and grouped under one dated header
 * per day. The sell tab lists the user's own inventory vehicles that hold valid on-hold offers.
 * Background tasks fill buyAuctionList and sellAuctionList, and their completion callbacks call
 * displayBuyerList or displaySellerList, which build merged adapters for the list fragments
 * registered in onFragmentViewCreated and refresh the shared status texts. Push notifications
 * enter through onNewIntent, which switches dealer and tab and sets isPushNotification so the load
 * callbacks open the matching detail screen. Tapping a buy row finds or creates an appraisal and
 * fetches equipment data before the detail screen opens, while two counters pair the start and
 * stop calls of the loading dialog and the refresh spinner.
 */
package com.privebex.android.truetarget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.commonsware.cwac.merge.MergeAdapter;
import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.DateUtils;
import com.privebex.android.helper.LoadingDialog;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.truetarget.adapter.ExchangeAdapter;
import com.privebex.android.truetarget.adapter.ExchangeBuyerAdapter;
import com.privebex.android.truetarget.adapter.TabsAdapter;
import com.privebex.android.truetarget.domain.AppraisalType;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.ExchangeBuyerEquipmentData;
import com.privebex.android.truetarget.domain.ExchangeBuyerVehicle;
import com.privebex.android.truetarget.domain.ExchangeEventsData;
import com.privebex.android.truetarget.domain.ExchangeSellOffers;
import com.privebex.android.truetarget.domain.OfferItem;
import com.privebex.android.truetarget.domain.StyleCategory;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.VehicleSyncParam;
import com.privebex.android.truetarget.repository.LocalHistoryReportRepository;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.repository.StyleRepository;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;
import com.privebex.android.truetarget.repository.web.WebVehicleRepository;
import com.privebex.android.truetarget.task.ExchangeBuyAuctionsDataTask;
import com.privebex.android.truetarget.task.ExchangeBuyListTask;
import com.privebex.android.truetarget.task.ExchangeSellListTask;
import com.privebex.android.truetarget.task.ExportVehicleTask;
import com.privebex.android.truetarget.task.GetInventoryVehicleTask;
import com.privebex.android.truetarget.task.SyncTrueScoreTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.ExchangeListSwipeRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * Handles interactions with Exchange. Allows the user to see exchangeVehicleList of Sell and
 * exchangeVehicleList the Buyer Auctions
 */
public class ExchangeActivity extends OnlineActivity implements TabsListFragment.Listener{

	public static final String TAG = "ExchangeActivity";
	/**
	 * Intent extra key read in onNewIntent; when true, the next displaySellerList finishes and
	 * restarts this activity and reopens the offers list of lastSelectedVehicleEid if that vehicle
	 * is still listed.
	 */
	public static final String REDIRECT = "REDIRECT";
    /**
     * Intent extra key checked once in onCreate; true moves the pager to the sell tab after the
     * initial loads have been started.
     */
    public static final String SHOW_SELL = "SHOW_SELL";
    private boolean redirect =false;
    private boolean showSell =false;
	/**
	 * Wraps the content view and is built only after forceCheckLogin succeeds, so every method
	 * touching the status texts or the refresh view relies on onCreate having got that far.
	 */
	private ViewHolder ui;
	private Vehicle invVehicle;
	/**
	 * Buy-side vehicle last chosen, by a row tap or by a push match in
	 * searchForNotificationVehicle; getAppraisalForSelectedVehicle, its worker thread,
	 * exchangeBuyAuctionData and startBuyVehicleDetail all read it, so it must be set before that
	 * chain starts.
	 */
	private ExchangeBuyerVehicle offerVeh;
	private Context context;
	/**
	 * Serve as tab titles, tab content descriptions, values of currentSelection and the listSelect
	 * argument of getInventoryVehicle, which compares them ignoring case.
	 */
	public static final String BUY="buy";
    public static final String SELL="sell";
    /**
     * Argument key read from each TabsListFragment to tell the buyer page (0) from the seller page
     * (1).
     */
    private static final String INDEX = "index";
	/**
	 * Both tabs share the same three status TextViews, so setBuyerVisible and setSellerVisible
	 * only write them while this value names their own tab; it starts as BUY and changes in
	 * onPageSelected.
	 */
	private String currentSelection;
	private DbVehicleRepository dbVehicleRepo;
	/**
	 * Null until onFragmentViewCreated runs for that page; the display methods then skip setting
	 * an adapter, and onFragmentViewCreated calls them again so data loaded earlier still appears.
	 */
	private ListFragment fragmentBuyer,fragmentSeller;
	private TextView noOffersTextView,loadingSellListTextView,buySellSectionHeader;
	private Menu exchangeMenu;
	
	/**
	 * Raw sell offers from the last load that returned a list; a null result leaves the previous
	 * list in place.
	 */
	private List<ExchangeSellOffers> sellAuctionList;
    /**
     * Replaced by every buy load result, null included; displayBuyerList sorts it in place.
     */
    private List<ExchangeBuyerVehicle> buyAuctionList;
	/**
	 * Rebuilt by each displaySellerList call: locally stored inventory vehicles carrying at least
	 * one valid offer, each with those offers attached.
	 */
	private List<Vehicle> filteredSellerOffersList;
	private  ExchangeBuyerEquipmentData buyerEquipmentData;
	/**
	 * Set from the intent in onNewIntent and cleared only by a push of an unlisted type or by
	 * request 26 returning, so every buy or sell load that finishes meanwhile takes the
	 * notification path in its callback.
	 */
	private boolean isPushNotification;
    /**
     * Set when a sell row is tapped; the REDIRECT handling in displaySellerList looks this eid up
     * again in the rebuilt list.
     */
    private String lastSelectedVehicleEid;
    /**
     * The notification's "message" bundle, read by the sell load callback; it is assigned together
     * with isPushNotification, so that callback never sees the flag without it.
     */
    private Bundle notificationBundle;
    private WebVehicleRepository webVehicleRepo;
    private StyleCategory selectedStyle;
    private AppraisalVehicle appraisal;
    private static final int SELL_TAB =1;
    private static final int BUY_TAB =0;
    /**
     * Compared with each auction's vehicle eid in searchForNotificationVehicle; a null value
     * matches nothing.
     */
    private String pushBuyVehicleEid=null;
    /**
     * Nesting count for loadingDialog; startProgress and stopProgress must be paired, as the
     * dialog is dismissed only when the count returns to exactly zero.
     */
    private int numElementsLoading = 0;
    private LoadingDialog loadingDialog;
    /**
     * Result of filterBuyList; it can be the very same list object as buyAuctionList when no
     * filter restricts the list.
     */
    private List<ExchangeBuyerVehicle> filterBuyList=null;
    /**
     * Drive the loading texts in setSellerVisible and setBuyerVisible; each is set in its task's
     * onPreExecute and reset when the result arrives.
     */
    private boolean isLoadingSellList=false;
    private boolean isLoadingBuyList=false;
	private SlidingTabLayout slidingTabLayout=null;
	private ViewPager mViewPager=null;
	private ExchangeListSwipeRefreshView exchangeRefresh;
	/**
	 * Created while the activity is constructed, so work posted to it runs on the main thread
	 * after the swipe callback has returned.
	 */
	private Handler swipeRefreshHandler = new Handler();
    /**
     * Counts buy loads that keep the pull-to-refresh spinner showing; see
     * startOverallProgressIndicator.
     */
    private int numElementsRefreshing = 0;

	/**
	 * Builds the toolbar, repositories and dialog first, then returns early if forceCheckLogin
	 * fails, before any view lookup; otherwise it wires the dealer header, the two tab pages and
	 * the initial loads.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_swipe_refresh_layout);
		Toolbar toolBar=(Toolbar) findViewById(R.id.custom_toolbar);
		setSupportActionBar(toolBar);
		enableActionBarHomeMenu();
		// The application context, used for string lookups in filterBuyList and as the context of
		// the filter intent.
		context = getApplicationContext();
		currentSelection=BUY;
		webVehicleRepo = new WebVehicleRepository(this);
		dbVehicleRepo = new DbVehicleRepository(this);
		loadingDialog = new LoadingDialog(this);
		if (!forceCheckLogin()) {
			return;
		}

		ui = new ViewHolder(findViewById(android.R.id.content));
		updateDealerSelection();
		initExchangeSwipeRefreshLayout();
		noOffersTextView =ui.getTextView(R.id.noOffersTextView);
		loadingSellListTextView=ui.getTextView(R.id.loadingSellTextView);
		buySellSectionHeader=ui.getTextView(R.id.sectionHeader);



		View dealersHeader = findViewById(R.id.dealerName_header);
		TextView dealerName = (TextView) dealersHeader.findViewById(R.id.dealer_name_display);
		// Any non-empty change of the dealer name shown here rebuilds the sell list and starts a
		// buy load through MyDealerTextChangedListener.
		dealerName.addTextChangedListener(new MyDealerTextChangedListener());
		// Some layouts carry a second dealer name header; its text gets the same listener.
		if (findViewById(R.id.dealerName_header_slider) != null)
		{
			View dealerNameSelectedDealers = findViewById(R.id.dealerName_header_slider);
			TextView dealer_nameS = (TextView) dealerNameSelectedDealers.findViewById(R.id.dealer_name_display);
			dealer_nameS.addTextChangedListener(new MyDealerTextChangedListener());
		}
		dealersHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				initDealerSelection();
			}
		});


		// The tab order here must match onPageSelected, which maps position 0 to BUY and 1 to
		// SELL, and onFragmentViewCreated, which reads index 0 as the buyer page and 1 as the
		// seller page.
		TabsAdapter adapter=new TabsAdapter(getSupportFragmentManager());
		adapter.addTab(BUY,new TabsListFragment(),BUY_TAB);
		adapter.addTab(SELL,new TabsListFragment(),SELL_TAB);
		mViewPager=(ViewPager)findViewById(R.id.view_pager);
		mViewPager.setAdapter(adapter);
		slidingTabLayout = (SlidingTabLayout) findViewById(R.id.livestream_sliding_tabs);
		slidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
		setSlidingTabLayoutContentDescriptions();
		slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
		slidingTabLayout.setDistributeEvenly(true);
		slidingTabLayout.setViewPager(mViewPager);
		slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Choosing the sell tab reloads the sell list with refresh set each time it is
				// selected, and the filter menu item is shown only on the buy tab.
				if(position==0) {
					currentSelection=BUY;
					enableFilterMenu(true);
					setBuyerVisible();
				}else if(position==1){
					currentSelection=SELL;
					loadExchangeSellList(true);
					enableFilterMenu(false);
					setSellerVisible();

				}
				ui.getExchangeListSwipeRefreshView(R.id.exchange_swipe_to_refresh).setCurrentExchangeFragment(currentSelection);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// A push intent counts only when it carries isPushNotification true and a "message" bundle
		// with a type; then onNewIntent chooses the loads to run, otherwise the buy list is loaded
		// here directly.
		if (getIntent().getExtras() != null &&
            getIntent().getExtras().getBoolean("isPushNotification", false) &&
            getIntent().getExtras().getBundle("message") != null &&
            getIntent().getExtras().getBundle("message").getString("type") != null) {
			
			onNewIntent(getIntent());
		}

		else {
			loadExchangeBuyListIfNeeded();
		}

		// Read after the push handling, so SHOW_SELL can still move the pager to the sell tab; it
		// is reset at once so it applies only to this creation.
		if(getIntent().getExtras()!=null){
			showSell = getIntent().getExtras().getBoolean(SHOW_SELL, false);
		}
		if(showSell){
			mViewPager.setCurrentItem(1);
			showSell = false;
		}
		// Registered last; its onCreateMenu checks currentSelection, which may already be SELL by
		// then.
		handleMenuCreation();
		
	}
	@Override
	protected View inflateBinding(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(R.layout.exchange_swipe_refresh_layout, null);
	}

	/**
	 * Sets content descriptions for the tab indicators
	 */
	private void setSlidingTabLayoutContentDescriptions (){
		slidingTabLayout.setContentDescription(0, BUY);
		slidingTabLayout.setContentDescription(1, SELL);
	}

	/**
	 * A swipe always reloads the buy list with refresh true, whichever tab is showing; when
	 * offline, stopOverallProgressIndicator hides the spinner the swipe itself started, since no
	 * load began.
	 */
	private void initExchangeSwipeRefreshLayout() {
		exchangeRefresh=ui.getExchangeListSwipeRefreshView(R.id.exchange_swipe_to_refresh);
		exchangeRefresh.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);
		exchangeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				swipeRefreshHandler.post(new Runnable() {
					@Override
					public void run() {
						if (isNetworkConnectedAndNotify()) {
							loadExchangeBuyList(true);
						}else{
							stopOverallProgressIndicator();
						}
					}
				});
			}
		});

	}

	/**
	 * Each buy load calls this in onPreExecute and stopOverallProgressIndicator when it ends, so
	 * the spinner stays on until every started load has stopped. Example: two loads raise the
	 * count to 2; the first finishing drops it to 1 with the spinner still showing; the second
	 * drops it to 0 and hides it.
	 */
	private void startOverallProgressIndicator() {
		numElementsRefreshing++;
		if(numElementsRefreshing>0){
			ui.getExchangeListSwipeRefreshView(R.id.exchange_swipe_to_refresh).setRefreshing(true);
		}
	}

	/**
	 * Clamped at zero, so an extra stop, such as an offline swipe with no load running, cannot
	 * push the count negative and keep later loads from hiding the spinner.
	 */
	private void stopOverallProgressIndicator() {
		numElementsRefreshing--;
		if(numElementsRefreshing<=0){
			numElementsRefreshing=0;
			ui.getExchangeListSwipeRefreshView(R.id.exchange_swipe_to_refresh).setRefreshing(false);
		}
	}

	/**
	 * Looks the vehicle up only in the local database; a null eid, or an eid not stored locally,
	 * gives null.
	 */
	private Vehicle getVehicleFromEid(String vehicleEid) {
		Vehicle invVehicle = null;
		if (vehicleEid != null)
		{
				LocalVehicleRepository dbRepo = new DbVehicleRepository(this);
				invVehicle = dbRepo.getInventoryVehicleByEid(vehicleEid);
		}
		return invVehicle;
	}

    /**
	 * This method handles directly opening offers through a push notification
	 * iff the needed vehicle offers are still within the exchange sell list 
	 */
	private void startSellOfferDetail(Vehicle invVehicle, String hostAuctionId, String specificOfferId) {
		// Opens the offer detail only when the vehicle and the offer id are both known and the
		// offer is found; any other case falls back to rebuilding the sell list.
		OfferItem vehicleOffer = null;
		if (specificOfferId != null && invVehicle != null) 
		{
			vehicleOffer = getPushOffer(specificOfferId, invVehicle.getEid());
		}
		
		if (vehicleOffer != null) 
		{
		    Intent intent = new Intent(this, ExchangeOfferDetails.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("vehicle_eid", invVehicle.getEid());
            intent.putExtra("buyer_dealership_name", vehicleOffer.getDealerName());
            intent.putExtra("host_auction_id", hostAuctionId);
            intent.putExtra("offer_id", specificOfferId);
            intent.putExtra("offer_amount", vehicleOffer.getOfferPrice());
            intent.putExtra("webservice_dealer_eid", vehicleOffer.getBuyerDealerEid());
            intent.putExtra("buyer_user_eid", vehicleOffer.getBuyerUserEid());
			// Request code 26 makes onActivityResult reload the sell list and the buy list when
			// the detail screen returns.
			startActivityForResult(intent,26);
		}
		else //if the vehicle could not be found within offers display list
		{
			displaySellerList();
		}
	}

	/**
	 * Returns the requested offerItem within ExchangeSellOffers list
	 *
	 * @param offerItemId
	 * @return The CurrentExchangSell Offer
	 */
	private OfferItem getPushOffer(String offerItemId, String vehicleEid) {
		// Searches the raw sellAuctionList, not the filtered valid offers, returning the first
		// offer whose auction belongs to vehicleEid and whose id equals offerItemId; null when the
		// list is not loaded or nothing matches.
		OfferItem offer= null;
		if (sellAuctionList != null) 
		{
			for (int i = 0; i < sellAuctionList.size(); i++)
			{
				if (sellAuctionList.get(i).getVehicleEid().equals(vehicleEid) && sellAuctionList.get(i).getOfferItemsList() != null && sellAuctionList.get(i).getOfferItemsList().size() != 0) 
				{
					for (int j = 0; j < sellAuctionList.get(i).getOfferItemsList().size(); j++)
					{
						if (((OfferItem) sellAuctionList.get(i).getOfferItemsList().get(j)).getOfferId().equals(offerItemId))
						{
							offer = (OfferItem) sellAuctionList.get(i).getOfferItemsList().get(j);
							return offer;
						}
					}
				}
			}
		}
		return offer;
	}

	/**
	 * Starts an {@link ExchangeVehicleOffersActivity}, passing the selected vehicle to it 
	 */
	private void startSellOffersList(Vehicle vehicle, boolean fromListSelect) {
		// The offers passed on are the valid ones attached by displaySellerList, so vehicle must
		// come from filteredSellerOffersList; fromListSelect is true for a row tap and false for
		// the REDIRECT reopening.
		Intent details = new Intent(this, ExchangeVehicleOffersActivity.class);
		details.putExtra("vehicle_eid", vehicle.getEid());
		details.putExtra("details_redirect", fromListSelect);
		details.putExtra("offers", vehicle.getValidExchangeSellOffers());
		startActivityForResult(details,26);
	}

	/**
	 * Starts an {@link ExchangeBuyVehicleDetailActivity}, passing the selected vehicle to it 
	 */
	public void startBuyVehicleDetail()
	{
		// Requires offerVeh, buyerEquipmentData and appraisal, which exchangeBuyAuctionData has
		// set by the time it calls this; the vehicle's modified flag is reset before the screen
		// opens, and request 26 triggers the reloads in onActivityResult.
		Intent intent = new Intent(this, ExchangeBuyVehicleDetailActivity.class);
		intent.putExtra("offerVehicle", offerVeh);
        offerVeh.setBuyerVehicleOfferModified(false);
		intent.putExtra("offerVehicleDetails", buyerEquipmentData);
        getTrueTargetApp().setCurrentVehicle(appraisal);
		startActivityForResult(intent,26);
	}

	/**
	 * Generates a listfragment of available buyer exchange auctons based upon the current buyer filter settings
	 */
	private void displayBuyerList() 
	{
		// Sorting happens in place, and filtering only when a buy list exists; the filtered list
		// is then cut into one section per calendar day, each a dated header view followed by an
		// adapter of that day's vehicles. Example: vehicles created on day 5, day 5 and day 4 give
		// header 5 with a count of 2 in the plural string and its two rows, then header 4 with a
		// count of 1 in the singular string and one row.
		MergeAdapter adapter = new MergeAdapter();

		if(buyAuctionList!=null){
			Collections.sort(buyAuctionList,new CustomComparator());
			filterBuyList=filterBuyList();
		}

		Date startDate = null;
		List<ExchangeBuyerVehicle> listToDate = null;
		View headerView = null;
		if (filterBuyList != null && filterBuyList.size() > 0) {

			for (int i = 0; i < filterBuyList.size(); i++) {
				final ExchangeBuyerVehicle offerToVehicle = filterBuyList.get(i);
				Date createdDate  = offerToVehicle.getAuction().getDateCreated();
				// A missing creation date is treated as now, so such vehicles land under today's
				// header.
				if(createdDate == null) {
					createdDate = new Date();
				}
				// Because the list is sorted by date, days arrive in order and a new header starts
				// each time the day differs from the current section's day.
				if (startDate == null || !DateUtils.isSameDay(startDate,createdDate )){
					// Closes the previous section: its rows become one adapter and its header
					// receives the count, using the singular string only for exactly one vehicle.
					if (listToDate != null) {
						adapter.addAdapter(new ExchangeBuyerAdapter<ExchangeBuyerVehicle>(this, listToDate));
						if(headerView!=null){
							((TextView)headerView.findViewById(R.id.sectionHeaderTextRight)).setText(String.format(listToDate.size() == 1 ? "%d " + getString(R.string.match) :
									"%d " + getString(R.string.matches), listToDate.size()));
						}

					}
					startDate =createdDate;
					headerView = buildExchangeBuyerDateHeader(startDate);
					adapter.addView(headerView);
					listToDate = new ArrayList<ExchangeBuyerVehicle>(filterBuyList.size());
				}
				listToDate.add(offerToVehicle);
			}

			// The loop never closes the last section, so it is flushed here.
			if (listToDate != null) {
				adapter.addAdapter(new ExchangeBuyerAdapter<ExchangeBuyerVehicle>(this, listToDate));
				if(headerView!=null){
					((TextView)headerView.findViewById(R.id.sectionHeaderTextRight)).setText(String.format(listToDate.size() == 1 ? "%d " + getString(R.string.match) :
							"%d " + getString(R.string.matches), listToDate.size()));
				}
			}
		}
		// Without the buyer fragment the built adapter is dropped; onFragmentViewCreated rebuilds
		// it later.
		if (fragmentBuyer != null) {
			fragmentBuyer.setListAdapter(adapter);
            // The list view's own adapter accounts for the spacer header added in
            // onFragmentViewCreated, so position maps to the tapped item; a tap clears that
            // vehicle's notification flag in preferences before starting the appraisal chain, and
            // does nothing when offline.
            fragmentBuyer.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if (isNetworkConnectedAndNotify()) {
						SharedPreferences notifyPref = Prefs.get(ExchangeActivity.this);
						offerVeh = (ExchangeBuyerVehicle) fragmentBuyer.getListView().getAdapter().getItem(position);
						notifyPref.edit().putBoolean("exchange.notification" + offerVeh.getEid(), false).apply();
						getAppraisalForSelectedVehicle();
					}
				}
			});
		}
		setBuyerVisible();
	}

	/**
	 * Reads the filter settings saved per user eid; with no saved distance it defaults to the
	 * "all" string in the dealer's unit. Precondition: buyAuctionList is not null, as
	 * displayBuyerList ensures.
	 */
	private List<ExchangeBuyerVehicle> filterBuyList() {
		List<ExchangeBuyerVehicle> filterList=new ArrayList<ExchangeBuyerVehicle>();
		SharedPreferences buyPref = getSharedPreferences("SettingsActivity"+getUser_2().getEid(), 0);
		String distance = buyPref.getString("exchange.buyer.filters",
				getTrueTargetApp().isCanadianDealer() ? getString(R.string.all_kilometers) : getString(R.string.all_miles));
		boolean filterWishList= buyPref.getBoolean("exchange.wishlist.matches", false);
		boolean pendingFilter=buyPref.getBoolean("exchange.offers.pending.filter",false);
		boolean counterOffersFilter=buyPref.getBoolean("exchange.counter.offers.filter",false);
		boolean declinedOffersFilter=buyPref.getBoolean("exchange.offers.rejected.filter",false);
		String mileage = context.getString(R.string.miles);
		if(getDealerCountry().equals(context.getString(R.string.can))){
			mileage= context.getString(R.string.kilometers);
		}
		// When no filter restricts the list, the unfiltered list itself is returned: the first
		// alternative matches "all" and the unit with no space and all four flags on, the second
		// matches them with a space and all four flags off.
		if (( (distance.equalsIgnoreCase(context.getString(R.string.all) + mileage)&&filterWishList&&pendingFilter &&counterOffersFilter&&declinedOffersFilter)
				||(distance.equalsIgnoreCase(context.getString(R.string.all) + " "+ mileage)&&!filterWishList&&!pendingFilter &&!counterOffersFilter&&!declinedOffersFilter)))
		{
			filterList=buyAuctionList;
		}
		else {

			for (ExchangeBuyerVehicle exchangeBuyerVehicle : buyAuctionList) {

				// The first word of the distance setting is the limit; unless it contains the
				// "all" string it must parse as an integer. Example: with a first word of 50, a
				// dealer 50.9 away is kept, since the distance is truncated to 50, and one 51.2
				// away is dropped.
				String[] splitDistance = distance.split(" ");
				String distFilter = splitDistance[0];
				if ((distFilter.contains(context.getString(R.string.all)))
						||
						((int) Double.parseDouble(exchangeBuyerVehicle.getDealer().getDistance().getMiles()) <= Integer.parseInt(distFilter))){
						//show all items if every filter is on or every filter is off
					if ((filterWishList && pendingFilter &&counterOffersFilter&&declinedOffersFilter) ||(!filterWishList && !pendingFilter &&!counterOffersFilter&&!declinedOffersFilter))
					{
						filterList.add(exchangeBuyerVehicle);
					} else {
						//only show wishlist items
						if (filterWishList && exchangeBuyerVehicle.getWishlist() == 1) {
							// A vehicle is added at most once because the selected filters are
							// tested in one else-if chain: wishlist, then pending (an offer with a
							// price), then counter (a counter offer and no offer), then declined.
							filterList.add(exchangeBuyerVehicle);
						}
						//only show newly made offers
						else if (pendingFilter && exchangeBuyerVehicle.getAuction().getOffer_data() !=null && exchangeBuyerVehicle.getAuction().getOffer_data().getOffer()!=null&&
								exchangeBuyerVehicle.getAuction().getOffer_data().getOffer().getPrice() != null) {
							filterList.add(exchangeBuyerVehicle);
						}
						//only show offers_counters
						else if (counterOffersFilter && exchangeBuyerVehicle.getAuction().getOffer_data() !=null && exchangeBuyerVehicle.getAuction().getOffer_data().getCounter_offer()!=null&&
								exchangeBuyerVehicle.getAuction().getOffer_data().getOffer() == null) {
							filterList.add(exchangeBuyerVehicle);
						}
						else if (declinedOffersFilter && checkDeclinedOffer(exchangeBuyerVehicle)) {
							filterList.add(exchangeBuyerVehicle);
						}
					}
				}
			}
		}
		return filterList;
	}
	/**
	 * True when any auction event by the current user has the buyer-declined field name; a null
	 * event list gives false.
	 */
	private boolean checkDeclinedOffer(ExchangeBuyerVehicle exchangeBuyerVehicle){
		boolean isDeclined=false;

		if(exchangeBuyerVehicle.getAuction().getEvents()!=null){
			for(ExchangeEventsData eventsData:exchangeBuyerVehicle.getAuction().getEvents()){
				if(eventsData.getActor_user_eid().equals(getUser_2().getEid())){
					if("auction/offer_declined_buyer".equals(eventsData.getField_name())) {
						isDeclined = true;
						break;
					}
				}
			}
		}

		return isDeclined;
	}

	/**
	 * Inflated without a parent, made non-clickable and given no touch listener, so a date header
	 * only labels its section.
	 */
	private View buildExchangeBuyerDateHeader(Date date) {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout mainLayout = (RelativeLayout)inflater.inflate(R.layout.exchange_section_sub_header,null);
		mainLayout.setClickable(false);
		mainLayout.setOnTouchListener(null);
		TextView dateText = (TextView)mainLayout.findViewById(R.id.sectionHeaderImg);
		dateText.setText(StringFormatHelper.formatDateStringWithYear(date));
		return mainLayout;
	}

	/**
	 * Sets the Visibility and Layout of the Buyer List fragment / notifications.
	 */
	public void setBuyerVisible() {
		// Three states, checked in order: loading text while a load runs, a count header when the
		// list has vehicles, and the empty-list texts otherwise. When filters hide some vehicles
		// the header shows both counts, for example 3 and 10 for three shown out of ten; otherwise
		// it shows the full count, in plural form only when filterBuyList exists and does not hold
		// exactly one vehicle.
		if(currentSelection.equals(BUY)){
			if(isLoadingBuyList){
				loadingSellListTextView.setVisibility(View.GONE);
				noOffersTextView.setVisibility(View.VISIBLE);
				noOffersTextView.setText(getString(R.string.loading_buy_list));
				buySellSectionHeader.setVisibility(View.VISIBLE);
				buySellSectionHeader.setText(getString(R.string.zero_buy_matches));
			}else if(buyAuctionList!= null&&buyAuctionList.size()>0) {
				loadingSellListTextView.setVisibility(View.GONE);
				noOffersTextView.setVisibility(View.GONE);
				buySellSectionHeader.setVisibility(View.VISIBLE);
				if(filterBuyList!=null&&filterBuyList.size()<buyAuctionList.size()) {
					buySellSectionHeader.setText(String.format("%d " + getString(R.string.out_of) + " %d " + getString(R.string.buy_matches), filterBuyList.size(),buyAuctionList.size()));
				}else if(filterBuyList==null||filterBuyList.size()==buyAuctionList.size()){
					buySellSectionHeader.setText(String.format(filterBuyList!=null&&filterBuyList.size()!=1 ?
							"%d "+getString(R.string.buy_matches): "%d "+getString(R.string.buy_match), buyAuctionList.size()));
				}
			}else {
				loadingSellListTextView.setVisibility(View.GONE);
				buySellSectionHeader.setVisibility(View.VISIBLE);
				noOffersTextView.setVisibility(View.VISIBLE);
				noOffersTextView.setText(getString(R.string.no_new_matches_in_last_five_days));
				buySellSectionHeader.setText(getString(R.string.zero_buy_matches));
			}

		}
	}

	/**
	 * Sets the visibility and layout of the Sell List fragment / offers.
	 */
	public void setSellerVisible(){
		// While loading, the loading text shows; after loading, a list known to be empty shows the
		// no-notifications header, and a list not yet built or non-empty shows the
		// all-notifications header.
		if(currentSelection.equals(SELL)){
			if(isLoadingSellList) {
				noOffersTextView.setVisibility(View.GONE);
				loadingSellListTextView.setVisibility(View.VISIBLE);
				loadingSellListTextView.setText(getString(R.string.loading_sell_list));
				buySellSectionHeader.setVisibility(View.VISIBLE);
				buySellSectionHeader.setText(getString(R.string.all_vehicle_notifications));
			}else{
				if(filteredSellerOffersList!= null && filteredSellerOffersList.size()==0){
					noOffersTextView.setVisibility(View.GONE);
					loadingSellListTextView.setVisibility(View.GONE);
					buySellSectionHeader.setVisibility(View.VISIBLE);
					buySellSectionHeader.setText(getString(R.string.you_currently_have_no_notifications));
				}else{
					noOffersTextView.setVisibility(View.GONE);
					loadingSellListTextView.setVisibility(View.GONE);
					buySellSectionHeader.setVisibility(View.VISIBLE);
					buySellSectionHeader.setText(getString(R.string.all_vehicle_notifications));
				}
			}
		}

	}

    /**
	 * Generates a listfragment of available ExchangeSellAuction offers.
	 */
	private void displaySellerList() 
	{
		// Each sell auction is matched to a locally stored inventory vehicle; auctions whose
		// vehicle is not stored, or which keep no valid offers, are left out, and the valid offers
		// are attached to the vehicle so startSellOffersList can pass them on.
		filteredSellerOffersList =  new ArrayList<Vehicle>(10);
		MergeAdapter adapter = new MergeAdapter();
		LocalVehicleRepository dbRepo = new DbVehicleRepository(this);
		if (sellAuctionList != null) 
		{
			for (int i = 0; i < sellAuctionList.size(); i++)
			{
				Vehicle invVehicle = dbRepo.getInventoryVehicleByEid(sellAuctionList.get(i).getVehicleEid());
				ExchangeSellOffers tempList = getValidExchangeSellList(sellAuctionList.get(i), invVehicle);
				
				if (invVehicle != null && tempList.getOfferItemsList() != null && tempList.getOfferItemsList().size() != 0)
				{
					
					invVehicle.setValidExchangeSellOffers(tempList);
					filteredSellerOffersList.add(invVehicle);
				}
			}
		}
		
		if(filteredSellerOffersList != null && filteredSellerOffersList.size() !=0)
		{
			// With no qualifying vehicles the merged adapter stays empty, and setSellerVisible
			// shows the no-notifications header.
			adapter.addAdapter(new ExchangeAdapter<Vehicle>(this, filteredSellerOffersList));
		}
		
		
		if (fragmentSeller != null) {
			fragmentSeller.setListAdapter(adapter);
			fragmentSeller.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {			if(isNetworkConnectedAndNotify()) {
					Vehicle vehicle = (Vehicle) fragmentSeller.getListView().getAdapter().getItem(position);
					lastSelectedVehicleEid = vehicle.getEid(); //Used for redirecting through notification to offer list
					startSellOffersList(vehicle, true);
				}
				}
			});
		}
		setSellerVisible();
        Log.v(TAG, "===End of list display====redirect is====" +redirect);
		// On REDIRECT the activity finishes and starts again with its current intent, then reopens
		// the offers list of lastSelectedVehicleEid if it is still listed; the flag is cleared
		// whether or not the vehicle is found.
		if(redirect){
			finish();
			startActivity(getIntent());
			for(int i=0;i<filteredSellerOffersList.size();i++){
				if(filteredSellerOffersList.get(i).getEid().equals(lastSelectedVehicleEid)){
					redirect=false;
					startSellOffersList(filteredSellerOffersList.get(i), false);
				}
			}
			redirect=false;

		}
	}

	/**
	 * Returns an ExchangeSellOffers holding the unexpired, on-hold offers of offerList,
	 * provided invVehicle belongs to the current appraisal dealer
	 * 
	 * @param offerList the original ExchangeSellOffers List
	 * @param invVehicle the vehicle the offers belong to
	 * @return a copy of offerList with only the valid offers, or with no offer list when invVehicle is null or there are no offers
	 */
	private ExchangeSellOffers getValidExchangeSellList(ExchangeSellOffers offerList, Vehicle invVehicle) 
	{
		List<OfferItem> offers = null;
		ExchangeSellOffers toReturn = new ExchangeSellOffers();
		
		if (invVehicle != null && offerList.getOfferItemsList() != null && offerList.getOfferItemsList().size() != 0 )
		{
			offers= new ArrayList<OfferItem>(offerList.getOfferItemsList().size());
			for (int i = 0; i < offerList.getOfferItemsList().size(); i++)
			{
				// The dealer test compares the vehicle's dealer with the current appraisal dealer,
				// so after a dealer switch the other dealer's vehicles drop out of the sell list.
				if(((OfferItem) offerList.getOfferItemsList().get(i)).getExpired() == 0 && ((OfferItem) offerList.getOfferItemsList().get(i)).getOfferStatus().equals("ONHOLD") && 
						dealerHelper.getNewAppraisalDealerSetting().equals(invVehicle.getDealerEid()))
				{
					offers.add((OfferItem) offerList.getOfferItemsList().get(i)); 
				}
			}
		}
		// offers stays null when invVehicle is null or there were no offers, and callers treat a
		// null list as no valid offers.
		toReturn.setOfferItemsList(offers);
		toReturn.setHostAuctionId(offerList.getHostAuctionId());
		toReturn.setVehicleEid(offerList.getVehicleEid());
		return toReturn;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Warns the user on every resume when offline; only the warning matters here.
		isNetworkConnectedAndNotify();
	}
	
	/**
	 * Handles a notification intent from clicking a notification
	 * iff there is a push bundle in the intent, isPushNotification is set to true
	 * and the tab and list shown depend on the push type
	 */
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// Stored so later getIntent calls here, and the REDIRECT read below, see this intent
		// rather than the one that created the activity.
		setIntent(newIntent);
		// Offline, the intent is ignored entirely, REDIRECT included.
		if (newIntent.getExtras() != null && isNetworkConnectedAndNotify()) {
			isPushNotification = newIntent.getExtras().getBoolean("isPushNotification", false);

			if(isPushNotification){
				//used once the sell list has loaded
				notificationBundle = (Bundle)getIntent().getExtras().get("message");

				String vehicleEid;
				String hostAuctionId;
				String offerId;

				Bundle setupPushIntent = (Bundle)newIntent.getExtras().get("message");
                if(setupPushIntent==null){
                    isPushNotification = false;
                    return;
                }else {
                    String pushType = setupPushIntent.getString("type");
                    if (pushType == null) {
                        isPushNotification = false;
                        return;
                    } else {
                        // Buyer-side declines and counters switch to the buy tab and remember the
                        // vehicle so searchForNotificationVehicle opens it after the buy load;
                        // seller-side pushes switch to the sell tab and show the dialog that the
                        // sell load's notification path later dismisses.
                        switch (pushType) {
                            case "auction/offer_declined_buyer":
                            case "auction/offer_counter":
                                changeDealer(setupPushIntent.getString("buyer_dealership_name"));
                                mViewPager.setCurrentItem(0);

                                vehicleEid = setupPushIntent.getString("vehicle_eid");
								pushBuyVehicleEid = vehicleEid;
								if(vehicleEid != null) {
									loadExchangeBuyListIfNeeded();
								}
                                break;
                            case "auction/offer_declined_seller":
                                changeDealer(setupPushIntent.getString("seller_dealership_name"));
                                mViewPager.setCurrentItem(1);
                                loadingDialog.showDialog();
                                loadExchangeSellList(false);
                                break;
                            case "auction/offer_made":
                                mViewPager.setCurrentItem(1);
                                loadingDialog.showDialog();
                                loadExchangeSellList(false);
                                break;
                            // A purchase sets pushBuyVehicleEid to the winner's vehicle, so the
                            // buy load may also open a matching auction, and separately opens that
                            // inventory vehicle's detail screen.
                            case "auction/purchased":
                                changeDealer(setupPushIntent.getString("winner_dealership_name"));
                                pushBuyVehicleEid = setupPushIntent.getString("winner_vehicle_eid");
                                hostAuctionId = setupPushIntent.getString("host_auction_id");
                                offerId = setupPushIntent.getString("offer_id");
								loadExchangeBuyListIfNeeded();
								if(pushBuyVehicleEid!=null) {
									getInventoryVehicle("buy", pushBuyVehicleEid, hostAuctionId, offerId);
								}
                                break;
                            // Other types only switch dealer and tab and clear the push flag, so
                            // both loads just display their lists.
                            default:
                                changeDealer(setupPushIntent.getString("buyer_dealership_name"));
                                mViewPager.setCurrentItem(1);
                                isPushNotification=false;
                                loadExchangeBuyListIfNeeded();
                                loadExchangeSellList(false);
                                break;
                        }
                    }
				}
			}

			redirect=getIntent().getExtras().getBoolean(REDIRECT, false);
		}
	}
	
	/**
	 * Changes the current dealer if necessary.
	 */
	private void changeDealer(String dealerName)
	{
		// Looks the dealer up by name; a null name or the current dealer's name changes nothing.
		if (dealerName != null && !dealerName.equals(dealerHelper.getNewAppraisalDealer().getName()))
		{
			Toast.makeText(this.getApplicationContext(), getString(R.string.changing_dealer_to) + dealerName, Toast.LENGTH_SHORT).show();
			dealerHelper.setNewAppraisalDealerSetting(dealerHelper.getDealerEidFromName(dealerName));
			updateDealerSelection();
		}
	}

	/**
	 * Changes the current dealer if necessary.
	 */
	private void changeDealerFromEid(String dealerEid)
	{
		// Compares eids instead of names, so no name lookup is needed; the toast reads the dealer
		// name after the switch.
		if (dealerEid != null && !dealerEid.equals(dealerHelper.getNewAppraisalDealerSetting()))
		{
			dealerHelper.setNewAppraisalDealerSetting(dealerEid);
			Toast.makeText(this.getApplicationContext(), getString(R.string.changing_dealer_to)
					+ dealerHelper.getNewAppraisalDealer().getName(), Toast.LENGTH_SHORT).show();

			updateDealerSelection();
		}
	}


	protected void loadExchangeSellList(final boolean refresh) {
		new ExchangeSellListTask() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				isLoadingSellList = true;
				setSellerVisible();
			}
			
			@Override
			protected void onPostExecute(List<ExchangeSellOffers> result) {
				super.onPostExecute(result);
				isLoadingSellList=false;
				// A null result keeps the previous sell list, which is then displayed again.
				if(result!=null) {
					sellAuctionList = result;
				}
				// On the notification path the vehicle comes from the local database when stored;
				// otherwise getInventoryVehicle fetches it and finishes the same way through its
				// SELL branch. Switching to the vehicle's dealer before opening the offer detail
				// matches the dealer test in getValidExchangeSellList.
				if (isPushNotification) {
					displaySellerList();
					String pushOfferVehicleEid = notificationBundle.getString("vehicle_eid");
					Vehicle pushedSellVehicle = getVehicleFromEid(pushOfferVehicleEid);
					String hostAuctionId = notificationBundle.getString("host_auction_id");
					String offerId = notificationBundle.getString("offer_id");
					
					if(pushedSellVehicle == null) {
						getInventoryVehicle(SELL, pushOfferVehicleEid, hostAuctionId, offerId);
					}
					else {
						loadingDialog.dismissDialog();
						changeDealerFromEid(pushedSellVehicle.getDealerEid());
						startSellOfferDetail(pushedSellVehicle, hostAuctionId, offerId);
					}
				}
				else {
					displaySellerList();
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
                isLoadingSellList=false;
			}
		}.call(refresh);
	};
	

	
	/**
	 * Always loads with refresh false; used by dealer text changes, push handling and returning
	 * detail screens.
	 */
	private void loadExchangeBuyListIfNeeded() {
		loadExchangeBuyList(false);
		
	}
	
	/**
	 * The dealer eid is read when the call is made, so a dealer switched afterwards needs another
	 * load.
	 */
	public void loadExchangeBuyList(final boolean refresh){
		new ExchangeBuyListTask() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startOverallProgressIndicator();
				isLoadingBuyList=true;
				setBuyerVisible();
			}
			@Override
			protected void onPostExecute(List<ExchangeBuyerVehicle> result) {
				super.onPostExecute(result);
				stopOverallProgressIndicator();
				buyAuctionList = result;
				// The notification search runs before displayBuyerList, so a matched vehicle's
				// appraisal chain starts as soon as the data arrives.
				if (isPushNotification) {
					searchForNotificationVehicle();
				}
				noOffersTextView.setVisibility(View.GONE);
				isLoadingBuyList=false;
				displayBuyerList();
			}
			@Override
			protected void onCancelled() {
				super.onCancelled();
				stopOverallProgressIndicator();
			}
		}.call(dealerHelper.getNewAppraisalDealerSetting(),refresh);
	}
	
	/**
	 * If the offer/purchase in notification existed, opens the exchange vehicle detail activity.
	 */
	private void searchForNotificationVehicle()
	{
		// Takes the first auction whose vehicle eid equals pushBuyVehicleEid and starts the
		// appraisal chain for it.
		if (buyAuctionList != null) 
		{
			for (int i = 0; i < buyAuctionList.size(); i++) 
			{
				if (buyAuctionList.get(i).getAuction().getVehicle_eid().equals(pushBuyVehicleEid)) 
				{
					offerVeh = buyAuctionList.get(i);
					getAppraisalForSelectedVehicle();
					break;
				}
			}
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
			
	}

	@Override
	protected void handleBackPressed() {
		// Back always goes to the main activity.
		startMainActivity();
	}
	

    /**
     * The menu reference is kept for enableFilterMenu, and the filter item is hidden at once when
     * the menu is built while the sell tab shows; the filter opens BuyMatchFilterActivity under
     * request 24.
     */
    public void handleMenuCreation() {
        addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                exchangeMenu = menu;
                try {
                    getMenuInflater().inflate(R.menu.action_bar_exchange, menu);
                    if (currentSelection.equals(SELL)) {
                        enableFilterMenu(false);
                    }
                } catch (InflateException e) {
                    Log.e(TAG, "InflateException: " + e);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_filter) {
                    Intent intent = new Intent(context, BuyMatchFilterActivity.class);
                    startActivityForResult(intent, 24);
                    return true;
                }
                return false;
            }

            @Override
            public void onMenuClosed(@NonNull Menu menu) {

            }

            @Override
            public void onPrepareMenu(@NonNull Menu menu) {

            }
        });
    }

	/**
	 * Receives a response from the filter button and ExchangeVehicleOffersFragment activities
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 24 means the filter screen returned: with OK the buy list is rebuilt from the
		// data already held, under the new settings, without a network load. Request 26 means a
		// detail or offers screen returned: the push flag is cleared so the reloads only display,
		// the sell list is reloaded, and the buy list is reloaded forced when the result reports
		// offer_modified, otherwise unforced.
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			case 24:
				if (resultCode == RESULT_OK)
				{
					displayBuyerList();
				}
				break;
			case 26:
				isPushNotification = false;
				loadExchangeSellList(false);
				boolean offerModified = resultCode == RESULT_OK && data != null ? data.getBooleanExtra("offer_modified", false) : false;
				if (offerModified)
				{
					loadExchangeBuyList(true);
				}
				else
				{
					loadExchangeBuyListIfNeeded();
				}
				break;
		}
	}


	/**
	 * Treats the menu's first item as the filter action; before the menu exists this does nothing,
	 * and onCreateMenu applies the sell-tab state itself.
	 */
	private void enableFilterMenu(boolean enable) {
        if (exchangeMenu != null) {
            exchangeMenu.getItem(0).setVisible(enable);
        }
    }

	/**
	 * Requires offerVeh. An appraisal eid saved under the auction id plus user eid is reused if
	 * that appraisal is still stored locally; otherwise a new purchase appraisal is created on a
	 * worker thread and its eid saved under that key, so the next tap on the same auction reuses
	 * it. Both paths end in exchangeBuyAuctionData.
	 */
	public void getAppraisalForSelectedVehicle(){
		LocalVehicleRepository dbRepo = new DbVehicleRepository(this);
		StyleRepository tradeinMenuRepo= Repository.getInstance(StyleRepository.class, this);
		AppraisalVehicle tempAppraisal=null;
		SharedPreferences preferences = getSharedPreferences("ExchangeActivity", 0);
		String appraisalEid = preferences.getString("exchange.appraisal" + offerVeh.getAuction().get_id()+getUser_2().getEid(), null);
		if(appraisalEid!=null) {
			tempAppraisal = dbRepo.getAppraisalVehicleByEid(appraisalEid);
		}

		if (tempAppraisal!=null) {
			appraisal=tempAppraisal;
			// A reused appraisal syncs TrueScore only when shouldSyncTrueScore allows, while a
			// newly created one is always synced.
			if (shouldSyncTrueScore()) {
				syncTrueScore(false);
			}
			appraisal.setMediaList(offerVeh.getMedia());

			exchangeBuyAuctionData();

		} else {

			// The chosen style is the one whose label equals the vehicle's style; with several
			// matches the last wins, and with none selectedStyle keeps its previous value.
			List<StyleCategory> styleList = tradeinMenuRepo.decodeVin(offerVeh.getVin(), null);

			for (StyleCategory style : styleList) {
				if (style.getLabel().equals(offerVeh.getStyle())) {
					selectedStyle = style;
				}
			}

			// Balanced by stopProgress in the handler, which runs on the thread that created it;
			// while the activity is finishing the message is ignored.
			startProgress();
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (!isFinishing()) {
						stopProgress();
						if (appraisal != null && appraisal.getEid() != null && appraisal.getEid().trim().length() > 0 && appraisal.getYear() != 0) {

							syncTrueScore(false);
							appraisal.setMediaList(offerVeh.getMedia());

							exchangeBuyAuctionData();
							getTrueTargetApp().getAnalytics().timedTaskGroupStart("add_appraisal_task_group");
						} else if (appraisal == null) {
							// A null appraisal is reported as a connection problem, and one
							// without an eid or year as a failed VIN match.
							Alerts.showErrorAlert(getString(R.string.no_internet_connection) + "\n" + getString(R.string.check_your_settings), ExchangeActivity.this);
						} else {
							Alerts.showErrorAlert(getString(R.string.unable_to_create_appraisal) + ":\n\n" + getString(R.string.unable_to_find_a_vehicle_that_matches_this_vin), ExchangeActivity.this);
						}

					}
				}
			};

			// creates the appraisal off the main thread, then reports back through the handler
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The worker assigns the appraisal field before sending the empty message, so
					// the handler sees the result; on success it also writes notes naming the
					// source dealership and VIN, exports those notes, saves the appraisal locally
					// and, if that save succeeds, its history reports.
					String newAppraisalDealerEid = dealerHelper.getNewAppraisalDealerSetting();
					appraisal = webVehicleRepo.createAppraisal(selectedStyle, offerVeh.getVin(), offerVeh.getMileage(), AppraisalType.PURCHASE, newAppraisalDealerEid);
					if (appraisal != null && appraisal.getEid() != null && appraisal.getEid().trim().length() > 0 && appraisal.getYear() != 0) {
						appraisal.setNotes(getString(R.string.appraisal_created_from_vehicle_at)
								+ offerVeh.getDealership_name() + ", " + getString(R.string.stock_number)
								+ offerVeh.getVin());
						SharedPreferences pref = getSharedPreferences("ExchangeActivity", 0);
						pref.edit().putString("exchange.appraisal" + offerVeh.getAuction().get_id() + getUser_2().getEid(), appraisal.getEid()).apply();
						saveAppraisal();
						if (dbVehicleRepo.saveAppraisal(appraisal)) {
							final LocalHistoryReportRepository historyRepo = Repository.getInstance(LocalHistoryReportRepository.class, ExchangeActivity.this);
							historyRepo.saveHistoryReports(appraisal);
						}
					}
					handler.sendEmptyMessage(0);
				}

			});
			thread.start();

		}

	}

	private boolean shouldSyncTrueScore() {
		// Requires appraisal: true for Canadian dealers, or when the appraisal's dealer lacks
		// configurable appraisals.
		return getTrueTargetApp().isCanadianDealer() || !dealerHelper.hasFeatureConfigurableAppraisals(appraisal.getDealerEid());
	}


	/**
	 * Exports only the notes of the appraisal, wrapped in startProgress and stopProgress.
	 */
	private void saveAppraisal() {
		new ExportVehicleTask() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgress();
			}

			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				stopProgress();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				stopProgress();
			}
		}.call(EnumSet.of(VehicleSyncParam.NOTES), appraisal);

	}

	/**
	 * Unlike the refresh counter this one is not clamped, so every stop must follow a start.
	 * Example: two starts give 2; the first stop leaves 1 with the dialog showing; the second
	 * reaches 0 and dismisses it. The push and inventory paths also show and dismiss the dialog
	 * directly, outside this count.
	 */
	private void stopProgress() {
		numElementsLoading -- ;
		if(numElementsLoading == 0) {
			loadingDialog.dismissDialog();
		}
	}
	private void startProgress(){
		numElementsLoading++;
		if(numElementsLoading >0){
			loadingDialog.showDialog();
		}
	}

	/**
	 * Adds the spacer header before any adapter is set on the list, then builds the page from
	 * whatever data has loaded so far.
	 */
	@Override
	public void onFragmentViewCreated(ListFragment fragment) {
		fragment.getListView().addHeaderView(getLayoutInflater().inflate(R.layout.reserve_action_bar_space_header_view, null));
		final int position = fragment.getArguments().getInt(INDEX, 0);
		if (position == 0) {
			fragmentBuyer = fragment;
			displayBuyerList();
		}else if(position==1){
			fragmentSeller=fragment;
			displaySellerList();
		}
	}

	@Override
	public void onFragmentAttached(TabsListFragment fragment) {

	}

	@Override
	public void onFragmentDetached(TabsListFragment fragment) {

	}



	/**
	 * forceResync clears the stored sync date first; both callers here pass false.
	 */
	private void syncTrueScore(boolean forceResync) {
		if (forceResync) {
			appraisal.setTrueScoreSyncDate(null);
		}
		new SyncTrueScoreTask() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgress();
			}

			@Override
			protected void onPostExecute(Boolean response) {
				super.onPostExecute(response);
				stopProgress();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				stopProgress();
			}
		}.call(appraisal);
	}


	/**
	 * Fetches equipment data for the current dealer and offerVeh; on success the detail screen
	 * opens, while a null result triggers a forced buy list reload instead.
	 */
	private void exchangeBuyAuctionData() {
		new ExchangeBuyAuctionsDataTask(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgress();
			}
			@Override
			protected void onPostExecute(ExchangeBuyerEquipmentData result) {
				super.onPostExecute(result);
				buyerEquipmentData=result;
				stopProgress();

				if(buyerEquipmentData!=null){
					startBuyVehicleDetail();
				}else{
					loadExchangeBuyList(true);
				}


			}
			@Override
			protected void onCancelled() {
				super.onCancelled();
				stopProgress();

			}
		}.call(dealerHelper.getNewAppraisalDealerSetting(), offerVeh.getEid());
	}

    /**
	 * Loads the inventory vehicle for vehicleEid, then opens its vehicle detail page (buy)
	 * or its offer detail (sell), based on listSelect.
	 */
	private void getInventoryVehicle(final String listSelect, String vehicleEid, final String hostAuctionId, final String offerId)
	{
		new GetInventoryVehicleTask()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				loadingDialog.showDialog();
			}

			@Override
			protected void onPostExecute(Vehicle result)
			{
				super.onPostExecute(result);
				loadingDialog.dismissDialog();
				if (result != null)
				{
					// For BUY the vehicle becomes the app's current vehicle for
					// VehicleDetailActivity; for SELL the dealer switches to the vehicle's, the
					// sell list is rebuilt under that dealer, then the offer detail opens. A null
					// result only dismisses the dialog.
					if (listSelect.equalsIgnoreCase(BUY))
					{
						getTrueTargetApp().setCurrentVehicle(result);
						Intent intent = new Intent(ExchangeActivity.this, VehicleDetailActivity.class);
						startActivity(intent);
					}
					else if (listSelect.equalsIgnoreCase(SELL))
					{
						changeDealerFromEid(result.getDealerEid());
						displaySellerList();
						startSellOfferDetail(result, hostAuctionId, offerId);
					}
				}
			}
		}.call(vehicleEid);
	}


	/**
	 * Each non-empty text change rebuilds the sell list from held data and starts an unforced buy
	 * load; an empty text does nothing, and a NullPointerException thrown during these calls is
	 * logged instead of raised.
	 */
	private class MyDealerTextChangedListener implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence ss, int start, int before, int count) {
            try {
                if (ss != null && ss.length() != 0) {
                    displaySellerList();
					Log.d(TAG,"ExchangeActivity on dealer text changed");
					loadExchangeBuyListIfNeeded();
                }
            }
            catch (NullPointerException e) {
                Log.w(TAG, "Dealer name is null");
            }
        }

    	@Override
    	public void afterTextChanged(Editable arg0) {}
    	@Override
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    }

	/**
	 * Orders auctions newest first by creation date for displayBuyerList. Example: comparing a
	 * later date with an earlier one, second.compareTo(first) is negative, so the later one sorts
	 * first.
	 */
	public class CustomComparator implements Comparator<ExchangeBuyerVehicle> {

		@Override
		public int compare(ExchangeBuyerVehicle o1, ExchangeBuyerVehicle o2) {
			Date first = o1.getAuction().getDateCreated();
			Date second = o2.getAuction().getDateCreated();
			// auctions without a creation date are listed as newest
			if (first == null || second == null) {
				// Two null dates compare equal; a single null sorts before the dated one.
				return first == second ? 0 : (first == null ? -1 : 1);
			}
			return second.compareTo(first);
		}
	}


}
