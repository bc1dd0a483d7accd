/*
 * Supplies a headed section of a sectioned RecyclerView that lists auction vendors by name;
 * tapping a row passes that vendor to the favorite-auction listener. It uses the same simple text
 * cell layout as the dealer section and the same sub-header layout as the display section, and the
 * library calls the header and item methods to create and bind each view.
 */
package com.privebex.android.truetarget.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privebex.android.helper.OnFavoriteAuctionEventListener;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.FavoriteAuctionVendor;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;

public class FavoriteAuctionsVendorSelectionSection extends Section {

    private String title;
    /**
     * The list is read both for the row count and by position when binding, so rows appear in list
     * order.
     */
    private List<FavoriteAuctionVendor> list;
    private OnFavoriteAuctionEventListener onFavoriteAuctionEventListener;

    public FavoriteAuctionsVendorSelectionSection(String title, final List<FavoriteAuctionVendor> list, OnFavoriteAuctionEventListener onFavoriteAuctionEventListener) {

        super(SectionParameters.builder()
                .itemResourceId(R.layout.manage_favorite_auctions_simple_text_cell)
                .headerResourceId(R.layout.section_sub_header)
                .build());

        this.title = title;
        this.list = list;
        this.onFavoriteAuctionEventListener = onFavoriteAuctionEventListener;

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

        final FavoriteAuctionVendor vendor = list.get(position);

        itemHolder.text.setText(vendor.getVendorName());

        // The listener goes on the row layout and captures the vendor from this bind; rebinding a
        // recycled row replaces it, so taps always follow the current item.
        itemHolder.auctionLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){

                onFavoriteAuctionEventListener.vendorSelected(vendor);

            }
        });

    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {

        // The header text is fixed at construction, and the library binds the header separately
        // from the item rows.
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.textView.setText(title);

    }


    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        //return your own ViewHolder for the header of this section
        return new HeaderViewHolder(view);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout auctionLayout;
        private final TextView text;

        ItemViewHolder(View itemView) {

            super(itemView);

            // These are the same ids the dealer section looks up, because both sections use the
            // same cell layout.
            auctionLayout = (LinearLayout) itemView.findViewById(R.id.manage_auctions_simle_text);
            text = (TextView) itemView.findViewById(R.id.simple_text);

        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView textView;

        HeaderViewHolder(View view) {
            super(view);

            // The header TextView is found under the sectionHeaderImg id in the sub-header layout.
            textView = (TextView)view.findViewById(R.id.sectionHeaderImg);
        }
    }
}
