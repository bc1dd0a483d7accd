/*
 * Lets a user browse a dealer's run lists on three levels, or search them by text: upcoming
 * favorite auctions grouped by date, then a drill-down tree of parameter/value choices for one
 * date and location, then the matching vehicles. Each level is loaded by an asynchronous task that
 * shows the shared loading dialog before it runs and dismisses it afterwards. The task then hands
 * its data to a display method that rebuilds the one sectioned adapter or the vehicle adapter.
 * Navigation state lives in selectedDate, selectedLocation, searchParameters and whether
 * runListVehicleAdapter is set, and back and up use these to choose which level to show again.
 * Picking another dealer resets that state and reloads the favorites.
 */
package com.privebex.android.truetarget;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.OnEventListener;
import com.privebex.android.helper.OnItemEventListener;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.truetarget.adapter.RunListVehicleAdapter;
import com.privebex.android.truetarget.adapter.SearchRunListDrillDownAdapter;
import com.privebex.android.truetarget.adapter.SimpleSection;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.FavoriteAuctionsByDate;
import com.privebex.android.truetarget.domain.RunListDrillDown;
import com.privebex.android.truetarget.domain.RunListVehicle;
import com.privebex.android.truetarget.domain.SearchResult;
import com.privebex.android.truetarget.task.GetAuctionDrillDownTask;
import com.privebex.android.truetarget.task.GetAuctionVehiclesByDrillDownTask;
import com.privebex.android.truetarget.task.GetFavoriteAuctionsByDateTask;
import com.privebex.android.truetarget.task.SearchRunListsTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.SimpleRecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchRunListActivity extends OnlineActivity{

	public String TAG = "SearchRunListActivity";
	private Context context;

	private Dealer currentDealer;
    private ViewHolder ui;

    /**
     * Last non-empty favorites result, kept so that back navigation can show the date list again
     * without a new request.
     */
    private List<FavoriteAuctionsByDate> favoriteAuctionsByDateList;
    /**
     * Root of the drill-down tree for the selected date and location; drillUp always starts its
     * search from this root, while deeper levels are shown from its children.
     */
    ArrayList<RunListDrillDown> drillDown;
	private ProgressDialog loadingDialog;
	private TextView title;
	private SearchView searchView;
	/**
	 * One adapter is reused for both the favorites sections and each drill-down level, and every
	 * display method empties it before adding sections.
	 */
	private SectionedRecyclerViewAdapter drillDownAdapter;
	private SimpleRecyclerView recyclerView;
	private SimpleRecyclerView recyclerViewVehicles;
    /**
     * Non-null while a vehicle list is the current screen; appropriateBackFromSearch checks this,
     * and drillUp clears it.
     */
    private RunListVehicleAdapter runListVehicleAdapter;

	/**
	 * Parameter-to-value choices made while drilling down, kept in the order chosen (for example
	 * make=Ford, then model=F150). Its size decides whether back moves up one level or leaves the
	 * drill-down.
	 */
	private LinkedHashMap<String,String> searchParameters;

	/**
	 * Directions passed to the display methods: LEFT slides the list in from the left for back
	 * navigation, RIGHT slides it in from the right when moving deeper.
	 */
	private final int ANIMATE_LEFT = 1;
	private final int ANIMATE_RIGHT = 2;

	/**
	 * Both stay null until a location is tapped in the favorites list; the drill-down, vehicle and
	 * search tasks send them with each request, even when they are null.
	 */
	private String selectedLocation= null;
	private Date selectedDate = null;

    /**
     * Only one of these is true at a time: the two enableActionBarHome overrides set them, and the
     * two getter overrides return them.
     */
    private boolean enableHomeIconActionSlidingMenu;
    private boolean enableHomeIconActionBack;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so the home-icon flags already hold menu mode when the
        // base class setup runs; it runs again after the toolbar becomes the support action bar.
        enableActionBarHomeMenu();

		super.onCreate(savedInstanceState);
        setContentView(R.layout.search_run_list_view);

        Toolbar customToolbar = findViewById(R.id.custom_toolbar);

        setSupportActionBar(customToolbar);

        enableActionBarHomeMenu();

        ui = new ViewHolder(findViewById(android.R.id.content));

        context = this;

        updateDealerSelection();
        enableDealerSelectionHeader(ui);
        // currentDealer must be set before syncFavoriteAuctions, which sends its eid.
        currentDealer = dealerHelper.getNewAppraisalDealer();

		// The adapter and views set up here must exist before any task finishes, because the
		// display methods use them.
		init();

		syncFavoriteAuctions();

        // The menu, and with it searchView, is created later; until then makeSearchViewVisible
        // does nothing.
        handleMenuCreation();
    }

	@Override
	protected View inflateBinding(LayoutInflater inflater) {
		return inflater.inflate(R.layout.search_run_list_view, null);
	}

	private void init(){
		searchParameters = new LinkedHashMap<>();
		title = findViewById(R.id.favorite_auctions_header);
		recyclerView = findViewById(R.id.recycler_view);
		recyclerViewVehicles = findViewById(R.id.recycler_view_vehicles);
		drillDownAdapter = new SectionedRecyclerViewAdapter();
	}



	/**
	 * Loads the favorite auctions for the current dealer. On a null or empty result it shows an
	 * alert whose dismissal runs handleBackPressed, which on first launch (no parameters, no
	 * vehicle list, no location) starts the main activity.
	 */
	private void syncFavoriteAuctions(){
		new GetFavoriteAuctionsByDateTask(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog(getString(R.string.loading_favorite_auctions));
			}

			@Override
			protected void onPostExecute(List<FavoriteAuctionsByDate> data) {
				super.onPostExecute(data);
				loadingDialog.dismiss();
				if(data != null && !data.isEmpty()) {
					favoriteAuctionsByDateList = data;
					displayFavoriteAuctions(ANIMATE_RIGHT);
				}
				else {
					final String alertTitle = "";
					final String alertMessage = getString(R.string.no_upcoming_favorite_auctions);

					Alerts.showAlert(alertTitle, alertMessage, SearchRunListActivity.this, new OnEventListener<Object>() {
						@Override
						public void onEvent(Object entity) {
							handleBackPressed();
						}
					});
				}
			}


			@Override
			protected void onCancelled() {
				super.onCancelled();
				loadingDialog.dismiss();
			}
		}.call(currentDealer.getEid());
	}

	/**
	 * Fetches the drill-down tree for the chosen date and location. When there is no data, the
	 * selection is cleared before the alert, so the back navigation run on dismissal sees no
	 * location.
	 */
	private void loadAuctionDrillDown(){

		new GetAuctionDrillDownTask(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog(getString(R.string.loading_favorite_auctions));
			}

			@Override
			protected void onPostExecute(ArrayList<RunListDrillDown> data) {
				super.onPostExecute(data);
				loadingDialog.dismiss();
				if(data != null && !data.isEmpty()) {
					drillDown = data;
					displayDrillDown(ANIMATE_RIGHT, drillDown);

				}
				else {
					selectedDate = null;
					selectedLocation = null;
					final String alertTitle = "";
					final String alertMessage = getString(R.string.no_vehicles_for_selection);

					Alerts.showAlert(alertTitle, alertMessage, SearchRunListActivity.this, new OnEventListener<Object>() {
						@Override
						public void onEvent(Object entity) {
							handleBackPressed();
						}
					});
				}
			}


			@Override
			protected void onCancelled() {
				super.onCancelled();
				loadingDialog.dismiss();
			}
		}.call(currentDealer.getEid(), getSelectedDateString(), selectedLocation);
	}

	/**
	 * Fetches the vehicles that match the date, the location and every parameter chosen so far; it
	 * runs when a leaf of the tree is tapped.
	 */
	private void loadAuctionDrillDownVehicles(){

		new GetAuctionVehiclesByDrillDownTask(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog(getString(R.string.loading_favorite_auctions));
			}

			@Override
			protected void onPostExecute(ArrayList<RunListVehicle> data) {
				super.onPostExecute(data);
				loadingDialog.dismiss();
				if(data != null && !data.isEmpty()) {

					displayRunListVehicles(data);
				}
				else {
					final String alertTitle = "";
					final String alertMessage = getString(R.string.no_vehicles_for_selection);

					Alerts.showAlert(alertTitle, alertMessage, SearchRunListActivity.this, new OnEventListener<Object>() {
						@Override
						public void onEvent(Object entity) {
							handleBackPressed();
						}
					});
				}
			}


			@Override
			protected void onCancelled() {
				super.onCancelled();
				loadingDialog.dismiss();
			}
		}.call(currentDealer.getEid(), getSelectedDateString(), selectedLocation,searchParameters);
	}

	/**
	 * Shows each favorite date as a headed section of its locations, skipping null entries and
	 * entries without locations. Tapping a location records that date and location and starts the
	 * drill-down load.
	 */
	private void displayFavoriteAuctions(final int animation){

        enableActionBarHomeMenu();
        enableDealerSelectionHeader(ui);
		drillDownAdapter.removeAllSections();
		makeSearchViewVisible(true);

		if(favoriteAuctionsByDateList != null) {

			for (final FavoriteAuctionsByDate favoriteAuctionsByDate : favoriteAuctionsByDateList) {

				if (favoriteAuctionsByDate == null || favoriteAuctionsByDate.getLocations() == null)
					continue;
				String sectionTitle = StringFormatHelper.formatDate(SearchRunListActivity.this, favoriteAuctionsByDate.getDate());

				final SimpleSection section = new SimpleSection(sectionTitle, favoriteAuctionsByDate.getLocations(), new OnItemEventListener<String>() {
					@Override
					public void onItemClick(View view, int position, String location) {
						selectedDate = favoriteAuctionsByDate.getDate();
						selectedLocation = location;

						loadAuctionDrillDown();
					}

					@Override
					public boolean onItemLongClick(View view, int position, String location) {
						return false;
					}

				});
				section.setHasHeader(true);
				drillDownAdapter.addSection(section);
			}
		}


		// Passing false hides the header text, because on this level the date section headers act
		// as titles.
		setTitle(false);
		recyclerView.setAdapter(drillDownAdapter);
		setRecycleViewAnimation(animation);
	}

	/**
	 * Shows one level of the tree. Tapping an entry stores its param and value, then either shows
	 * that entry's children without a new request or, at a leaf, loads the vehicles.
	 */
	private void displayDrillDown( final int animation, ArrayList<RunListDrillDown> drillDown){

        enableActionBarHomeArrow();
        disableDealerSelectionHeader(ui);
		drillDownAdapter.removeAllSections();
		makeSearchViewVisible(true);

		SearchRunListDrillDownAdapter runListDrillDownAdapter = new SearchRunListDrillDownAdapter(
				"", drillDown, new OnItemEventListener<RunListDrillDown>() {
			@Override
			public void onItemClick(View view, int position, RunListDrillDown obj) {

				// put replaces any earlier value for the same param, so the map holds one entry
				// per param.
				searchParameters.put(obj.getParam(),obj.getValue());
				if(obj.getDrillDown().size() > 0 ) {
					displayDrillDown( ANIMATE_RIGHT, drillDown.get(position).getDrillDown());
				}
				else {
					loadAuctionDrillDownVehicles();
				}

			}

			@Override
			public boolean onItemLongClick(View view, int position, RunListDrillDown obj) {
				return false;
			}
		});
		runListDrillDownAdapter.setHasHeader(false);
		drillDownAdapter.addSection(runListDrillDownAdapter);
		// The header now lists the location, the date and the values chosen so far.
		setTitle(true);
		recyclerView.setAdapter(drillDownAdapter);

		setRecycleViewAnimation(animation);
	}

	/**
	 * Replaces the drill-down panel with the vehicle panel, and setting runListVehicleAdapter
	 * marks that the vehicle list is on screen. Tapping a vehicle opens its detail screen with the
	 * vehicle passed as an extra.
	 */
	private void displayRunListVehicles(ArrayList<RunListVehicle> runListVehicles){
		enableActionBarHomeArrow();
		drillDownAdapter.removeAllSections();
		runListVehicleAdapter = new RunListVehicleAdapter(this,new ArrayList<RunListVehicle>(),new OnItemEventListener<RunListVehicle>() {
			@Override
			public void onItemClick(View view, int position, RunListVehicle obj) {

				Intent intent = new Intent(getBaseContext(), RunListVehicleDetailActivity.class);
				intent.putExtra(RunListVehicleDetailActivity.AUCTION_VALUE,obj);
				intent.putExtra("title",getString(R.string.runlist_details));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.stationary);
			}

			@Override
			public boolean onItemLongClick(View view, int position, RunListVehicle obj) {
				return false;
			}
		});


		// The adapter is built with an empty list, and the results are loaded into it here.
		runListVehicleAdapter.resetData(runListVehicles);

		setTitle(false);
		makeSearchViewVisible(false);
		findViewById(R.id.vehicle_holder_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.run_list_holder_ll).setVisibility(View.INVISIBLE);
		recyclerViewVehicles.setAdapter(runListVehicleAdapter);

	}

	/**
	 * Fills the search box with the chosen values when the search view is expanded, so a search
	 * starts from the current drill-down choices.
	 */
	private void setQueryText(){

		searchView.setQuery(getSelectedParamsString(), false);
	}

	/**
	 * Joins the chosen values in selection order, each followed by a space: {make=Ford,
	 * model=F150} gives "Ford F150 ", with a trailing space.
	 */
	private String getSelectedParamsString() {
		StringBuilder stringBuilder = new StringBuilder();
		for (Map.Entry<String,String> entry : searchParameters.entrySet())
			stringBuilder.append(entry.getValue()).append(" ");

		return stringBuilder.toString();
	}

	/**
	 * Up from inside the drill-down moves one level up instead of leaving the screen.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		if(searchParameters.size() > 0) {
			drillUp();
			return true;
		}
		else
			return super.onSupportNavigateUp();
	}

	/**
	 * With no chosen parameters, back goes through the screen-level steps in
	 * appropriateBackFromSearch; otherwise it removes one drill-down level.
	 */
	@Override
	protected void handleBackPressed() {

		if(searchParameters.size() == 0)
			appropriateBackFromSearch();
		else
			drillUp();
	}

	/**
	 * Runs only when no parameters are chosen. From a vehicle list it returns to the favorites if
	 * no location was picked, otherwise to the root of the tree. From the root of the tree it
	 * forgets the location and returns to the favorites, and from the favorites it starts the main
	 * activity.
	 */
	private void appropriateBackFromSearch() {

		if(runListVehicleAdapter != null) {
			runListVehicleAdapter = null;
			if (selectedLocation == null)
				displayFavoriteAuctions(ANIMATE_LEFT);

			else
				displayDrillDown(ANIMATE_LEFT, drillDown);
		}
		else {
			if(selectedLocation == null)
				startMainActivity();
			else{
				selectedLocation = null;
				displayFavoriteAuctions(ANIMATE_LEFT);
			}

		}
	}

	/**
	 * searchView is null until the menu exists, so calls made before that do nothing; showing the
	 * view also clears and collapses it.
	 */
	private void makeSearchViewVisible(boolean isVisible){
		if(searchView != null) {
			if (isVisible) {
				searchView.setVisibility(View.VISIBLE);
				clearAndCloseSearchView();
			} else {

				searchView.setVisibility(View.GONE);
			}
		}
	}

	private void clearAndCloseSearchView(){

		searchView.setQuery("",false);

		if(!searchView.isIconified())
			searchView.setIconified(true);
	}

	/**
	 * Searches from the root tree, removes the deepest chosen parameter and shows that parameter's
	 * level again; clearing runListVehicleAdapter marks that the vehicle list is gone.
	 */
	private void drillUp(){
		runListVehicleAdapter = null;
		displayDrillDown(ANIMATE_LEFT, findParent(drillDown));
	}

	/**
	 * Goes deeper while the matching entry's children have a chosen parameter. Example: root
	 * entries with param make, Ford's children with param model, and {make=Ford, model=F150}. Ford
	 * matches and model is chosen, so it recurses into Ford's children; F150 matches and is a
	 * leaf, so model is removed and Ford's children are returned. The value check looks at every
	 * stored value, not only the one for that param. With no match, the list is returned and
	 * nothing is removed.
	 */
	private ArrayList<RunListDrillDown> findParent(ArrayList<RunListDrillDown> drillDown){

		for(RunListDrillDown obj : drillDown){

			if(searchParameters.containsKey(obj.getParam()) && searchParameters.containsValue(obj.getValue()) ){

				if( obj.getDrillDown().size() == 0 ||  !searchParameters.containsKey(obj.getDrillDown().get(0).getParam())){
					// The param to remove is read from the first entry of this level.
					searchParameters.remove(drillDown.get(0).getParam()); //remove self
					return drillDown;
				}
				else
					return findParent(obj.getDrillDown());
			}
		}
		return drillDown;
	}

	/**
	 * Returns the value of each entry, in list order.
	 */
	protected ArrayList<String> getListDisplayValues(ArrayList<RunListDrillDown> runListDrillDownArrayList) {

		ArrayList<String> displayValueArrayList = new ArrayList<>();
		for(RunListDrillDown runListDrillDown : runListDrillDownArrayList )
			displayValueArrayList.add(runListDrillDown.getValue());
		return displayValueArrayList;
	}
	/**
	 * Shows the location, the formatted date and, if any, the chosen values on a second line; the
	 * header is hidden when show is false or no location is selected.
	 */
	private void setTitle(boolean show){

		if(selectedLocation != null && show){
			StringBuilder titleBuilder = new StringBuilder();
			titleBuilder.append(selectedLocation);
			titleBuilder.append(" - "+StringFormatHelper.formatDate(this, selectedDate));

			if(searchParameters.size() > 0){
				titleBuilder.append("\n");
				titleBuilder.append(getSelectedParamsString());
			}

			title.setText(titleBuilder.toString());
			title.setVisibility(View.VISIBLE);
		}
		else
			title.setVisibility(View.GONE);

	}

	/**
	 * One non-cancelable dialog is created on first use and then reused. Each task shows it in
	 * onPreExecute and dismisses it in onPostExecute or onCancelled, so those callbacks depend on
	 * this method having run first.
	 */
	private void showLoadingDialog(String message){

		if(loadingDialog == null){
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.setMessage(message);
		loadingDialog.show();
	}

	/**
	 * Shows the drill-down panel, hides the vehicle panel and slides the list in for the given
	 * direction; any other value uses the stationary animation.
	 */
	private void setRecycleViewAnimation(int direction){
		findViewById(R.id.run_list_holder_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.vehicle_holder_ll).setVisibility(View.INVISIBLE);
		switch (direction){
			case ANIMATE_LEFT:
				recyclerView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
				break;
			case ANIMATE_RIGHT:
				recyclerView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
				break;
			default:
				recyclerView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.stationary));
		}

	}
    /**
     * Registers a menu provider that inflates the search-only action bar, links the SearchView to
     * this activity's searchable configuration, turns its text and hint white and attaches the
     * listeners. An InflateException is only logged.
     */
    public void handleMenuCreation() {

		addMenuProvider(new MenuProvider() {
			@Override
			public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
				try {

					getMenuInflater().inflate(R.menu.action_bar_search_only, menu);

					SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
					searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
					searchView.setSearchableInfo(searchManager
							.getSearchableInfo(getComponentName()));


					EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
					searchEditText.setHintTextColor(ContextCompat.getColor(context,R.color.white));
					searchEditText.setTextColor(ContextCompat.getColor(context,R.color.white));

					setSearchViewListeners();
				} catch (InflateException e) {
					Log.e(TAG, "InflateException: " + e);
				}
			}

			@Override
			public void onPrepareMenu(@NonNull Menu menu) {

			}

			@Override
			public void onMenuClosed(@NonNull Menu menu) {

			}

			@Override
			public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
				// Returning false leaves every menu item click for other handlers.
				return false;
			}
		});

    }

    private void setSearchViewListeners() {

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted search replaces the drill-down choices: the parameters are cleared,
                // so back from the results goes through appropriateBackFromSearch. Returning false
                // lets SearchView also run its default action.
                searchView.clearFocus();
                searchParameters.clear();
                searchVehicles(query);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setQueryText();
            }
        });
    }

	/**
	 * Searches by free text within the selected date and location, both of which are null when the
	 * search starts from the favorites list. An empty result still shows the empty vehicle list,
	 * together with an alert whose dismissal runs back navigation.
	 */
	private void searchVehicles(String searchFieldString){
		new SearchRunListsTask(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog(getString(R.string.searching_auctions));
			}

			@Override
			protected void onPostExecute(final SearchResult<RunListVehicle> results) {
				super.onPostExecute(results);
				loadingDialog.dismiss();
				ArrayList<RunListVehicle> searchResults = new ArrayList<>(results.getVehicles());
				if(searchResults.isEmpty()) {
					Alerts.showAlert("", getString(R.string.no_vehicles_found), SearchRunListActivity.this, new OnEventListener<Object>() {
						@Override
						public void onEvent(Object entity) {
							handleBackPressed();
						}
					});
				}

				displayRunListVehicles(searchResults);
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				loadingDialog.dismiss();
			}
		}.call(currentDealer.getEid(),getSelectedDateString(), selectedLocation,searchFieldString);
	}

	/**
	 * Returns null when no date is selected, and the tasks receive that null.
	 */
	private String getSelectedDateString(){
		if(selectedDate != null)
			return StringFormatHelper.formatStandardDate(selectedDate);

		return null;
	}


	/**
	 * Resets to a fresh favorites screen for a newly selected dealer: it clears the date and
	 * location, empties both adapters and reloads the favorites.
	 */
	private void showEmptyList() {
        enableActionBarHomeMenu();
		selectedDate = null;
		selectedLocation = null;

		if(drillDownAdapter != null){
			drillDownAdapter.removeAllSections();
			drillDownAdapter.notifyDataSetChanged();
		}

		if(runListVehicleAdapter != null){
			runListVehicleAdapter.resetData(new ArrayList<>()); ;
			drillDownAdapter.notifyDataSetChanged();
		}

		syncFavoriteAuctions();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// When the dealer picker returns OK, a dealer with the same name is ignored. Otherwise the
		// new dealer is used here if dealer selection is enabled and the dealer is not disabled
		// for the user; if not, the main activity is started.
		switch (requestCode) {
			case DealerHelper.REQUEST_DEALER_UPDATE:
				if (resultCode == RESULT_OK) {
					Dealer selectedDealer = new DealerHelper(this).getNewAppraisalDealer();

					if (currentDealer.getName().equals(selectedDealer.getName())) {
						return;
					} else {
						// Update to the newly selected dealer
						currentDealer = selectedDealer;

						if (isDealerSelectionEnabled(ui) && !dealerHelper.isDealerDisabled(this, getUser_2(), currentDealer, false)) {
							showEmptyList();
						}
						else {
							startMainActivity();
						}
					}
				}
		}
	}

	/**
	 * Menu mode is used on the favorites list, and arrow mode on the drill-down and vehicle
	 * levels.
	 */
	@Override
	protected void enableActionBarHomeMenu() {
		enableHomeIconActionBack = false;
		enableHomeIconActionSlidingMenu = true;
		super.enableActionBarHomeMenu();
	}

	@Override
	protected void enableActionBarHomeArrow() {
		enableHomeIconActionBack = true;
		enableHomeIconActionSlidingMenu = false;
		super.enableActionBarHomeArrow();
	}

	@Override
	public boolean enableHomeIconActionBack() {
		return this.enableHomeIconActionBack;
	}

	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return this.enableHomeIconActionSlidingMenu;
	}
}
