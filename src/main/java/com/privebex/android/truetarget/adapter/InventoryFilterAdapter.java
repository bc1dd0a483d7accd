/*
 * Shows one row per inventory filter, with the filter's label, an optional icon and, for most
 * filters, how many vehicles of the given inventory the filter affects. Rows are recycled through
 * a ViewHolder stored as the view's tag, and every bound field is rewritten on each bind so no
 * recycled value is left over.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.filter.InventoryFilter;
import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class InventoryFilterAdapter extends ArrayAdapter<InventoryFilter> {

    private Context context;
    private List<InventoryFilter> inventoryFilters;
    private List<InventoryVehicle> inventory;

    public InventoryFilterAdapter(Context context, List<InventoryVehicle> inventory, List<InventoryFilter> inventoryFilters) {
        super(context, R.layout.inventory_filter_item, inventoryFilters);
        this.context = context;
        this.inventory = inventory;
        this.inventoryFilters = inventoryFilters;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.inventory_filter_item, null);
            // The holder is created once per inflated view and reused whenever Android hands the
            // view back as convertView.
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        InventoryFilter filter = inventoryFilters.get(position);

        TextView textview = holder.getTextView(R.id.inventoryFilterItem);
        // These three labels are shown without a count, so their filter effect is never computed
        // here.
        if(filter.getLabel().equals("Status") || filter.getLabel().equals("Aging") || filter.getLabel().equals("Price Relative to Market")) {
            textview.setText(String.format("%s", filter.getLabel()));
        } else {
            // The count is formatted with US grouping, so an effect of 1234 shows as "Make
            // (1,234)".
            textview.setText(String.format("%s (%s)", filter.getLabel(), NumberFormat.getNumberInstance(Locale.US).format(filter.getFilterEffect(inventory))));
        }

        ImageView imageView = holder.getImageView(R.id.inventoryFilterImage);

        int resourceId = filter.getImageResourceId();
        // -1 marks a filter without an icon; the view is set to GONE so a recycled row does not
        // keep an earlier filter's image.
        if(resourceId != -1) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(resourceId);
        } else {
            imageView.setVisibility(View.GONE);
        }

        return convertView;
    }
}
