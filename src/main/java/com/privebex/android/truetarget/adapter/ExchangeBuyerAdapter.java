/*
 * Shows ExchangeBuyerVehicle items as ExchangeBuyerItemView rows. It builds a new view on every
 * call instead of reusing convertView, and unlike the other exchange adapters it sets no view tag.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.ExchangeBuyerVehicle;
import com.privebex.android.widget.ExchangeBuyerItemView;

import java.util.List;

public class ExchangeBuyerAdapter<T extends ExchangeBuyerVehicle> extends ArrayAdapter<T> {
    private Context context;

    public ExchangeBuyerAdapter(Context context, List<T> list) {
        super(context, R.layout.layout_exchange_item, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = new ExchangeBuyerItemView(context);

        ExchangeBuyerItemView holder = (ExchangeBuyerItemView) row;

        T result = getItem(position);
        // A null item leaves the new row unpopulated.
        if(result != null) {
            holder.setVehicle(result);
        }

        return row;
    }
}
