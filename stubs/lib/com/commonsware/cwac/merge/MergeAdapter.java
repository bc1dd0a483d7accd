// Stand-in for the CWAC MergeAdapter library (com.commonsware.cwac.merge), not served by any registry.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One ListAdapter showing its parts in the order they were added: whole adapters and single views.
 */
public class MergeAdapter extends BaseAdapter {

    private static class ViewPiece {
        final View view;
        final boolean enabled;

        ViewPiece(View view, boolean enabled) {
            this.view = view;
            this.enabled = enabled;
        }
    }

    private final List<Object> pieces = new ArrayList<>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    /**
     * The view is shown as one disabled row.
     */
    public void addView(View view) {
        addView(view, false);
    }

    public void addView(View view, boolean enabled) {
        pieces.add(new ViewPiece(view, enabled));
        notifyDataSetChanged();
    }

    private static int sizeOf(Object piece) {
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
    }

    /** The part holding position, and the position inside it in offset[0]. */
    private Object pieceAt(int position, int[] offset) {
        for (Object piece : pieces) {
            int size = sizeOf(piece);
            if (position < size) {
                offset[0] = position;
                return piece;
            }
            position -= size;
        }
        // A position past the end throws here, so getItem, getItemId, getView and isEnabled throw
        // too; in the CWAC library those return null, -1, null and false instead.
        throw new IndexOutOfBoundsException("position " + position + " past the end");
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Object piece : pieces) {
            count += sizeOf(piece);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] local = new int[1];
        Object piece = pieceAt(position, local);
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getItem(local[0]) : ((ViewPiece) piece).view;
    }

    @Override
    public long getItemId(int position) {
        int[] local = new int[1];
        Object piece = pieceAt(position, local);
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getItemId(local[0]) : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] local = new int[1];
        Object piece = pieceAt(position, local);
        if (piece instanceof ListAdapter) {
            return ((ListAdapter) piece).getView(local[0], convertView, parent);
        }
        return ((ViewPiece) piece).view;
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (Object piece : pieces) {
            if (piece instanceof ListAdapter) {
                count += ((ListAdapter) piece).getViewTypeCount();
            }
        }
        return Math.max(count, 1);
    }

    /**
     * Each adapter's types are moved past those of the adapters before it; single views are never
     * recycled.
     */
    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (Object piece : pieces) {
            int size = sizeOf(piece);
            if (position < size) {
                if (!(piece instanceof ListAdapter)) {
                    return IGNORE_ITEM_VIEW_TYPE;
                }
                int type = ((ListAdapter) piece).getItemViewType(position);
                return type == IGNORE_ITEM_VIEW_TYPE ? type : typeOffset + type;
            }
            position -= size;
            if (piece instanceof ListAdapter) {
                typeOffset += ((ListAdapter) piece).getViewTypeCount();
            }
        }
        // This also throws past the end, where the CWAC library returns -1.
        throw new IndexOutOfBoundsException("position past the end");
    }

    @Override
    public boolean areAllItemsEnabled() {
        for (Object piece : pieces) {
            if (piece instanceof ListAdapter ? !((ListAdapter) piece).areAllItemsEnabled() : !((ViewPiece) piece).enabled) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] local = new int[1];
        Object piece = pieceAt(position, local);
        return piece instanceof ListAdapter ? ((ListAdapter) piece).isEnabled(local[0]) : ((ViewPiece) piece).enabled;
    }
}
