/*
 * Lets the user pick a trim from a list of MMR value items grouped by model, and returns the
 * chosen model and trim. onCreate takes the region values and the current selection from the
 * intent, sorts the items by model then trim, and setAdapter turns each run of one model into a
 * headed section. Each section adapter reports a tap through trimSelected, which sets RESULT_OK
 * with both strings and finishes. Up navigation finishes without setting a result.
 */
package com.privebex.android.truetarget;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.privebex.android.helper.OnMMRTrimSelectionEventListener;
import com.privebex.android.truetarget.adapter.MMRTrimSelectionAdapter;
import com.privebex.android.truetarget.domain.mmr.MMRRegionValues;
import com.privebex.android.truetarget.domain.mmr.MMRValueItem;
import com.privebex.android.widget.SimpleRecyclerView;
import com.google.common.collect.ComparisonChain;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MMRTrimSelectionActivity extends OnlineActivity implements OnMMRTrimSelectionEventListener {

    private SectionedRecyclerViewAdapter trimSectionAdapter;
    private SimpleRecyclerView recyclerView;
    List<String> trims;
    List<MMRValueItem> mmrValueItems;
    /**
     * Only its trim string is compared when deciding which section shows a selection.
     */
    MMRValueItem selectedItem;
    String model;
    MMRRegionValues regionValues;

    public static final String TRIMS = "trims";
    public static final String SELECTED_TRIM = "selectedTrim";
    public static final String SELECTED_MODEL = "selectedModel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mmr_trim_selection_layout);

        Toolbar myToolbar = findViewById(R.id.custom_toolbar);
        setSupportActionBar(myToolbar);

        enableActionBarHomeArrow();

        Intent intent = getIntent();
        // Both extras are expected here; regionValues and selectedItem are used below with no null
        // check.
        regionValues = (MMRRegionValues) intent.getSerializableExtra(TRIMS);
        selectedItem = (MMRValueItem) intent.getSerializableExtra(SELECTED_TRIM);
        recyclerView = findViewById(R.id.recycler_view);
        mmrValueItems = regionValues.getValueList();
        // Sorting puts each model's items next to each other, which setAdapter needs to build one
        // section per model.
        Collections.sort(mmrValueItems,new CustomComparator());
        trimSectionAdapter = new SectionedRecyclerViewAdapter();
        setAdapter();
    }

    /**
     * ComparisonChain stops at the first non-zero comparison, so trims are compared only when the
     * models are equal.
     */
    public class CustomComparator implements Comparator<MMRValueItem> {
        @Override
        public int compare(MMRValueItem o1, MMRValueItem o2) {
            return ComparisonChain.start()
                    .compare(o1.getModel(), o2.getModel())
                    .compare(o1.getTrim(), o2.getTrim())
                    .result();
        }
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        return inflater.inflate(R.layout.mmr_trim_selection_layout, null);
    }

    private void setAdapter() {

        // With no items no adapter is set and the list stays empty.
        if (mmrValueItems.size() > 0) {
            List<String> trims = new ArrayList<>();
            String modelKey = "";
            boolean selectedFound = false;
            // The loop runs one step past the end so the i == size case can close the last group.
            for (int i = 0; i <= mmrValueItems.size(); i++) {
                // A group closes when the model changes. For example, sorted models A, A, B give
                // section A with two trims and section B with one.
                if (i == mmrValueItems.size() || (!modelKey.isEmpty() && !modelKey.equals(mmrValueItems.get(i).getModel()))) {
                    MMRTrimSelectionAdapter trimSelectionAdapter;
                    // Matching is by trim string alone, and selectedFound limits the highlight to
                    // the first section that contains it, even if another model shares that trim
                    // name.
                    if (trims.contains(selectedItem.getTrim()) && !selectedFound) {
                        trimSelectionAdapter = new MMRTrimSelectionAdapter(modelKey, trims, selectedItem.getTrim(), this);
                        selectedFound = true;
                    } else {
                        trimSelectionAdapter = new MMRTrimSelectionAdapter(modelKey, trims, null, this);
                    }
                    trimSelectionAdapter.setHasHeader(true);
                    trimSectionAdapter.addSection(trimSelectionAdapter);
                    // The reset means the first item of the next model does not trigger another
                    // close, because the model check requires a non-empty key.
                    modelKey = "";
                    trims = new ArrayList<>();
                }
                if (i < mmrValueItems.size()) {
                    modelKey = mmrValueItems.get(i).getModel();
                    trims.add(mmrValueItems.get(i).getTrim());
                }
            }
            recyclerView.setAdapter(trimSectionAdapter);
        }
    }

    @Override
    public void trimSelected(String model, String selectedTrim) {
        Intent intent = new Intent();
        intent.putExtra(SELECTED_MODEL, model);
        intent.putExtra(SELECTED_TRIM, selectedTrim);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing without setResult leaves the caller with the default cancelled result.
        finish();
        return true;
    }
}
