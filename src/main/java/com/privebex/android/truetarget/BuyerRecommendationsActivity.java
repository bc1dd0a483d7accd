/*
 * Loads buyer recommendation vehicles for the dealer chosen for new appraisals and shows them in
 * two levels in one list: first groups keyed by a string, each holding a list of vehicles, then
 * the vehicles of a tapped group, which open a detail screen. drillDownLevel tracks which level is
 * shown and decides what back and up navigation do. A pull to refresh, a change of the shown
 * dealer name and a dealer update result can each start a load. isSyncing and loadGeneration keep
 * overlapping loads from updating the list or the spinner out of turn.
 */
package com.privebex.android.truetarget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.OnItemEventListener;
import com.privebex.android.truetarget.adapter.RunListStyleAdapter;
import com.privebex.android.truetarget.adapter.RunListVehicleAdapter;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.RunListVehicle;
import com.privebex.android.truetarget.task.GetBuyerRecommendationVehiclesTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.SimpleRecyclerView;

import java.util.ArrayList;

/**
 * Buyer recommendation activity that displays a list of buyer recommendation vehicles.
 */

public class BuyerRecommendationsActivity extends OnlineActivity {

    private static final String TAG = "BuyerRecommendationsAct";

    private ViewHolder ui;
    private RunListVehicleAdapter runListVehicleAdapter;
    private RunListStyleAdapter runListStyleAdapter;
    private Handler swipeRefreshHandler = new Handler();
    private Dealer currentDealer;
    private TextView emptyView;
    private SimpleRecyclerView recyclerView;
    private Context mContext;
    /**
     * Starts true because onCreate begins a load at once, so a pull to refresh is ignored until
     * the first load finishes or is cancelled.
     */
    private boolean isSyncing = true;
    /**
     * Zero means the group list is shown; each drill down adds one and drillUp clamps it back to
     * zero.
     */
    private int drillDownLevel = 0;
    /**
     * Raised by each load, so only the most recently started load applies its result.
     */
    private int loadGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //noinspection ConstantConditions
        setContentView(R.layout.buyer_recommendations_swipe_refresh_layout);
        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);
        enableActionBarHomeMenu();
        mContext = this;
        ui = new ViewHolder(findViewById(android.R.id.content));
        emptyView = (TextView) ui.getView(R.id.empty_view);
        // Kept so onActivityResult can compare the newly chosen dealer's name against it and skip
        // reloading when the name has not changed.
        currentDealer = dealerHelper.getNewAppraisalDealer();
        updateDealerSelection();
        initSwipeRefreshLayout();
        initDealerSelectionView();
        initAdapters();
        recyclerView = (SimpleRecyclerView) ui.getView(R.id.recycler_view);
        // The list starts at the group level, which matches drillDownLevel starting at zero.
        recyclerView.setAdapter(runListStyleAdapter);
        loadRunListVehicles();
    }

    @Override
    protected View inflateBinding(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.buyer_recommendations_swipe_refresh_layout, null);
    }

    private void initSwipeRefreshLayout() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ui.getView(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.swipe_refresh_color_1,
                R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3,
                R.color.swipe_refresh_color_4);
        // The refresh work is posted to the handler instead of run inside the listener.
        swipeRefreshLayout.setOnRefreshListener(() -> swipeRefreshHandler.post(new Runnable() {
            @Override
            public void run() {
                // When offline, the spinner the layout started on the pull is stopped here,
                // because no load will ever stop it.
                if (!isNetworkConnectedAndNotify()) {
                    stopOverallProgressIndicator();
                    return;
                }
                // While a load is running nothing new is started, and that load's own completion
                // stops the spinner.
                if (!isSyncing) {
                    isSyncing = true;
                    loadRunListVehicles();
                }
            }
        }));
    }

    private void initDealerSelectionView() {
        View dealerNameHeader = ui.getView(R.id.dealerName_header);
        TextView dealerNameDisplayField = dealerNameHeader.findViewById(R.id.dealer_name_display);
        dealerNameDisplayField.addTextChangedListener(new MyDealerTextChangedListener());

        // The slider header may not exist in the layout, so its watcher is added only when the
        // view is found.
        if (ui.getView(R.id.dealerName_header_slider) != null) {
            View dealerNameHeaderSlider = ui.getView(R.id.dealerName_header_slider);
            TextView dealerNameDisplayFieldSlider = dealerNameHeaderSlider.findViewById(R.id.dealer_name_display);
            dealerNameDisplayFieldSlider.addTextChangedListener(new MyDealerTextChangedListener());
        }

        // Only the main header opens dealer selection; the slider header just reloads on text
        // changes.
        ui.getView(R.id.dealerName_header).setOnClickListener(v -> initDealerSelection());
    }

    private void initAdapters() {
        runListVehicleAdapter = new RunListVehicleAdapter(mContext, new ArrayList<>(), new OnItemEventListener<RunListVehicle>() {
            @Override
            public void onItemClick(View view, int position, RunListVehicle vehicle) {
                Intent intent = new Intent(mContext, RunListVehicleDetailActivity.class);
                intent.putExtra(RunListVehicleDetailActivity.AUCTION_VALUE, vehicle);
                intent.putExtra("title", getString(R.string.buyer_recommendations));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.stationary);
            }

            @Override
            public boolean onItemLongClick(View view, int position, RunListVehicle vehicle) {
                return false;
            }
        });

        runListStyleAdapter = new RunListStyleAdapter(new ArrayList<>(), new OnItemEventListener<Pair<String, ArrayList<RunListVehicle>>>() {
            @Override
            public void onItemClick(View view, int position, Pair<String, ArrayList<RunListVehicle>> vehicleStylePair) {
                // The pair's second value is the vehicle list for the tapped group, which becomes
                // the second level.
                drillDown(vehicleStylePair.second);
            }

            @Override
            public boolean onItemLongClick(View view, int position, Pair<String, ArrayList<RunListVehicle>> item) {
                return false;
            }
        });
    }

    private void loadRunListVehicles() {
        // The dealer code is read fresh from dealerHelper rather than from currentDealer, so a
        // load always uses the dealer saved most recently.
        String dealerCode = dealerHelper.getNewAppraisalDealer().getEid();
        // Example: load 1 starts, then a dealer change starts load 2 and loadGeneration becomes 2;
        // when load 1 returns, its generation 1 differs from 2, so it neither fills the list nor
        // clears isSyncing or the spinner.
        final int generation = ++loadGeneration;
        enableDealerSelectionHeader(ui);
        new GetBuyerRecommendationVehiclesTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startOverallProgressIndicator();
            }

            @Override
            protected void onPostExecute(ArrayList<Pair<String, ArrayList<RunListVehicle>>> runListVehicles) {
                super.onPostExecute(runListVehicles);
                if (generation != loadGeneration) {
                    return;
                }
                // An empty result makes displayStyleList hide the list and show the empty view.
                displayStyleList(runListVehicles);
                isSyncing = false;
                stopOverallProgressIndicator();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (generation != loadGeneration) {
                    return;
                }
                // A cancelled load leaves the list as it was but clears isSyncing, so a later pull
                // to refresh can start a new load.
                isSyncing = false;
                stopOverallProgressIndicator();
            }
        }.call(dealerCode);
    }

    /**
     * Steps one level back to the group list, then clears both adapters so no data from the
     * previous dealer stays visible while the new load runs.
     */
    private void showEmptyList() {
        drillUp();
        runListVehicleAdapter.resetData(new ArrayList<>());
        runListStyleAdapter.resetData(new ArrayList<>());
    }

    private void displayStyleList(ArrayList<Pair<String, ArrayList<RunListVehicle>>> runListVehicles) {
        if (runListVehicles.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        runListStyleAdapter.resetData(runListVehicles);
    }

    /**
     * The dealer header is disabled while vehicles are shown, so the dealer cannot change under a
     * drilled-down list.
     */
    private void drillDown(final ArrayList<RunListVehicle> runListVehicles) {
        drillDownLevel++;
        enableActionBarHomeArrow();
        disableDealerSelectionHeader(ui);
        runListVehicleAdapter.resetData(runListVehicles);
        recyclerView.setAdapter(runListVehicleAdapter);
        recyclerView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
    }

    /**
     * The group adapter is restored at every level; the menu icon and dealer header come back only
     * once the level reaches zero.
     */
    private void drillUp() {
        drillDownLevel--;

        if (drillDownLevel < 0) {
            drillDownLevel = 0;
        }

        if (drillDownLevel == 0) {
            enableActionBarHomeMenu();
            enableDealerSelectionHeader(ui);
        }

        recyclerView.setAdapter(runListStyleAdapter);
        recyclerView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right));
    }

    @Override
    protected void handleBackPressed() {
        // At the group level, back leaves for the main activity instead of finishing, and from the
        // vehicle level it returns to the groups.
        if (drillDownLevel == 0) {
            startMainActivity();
        } else {
            drillUp();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the up press as handled, so the superclass's up navigation is
        // skipped while drilled down.
        if (drillDownLevel > 0) {
            drillUp();
            return true;
        } else {
            return super.onSupportNavigateUp();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DealerHelper.REQUEST_DEALER_UPDATE && resultCode == RESULT_OK) {
            Dealer newAppraisalDealer = new DealerHelper(BuyerRecommendationsActivity.this).getNewAppraisalDealer();
            // Dealers are compared by name only, so a different dealer with an equal name does not
            // trigger a reload.
            if (currentDealer.getName().equals(newAppraisalDealer.getName())) {
                return;
            }
            currentDealer = newAppraisalDealer;

            // The list reloads only if the dealer header is enabled and the new dealer is not
            // disabled for the user; otherwise the screen hands over to the main activity.
            if (isDealerSelectionEnabled(ui) && !dealerHelper.isDealerDisabled(BuyerRecommendationsActivity.this, getUser_2(), currentDealer, false)) {
                showEmptyList();
                loadRunListVehicles();
            } else {
                startMainActivity();
            }
        }
    }

    private void startOverallProgressIndicator() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ui.getView(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(true);
    }

    private void stopOverallProgressIndicator() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ui.getView(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Reloads whenever a dealer name field shows a new non-empty value, which is how a dealer
     * change made elsewhere reaches this screen.
     */
    private class MyDealerTextChangedListener implements TextWatcher {
        String textBefore = null;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The old text is captured before each edit so onTextChanged can tell a real change
            // from the same name being set again.
            textBefore = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            try {
                // Empty text is skipped, so a cleared field does not trigger a load.
                if (text != null && text.length() > 0 && !text.toString().equals(textBefore)) {
                    showEmptyList();
                    loadRunListVehicles();
                }
            } catch (NullPointerException e) {
                Log.w(TAG, "Dealer name is null");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }
}
