/*
 * Supplies one headerless section of checkable rows for the locations of a single auction vendor,
 * tracking which locations the user adds or removes as favorites. A row's checked state on bind
 * comes from the location's stored favorite flag, overridden by the selected and removed lists.
 * Each click moves a location between those lists, changes a running count and rewrites the
 * external title as the vendor name with the count over the total. Callers read the two lists
 * afterwards to apply the changes.
 */
package com.privebex.android.truetarget.adapter;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.FavoriteAuctionLocation;
import com.privebex.android.truetarget.domain.FavoriteAuctionVendor;
import com.privebex.android.widget.CheckableLinearLayout;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAuctionsSelectionSection extends Section {

    /**
     * Running count of checked rows: it starts from the stored favorites, moves by one per click
     * and is never recounted from the lists.
     */
    private int favoritesCount;
    private List<FavoriteAuctionLocation> list;
    private List<FavoriteAuctionLocation> selectedLocations;
    private List<FavoriteAuctionLocation> removedLocations;
    private List<CheckableLinearLayout> auctionLayouts;
    private String vendorName;
    private TextView title;

    public FavoriteAuctionsSelectionSection(FavoriteAuctionVendor favoriteAuctionVendor, TextView title) {

        super(SectionParameters.builder()
                .itemResourceId(R.layout.manage_favorite_auctions_selection_cell)
                .build());

        this.list = favoriteAuctionVendor.getFavoriteAuctionLocations();
        this.selectedLocations = new ArrayList<>();
        this.removedLocations = new ArrayList<>();
        this.title = title;
        this.vendorName = favoriteAuctionVendor.getVendorName();
        this.favoritesCount = getFavoritesCount();

        auctionLayouts = new ArrayList<>();

        // This runs last because the header reads the list, the vendor name and the count set
        // above; for a vendor with 5 locations, 2 of them favorites, the title becomes the vendor
        // name followed by (2/5).
        title.setText(getHeaderString());
    }

    @Override
    public int getContentItemsTotal() {
        return list.size(); // number of items of this section
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        // return a custom instance of ViewHolder for the items of this section
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ItemViewHolder itemHolder = (ItemViewHolder) holder;

        final FavoriteAuctionLocation location = list.get(position);

        itemHolder.checkedTextView.setText(location.getAuctionName());

        // A row is checked when the location is stored as a favorite or newly selected, unless it
        // was removed in this session.
        itemHolder.checkedTextView.setChecked((location.getIsFavorite() || selectedLocations.contains(location)) && !removedLocations.contains(location));

        itemHolder.checkedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CheckedTextView checkedTextView = (CheckedTextView) view;

                // isChecked gives the state before the click because toggle runs at the end;
                // unchecking a row while the header shows (2/5) drops it to (1/5).
                if (checkedTextView.isChecked()) {

                    favoritesCount--;

                    // Unchecking moves the location from the selected list to the removed list,
                    // and checking does the reverse, so a location moves between the two lists
                    // instead of sitting in both.
                    if (list.contains(location)) {
                        selectedLocations.remove(location);
                        removedLocations.add(location);
                    }

                } else {

                    favoritesCount++;

                    removedLocations.remove(location);
                    selectedLocations.add(location);
                }

                 title.setText(getHeaderString());

                checkedTextView.toggle();

            }
        });

    }

    /**
     * Counts only the stored favorite flags, so calling it after clicks still gives the starting
     * count, not the running favoritesCount.
     */
    public int getFavoritesCount() {

        int count = 0;

        for (FavoriteAuctionLocation location : list) {

            if (location.getIsFavorite()) {

                count++;

            }

        }


        return count;
    }

    public String getHeaderString() {

        return String.format("%s (%d/%d)", vendorName, favoritesCount, list.size());

    }

    /**
     * Returns the field itself, so later clicks keep changing the list the caller holds.
     */
    public List<FavoriteAuctionLocation> getSelectedLocations() {
        return selectedLocations;
    }

    public List<FavoriteAuctionLocation> getRemovedLocations() { return removedLocations; }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private final CheckableLinearLayout auctionLayout;
        private final CheckedTextView checkedTextView;

        ItemViewHolder(View itemView) {

            super(itemView);

            auctionLayout = (CheckableLinearLayout) itemView.findViewById(R.id.manage_auctions_selection);
            checkedTextView = (CheckedTextView) itemView.findViewById(R.id.location);

            // Each holder's layout is appended here as the holder is built.
            auctionLayouts.add(auctionLayout);

        }
    }
}
