/*
 * ArrayAdapter for the sliding menu that builds rows from a layout resource and caches their views
 * in a ViewHolder stored as the row's tag. It fills the title and icon for each
 * SlidingMenuListItem.
 */
package com.privebex.android.truetarget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.util.List;

/**
 * Rows of the sliding menu: the item's icon and name. IconResourceId holds a reference such as
 * "@drawable/home_inventory_icon"; items without one show no icon.
 */
public class SlidingMenuListAdapter extends ArrayAdapter<SlidingMenuListItem> {

    private final Activity activity;
    private final int resource;

    public SlidingMenuListAdapter(Activity activity, int resource, List<SlidingMenuListItem> items) {
        super(activity, resource, items);
        this.activity = activity;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a newly inflated row gets a ViewHolder tag; a recycled row already carries one.
        if (convertView == null) {
            convertView = View.inflate(activity, resource, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        SlidingMenuListItem item = getItem(position);

        TextView title = holder.getTextView(R.id.sliding_menu_row_title);
        ImageView icon = holder.getImageView(R.id.sliding_menu_row_icon);
        title.setText(item.Name);
        if (item.IconResourceId != null) {
            // "@drawable/name" resolves as "drawable/name" in the app package.
            int iconId = activity.getResources().getIdentifier(item.IconResourceId.replace("@", ""), null,
                    activity.getPackageName());
            // getIdentifier returns 0 when no resource of that name exists.
            icon.setImageResource(iconId);
            icon.setVisibility(View.VISIBLE);
        } else {
            // A recycled row may still show an earlier item's icon, so it is cleared. INVISIBLE
            // keeps the icon's space so titles stay aligned.
            icon.setImageDrawable(null);
            icon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
