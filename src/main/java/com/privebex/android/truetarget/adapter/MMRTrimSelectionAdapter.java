/*
 * Acts as one section of a sectioned RecyclerView for a single model: the header shows the model
 * name and each item row shows one trim. Tapping a trim reports the model and trim to the
 * listener, and a check mark is shown on the row whose trim equals the selected trim given at
 * construction. The section never changes its own selection, so a new selection appears only if
 * the section is rebuilt with it.
 */
package com.privebex.android.truetarget.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privebex.android.helper.OnMMRTrimSelectionEventListener;
import com.privebex.android.truetarget.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;

public class MMRTrimSelectionAdapter extends Section {
    private List<String> trims;
    private String model;
    private OnMMRTrimSelectionEventListener onMMRTrimSelectionEventListener;
    /**
     * May be null, in which case no row shows the check mark.
     */
    private String selectedTrim;

    /**
     * Create Section object using given parameters.
     */
    public MMRTrimSelectionAdapter(String model, List<String> trims, String selectedTrim, OnMMRTrimSelectionEventListener listener) {
        // Item rows and the header use separate layouts, and the view holders below look up ids
        // that must exist in the matching layout.
        super(SectionParameters.builder()
                .itemResourceId(R.layout.layout_settings_drilldown_item)
                .headerResourceId(R.layout.exchange_section_sub_header)
                .build());
        this.model = model;
        this.trims = trims;
        this.onMMRTrimSelectionEventListener = listener;
        this.selectedTrim = selectedTrim;
    }

    @Override
    public int getContentItemsTotal() {
        return trims.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        final String trim = trims.get(position);
        itemViewHolder.text.setText(trim);
        itemViewHolder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model is sent along with the trim because each section only knows its own
                // model.
                onMMRTrimSelectionEventListener.trimSelected(model, trim);
            }
        });

        // Visibility is set in both branches so a recycled row never keeps a check mark from
        // another trim.
        if(selectedTrim != null && selectedTrim.equals(trim)) {
            itemViewHolder.checkMark.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.checkMark.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;

        headerViewHolder.textView.setText(model);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView text;
        private View checkMark;

        ItemViewHolder(View itemView) {
            super(itemView);

            checkMark = itemView.findViewById(R.id.selected_checkmark);
            text = itemView.findViewById(R.id.option_label);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        HeaderViewHolder(View headerView) {
            super(headerView);

            // The header title is read from the view with this id in the header layout.
            textView = headerView.findViewById(R.id.sectionHeaderImg);
        }
    }
}
