/*
 * Shows a list of string pairs as two-column rows, the first value in one text view and the second
 * in the other, recycling inflated rows through convertView.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privebex.android.truetarget.R;

import java.util.List;

public class ListViewPairAdapter extends ArrayAdapter<Pair<String, String>> {

    private List<Pair<String, String>> items;

    public ListViewPairAdapter(Context context, List<Pair<String, String>> items) {
        super(context, R.layout.pair_list_item, items);
        this.items = items;
    }

    @Override
    public int getCount() {
        // The count comes from the list given to the constructor, so changes made to that list
        // appear after notifyDataSetChanged.
        return items.size();
    }

    @Override
    public Pair<String, String> getItem(int pos) {
        return super.getItem(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.pair_list_item, parent, false);
        }

        Pair<String, String> item = getItem(position);
        // A null pair leaves the row exactly as it was, so a recycled view keeps the text it last
        // showed.
        if (item == null) {
            return convertView;
        }

        TextView firstTv = convertView.findViewById(R.id.first_tv);
        TextView secondTv = convertView.findViewById(R.id.second_tv);
        firstTv.setText(item.first);
        secondTv.setText(item.second);

        return convertView;
    }
}
