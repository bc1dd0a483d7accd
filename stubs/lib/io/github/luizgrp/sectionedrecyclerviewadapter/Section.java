// Stand-in for the SectionedRecyclerViewAdapter library (io.github.luizgrp.sectionedrecyclerviewadapter), not served by Maven Central.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One block of rows in a SectionedRecyclerViewAdapter: an optional header row, then
 * getContentItemsTotal() item rows. It has a header when its parameters name a header layout,
 * unless setHasHeader says otherwise.
 */
public abstract class Section {

    private final SectionParameters parameters;
    private boolean hasHeader;

    public Section(SectionParameters sectionParameters) {
        this.parameters = sectionParameters;
        this.hasHeader = sectionParameters.headerResourceId != null;
    }

    final boolean hasHeader() {
        return hasHeader;
    }

    public final void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    final Integer getItemResourceId() {
        return parameters.itemResourceId;
    }

    final Integer getHeaderResourceId() {
        return parameters.headerResourceId;
    }

    /**
     * Rows this section takes in the adapter, header included.
     */
    final int getSectionItemsTotal() {
        // This counts only the header and the content. The library's section also counts a footer,
        // shows a single row in place of its content while loading, failed or empty, and counts
        // nothing when it is not visible.
        return getContentItemsTotal() + (hasHeader ? 1 : 0);
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    /**
     * position counts from the section's first item, the header not included.
     */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * Sections shown with a header must override this.
     */
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        throw new UnsupportedOperationException("This section has no header view holder");
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }
}
