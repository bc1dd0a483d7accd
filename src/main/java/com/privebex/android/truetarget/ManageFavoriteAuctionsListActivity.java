/*
 * Lets the user manage favorite auction locations per dealer in one RecyclerView by swapping
 * between four sectioned adapters: dealer selection, the dealer's favorites grouped by country,
 * vendor selection by country, and location selection for one vendor. Choosing a dealer fetches
 * its favorites with GetFavoriteLocationsTask, and the response is kept so the favorites and
 * vendor screens can be rebuilt from it without fetching again. Every change edits a flat list of
 * favorite locations, uploads the whole list with UpdateFavoriteLocationsTask, then fetches again
 * so the screen shows the stored state. Back navigation works out the current screen from the type
 * of the first section of the active adapter.
 */
package com.privebex.android.truetarget;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.privebex.android.helper.OnFavoriteAuctionEventListener;
import com.privebex.android.truetarget.adapter.FavoriteAuctionsDealerSelectionSection;
import com.privebex.android.truetarget.adapter.FavoriteAuctionsDisplaySection;
import com.privebex.android.truetarget.adapter.FavoriteAuctionsSelectionSection;
import com.privebex.android.truetarget.adapter.FavoriteAuctionsVendorSelectionSection;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.FavoriteAuctionLocation;
import com.privebex.android.truetarget.domain.FavoriteAuctionVendor;
import com.privebex.android.truetarget.domain.FavoriteAuctionsByCountry;
import com.privebex.android.truetarget.task.GetFavoriteLocationsTask;
import com.privebex.android.truetarget.task.UpdateFavoriteLocationsTask;
import com.privebex.android.widget.MyCustomButton;
import com.privebex.android.widget.SimpleRecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ManageFavoriteAuctionsListActivity extends OnlineActivity implements
        OnFavoriteAuctionEventListener {

    public String TAG = "ManageFavoriteAuctionsListActivity";
    private ProgressDialog loadingDialog;
    /**
     * Last fetched response for the selected dealer, with every location and its favorite flag;
     * null until the first fetch finishes, and the vendor screen stays closed while it is null.
     */
    private List<FavoriteAuctionsByCountry> favoriteAuctionsByCountryList;
    /**
     * Flat list of the dealer's current favorites, rebuilt on each fetch; deletions and additions
     * edit it, and it is sent whole on update.
     */
    private List<FavoriteAuctionLocation> favoriteAuctionLocationsList;

    private SimpleRecyclerView recyclerView;
    /**
     * One adapter per screen; only the one set on recyclerView is visible, and the others keep
     * their sections for when the user navigates back to them.
     */
    private SectionedRecyclerViewAdapter favoriteAuctionSectionAdapter;
    private SectionedRecyclerViewAdapter auctionVendorSectionAdapter;
    private SectionedRecyclerViewAdapter auctionsAdapter;
    private SectionedRecyclerViewAdapter dealerAdapter;

    private FavoriteAuctionsSelectionSection favoriteAuctionsSelectionSection;

    private Dealer selectedDealer;
    /**
     * True when exactly one dealer has auctions; the dealer screen is then skipped, so back from
     * the favorites screen closes the activity.
     */
    private boolean isSingleDealer;

    private MyCustomButton addFavoriteAuction;
    private MyCustomButton addToFavorites;
    private TextView title;

    /**
     * Slide direction for screen changes: LEFT when going back, RIGHT when going forward, NONE
     * after an in-place delete so the list does not slide.
     */
    private final int ANIMATE_LEFT = 1, ANIMATE_RIGHT = 2, ANIMATE_NONE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_favorite_auctions_layout);

        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);

        enableActionBarHomeArrow();

        recyclerView = findViewById(R.id.recycler_view);
        // Any scroll state change closes every open swipe cell, passing null because no item was
        // swiped.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                closeAllCells(null);
            }
        });

        favoriteAuctionSectionAdapter = new SectionedRecyclerViewAdapter();
        auctionVendorSectionAdapter = new SectionedRecyclerViewAdapter();
        auctionsAdapter = new SectionedRecyclerViewAdapter();
        dealerAdapter = new SectionedRecyclerViewAdapter();

        loadUIElements();

        // Needs loadUIElements first, because both branches end up setting the title and button
        // visibility.
        loadDealerSelection();
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        return inflater.inflate(R.layout.manage_favorite_auctions_layout, null);
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }

    private void loadUIElements() {
        title = findViewById(R.id.favorite_auctions_header);
        addFavoriteAuction = findViewById(R.id.add_favorite_auction_button);
        addToFavorites = findViewById(R.id.add_to_favorites);

        // The add button opens the vendor list; it is only visible on the favorites screen.
        addFavoriteAuction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVendorSelection();
            }
        });

        // The confirm button is only visible on the location screen, which vendorSelected opens,
        // so favoriteAuctionsSelectionSection is already set when this runs.
        addToFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFavoriteLocationsFromAdapter();
            }
        });
    }

    @Override
    protected void handleBackPressed() {
        if (((SectionedRecyclerViewAdapter) recyclerView.getAdapter()).getSectionForPosition(0) instanceof FavoriteAuctionsDisplaySection && !isSingleDealer) {
            displayDealerSelection(ANIMATE_LEFT);
        }
        else if (((SectionedRecyclerViewAdapter) recyclerView.getAdapter()).getSectionForPosition(0) instanceof FavoriteAuctionsVendorSelectionSection) {
            displayFavoriteAuctionList(ANIMATE_LEFT);
        }
        else if (((SectionedRecyclerViewAdapter) recyclerView.getAdapter()).getSectionForPosition(0) instanceof FavoriteAuctionsSelectionSection) {
            displayVendorSelection(ANIMATE_LEFT);
        }
        else
            finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        handleBackPressed();
        return true;
    }

    /**
     * Needs selectedDealer to be set. The blocking dialog stays up until the task posts a result
     * or is cancelled, and either case dismisses it.
     */
    private void syncFavoriteAuctions(int animateDirection) {
        new GetFavoriteLocationsTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                showLoadingDialog(getString(R.string.loading_favorite_auctions));
            }

            @Override
            protected void onPostExecute(final List<FavoriteAuctionsByCountry> favoriteAuctionsByCountryList) {
                super.onPostExecute(favoriteAuctionsByCountryList);
                loadingDialog.dismiss();

                // The list is stored before the rebuild so that a later vendor selection or an
                // unchanged confirm can reuse it.
                ManageFavoriteAuctionsListActivity.this.favoriteAuctionsByCountryList = favoriteAuctionsByCountryList;
                loadFavoriteAuctions(ManageFavoriteAuctionsListActivity.this.favoriteAuctionsByCountryList, animateDirection);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();

                loadingDialog.dismiss();
            }
        }.call(selectedDealer.getEid());
    }

    @Override
    public void deleteSelectedFavoriteAuction(FavoriteAuctionLocation favoriteAuctionLocation) {
        // Only the flat list is edited; the screen refreshes because updateFavoriteAuctions
        // uploads the list and fetches again, with no slide animation.
        if (favoriteAuctionLocationsList.contains(favoriteAuctionLocation)) {
            favoriteAuctionLocationsList.remove(favoriteAuctionLocation);
        }
        updateFavoriteAuctions(ANIMATE_NONE);
    }

    @Override
    public void vendorSelected(FavoriteAuctionVendor selectedVendor) {
        // A new section is made for each vendor, so selections from an earlier vendor are not
        // carried over; the header TextView is passed to the section.
        favoriteAuctionsSelectionSection = new FavoriteAuctionsSelectionSection(selectedVendor, title);

        auctionsAdapter.removeAllSections();
        auctionsAdapter.addSection(favoriteAuctionsSelectionSection);

        displayAuctionsList();
    }

    @Override
    public void dealerSelected(Dealer selectedDealer) {
        this.selectedDealer = selectedDealer;
        // Fetching moves to the favorites screen with a forward slide once the result arrives.
        syncFavoriteAuctions(ANIMATE_RIGHT);
    }

    public void addFavoriteLocationsFromAdapter() {

        /**
         * No locations were selected or removed. Just display the favorite auction list.
         */
        if (favoriteAuctionsSelectionSection.getSelectedLocations().size() == 0 && favoriteAuctionsSelectionSection.getRemovedLocations().size() == 0) {
            loadFavoriteAuctions(favoriteAuctionsByCountryList, ANIMATE_LEFT);
        } else {
            // Adds come before removes, and removeAll drops every equal element, so a location
            // that is both selected and removed ends up absent from the upload.
            favoriteAuctionLocationsList.addAll(favoriteAuctionsSelectionSection.getSelectedLocations());
            favoriteAuctionLocationsList.removeAll(favoriteAuctionsSelectionSection.getRemovedLocations());
            updateFavoriteAuctions(ANIMATE_LEFT);
        }
    }

    /**
     * Uploads the full favorites list for the selected dealer, then fetches again so the favorites
     * screen is rebuilt from server data in the given direction.
     */
    private void updateFavoriteAuctions(final int animateDirection)
    {
        /**
         * Only do an update if a selectedDealer is present
         */
        if (selectedDealer != null) {
            new UpdateFavoriteLocationsTask() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    showLoadingDialog(getString(R.string.updating_favorite_auctions));
                }

                @Override
                protected void onPostExecute(Void vd) {
                    super.onPostExecute(vd);
                    loadingDialog.dismiss();

                    // The fetch runs only after the upload posts its result, so the rebuilt list
                    // includes the change; a cancelled upload only dismisses the dialog.
                    syncFavoriteAuctions(animateDirection);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();

                    loadingDialog.dismiss();
                }
            }.call(favoriteAuctionLocationsList, selectedDealer.getEid());
        }
    }

    @Override
    public void onItemSwipeOpen(Object swipedItem) {
        closeAllCells(swipedItem);
    }

    private void closeAllCells(Object swipedItem) {
        // Every section in this adapter comes from loadFavoriteAuctions, which only adds
        // FavoriteAuctionsDisplaySection, so the cast below holds; each section receives the
        // swiped item.
        Map<String, Section> sections = favoriteAuctionSectionAdapter.getCopyOfSectionsMap();

        for (Map.Entry<String, Section> map : sections.entrySet()) {
            FavoriteAuctionsDisplaySection s = (FavoriteAuctionsDisplaySection) map.getValue();

            s.getOnSwipeLayoutAction().onCloseAll(swipedItem);
        }
    }

    private void loadDealerSelection() {
        List<Dealer> dealersWithAuctions = dealerHelper.getDealersWithAuctions();
        // Exactly one dealer skips the picker and loads its favorites at once; zero or several
        // dealers show the picker, which is empty when there are none.
        if (dealersWithAuctions.size() == 1) {
            selectedDealer = dealersWithAuctions.get(0);
            isSingleDealer = true;
            syncFavoriteAuctions(ANIMATE_RIGHT);
        }
        else {
            FavoriteAuctionsDealerSelectionSection favoriteAuctionsDealerSelectionSection = new FavoriteAuctionsDealerSelectionSection(dealersWithAuctions, this);

            dealerAdapter.removeAllSections();
            dealerAdapter.addSection(favoriteAuctionsDealerSelectionSection);

            displayDealerSelection(ANIMATE_RIGHT);
        }
    }

    private void displayDealerSelection(int animateDirection) {
        title.setText(R.string.select_a_dealer_to_manage_favorite_auctions);
        addFavoriteAuction.setVisibility(View.GONE);
        addToFavorites.setVisibility(View.GONE);

        recyclerView.setAdapter(dealerAdapter);

        setRecycleViewAnimation(animateDirection);
    }

    /**
     * Builds one header section per country from the last fetch. Countries whose vendor list is
     * null or empty are skipped, and vendors without locations are left out: vendors A with 3
     * locations and B with 0 give a section holding only A. A country whose vendors all have no
     * locations still gets an empty section.
     */
    private void loadVendorSelection() {
        auctionVendorSectionAdapter.removeAllSections();

        if (favoriteAuctionsByCountryList != null) {
            List<FavoriteAuctionVendor> s;

            for (FavoriteAuctionsByCountry booksByCountry : favoriteAuctionsByCountryList) {

                s = new ArrayList<>();

                if (booksByCountry.getFavoriteAuctionVendors() != null && booksByCountry.getFavoriteAuctionVendors().size() != 0) {

                    for (FavoriteAuctionVendor favoriteAuctionsByVendor : booksByCountry.getFavoriteAuctionVendors()) {
                        if (favoriteAuctionsByVendor.getFavoriteAuctionLocations() != null && favoriteAuctionsByVendor.getFavoriteAuctionLocations().size() > 0) {
                            s.add(favoriteAuctionsByVendor);
                        }
                    }

                    FavoriteAuctionsVendorSelectionSection favoriteAuctionsVendorSelectionSection = new FavoriteAuctionsVendorSelectionSection(booksByCountry.getCountryName(), s, this);
                    favoriteAuctionsVendorSelectionSection.setHasHeader(true);
                    auctionVendorSectionAdapter.addSection(favoriteAuctionsVendorSelectionSection);
                }
            }

            displayVendorSelection(ANIMATE_RIGHT);
        }


    }

    private void displayVendorSelection(int animateDirection) {
        title.setText(R.string.select_a_vendor_to_view_locations);
        addFavoriteAuction.setVisibility(View.GONE);
        addToFavorites.setVisibility(View.GONE);

        recyclerView.setAdapter(auctionVendorSectionAdapter);

        setRecycleViewAnimation(animateDirection);
    }

    private void loadFavoriteAuctions(List<FavoriteAuctionsByCountry> favoriteAuctionsByCountryList, int animateDirection) {
        // A new list replaces the old one, so any edits made since the last fetch are discarded in
        // favor of the fetched data.
        favoriteAuctionLocationsList = new ArrayList<>();

        favoriteAuctionSectionAdapter.removeAllSections();

        if (favoriteAuctionsByCountryList != null ) {
            for (FavoriteAuctionsByCountry booksByCountry : favoriteAuctionsByCountryList) {

                if (booksByCountry != null && booksByCountry.getFavoriteAuctionVendors() != null) {
                    List<FavoriteAuctionLocation> favoriteAuctionsLocations = new ArrayList<>();

                    for (FavoriteAuctionVendor favoriteAuctionsByVendor : booksByCountry.getFavoriteAuctionVendors()) {
                        if (favoriteAuctionsByVendor != null && favoriteAuctionsByVendor.getFavoriteAuctionLocations() != null) {
                            for (FavoriteAuctionLocation booksBylocations : favoriteAuctionsByVendor.getFavoriteAuctionLocations()) {
                                // Only locations flagged as favorite are shown and added to the
                                // flat list; null countries or vendors are skipped.
                                if (booksBylocations.getIsFavorite()) {
                                    favoriteAuctionsLocations.add(booksBylocations);
                                }
                            }
                        }
                    }

                    // The header counts the favorites kept for the country, for example 2 kept
                    // locations give "France (2)"; a country with none still gets a section headed
                    // "France (0)".
                    String sectionHeader = String.format("%s (%d)", booksByCountry.getCountryName(), favoriteAuctionsLocations.size());

                    favoriteAuctionLocationsList.addAll(favoriteAuctionsLocations);

                    FavoriteAuctionsDisplaySection favoriteAuctionsDisplaySection = new FavoriteAuctionsDisplaySection(sectionHeader, favoriteAuctionsLocations, this);
                    favoriteAuctionsDisplaySection.setHasHeader(true);
                    favoriteAuctionSectionAdapter.addSection(favoriteAuctionsDisplaySection);
                }
            }
        }

        displayFavoriteAuctionList(animateDirection);
    }

    private void displayFavoriteAuctionList(int animateDirection) {
        // Reads the dealer name, so selectedDealer must be set before this screen is shown.
        title.setText(selectedDealer.getName());
        addFavoriteAuction.setVisibility(View.VISIBLE);
        addToFavorites.setVisibility(View.GONE);

        recyclerView.setAdapter(favoriteAuctionSectionAdapter);

        setRecycleViewAnimation(animateDirection);
    }

    /**
     * The title is not set here; this screen always slides in from the right because it is only
     * reached going forward.
     */
    private void displayAuctionsList() {
        addFavoriteAuction.setVisibility(View.GONE);
        addToFavorites.setVisibility(View.VISIBLE);

        recyclerView.setAdapter(auctionsAdapter);

        recyclerView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
    }

    /**
     * One non-cancelable dialog is created lazily and reused, with its message replaced on each
     * call; the task callbacks dismiss it.
     */
    private void showLoadingDialog(String message) {
        if (loadingDialog == null)
        {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    private void setRecycleViewAnimation(int animateDirection) {
        switch (animateDirection) {
            case ANIMATE_LEFT:
                recyclerView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
                break;
            case ANIMATE_RIGHT:
                recyclerView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
                break;
            // ANIMATE_NONE and any other value use the stationary animation.
            default:
                recyclerView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.stationary));
                break;
        }
    }
}
