/*
 * Shows the auction vehicles of the selected dealers as a sectioned list, one section per
 * non-empty entry of the TreeMap that LoadAuctionCollectionTask returns, and lets the user select
 * and delete them. onCreate builds the views and loads local data; onResume binds the sync
 * service, registers on the Otto bus and starts a sync, and the ServiceEvent messages that follow
 * drive a counted refresh spinner and reload the list. Edit mode, the selection count and the
 * adapter's row count together decide which menu items are visible. Deletion is confirmed in a
 * dialog, applied to the sections, then run by DeleteAuctionTask before a reload.
 */
package com.privebex.android.truetarget;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.DateUtils;
import com.privebex.android.helper.OnVehicleItemEventListener;
import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.adapter.AuctionVehicleSection;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.service.ServiceEvent;
import com.privebex.android.truetarget.task.DeleteAuctionTask;
import com.privebex.android.truetarget.task.LoadAuctionCollectionTask;
import com.privebex.android.truetarget.task.SyncOriginalDataSourceTask;
import com.privebex.android.truetarget.task.SyncVehicleGenericColorsTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.AuctionVehicleListSwipeRefreshView;
import com.squareup.otto.Subscribe;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AuctionListActivity extends OnlineActivity implements OnVehicleItemEventListener {

	public static final String TAG = "AuctionListActivity";

	/**
	 * Created with the activity on the main thread, so refresh work posted to it runs on the UI
	 * looper.
	 */
	private Handler swipeRefreshHandler = new Handler();
	private SectionedRecyclerViewAdapter sectionAdapter;
	private RecyclerView recyclerView;
	private TextView emptyListTextView;

	private ViewHolder ui;
	/**
	 * Number of sync operations still running; the swipe spinner stays on while it is above zero
	 * and is clamped so it never goes negative.
	 */
	private int numElementsRefreshing = 0;

	private MenuItem actionEdit;
	private MenuItem actionDelete;
	private MenuItem actionDeleteAll;
	/**
	 * Picks the confirmation text; set by the delete menu items and cleared when the dialog is
	 * cancelled.
	 */
	private boolean deleteAll;
	/**
	 * Starts true, so a cancel that arrives before any start event still calls
	 * stopOverallProgressIndicator, which clamps the count at zero.
	 */
	private boolean isSyncing = true;
	private boolean inEditMode;
	/**
	 * Kept between 0 and getNumVehicles() by onRowChecked and reset to 0 whenever edit mode ends.
	 */
	private int numOfItemsSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize UI
		setContentView(R.layout.auction_vehicle_swipe_refresh_layout);

		Toolbar toolbar = findViewById(R.id.custom_toolbar);
		setSupportActionBar(toolbar);
		enableActionBarHomeMenu();

		// Wraps the content view; the swipe refresh view is looked up through it here and in the
		// progress methods.
		ui = new ViewHolder(findViewById(android.R.id.content));

		updateDealerSelection();
		initSwipeRefreshLayout();

		View dealerNameHeader = findViewById(R.id.dealerName_header);
		TextView dealerNameDisplay = dealerNameHeader.findViewById(R.id.dealer_name_display);
		// A change of the shown dealer name means another dealer was chosen, so the watcher
		// reloads the list for it.
		dealerNameDisplay.addTextChangedListener(new MyDealerTextChangedListener());

		// Optional slider header
		if (findViewById(R.id.dealerName_header_slider) != null) {
			View slider = findViewById(R.id.dealerName_header_slider);
			((TextView) slider.findViewById(R.id.dealer_name_display)).addTextChangedListener(new MyDealerTextChangedListener());
		}
		dealerNameHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initDealerSelection();
			}
		});

		// Initialize list adapter
		sectionAdapter = new SectionedRecyclerViewAdapter();

		recyclerView = findViewById(R.id.recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
		recyclerView.addItemDecoration(dividerItemDecoration);
		recyclerView.setAdapter(sectionAdapter);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Any scroll closes every swiped-open cell; null means no cell is kept open.
				closeAllCells(null);
			}
		});

		emptyListTextView = findViewById(R.id.empty);
		emptyListTextView.setText(getString(R.string.no_vehicles_found));

		numOfItemsSelected = 0;

		// First fill comes from local data, before any sync has run.
		loadAuctionList();

		// Each sync task runs only when DateUtils.isWeekAgo judges its stored timestamp old
		// enough; a missing key reads as 0.
		if (DateUtils.isWeekAgo(Prefs.get(this).getLong("generic.colors.sync.timestamp", 0L))) {
			new SyncVehicleGenericColorsTask() {}.call();
		}
		if (DateUtils.isWeekAgo(Prefs.get(this).getLong("original.data.source.sync.timestamp", 0L))) {
			new SyncOriginalDataSourceTask() {}.call();
		}

		handleMenuCreation();
	}

	@Override
	protected View inflateBinding(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(R.layout.auction_vehicle_swipe_refresh_layout, null);
	}

	public void handleMenuCreation() {
		addMenuProvider(new MenuProvider() {
			@Override
			public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
				getMenuInflater().inflate(R.menu.auction_list_menu, menu);
			}

			@Override
			public void onPrepareMenu(Menu menu) {
				// The items are captured only when the menu is prepared, so they stay null until
				// then, which is why every visibility change checks for null.
				actionEdit = menu.findItem(R.id.action_edit);
				actionDelete = menu.findItem(R.id.action_delete);
				actionDeleteAll = menu.findItem(R.id.action_delete_all);

				setMenuOptions();
			}

			@Override
			public boolean onMenuItemSelected(MenuItem menuItem) {
				if (menuItem.getItemId() == R.id.action_edit) {
					// Edit turns on checkboxes in every section and closes open cells so rows can
					// be ticked.
					inEditMode = true;
					showCheckBoxes(true);
					setMenuOptions();
					closeAllCells(null);
					return true;
				}

				else if (menuItem.getItemId() == R.id.action_delete) {
					// Nothing is deleted here; deletion runs only when the dialog's OK button is
					// pressed.
					inEditMode = true;
					deleteAll = false;
					showDeleteConfirmation();
					setMenuOptions();
					return true;
				}

				else if (menuItem.getItemId() == R.id.action_delete_all) {
					inEditMode = true;
					// Marks every section for deletion before the dialog opens; cancelling the
					// dialog clears this again.
					deleteAll = true;
					setDeleteAll(true);
					showDeleteConfirmation();
					setMenuOptions();
					return true;
				}

				// Returning false lets other handlers, such as the home button, process the item.
				return false;
			}

			@Override
			public void onMenuClosed(Menu menu) {

			}
		});
	}

	private int getNumVehicles() {
		return sectionAdapter.getItemCount();
	}

	/**
	 * In edit mode Delete All is shown when nothing or everything is selected, Delete otherwise:
	 * with 3 rows, 1 selected shows Delete, while 0 or 3 selected shows Delete All.
	 */
	public void setMenuOptions() {
		if (inEditMode) {
			if (actionEdit != null) {
				actionEdit.setVisible(false);
			}
			showDeleteButton(numOfItemsSelected == 0 || numOfItemsSelected == getNumVehicles());
		} else {
			if (actionEdit != null) {
				// Edit is offered only when the list has at least one row.
				if (getNumVehicles() > 0) {
					actionEdit.setVisible(true);
				} else {
					actionEdit.setVisible(false);
				}
			}
			if (actionDeleteAll != null) {
				actionDeleteAll.setVisible(false);
			}
			if (actionDelete != null) {
				actionDelete.setVisible(false);
			}
		}
	}

	private void showDeleteButton(boolean deleteAllButton) {
		if (deleteAllButton) {
			if (actionDeleteAll != null) {
				actionDeleteAll.setVisible(true);
			}
			if (actionDelete != null) {
				actionDelete.setVisible(false);
			}
		} else {
			if (actionDeleteAll != null) {
				actionDeleteAll.setVisible(false);
			}
			if (actionDelete != null) {
				actionDelete.setVisible(true);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		inEditMode = false;
		// Binds the service and registers this activity on the bus before the sync starts, so the
		// sync's events reach getMessage.
		getSyncAuctionVehiclesService();

		if (isNetworkConnectedAndNotify()) {
			// The service may not be bound yet; then no sync starts here.
			if (auctionVehicleService != null) {
				auctionVehicleService.syncAuctionVehicles(getDealersEids());
			}
		}
		sectionAdapter.notifyDataSetChanged();
	}

	@Override
	protected void handleBackPressed() {
		// Back first leaves edit mode; only a second press leaves the screen.
		if (inEditMode) {
			exitEditMode();
		} else {
			// Start home activity
			startMainActivity();
		}
	}

	/**
	 * Does not refresh the menu itself; the refresh and delete paths call setMenuOptions
	 * afterwards.
	 */
	private void exitEditMode() {
		inEditMode = false;
		showCheckBoxes(false);
		deselectAllItems();
		numOfItemsSelected = 0;
	}

	private void initSwipeRefreshLayout() {
		AuctionVehicleListSwipeRefreshView swipeRefreshView;

		swipeRefreshView = ui.getAuctionVehicleListSwipeRefreshView(R.id.auction_vehicle_swipe_to_refresh);
		swipeRefreshView.setColorSchemeResources(R.color.swipe_refresh_color_1,
				R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);
		swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Posted so the work runs on the UI looper after the refresh callback returns.
				swipeRefreshHandler.post(new Runnable() {
					@Override
					public void run() {
						// Leaving edit mode first keeps the selection from carrying over into the
						// reloaded list.
						exitEditMode();
						setMenuOptions();

						if (isNetworkConnectedAndNotify() && auctionVehicleService != null) {
							auctionVehicleService.syncAuctionVehicles(getDealersEids());
						} else {
							// No sync will run, so stop the indicator right away
							stopOverallProgressIndicator();
						}
					}
				});
			}
		});
	}

	@Override
	public void getSyncAuctionVehiclesService() {
		super.getSyncAuctionVehiclesService();

		// Register pairs with the unregister in onPause; the posted String goes only to String
		// subscribers, not to getMessage, which takes ServiceEvent. Bus exceptions are logged
		// instead of thrown.
		try {
			((TrueTargetApplication) this.getApplication()).getEventBus().register(this);
			((TrueTargetApplication) this.getApplication()).getEventBus().post("Auction Service Binding");
		} catch (Exception e) {
			Log.e(TAG, "OTTO Bus Exception" + e.toString());
		}
	}

	@Override
	protected void onPause() {
		// Unregistering before super.onPause stops sync events from reaching the list while the
		// screen is paused.
		try {
			((TrueTargetApplication) this.getApplication()).getEventBus().unregister(this);
		} catch (Exception e) {
			Log.e(TAG, "OTTO Bus Exception" + e.toString());
		}

		super.onPause();
	}

	/**
	 * Dispatches on the target string; the targets differ, so at most one branch runs. Start
	 * raises the spinner count, end lowers it and reloads, cancel lowers it only while a sync is
	 * marked running, and progress messages just reload.
	 */
	@Subscribe
	public void getMessage(ServiceEvent message) {
		Log.v(TAG, "===message=== target:" + message.getTarget() + " message:" + message.getMessage());

		if (message.getTarget().equals("Auction Sync Starting")) {
			isSyncing = true;
			startOverallProgressIndicator();
		}

		if (message.getTarget().equals("Auction Sync end")) {
			isSyncing = false;
			stopOverallProgressIndicator();
			loadAuctionList();
		}

		if (message.getTarget().equals("Auction Sync cancel")) {
			// A cancel that arrives while a sync is marked running releases that sync's refresh
			// count.
			if (isSyncing) {
				stopOverallProgressIndicator();
			}
			isSyncing = false;
			loadAuctionList();
		} else if (message.getTarget().equals("AUCTION_VEHICLE_SERVICE_SYNC_PROGRESS_MESSAGE")) {
			loadAuctionList();
		}
	}

	private void loadAuctionList() {
		// Dealers are read at call time, so a later dealer change needs another call, which the
		// text watcher makes.
		Dealer dealers[] = getSelectedDealers();

		new LoadAuctionCollectionTask() {
			@Override
			protected void onPostExecute(TreeMap<String, List<AuctionVehicle>> auctionVehicles) {
				super.onPostExecute(auctionVehicles);
				displayAuctionList(auctionVehicles);
				// Re-runs onPrepareMenu, so setMenuOptions sees the new row count.
				invalidateOptionsMenu();
			}
		}.call(dealers);
	}

	private Dealer[] getSelectedDealers() {
		List<Dealer> dealers = new ArrayList<>();

		// Master view lists every dealer; otherwise only the new-appraisal dealer is used.
		if (dealerHelper.isMasterView()) {
			dealers = dealerHelper.getDealers();
		} else {
			dealers.add(dealerHelper.getNewAppraisalDealer());
		}

		// Walks backwards so removing an entry does not skip the next one: eids ["A", "", "B"]
		// give i=2 keep, i=1 remove, i=0 keep, leaving [A, B].
		for (int i = dealers.size() - 1; i >= 0; i--) {
			if (dealers.get(i).getEid() == null || dealers.get(i).getEid().length() == 0) {
				dealers.remove(i);
			}
		}

		return dealers.toArray(new Dealer[dealers.size()]);
	}

	/**
	 * Rebuilds every section from scratch; the TreeMap orders sections by key, and empty vehicle
	 * lists get no section.
	 */
	private void displayAuctionList(TreeMap<String, List<AuctionVehicle>> auctionVehicles) {
		sectionAdapter.removeAllSections();

		for (Map.Entry<String, List<AuctionVehicle>> entry : auctionVehicles.entrySet()) {
			List<AuctionVehicle> vehicles = entry.getValue();

			if (vehicles.size() > 0) {
				AuctionVehicleSection section = new AuctionVehicleSection(this, entry.getKey(), vehicles, false, this);
				// Section headers appear only in master view, where several dealers share the
				// list.
				section.setHasHeader(dealerHelper.isMasterView());

				sectionAdapter.addSection(section);
			}
		}

		// The empty-list message shows only when no section was added.
		if (sectionAdapter.getItemCount() > 0) {
			emptyListTextView.setVisibility(View.INVISIBLE);
		} else {
			emptyListTextView.setVisibility(View.VISIBLE);
		}

		recyclerView.setAdapter(sectionAdapter);
	}

	private void deleteAuctions() {
		ArrayList<AuctionVehicle> deleteCandidates = new ArrayList<>();

		// First pass takes the marked vehicles out of each section and gathers them into one list
		// for the task.
		for (Map.Entry<String, Section> entry : sectionAdapter.getCopyOfSectionsMap().entrySet()) {
			AuctionVehicleSection section = (AuctionVehicleSection) entry.getValue();

			List<AuctionVehicle> vehicles = section.getAndRemoveDeleteCandidates();
			if (vehicles != null && !vehicles.isEmpty()) {
				deleteCandidates.addAll(vehicles);
			}
		}

		ArrayList<String> headersToRemove = new ArrayList<>();
		// A fresh copy taken after the first pass shows the new sizes; sections left empty are
		// removed from the collected keys, not while iterating.
		Map<String, Section> sectionsList = sectionAdapter.getCopyOfSectionsMap();
		for (Map.Entry<String, Section> map : sectionsList.entrySet()) {
			AuctionVehicleSection auctionVehicleSection = (AuctionVehicleSection) map.getValue();
			if (auctionVehicleSection.getSize() == 0) {
				headersToRemove.add(map.getKey());
			}
		}

		if (!headersToRemove.isEmpty()) {
			for (String headerName : headersToRemove) {
				sectionAdapter.removeSection(headerName);
			}
		}

		// Leaves edit mode at once so the remaining rows show without checkboxes while the task
		// runs.
		exitEditMode();

		new DeleteAuctionTask() {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Once deletion finishes, the state is reset and the list is reloaded from the
				// data the task has changed.
				numOfItemsSelected = 0;
				inEditMode = false;
				setMenuOptions();
				loadAuctionList();
			}
		}.call(deleteCandidates);
	}

	/**
	 * deleteAll picks the title and message; OK dismisses and deletes, Cancel dismisses and clears
	 * the delete-all mark on this activity and on every section, leaving edit mode on.
	 */
	private void showDeleteConfirmation() {
		String currentMessage;
		String messageTitle;
		if (deleteAll) {
			messageTitle = getString(R.string.confirm_delete_all);
			currentMessage = getString(R.string.remove_all_vehicles);
		} else {
			messageTitle = getString(R.string.confirm_delete);
			currentMessage = getString(R.string.remove_selected_vehicles);
		}

		final AlertDialog alertDialog = Alerts.getCustomAlert(AuctionListActivity.this);

		TextView dialogTitle = alertDialog.findViewById(R.id.alert_dialog_title);
		dialogTitle.setText(messageTitle);
		dialogTitle.setVisibility(View.VISIBLE);

		TextView dialogMessage = alertDialog.findViewById(R.id.alert_text);
		dialogMessage.setText(currentMessage);

		Button okButton = alertDialog.findViewById(R.id.custom_alert_positive_btn);
		okButton.setText(R.string.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				deleteAuctions();
			}
		});

		// This is the negative button, labelled Cancel.
		Button confirmButton = alertDialog.findViewById(R.id.custom_alert_negative_btn);
		confirmButton.setText(R.string.cancel);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				deleteAll = false;
				setDeleteAll(false);
			}
		});
	}

	private void startAuctionVDP(AuctionVehicle vehicle) {
		Intent intent = new Intent(this, AuctionVehicleDetailActivity.class);
		// The detail screen gets the whole AuctionVehicle as an extra under the "auction_object"
		// key.
		intent.putExtra("auction_object", vehicle);
		startActivity(intent);
	}

	/**
	 * Each section is cast to AuctionVehicleSection, the only type displayAuctionList adds.
	 */
	public void showCheckBoxes(boolean isActive) {
		for (Map.Entry<String, Section> entry : sectionAdapter.getCopyOfSectionsMap().entrySet()) {
			((AuctionVehicleSection) entry.getValue()).showCheckboxes(isActive);
		}
		sectionAdapter.notifyDataSetChanged();
	}

	public void setDeleteAll(boolean deleteAll) {
		for (Map.Entry<String, Section> entry : sectionAdapter.getCopyOfSectionsMap().entrySet()) {
			((AuctionVehicleSection) entry.getValue()).setDeleteAll(deleteAll);
		}
		sectionAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRowChecked(boolean rowChecked) {
		// The bounds keep the count within 0..getNumVehicles() even if a check event repeats, then
		// the menu is updated for the new count.
		if (rowChecked && numOfItemsSelected < getNumVehicles()) {
			numOfItemsSelected++;
		} else if (!rowChecked && numOfItemsSelected > 0) {
			numOfItemsSelected--;
		}
		setMenuOptions();
	}

	@Override
	public void deleteSelectedVehicle(Vehicle vehicle) {

	}

	@Override
	public void deleteSelectedVehicles() {
		// Takes the same path as the confirmed dialog, with no confirmation shown.
		deleteAuctions();
	}

	@Override
	public void viewVehicle(AuctionVehicle vehicle) {
		// Open cells are closed before the detail screen starts.
		closeAllCells(null);
		startAuctionVDP(vehicle);
	}

	@Override
	public void viewVehicle(Vehicle vehicle) {

	}

	@Override
	public void photoTap(Vehicle vehicle) {

	}

	@Override
	public void onItemSwipeOpen(Object target) {
		// Hands the swiped item to each section's onCloseAll.
		closeAllCells(target);
	}

	@Override
	public void onItemSwipeOpen(Adapter adapter) {

	}

	private void deselectAllItems() {
		for (Map.Entry<String, Section> entry : sectionAdapter.getCopyOfSectionsMap().entrySet()) {
			((AuctionVehicleSection) entry.getValue()).unselectAllItems();
		}
		sectionAdapter.notifyDataSetChanged();
	}

	private void closeAllCells(Object target) {
		for (Map.Entry<String, Section> entry : sectionAdapter.getCopyOfSectionsMap().entrySet()) {
			((AuctionVehicleSection) entry.getValue()).getOnSwipeLayoutAction().onCloseAll(target);
		}
	}

	/**
	 * Two starts give a count of 2; one stop leaves 1 and the spinner on; the second stop reaches
	 * 0 and hides it.
	 */
	private void startOverallProgressIndicator() {
		this.numElementsRefreshing++;

		if (this.numElementsRefreshing > 0) {
			ui.getAuctionVehicleListSwipeRefreshView(R.id.auction_vehicle_swipe_to_refresh).setRefreshing(true);
		}
	}

	private void stopOverallProgressIndicator() {
		this.numElementsRefreshing--;

		// Extra stops, such as a cancel before any start, clamp back to zero instead of going
		// negative.
		if (this.numElementsRefreshing <= 0) {
			this.numElementsRefreshing = 0;
			ui.getAuctionVehicleListSwipeRefreshView(R.id.auction_vehicle_swipe_to_refresh).setRefreshing(false);
		}
	}

	/**
	 * Reloads the list only when the dealer name is non-empty and differs from the text before the
	 * change, so setting the same name again does not reload.
	 */
	private class MyDealerTextChangedListener implements TextWatcher {
		String textBefore = null;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Saves the old text so onTextChanged can tell a real change from the same name set
			// again.
			textBefore = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) {
			try {
				if (text != null && text.length() > 0 && !text.toString().equals(textBefore)) {
					loadAuctionList();
				}
			} catch (NullPointerException e) {
				Log.w(TAG, "Dealer name is null");
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
