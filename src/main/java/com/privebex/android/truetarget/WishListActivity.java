/*
 * Shows the wish list of the dealer returned by DealerHelper.getNewAppraisalDealer and keeps it
 * current by reloading it from the server. syncWishList runs a GetWishListTask, and
 * displayWishList rebuilds the sectioned adapter from the result. A reload is triggered by
 * onCreate, by pull-to-refresh, after a delete, by a REFRESH_REQUIRED intent, by an OK result from
 * the detail screen and by a dealer change. Swipe-open rows are closed on scroll and on selection
 * through closeAllCells. A shared counter decides when the refresh spinner may hide.
 */
package com.privebex.android.truetarget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.OnWishListEventListener;
import com.privebex.android.truetarget.adapter.WishListSectionAdapter;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.WishListItem;
import com.privebex.android.truetarget.task.DeleteWishListTask;
import com.privebex.android.truetarget.task.GetWishListTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.SimpleRecyclerView;
import com.privebex.android.widget.WishListSwipeRefreshView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Map;

public class WishListActivity extends OnlineActivity implements OnWishListEventListener {

    private ViewHolder ui;
    private Context context;
    private FloatingActionButton addWishListButton;
    private Dealer currentDealer;
    private SimpleRecyclerView recyclerView;
    private SectionedRecyclerViewAdapter wishListAdapter;
    private TextView noItemsTV;

    /**
     * Built when the activity is constructed, so it posts to the main thread; onRefresh queues
     * syncWishList for a later loop turn instead of running it inside the listener callback.
     */
    private Handler swipeRefreshHandler = new Handler();
    /**
     * Number of wish list loads in flight; the spinner stays visible while it is above zero, and
     * stopOverallProgressIndicator never leaves it negative.
     */
    private int numElementsRefreshing = 0;

    /**
     * Boolean extra key read in onNewIntent; an intent carrying it as true makes the list reload.
     */
    public static String REFRESH_REQUIRED = "REFRESH_REQUIRED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wish_list_swipe_refresh_layout);
        setSupportActionBar(findViewById(R.id.custom_toolbar));
        enableActionBarHomeMenu();
        context = this;

        ui = new ViewHolder(findViewById(android.R.id.content));

        enableActionBarHomeMenu();
        enableDealerSelectionHeader(ui);
        init();
        syncWishList();
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        return inflater.inflate(R.layout.wish_list_swipe_refresh_layout, null);
    }

    /**
     * Must run before syncWishList, which reads currentDealer and, through displayWishList,
     * recyclerView, wishListAdapter and noItemsTV.
     */
    private void init() {
        initSwipeRefreshLayout();
        DealerHelper dealerHelper = new DealerHelper(this);
        currentDealer = dealerHelper.getNewAppraisalDealer();
        recyclerView = findViewById(R.id.wish_list_recycler_view);
        // Any scroll state change closes every open swipe row; the null key means no row is
        // exempt.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                closeAllCells(null);
            }
        });
        wishListAdapter = new SectionedRecyclerViewAdapter();
        noItemsTV = ui.getTextView(R.id.no_wish_list_text_view);
        addWishListButton = findViewById(R.id.floating_add_wish_list_btn);
        addWishListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extra tells QuickAddActivity it was opened from the wish list.
                Intent intent = new Intent(context, QuickAddActivity.class).putExtra("FROM_WISH_LIST", true);
                startActivity(intent);
            }
        });
    }

    private void initSwipeRefreshLayout(){
        WishListSwipeRefreshView swipeRefreshLayout = ui.getWishListSwipeRefreshView(R.id.wish_list_swipe_to_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        syncWishList();
                    }
                });
            }
        });
    }

    /**
     * Called from each task's onPreExecute; the increment always happens before the spinner is
     * shown.
     */
    private void startOverallProgressIndicator(){
        numElementsRefreshing ++;
        if(numElementsRefreshing > 0){
            ui.getWishListSwipeRefreshView(R.id.wish_list_swipe_to_refresh).setRefreshing(true);
        }
    }

    /**
     * Example: two loads overlap, so the counter is 2; the first to finish drops it to 1 and the
     * spinner stays; the second drops it to 0 and hides it. The offline path calls this without a
     * matching start: 0 becomes -1 and is clamped back to 0.
     */
    private void stopOverallProgressIndicator(){
        numElementsRefreshing --;
        if (numElementsRefreshing <= 0) {
            numElementsRefreshing = 0;
            ui.getWishListSwipeRefreshView(R.id.wish_list_swipe_to_refresh).setRefreshing(false);
        }
    }

    private void syncWishList(){
        // Offline, no task is started: the empty-state text is shown and any spinner started by
        // the pull gesture is stopped.
        if(!isNetworkConnectedAndNotify()){
            displayWishList(null);
            stopOverallProgressIndicator();
            return;
        }
        GetWishListTask getWishListTask = new GetWishListTask(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startOverallProgressIndicator();
            }

            @Override
            protected void onPostExecute(ArrayList<WishListItem> wishListItems) {
                super.onPostExecute(wishListItems);
                stopOverallProgressIndicator();
                // A null or empty result shows the no-items text instead of a section.
                displayWishList(wishListItems);
                addWishListButton.show();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                stopOverallProgressIndicator();
            }
        };
        getWishListTask.call(currentDealer.getEid());
    }

    private void displayWishList(ArrayList<WishListItem> wishListItems){
        // Clearing first keeps repeated loads from stacking several sections in the same adapter.
        wishListAdapter.removeAllSections();
        if(wishListItems != null && wishListItems.size() > 0){
            noItemsTV.setVisibility(View.GONE);
            WishListSectionAdapter wishListSectionAdapter = new WishListSectionAdapter(this, wishListItems, this);
            // The single section is shown without a header row.
            wishListSectionAdapter.setHasHeader(false);
            wishListAdapter.addSection(wishListSectionAdapter);
        } else{
            noItemsTV.setVisibility(View.VISIBLE);
        }
        // Reassigning the adapter makes the RecyclerView rebind all rows from the rebuilt
        // sections.
        recyclerView.setAdapter(wishListAdapter);
    }

    @Override
    public void deleteWishList(WishListItem wishListItem) {
        // When offline, the delete is dropped after isNetworkConnectedAndNotify reports it.
        if(!isNetworkConnectedAndNotify()){
            return;
        }
        DeleteWishListTask deleteWishListTask = new DeleteWishListTask(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showOnlineProgressDialog(R.string.deleting);
            }

            @Override
            protected void onPostExecute(Void vd) {
                super.onPostExecute(vd);
                dismissOnlineProgressDialog();
                // The list is not edited locally; the whole list is fetched again once the delete
                // finishes.
                syncWishList();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                dismissOnlineProgressDialog();
            }
        };
        deleteWishListTask.call(currentDealer.getEid(), wishListItem.getEid());
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // The default is false, so intents without the extra do not reload.
        if(intent.getBooleanExtra(REFRESH_REQUIRED, false)){
            syncWishList();
        }
    }

    @Override
    public void onWishListItemSwipeOpen(Object key) {
        // The key identifies the row just swiped open; every other open row is closed.
        closeAllCells(key);
    }

    @Override
    public void onWishListItemSelected(WishListItem wishListItem, Object key) {
        closeAllCells(key);
        Intent wishListDetailIntent = new Intent(this, WishListDetailActivity.class);
        wishListDetailIntent.putExtra(WishListDetailActivity.WISH_LIST_EXTRA, wishListItem);
        // Request code 52 is matched again in onActivityResult to reload after the detail screen.
        startActivityForResult(wishListDetailIntent, 52);
    }

    private void closeAllCells(Object exceptionKey){
        // Iterates over a copy of the section map and casts each section to
        // WishListSectionAdapter, the only section type displayWishList adds. With no sections
        // loaded the loop does nothing.
        for (Map.Entry<String, Section> section: wishListAdapter.getCopyOfSectionsMap().entrySet()) {
            WishListSectionAdapter wishListSectionAdapter = (WishListSectionAdapter) section.getValue();
            wishListSectionAdapter.getOnSwipeLayoutAction().onCloseAll(exceptionKey);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 52:
                // WishListDetailActivity sets RESULT_OK after a successful note save.
                if (resultCode == RESULT_OK) {
                    syncWishList();
                }
                break;
            case DealerHelper.REQUEST_DEALER_UPDATE:
                if (resultCode == RESULT_OK) {
                    Dealer newDealer = new DealerHelper(this).getNewAppraisalDealer();
                    // Dealers are compared by name; the same name leaves the list as it is.
                    if(!currentDealer.getName().equals(newDealer.getName())){
                        currentDealer = newDealer;
                        // Reloads only when dealer selection is enabled and the new dealer is not
                        // disabled; otherwise the user is sent to the main activity.
                        if(isDealerSelectionEnabled(ui) && !dealerHelper.isDealerDisabled(this, getUser_2(), currentDealer, false)){
                            syncWishList();
                        } else{
                            startMainActivity();
                        }
                    } else{
                        break;
                    }
                }
        }
    }

    @Override
    protected void handleBackPressed() {
        // Back always leads to the main activity rather than the previous screen.
        startMainActivity();
    }
}
