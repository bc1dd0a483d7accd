/*
 * Supplies a headed section of a sectioned RecyclerView that lists favorite auction locations;
 * each row can be swiped from the right to reveal a delete button. Every item holder adds its
 * SwipeLayout to a shared list as it is created. When a row starts to open, the section tells the
 * listener, and onCloseAll can then close every tracked row except one. Deleting closes the row
 * first and then hands the location to the listener.
 */
package com.privebex.android.truetarget.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.privebex.android.helper.OnFavoriteAuctionEventListener;
import com.privebex.android.helper.OnSwipeLayoutAction;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.FavoriteAuctionLocation;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAuctionsDisplaySection extends Section implements OnSwipeLayoutAction {

    private String title;
    private List<FavoriteAuctionLocation> list;
    private OnFavoriteAuctionEventListener onFavoriteAuctionEventListener;
    /**
     * Filled by the ItemViewHolder constructor with one entry per holder the library creates, and
     * read only by onCloseAll.
     */
    private List<SwipeLayout> swipeLayouts;

    public FavoriteAuctionsDisplaySection(String title, final List<FavoriteAuctionLocation> list, OnFavoriteAuctionEventListener onFavoriteAuctionEventListener) {

        super(SectionParameters.builder()
                .itemResourceId(R.layout.manage_favorite_auctions_swipe_cell)
                .headerResourceId(R.layout.section_sub_header)
                .build());

        this.title = title;
        this.list = list;
        this.onFavoriteAuctionEventListener = onFavoriteAuctionEventListener;

        swipeLayouts = new ArrayList<>();

    }

    @Override
    public void onCloseAll(Object except) {

        for(SwipeLayout layout : swipeLayouts){

            if(layout != null && layout != except) {

                layout.close();
            }

        }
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

        // LayDown mode with a right drag edge places bottomWrapper under the row, so swiping left
        // uncovers it.
        itemHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        itemHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, itemHolder.bottomWrapper);
        // Only onStartOpen does any work: it reports this row's layout to the listener as soon as
        // the swipe begins, before the row is fully open.
        itemHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                onFavoriteAuctionEventListener.onItemSwipeOpen(itemHolder.swipeLayout);
            }

            @Override
            public void onOpen(SwipeLayout layout) {}

            @Override
            public void onStartClose(SwipeLayout layout) {}

            @Override
            public void onClose(SwipeLayout layout) {}

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {}

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {}
        });

        itemHolder.text.setText(location.getAuctionName());

        itemHolder.deleteBTN.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){

                // The row is closed before the delete is reported, so its swipe state is reset
                // whatever the listener then does with the list.
                itemHolder.swipeLayout.close();

                onFavoriteAuctionEventListener.deleteSelectedFavoriteAuction(location);

            }
        });

    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {

        // The header shows the title passed in at construction.
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.textView.setText(title);

    }


    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        //return your own ViewHolder for the header of this section
        return new HeaderViewHolder(view);
    }

    /**
     * Returns this section typed as OnSwipeLayoutAction, so callers can reach onCloseAll without
     * depending on the section type.
     */
    public OnSwipeLayoutAction getOnSwipeLayoutAction(){

        return this;

    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private final SwipeLayout swipeLayout;
        private final View bottomWrapper;
        private final TextView text;
        private final Button deleteBTN;

        ItemViewHolder(View itemView) {
            super(itemView);

            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.favorite_auction_swipe_layout);
            bottomWrapper = itemView.findViewById(R.id.bottom_wrapper);
            text = (TextView) itemView.findViewById(R.id.favorite_text);
            deleteBTN = (Button) itemView.findViewById(R.id.favorite_auction_delete);

            // Registering here rather than in onBindItemViewHolder adds each layout to the list
            // once, even when its row is rebound many times.
            swipeLayouts.add(swipeLayout);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView textView;

        HeaderViewHolder(View view) {
            super(view);

            textView = (TextView)view.findViewById(R.id.sectionHeaderImg);
        }
    }
}
