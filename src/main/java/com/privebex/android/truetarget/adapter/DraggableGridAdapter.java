/*
 * Drives a RecyclerView grid of Media items taken from an AbstractDataProvider and supports
 * drag-to-reorder through the advrecyclerview DraggableItemAdapter contract. Each bind clears and
 * renders the item's image at the column width, shows the checkbox only in select mode and passes
 * clicks and long clicks to the OnItemEventListener. A drag may start from any item and be dropped
 * on any position; onMoveItem either moves or swaps the items in the provider, depending on the
 * move mode. Item ids come from the Media ids, with stable ids turned on.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.privebex.android.helper.OnItemEventListener;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.valuesprovider.AbstractDataProvider;
import com.privebex.android.widget.SquareImageViewTarget;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

public class DraggableGridAdapter
        extends RecyclerView.Adapter<DraggableGridAdapter.MyViewHolder>
        implements DraggableItemAdapter<DraggableGridAdapter.MyViewHolder> {
    private static final String TAG = "MyDraggableItemAdapter";
    /**
     * The three values accepted by updateViewMode; only MODE_SELECT shows the checkboxes.
     */
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_SELECT = 1;
    private static final int MODE_REORDER = 2;

    /**
     * 0 makes onMoveItem shift items in the provider; any other value makes it swap the two
     * positions.
     */
    private int mItemMoveMode = 0;
    private int modeSelected = MODE_DEFAULT;

    public static class MyViewHolder extends AbstractDraggableItemViewHolder {
        public RelativeLayout mContainer;
        public SquareImageViewTarget image;
        public CheckBox checkBox;

		public MyViewHolder(final View view) {
			super(view);
			mContainer = (RelativeLayout) view.findViewById(R.id.container);
			image = (SquareImageViewTarget) view.findViewById(R.id.photo);
			checkBox = (CheckBox) view.findViewById(R.id.select_photo);
        }

    }

    private Context context;
    private AbstractDataProvider mProvider;
    private int columnWidth;
    private OnItemEventListener onItemEventListener;
    private boolean userCanModifyMedia;

    public DraggableGridAdapter(Context context, AbstractDataProvider dataProvider, int columnWidth,
                                OnItemEventListener onItemEventListener, boolean userCanModifyMedia) {
        this.context = context;
        this.mProvider = dataProvider;
        this.columnWidth = columnWidth;
        this.onItemEventListener = onItemEventListener;
        this.userCanModifyMedia = userCanModifyMedia;
        // DraggableItemAdapter requires stable ID, and also
        // have to implement the getItemId() method appropriately.
        setHasStableIds(true);
    }

    /**
     * Update the view if needed for display in reorder mode. Reorder mode
     * styling will not display checkboxes while select mode will.
     *
     * @param mode Integer value for which mode to display.
     */
    public void updateViewMode(int mode) {
        // Any value other than MODE_SELECT, including an unknown one, leaves the checkboxes
        // hidden; the full refresh rebinds every visible cell.
        this.modeSelected = mode;
        notifyDataSetChanged();
    }

    public void setItemMoveMode(int itemMoveMode) {
        mItemMoveMode = itemMoveMode;
    }

    @Override
    public long getItemId(int position) {
        final Media item = this.mProvider.getItem(position);

        // Returns 0 when the item or its id is null, so those items have no id of their own.
        if (item != null && item.getId() != null) {
            return item.getId();
        } else {
            return 0;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        final View view = inflater.inflate(R.layout.photo_item, parent,
                false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Get the current media object of the items displayed on the grid
        final Media item = this.mProvider.getItem(position);
        // The old bitmap is cleared before render, so a recycled holder does not keep showing the
        // previous item's image.
        holder.image.setImageBitmap(null);
        item.render(holder.image, columnWidth);

        if (modeSelected == MODE_REORDER) {
            holder.checkBox.setVisibility(View.GONE);
        } else if (modeSelected == MODE_SELECT) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // The checked state is set from the Media item even while the checkbox is hidden, so it is
        // already right when select mode is turned on.
        holder.checkBox.setChecked(item.isChecked());

        // Handling the link events that will occur on the displayed objects.
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemEventListener.onItemClick(view, position, item);
                    }
                }
        );
        holder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return onItemEventListener.onItemLongClick(view, position, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mProvider.getCount();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Log.d(TAG, "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        // A drop on the starting position changes nothing.
        if (fromPosition == toPosition) {
            return;
        }

        // A move shifts the items in between, while a swap exchanges just two: from A B C D, 0 to
        // 2 gives B C A D as a move and C B A D as a swap. Only the swap branch asks for a full
        // refresh here.
        if (mItemMoveMode == 0) {
            mProvider.moveItem(fromPosition, toPosition);
        } else {
            mProvider.swapItem(fromPosition, toPosition);

            notifyDataSetChanged();
        }
    }

    /**
     * Every drop position is accepted.
     */
    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
        // Both at the start and at the end of a drag, every cell is rebound with a full refresh.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every cell uses the same photo_item layout.
        return 0;
    }

    @Override
    public boolean onCheckCanStartDrag(MyViewHolder holder, int position, int x, int y) {
        // A drag may begin from any touch point on any item.
        return true;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(MyViewHolder holder, int position) {
        // No ItemDraggableRange is given for any item.
        return null;
    }

    private interface Draggable extends DraggableItemConstants {
    }
}
