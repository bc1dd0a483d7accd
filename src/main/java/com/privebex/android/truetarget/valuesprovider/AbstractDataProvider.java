/*
 * Abstract contract for an editable, position-indexed list of Media items. Subclasses report a
 * count, return items, remove, move and swap by position, and undo the last removal. Data
 * describes one row's view type, text, pinned state and section-header flag.
 */
package com.privebex.android.truetarget.valuesprovider;

import com.privebex.android.truetarget.domain.Media;

public abstract class AbstractDataProvider {

    public abstract static class Data {
        public abstract int getViewType();
        public abstract String getText();
        public abstract void setPinned(boolean pinned);
        public abstract boolean isPinned();
        public abstract boolean isSectionHeader();
    }

    public abstract int getCount();
    public abstract Media getItem(int index);
    public abstract void removeItem(int position);
    public abstract void moveItem(int fromPosition, int toPosition);
    public abstract void swapItem(int fromPosition, int toPosition);
    public abstract int undoLastRemoval();
}
