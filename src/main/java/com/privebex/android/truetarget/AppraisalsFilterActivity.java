/*
 * Shows appraisal status filters as switch rows, split into a mine tab and, for users with the
 * full-list permission, an all tab. onCreate builds the tabs and reads the filter type and count
 * extras from the intent. Each tab's fragment calls back through onFragmentViewCreated, and
 * drawFragment then fills that tab's layout with one row per listed status. Each row shows its
 * count from the AppraisalFilterResult and has a switch bound to a per-tab preference key. The
 * page-change listener updates currentSelection, and handleBackPressed stores whether the mine tab
 * was selected, then finishes with RESULT_OK.
 */
package com.privebex.android.truetarget;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.adapter.AppraisalFilterTabsAdapter;
import com.privebex.android.truetarget.domain.AppraisalFilterResult;
import com.privebex.android.truetarget.domain.AppraisalFilterStatus;

public class AppraisalsFilterActivity extends OnlineActivity implements AppraisalFilterFragment.Listener {

	public static final String TAG = "AppraisalsFilterActivity";
	/**
	 * Argument key read from each fragment's arguments to learn which tab it belongs to: 0 for
	 * mine, 1 for all.
	 */
	private static final String INDEX = "index";

	/**
	 * Tab labels loaded from resources in onCreate. They also prefix the preference keys built in
	 * drawFragment, so a different label value produces different keys.
	 */
	public String ALL;
	public String MINE;

	/**
	 * Preference file named after the current user's eid, so each user's switch states and
	 * mine-only flag are stored separately.
	 */
	private SharedPreferences userSettingsPrefs;
	private AppraisalFilterTabsAdapter mTabsAdapter;
	private AppraisalFilterResult filterResult;
	SlidingTabLayout slidingTabLayout = null;

	ViewPager mViewPager = null;
	private LinearLayout appraisalFilterLayout;
	/**
	 * Set by drawFragment the first time each tab is drawn; the page-change listener redraws only
	 * tabs cached here.
	 */
	private Fragment mineFragment;
	private Fragment allFragment;

	/**
	 * Holds MINE or ALL; it decides the mine_only flag written in handleBackPressed.
	 */
	private String currentSelection;
	/**
	 * Value of the filter_type intent extra; false, which is also the default when the extra is
	 * absent, asks to open on the all tab.
	 */
	private boolean displayMine;
	private DealerHelper dealerHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.appraisal_tab_layout);
		setSupportActionBar ((Toolbar) findViewById(R.id.custom_toolbar));

		enableActionBarHomeArrow();

		ALL = getString(R.string.filters_all);
		MINE = getString(R.string.filters_mine);

		userSettingsPrefs = getSharedPreferences("SettingsActivity" + getUser_2().getEid(), MODE_PRIVATE);
		dealerHelper = new DealerHelper(this);
		mTabsAdapter = new AppraisalFilterTabsAdapter(getSupportFragmentManager());
		// The mine tab is always index 0. The all tab is added at index 1 only with the
		// access_appraisal_full_list permission, so the adapter holds one or two tabs.
		mTabsAdapter.addTab(MINE, new AppraisalFilterFragment(), 0);
		if(getUser_2() != null && getUser_2().getPermissionSet().contains("access_appraisal_full_list")){
			mTabsAdapter.addTab(ALL, new AppraisalFilterFragment(), 1);
		}
		// Must run before the tab selection below, which reads displayMine.
		getFilterValues();

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.setAdapter(mTabsAdapter);

		slidingTabLayout = (SlidingTabLayout) findViewById(R.id.livestream_sliding_tabs);
		slidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);

		// Content descriptions are set per tab index and follow the same permission check as the
		// tabs added above.
		setSlidingTabLayoutContentDescriptions();

		slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
		slidingTabLayout.setDistributeEvenly(true);

		slidingTabLayout.setViewPager(mViewPager);

		// Opens the all tab only when it was requested and exists. With a single tab, the
		// selection is forced back to MINE even if the intent asked for all.
		if(!displayMine && mViewPager.getAdapter().getCount()!=1){
			mViewPager.setCurrentItem(1);
		} else {
			currentSelection = MINE;
			mViewPager.setCurrentItem(0);
		}

		slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				boolean runOnced = position == 0 ? true : false;
				// Position 0 redraws mine and position 1 redraws all. A tab that has not been
				// drawn yet is skipped here; it is drawn once its fragment reports its view.
				if(runOnced & mineFragment != null){ //on mine
					currentSelection = MINE;
					drawFragment(position, mineFragment);

				}else if(position==1 && allFragment != null){
					currentSelection = ALL;
					drawFragment(position, allFragment);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	protected View inflateBinding(LayoutInflater inflater) {
		return inflater.inflate(R.layout.appraisal_tab_layout, null);
	}

	/**
	 * Sets displayMine and currentSelection from filter_type. filterResult is replaced only when
	 * filter_count is present, so an earlier result is kept when the extra is absent.
	 */
	private void getFilterValues() {
		Intent message = getIntent();
		displayMine = message.getBooleanExtra("filter_type", false);
		if(displayMine){
			currentSelection = MINE;
		}else{
			currentSelection = ALL;
		}

		if (message.getSerializableExtra("filter_count") != null){
			filterResult = (AppraisalFilterResult) message.getSerializableExtra("filter_count");
		}
	}

	private void setSlidingTabLayoutContentDescriptions() {
		slidingTabLayout.setContentDescription(0,MINE);
		if(getUser_2() != null && getUser_2().getPermissionSet().contains("access_appraisal_full_list")) {
			slidingTabLayout.setContentDescription(1,ALL);
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		handleBackPressed();
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume rereads the intent extras but keeps the tab the user swiped to.
		String selection = currentSelection;
		getFilterValues();
		currentSelection = selection;
	}

	@Override
	public void onFragmentViewCreated(Fragment fragment) {
		if(fragment!=null) {
			// Falls back to index 0, the mine tab, when the argument is absent.
			drawFragment(fragment.getArguments().getInt(INDEX, 0), fragment);
		}
	}

	@Override
	public void onFragmentAttached(AppraisalFilterFragment fragment) {
		//nothing to do
	}

	@Override
	public void onFragmentDetached(AppraisalFilterFragment fragment) {
	}

	/**
	 * Rebuilds one tab's filter rows from scratch and caches the fragment by position. The
	 * currentSelection field is not changed here.
	 */
	private void drawFragment(int position, Fragment fragment){
		appraisalFilterLayout = ((LinearLayout) fragment.getView().findViewById(R.id.appraisalStatusLayout));
		// Counts and preference keys follow the tab being drawn.
		String currentSelection = position == 0 ? MINE : ALL;
		// Clearing first keeps redraws from stacking duplicate rows.
		appraisalFilterLayout.removeAllViews();

		if(position==0){//mine fragment
			mineFragment = fragment;
		}else{
			allFragment = fragment;
		}

		final boolean isAppraisalCentralSwitchOn;

		// Appraisal Central is only available for certain permissions
		final boolean hasAppraisalCentralPermission = getUser_2().canAccessAppraisalAdvanced();

		// Appraisal Central presence is different for single dealer view vs aggregate
		if(!dealerHelper.isMasterView()){
			isAppraisalCentralSwitchOn = dealerHelper.getNewAppraisalDealer().isDealerAppraisalCentralEnabled();
		} else {
			isAppraisalCentralSwitchOn = dealerHelper.hasAppraisalCentralEnabled();
		}

		// Appraisal Central filters are listed only when the central switch is on and the user has
		// permission; every other status is always listed.
		for (AppraisalFilterStatus filterEnum  : AppraisalFilterStatus.values()){
			if(!filterEnum.isAppraisalCentralFilter() || (isAppraisalCentralSwitchOn && hasAppraisalCentralPermission)){
				// Counts stay -1 (shown as no count) unless set for this row's status
				int tradeRowCount = -1;
				int purchaseRowCount = -1;
				int consumerRowCount = -1;
				int pendingRowCount = -1;
				int appraisedRowCount = -1;
				int missingInfoCount = -1;
				int readyToSendCount = -1;
				int pendingRecommendationCount = -1;
				int inProgressCount = -1;
				int completeCount = -1;
				int ineligibleCount = -1;
				String numOfStatus = "";
				String status = "";
				// Preference key for this row's switch, built as the tab label plus a status
				// suffix. For the trade row on the mine tab, it is the MINE string followed by
				// appraisals.trade, so each tab keeps its own switch state.
				String url = "";

				switch (filterEnum) {
					case TRADE:
						if (filterResult != null){
							if(MINE.equals(currentSelection)){
								tradeRowCount = filterResult.getMineTradeCount();
							}else{
									tradeRowCount = filterResult.getAllTradeCount();
								}
						}
						// Uses the local selection derived from position, so counts and keys match
						// the tab being drawn even when another tab is current.
						numOfStatus = MINE.equals(currentSelection) ? MINE : ALL;
						status = "appraisals.trade";
						url = numOfStatus + status;
						break;
					case PURCHASE:
						if (filterResult != null) {
							if(MINE.equals(currentSelection)){
								purchaseRowCount = filterResult.getMinePurchaseCount();
							}else{
									purchaseRowCount = filterResult.getAllPurchaseCount();
								}
						}
						numOfStatus = MINE.equals(currentSelection) ? MINE : ALL;
						status = "appraisals.purchase";
						url = numOfStatus + status;
						break;
					case CONSUMER:
						if (filterResult != null) {
							if (MINE.equals(currentSelection)) {
								consumerRowCount = filterResult.getMineSourceCount();
							} else {
								consumerRowCount = filterResult.getAllSourceCount();
							}
						}
						numOfStatus = MINE.equals(currentSelection) ? MINE : ALL;
						status = "appraisals.consumer";
						url = numOfStatus+status;
						break;
					case PENDING:
						if (filterResult!=null) {
							if(MINE.equals(currentSelection)){
								pendingRowCount = filterResult.getPendingMineCount();
							}else{
									pendingRowCount = filterResult.getPendingAllCount();
								}
						}
						numOfStatus = MINE.equals(currentSelection) ? MINE : ALL;
						status = "appraisals.pending";
						url = numOfStatus+status;
						break;
					case APPRAISED:
						if (filterResult!=null) {
							if(MINE.equals(currentSelection)){
								appraisedRowCount = filterResult.getAppraisedMineCount();
							}else{
								appraisedRowCount = filterResult.getAppraisedAllCount();
							}
						}

						numOfStatus = MINE.equals(currentSelection) ? MINE : ALL;
						status = "appraisals.appraised";
						url = numOfStatus+status;
						break;
					case MISSING_INFORMATION:
						if (filterResult!=null) {
							if(MINE.equals(currentSelection)){
								missingInfoCount = filterResult.getMineMissingInformation();
							}else{
								missingInfoCount = filterResult.getAllMissingInformation();
							}
						}
						numOfStatus = MINE.equals(currentSelection) ? MINE : ALL;
						status="appraisals.missing_information";
						url = numOfStatus+status;
						break;
					case READY:
						if (filterResult!=null) {
							if(MINE.equals(currentSelection)){
								readyToSendCount = filterResult.getMineReadyToSend();
							}else{
								readyToSendCount = filterResult.getAllReadyToSend();
							}
						}
						numOfStatus = MINE.equals(currentSelection) ? MINE : ALL;
						status="appraisals.ready";
						url = numOfStatus+status;
						break;
					case PENDING_RECOMMENDATION:
						if (filterResult!=null) {
							if(MINE.equals(currentSelection)){
								pendingRecommendationCount = filterResult.getMinePendingRecommendation();
							}else{
								pendingRecommendationCount = filterResult.getAllPendingRecommendation();
							}
						}
						numOfStatus = MINE.equals(currentSelection) ? MINE : ALL;
						status="appraisals.pending_recommendation";
						url = numOfStatus+status;
						break;
					case IN_PROGRESS:
						if (filterResult!=null) {
							if(MINE.equals(currentSelection)){
								inProgressCount = filterResult.getMineInProgress();
							}else{
								inProgressCount = filterResult.getAllInProgress();
							}
						}
						numOfStatus = MINE.equals(currentSelection) ? MINE : ALL;
						status="appraisals.in_progress";
						url = numOfStatus+status;
						break;
					case COMPLETE:
						if (filterResult!=null) {
							if(MINE.equals(currentSelection)){
								completeCount = filterResult.getMineComplete();
							}else{
								completeCount = filterResult.getAllComplete();
							}
						}
						numOfStatus = MINE.equals(currentSelection) ? MINE : ALL;
						status="appraisals.complete";
						url = numOfStatus+status;
						break;
					case INELIGIBLE:
						if (filterResult!=null) {
							if(MINE.equals(currentSelection)){
								ineligibleCount = filterResult.getMineIneligible();
							}else{
								ineligibleCount = filterResult.getAllIneligible();
							}
						}
						numOfStatus = MINE.equals(currentSelection) ? MINE : ALL;
						status="appraisals.ineligible";
						url = numOfStatus+status;
						break;
					default:
						//should never reach here. Preference key stays empty
						Log.d(TAG, "Unknown filter type");
				}

				View appraisalFiltersView = View.inflate(this, R.layout.appraisal_filters_view, null);
				// Dividers go before the constants at ordinals 3 and 5 in declaration order,
				// whether or not earlier rows were skipped.
				if (filterEnum.ordinal() == 3 || filterEnum.ordinal() == 5) {
					appraisalFilterLayout.addView(addEmptyView());
				}
				((TextView) appraisalFiltersView.findViewById(R.id.appraisal_filter)).setText(filterEnum.getFilterLabel());
				((TextView) appraisalFiltersView.findViewById(R.id.filter_count_view)).setText(tradeRowCount != -1 ? String.format("(%s)", String.valueOf(tradeRowCount)) : purchaseRowCount != -1 ? String.format("(%s)", String.valueOf(purchaseRowCount)) : consumerRowCount != -1 ? String.format("(%s)", String.valueOf(consumerRowCount)) : pendingRowCount != -1 ? String.format("(%s)", String.valueOf(pendingRowCount)) : appraisedRowCount != -1 ? String.format("(%s)", String.valueOf(appraisedRowCount)) : missingInfoCount != -1 ? String.format("(%s)", String.valueOf(missingInfoCount)) : readyToSendCount != -1 ? String.format("(%s)", String.valueOf(readyToSendCount)) : pendingRecommendationCount != -1 ? String.format("(%s)", String.valueOf(pendingRecommendationCount)) : inProgressCount != -1 ? String.format("(%s)", String.valueOf(inProgressCount)) : completeCount != -1 ? String.format("(%s)", String.valueOf(completeCount)) : ineligibleCount != -1 ? String.format("(%s)", String.valueOf(ineligibleCount)) : "");
				if (filterEnum.getFilterDescription() != null) {
					TextView filterDescriptionLabel = ((TextView) appraisalFiltersView.findViewById(R.id.filterDescription));
					filterDescriptionLabel.setText(filterEnum.getFilterDescription());
					filterDescriptionLabel.setVisibility(View.VISIBLE);

				}

				Switch afl = (Switch) appraisalFiltersView.findViewById(R.id.switch_yes_no);

				// The stored state is applied before the listener is attached, so loading does not
				// write it back; keys never set show as off.
				afl.setChecked(userSettingsPrefs.getBoolean(url, false));
				final String finalUrl = url;
				afl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

						// Rows left with an empty key by the default branch never write to
						// preferences.
						if (!finalUrl.isEmpty()) {
							userSettingsPrefs.edit().putBoolean(finalUrl, isChecked).apply();
						}

					}
				});

				appraisalFilterLayout.addView(appraisalFiltersView);
			}
		}
	}

	/**
	 * Builds a full-width divider 2 pixels high with 15dp padding on every side, inserted between
	 * groups of rows.
	 */
	private View addEmptyView(){

		View emptyView = new View(this);
		emptyView.setBackgroundResource(R.drawable.list_divider);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
		emptyView.setLayoutParams(params);
		emptyView.setPadding(ViewUtils.dpToPx(this, 15), ViewUtils.dpToPx(this, 15), ViewUtils.dpToPx(this, 15), ViewUtils.dpToPx(this, 15));

		return emptyView;
	}

	@Override
	protected void handleBackPressed() {
		// Key combines a fixed name with the user's eid and is written into that user's own
		// preference file.
		String mPrefUrl = "appraisals.mine_only"+getUser_2().getEid();
		// Stores true when the mine tab was last selected and false otherwise; the result code is
		// RESULT_OK either way.
		if(currentSelection.equals(MINE)){
			userSettingsPrefs.edit().putBoolean(mPrefUrl, true).apply() ;
		}else {
			userSettingsPrefs.edit().putBoolean(mPrefUrl, false).apply() ;
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean enableHomeIconActionBack() {
		return true;
	}
}
