/*
 * Shows a list of string choices, with a checkmark on the one matching the selected value and a
 * greyed label on any in the disabled list. Rows are recycled through a view holder stored in the
 * row's tag. For that reason every call resets the checkmark, content description and text color
 * rather than relying on the inflated defaults. setSelected_value changes which row is marked but
 * does not refresh the list itself.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.util.List;

public class SettingsDrillDownListAdapter extends ArrayAdapter<String> {
    private List<String> options;
    private List<String> disabledOptions;
    private String selected_value;
    private Context context;

    public SettingsDrillDownListAdapter(Context context, List<String> options, List<String> disabledOptions, String value) {
        super(context, R.layout.layout_settings_drilldown_item, options);
        this.context = context;
        this.options = options;
        this.disabledOptions = disabledOptions;
        this.selected_value = value;
    }

    @Override
    public String getItem(int position) {
        return options.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final String item = getItem(position);
        // Only a freshly inflated row gets a new holder; a recycled row keeps the holder already
        // stored in its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_settings_drilldown_item, null);
            ViewHolder vHolder = new ViewHolder(convertView);
            convertView.setTag(vHolder);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        TextView label = holder.getTextView(R.id.option_label);
        ImageView selected_icon = holder.getImageView(R.id.selected_checkmark);
        label.setText(item);
        // Matching ignores case, so a selected value of "Auto" marks a row labelled "AUTO"; a null
        // selected value marks no row.
        if (item.equalsIgnoreCase(selected_value)) {
            selected_icon.setVisibility(View.VISIBLE);
            // The content description tells accessibility services whether this row is the
            // selected one.
            convertView.setContentDescription(context.getString(R.string.selected));
        } else {
            selected_icon.setVisibility(View.GONE);
            convertView.setContentDescription(context.getString(R.string.not_selected));
        }
        
        // Unlike the selection check, this uses exact equality, so the case must match.
        if(disabledOptions.contains(item)){
            label.setTextColor(context.getResources().getColor(R.color.disabled_text));
        }else{
            label.setTextColor(context.getResources().getColor(R.color.black));
        }
        return convertView;
    }


    /**
     * Takes effect on the next getView; call notifyDataSetChanged to redraw rows already visible.
     */
    public void setSelected_value(String s){
        selected_value = s;
    }
}
