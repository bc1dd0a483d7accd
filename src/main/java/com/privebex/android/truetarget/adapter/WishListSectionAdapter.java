/*
 * Supplies one section of a sectioned RecyclerView, showing wish-list items as swipeable cells
 * with a hidden delete button. Each ItemViewHolder adds its SwipeLayout to swipeLayouts when it is
 * created, which lets onCloseAll close every cell except one. onBindItemViewHolder fills in the
 * texts and wires taps and swipe-open to the OnWishListEventListener. The section only reports
 * selection and deletion and never modifies the list itself.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.privebex.android.helper.OnSwipeLayoutAction;
import com.privebex.android.helper.OnWishListEventListener;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.WishListItem;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.ArrayList;
import java.util.List;

public class WishListSectionAdapter extends Section implements OnSwipeLayoutAction {
    private List<WishListItem> list;
    private Context context;
    private OnWishListEventListener onWishListEventListener;
    /**
     * Holds the SwipeLayout of every holder this section has created, one entry per holder, for
     * use by onCloseAll.
     */
    private List<SwipeLayout> swipeLayouts;

    /**
     * Create an instance of Section with the given parameters.
     */
    public WishListSectionAdapter(Context context, List<WishListItem> list, OnWishListEventListener onWishListEventListener) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.wish_list_swipe_cell)
                .build());
        this.list = list;
        this.context = context;
        this.onWishListEventListener = onWishListEventListener;
        this.swipeLayouts = new ArrayList<SwipeLayout>();
    }

    @Override
    public void onCloseAll(Object target) {
        // Null entries are skipped because findViewById may find no SwipeLayout. The target is
        // left as it is, so passing the cell that just opened keeps it open while the others
        // close.
        for (SwipeLayout swipeLayout : swipeLayouts) {
            if(swipeLayout != null && swipeLayout != target) {
                swipeLayout.close();
            }
        }
    }

    @Override
    public int getContentItemsTotal() {
        // Gives the section library its item count. It reads the caller's list live, so later
        // changes to that list show once the RecyclerView is notified.
        return this.list.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder (View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder)holder;
        final WishListItem item = list.get(position);

        // The cell reveals bottom_wrapper when dragged from the right edge, with that view laid
        // beneath the top layer.
        itemHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        itemHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, itemHolder.bottomWrapper);

        itemHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                // Passes this cell's SwipeLayout, which is the kind of target onCloseAll leaves
                // open.
                onWishListEventListener.onWishListItemSwipeOpen(itemHolder.swipeLayout);
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }
            @Override
            public void onClose(SwipeLayout layout) {

            }
        });

        itemHolder.vinStyleDescription.setText(item.getDescription());
        // Each label is a string resource prefix joined directly to the value, so any spacing has
        // to be part of the resource.
        itemHolder.addedBy.setText(context.getString(R.string.added_by) + item.getUser());
        itemHolder.quantity.setText(context.getString(R.string.quantity) + item.getQuantity());
        itemHolder.expires.setText(context.getString(R.string.expires) + StringFormatHelper.formatDate(context, item.getExpiresDate()));
        itemHolder.textViewsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the cell, then reports the tap together with its SwipeLayout.
                itemHolder.swipeLayout.close();
                onWishListEventListener.onWishListItemSelected(item, itemHolder.swipeLayout);
            }
        });
        itemHolder.deleteBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the cell and reports the item. Removing it from the list and
                // refreshing the view are left to the listener.
                itemHolder.swipeLayout.close();
                onWishListEventListener.deleteWishList(item);
            }
        });
    }

    /**
     * Returns the same count as getContentItemsTotal.
     */
    public int getSize() {
        return list.size();
    }

    /**
     * Returns this section as the handler that closes open swipe cells.
     */
    public OnSwipeLayoutAction getOnSwipeLayoutAction() {
        return this;
    }

    /**
     * This is an inner class so its constructor can add to the enclosing section's swipeLayouts.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView vinStyleDescription;
        private final TextView addedBy;
        private final TextView quantity;
        private final TextView expires;
        private final LinearLayout textViewsLayout;
        private final SwipeLayout swipeLayout;
        private final View bottomWrapper;
        private final Button deleteBTN;

        ItemViewHolder(final View view) {
            super(view);
            this.swipeLayout = (SwipeLayout) view.findViewById(R.id.wish_list_swipe_layout);
            this.bottomWrapper = view.findViewById(R.id.bottom_wrapper);
            this.vinStyleDescription = (TextView) view.findViewById(R.id.vin_style_description);
            this.addedBy = (TextView) view.findViewById(R.id.added_by);
            this.quantity = (TextView) view.findViewById(R.id.quantity);
            this.expires = (TextView) view.findViewById(R.id.expires);
            this.textViewsLayout = (LinearLayout) view.findViewById(R.id.text_view_ll);
            this.deleteBTN = (Button) view.findViewById(R.id.wish_list_delete);
            swipeLayouts.add(swipeLayout);
        }
    }
}
