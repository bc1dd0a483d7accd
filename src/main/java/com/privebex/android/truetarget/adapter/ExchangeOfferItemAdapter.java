/*
 * Feeds OfferItem objects into ExchangeOfferItemView rows. Recycled rows are reused, and each row
 * stores its offer as a view tag under the R.string.Appvehicle key so other code can recover the
 * bound offer from the view.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.OfferItem;
import com.privebex.android.widget.ExchangeOfferItemView;

import java.util.List;

public class ExchangeOfferItemAdapter<T extends OfferItem> extends ArrayAdapter<T> {
    private Context context;

    public ExchangeOfferItemAdapter(Context context, List<T> list) {
        super(context, R.layout.layout_exchange_offer_item, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row =  convertView;

        // A recycled convertView is cast directly, so it must be an ExchangeOfferItemView built by
        // this adapter.
        if (row == null) {
            row = new ExchangeOfferItemView(context);
        }

        ExchangeOfferItemView holder = (ExchangeOfferItemView) row;

        T offers = getItem(position);
        // For a null item, a recycled row keeps its earlier offer and tag.
        if(offers != null) {
            row.setTag(R.string.Appvehicle, offers);
            holder.setVehicle(offers);
        }

        return row;
    }
}
