/*
 * Shows one titled group of auction vehicles inside a sectioned RecyclerView. Delete selection
 * lives in two places: selectedItems holds explicitly chosen vehicles, and the deleteAll flag
 * marks every vehicle without filling that list. Binding reads both to check the boxes, the check
 * box listener keeps them consistent, and getAndRemoveDeleteCandidates turns them into the removed
 * vehicles and resets them. Swipe layouts of all created rows are tracked so the others can be
 * closed when one opens.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.privebex.android.helper.OnSwipeLayoutAction;
import com.privebex.android.helper.OnVehicleItemEventListener;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.widget.VehicleHeaderView;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * One dealer's auction vehicles, headed by the dealer name. A row opens the vehicle; swiping it
 * reveals a delete button. In edit mode rows show check boxes instead of swiping, and the checked
 * vehicles (or all of them, with delete-all) are the delete candidates.
 */
public class AuctionVehicleSection extends Section implements OnSwipeLayoutAction {

    private final String title;
    private final List<AuctionVehicle> list;
    private final OnVehicleItemEventListener onVehicleItemEventListener;
    /**
     * One entry per created holder; onCloseAll walks it.
     */
    private final List<SwipeLayout> swipeLayouts = new ArrayList<>();
    /**
     * Vehicles chosen by check box or by a swipe delete; membership uses equals through contains
     * and remove.
     */
    private final List<AuctionVehicle> selectedItems = new ArrayList<>();
    private boolean showCheckboxes;
    /**
     * When set, every vehicle counts as selected even though selectedItems is empty.
     */
    private boolean deleteAll;

    public AuctionVehicleSection(Context context, String title, List<AuctionVehicle> list, boolean showCheckboxes,
                                 OnVehicleItemEventListener onVehicleItemEventListener) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.auction_vehicle_item)
                .headerResourceId(R.layout.section_header)
                .build());
        this.title = title;
        this.list = list;
        this.showCheckboxes = showCheckboxes;
        this.onVehicleItemEventListener = onVehicleItemEventListener;
    }

    @Override
    public void onCloseAll(Object target) {
        // Closes every tracked row except target, so passing the layout being opened leaves only
        // that row open.
        for (SwipeLayout swipeLayout : swipeLayouts) {
            if (swipeLayout != null && swipeLayout != target) {
                swipeLayout.close();
            }
        }
    }

    @Override
    public int getContentItemsTotal() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final AuctionVehicle vehicle = list.get(position);

        itemHolder.headerView.setAuctionVehicle(vehicle);
        // In check box mode swiping is turned off, so rows can only be toggled, not opened.
        itemHolder.swipeLayout.setSwipeEnabled(!showCheckboxes);

        // The listener is cleared first so restoring the state of a recycled row reports nothing.
        itemHolder.checkBox.setOnCheckedChangeListener(null);
        itemHolder.checkBox.setVisibility(showCheckboxes ? View.VISIBLE : View.GONE);
        // The state is set while no listener is attached; after this the listener reports only
        // what the user changes.
        itemHolder.checkBox.setChecked(deleteAll || selectedItems.contains(vehicle));
        itemHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedItems.add(vehicle);
                } else {
                    // Unchecking one row while everything is selected first turns the flag into an
                    // explicit list. For example, with vehicles A, B, C and deleteAll on,
                    // unchecking B leaves selectedItems as A and C and the flag off.
                    if (deleteAll) {
                        selectedItems.clear();
                        selectedItems.addAll(list);
                        deleteAll = false;
                    }
                    selectedItems.remove(vehicle);
                }
                // Reports every user change, checked or unchecked.
                onVehicleItemEventListener.onRowChecked(isChecked);
            }
        });

        itemHolder.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showCheckboxes) {
                    // In check box mode a tap on the row toggles the box, which runs the check box
                    // listener above.
                    itemHolder.checkBox.toggle();
                } else {
                    itemHolder.swipeLayout.close();
                    onVehicleItemEventListener.viewVehicle(vehicle);
                }
            }
        });

        itemHolder.deleteBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemHolder.swipeLayout.close();
                // The swiped vehicle joins any checked ones, so the delete request covers it
                // together with the rows already checked.
                selectedItems.add(vehicle);
                onVehicleItemEventListener.deleteSelectedVehicles();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        ((HeaderViewHolder) holder).textView.setText(title);
    }

    /**
     * Returns the vehicles to delete, in list order, and removes them from this section. With
     * delete-all that is every vehicle.
     */
    public List<AuctionVehicle> getAndRemoveDeleteCandidates() {
        List<AuctionVehicle> candidates = new ArrayList<>();
        for (AuctionVehicle vehicle : list) {
            // With deleteAll the test passes for every vehicle; otherwise only for vehicles equal
            // to a selected one.
            if (deleteAll || selectedItems.contains(vehicle)) {
                candidates.add(vehicle);
            }
        }
        // Removes from the list passed to the constructor, so that list changes for its owner too;
        // the selection is then reset for the next round.
        list.removeAll(candidates);
        selectedItems.clear();
        deleteAll = false;
        return candidates;
    }

    public OnSwipeLayoutAction getOnSwipeLayoutAction() {
        return this;
    }

    public int getSize() {
        return list.size();
    }

    public void setDeleteAll(boolean deleteAll) {
        this.deleteAll = deleteAll;
    }

    public void showCheckboxes(boolean showCheckboxes) {
        // Only the flag changes; rows show or hide their boxes when they are bound again.
        this.showCheckboxes = showCheckboxes;
    }

    public void unselectAllItems() {
        selectedItems.clear();
        deleteAll = false;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private final VehicleHeaderView headerView;
        private final SwipeLayout swipeLayout;
        private final View infoLayout;
        private final Button deleteBTN;
        private final CheckBox checkBox;

        ItemViewHolder(View view) {
            super(view);
            headerView = new VehicleHeaderView(view);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.layout_vehicle_item_header);
            infoLayout = view.findViewById(R.id.vehicle_header_info_layout);
            deleteBTN = (Button) view.findViewById(R.id.appraisal_delete);
            checkBox = (CheckBox) view.findViewById(R.id.auction_vehicle_checkbox);
            // This row layout is shared, and its central status view stays hidden in this section.
            view.findViewById(R.id.appraisal_central_status_view).setVisibility(View.GONE);

            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // Dragging from the right edge reveals bottom_wrapper, which holds the delete button.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, view.findViewById(R.id.bottom_wrapper));
            swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {
                    // Reports the opening layout as an Object, the value onCloseAll compares
                    // against to decide which row stays open.
                    onVehicleItemEventListener.onItemSwipeOpen((Object) swipeLayout);
                }

                @Override
                public void onOpen(SwipeLayout layout) {
                }

                @Override
                public void onStartClose(SwipeLayout layout) {
                }

                @Override
                public void onClose(SwipeLayout layout) {
                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                }
            });
            // Added once per created holder and never removed, so onCloseAll reaches every row
            // view this section has created.
            swipeLayouts.add(swipeLayout);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        HeaderViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.sectionHeaderImg);
        }
    }
}
