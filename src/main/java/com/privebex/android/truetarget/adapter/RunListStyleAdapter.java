/*
 * Shows one row per group of run-list vehicles, each group being a pair of a years label and its
 * vehicles, with the label and a match count. Tapping a row hands the whole pair to the item
 * listener, which may be set at construction or later. resetData swaps in a new list of groups and
 * redraws all rows.
 */
package com.privebex.android.truetarget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.privebex.android.helper.OnItemEventListener;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.RunListVehicle;

import java.util.ArrayList;

public class RunListStyleAdapter extends RecyclerView.Adapter<RunListStyleAdapter.ViewHolder> {
    /**
     * Replaced wholesale by resetData; row positions index straight into this list.
     */
    private ArrayList<Pair<String, ArrayList<RunListVehicle>>> runListVehicles;
    private OnItemEventListener<Pair<String, ArrayList<RunListVehicle>>> onItemEventListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView yearsTV, matchesTV;

        public ViewHolder(View view) {
            super(view);

            rootView = view;
            yearsTV = (TextView) view.findViewById(R.id.years_tv);
            matchesTV = (TextView) view.findViewById(R.id.matches_tv);
        }
    }

    public RunListStyleAdapter(ArrayList<Pair<String, ArrayList<RunListVehicle>>> runListVehicles, OnItemEventListener<Pair<String, ArrayList<RunListVehicle>>> listener) {
        this.runListVehicles = runListVehicles;
        this.onItemEventListener = listener;
    }

    /**
     * The list reference is replaced rather than merged, and notifyDataSetChanged makes every
     * visible row rebind against the new data.
     */
    public void resetData(ArrayList<Pair<String, ArrayList<RunListVehicle>>> runListVehicles) {
        this.runListVehicles = runListVehicles;

        notifyDataSetChanged();
    }

    public void setOnItemEventListener(OnItemEventListener<Pair<String, ArrayList<RunListVehicle>>> onItemEventListener) {
        this.onItemEventListener = onItemEventListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.run_list_style_cell, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final Pair<String, ArrayList<RunListVehicle>> runListVehicleSet = runListVehicles.get(i);

        viewHolder.yearsTV.setText(runListVehicleSet.first);
        viewHolder.matchesTV.setText(getMatchCountText(runListVehicleSet.second.size()));

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set later through the setter also
                // takes effect on rows already bound.
                if (onItemEventListener != null) {
                    // -1 is passed as the position; the receiver identifies the row by the pair it
                    // is given.
                    onItemEventListener.onItemClick(view, -1, runListVehicleSet);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return runListVehicles.size();
    }

    /**
     * Only exactly one gets the singular, so 1 gives "1 Match" while 0 gives "0 Matches" and 3
     * gives "3 Matches".
     */
    private String getMatchCountText(int count) {
        StringBuilder sb = new StringBuilder();
        sb.append(count).append(" ");

        if(count == 1) {
            sb.append("Match");
        } else {
            sb.append("Matches");
        }

        return sb.toString();
    }
}
