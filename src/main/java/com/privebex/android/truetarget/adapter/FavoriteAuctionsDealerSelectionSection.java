/*
 * Supplies one headerless section of a sectioned RecyclerView that lists dealers by name; tapping
 * a row passes that dealer to the favorite-auction listener. The section library asks
 * getContentItemsTotal for the row count, creates holders through getItemViewHolder and calls
 * onBindItemViewHolder with an index into this section's list.
 */
package com.privebex.android.truetarget.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privebex.android.helper.OnFavoriteAuctionEventListener;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.Dealer;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;

public class FavoriteAuctionsDealerSelectionSection extends Section {

    private List<Dealer> list;
    private OnFavoriteAuctionEventListener onFavoriteAuctionEventListener;

    public FavoriteAuctionsDealerSelectionSection(final List<Dealer> list, OnFavoriteAuctionEventListener onFavoriteAuctionEventListener) {

        super(SectionParameters.builder()
                .itemResourceId(R.layout.manage_favorite_auctions_simple_text_cell)
                .build());

        this.list = list;
        this.onFavoriteAuctionEventListener = onFavoriteAuctionEventListener;

    }

    @Override
    public int getContentItemsTotal() {
        return list.size(); // number of items of this section
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ItemViewHolder itemHolder = (ItemViewHolder) holder;

        final Dealer dealer = list.get(position);

        itemHolder.text.setText(dealer.getName());

        // The click listener goes on the row's outer layout rather than the text view and captures
        // the dealer from this bind; rebinding a recycled row replaces it, so taps always follow
        // the current item.
        itemHolder.auctionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onFavoriteAuctionEventListener.dealerSelected(dealer);

            }
        });
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout auctionLayout;
        private final TextView text;

        ItemViewHolder(View itemView) {

            super(itemView);

            // Both views are looked up once per holder, and the ids must exist in the simple text
            // cell layout or the fields stay null.
            auctionLayout = (LinearLayout) itemView.findViewById(R.id.manage_auctions_simle_text);
            text = (TextView) itemView.findViewById(R.id.simple_text);

        }
    }
}
