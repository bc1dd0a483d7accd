/*
 * Binds ACV tracker items to acv_list_item rows and reuses recycled views together with their
 * ViewHolder tag. The date and value go through the shared format helpers; odometer, trim and
 * state name are shown as the item provides them.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.ACVItem;
import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.util.List;

/**
 * ACV tracker records: date, odometer, value, trim and region of each record.
 */
public class AcvListAdapter extends ArrayAdapter<ACVItem> {

    private final Context context;

    public AcvListAdapter(Context context, List<ACVItem> items) {
        super(context, R.layout.acv_list_item, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation and the ViewHolder are needed only for a new row; a recycled row is simply
        // rebound.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.acv_list_item, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // getItem reads the list given to the superclass, so adding to or removing from that
        // adapter changes the rows.
        ACVItem item = getItem(position);

        holder.getTextView(R.id.acv_date).setText(StringFormatHelper.formatACVDateString(item.getDate()));
        holder.getTextView(R.id.acv_odometer).setText(item.getConvertedMileage());
        // The value is passed through formatPriceWithNAForZero, as on the book screens.
        holder.getTextView(R.id.acv_value).setText(StringFormatHelper.formatPriceWithNAForZero(item.getValue()));
        holder.getTextView(R.id.acv_trim).setText(item.getTrim());
        holder.getTextView(R.id.acv_region).setText(item.getStateName());
        return convertView;
    }
}
