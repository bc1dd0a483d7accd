/*
 * Feeds a list of Vehicle objects into ExchangeItemView rows. Recycled rows are reused, and each
 * row stores its vehicle as a view tag under the R.string.Appvehicle key so click handlers can
 * read it back.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.widget.ExchangeItemView;

import java.util.List;

public class ExchangeAdapter<T extends Vehicle> extends ArrayAdapter<T> {
    private Context context;

    public ExchangeAdapter(Context context, List<T> list) {
        super(context, R.layout.layout_exchange_item, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row =  convertView;
        // convertView is assumed to be an ExchangeItemView made here; a list sharing other view
        // types would fail the cast below.
        if (row == null) {
            row = new ExchangeItemView(context);
        }
        ExchangeItemView holder = (ExchangeItemView) row;

        T result = getItem(position);
        // For a null item, a recycled row keeps the previous vehicle and tag.
        if(result != null) {
            row.setTag(R.string.Appvehicle, result);
            holder.setVehicle(result);
        }

        return row;
    }
}
