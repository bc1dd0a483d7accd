/*
 * Shows each BookDrillDownValue's name in a list row. getView inflates a new drilldown_listitem
 * row on every call and does not reuse convertView. getCount reads the list held here, which is
 * the same list passed to super, so getItem and getCount agree.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.book.dtv.BookDrillDownValue;

import java.util.List;

public class DrillDownListAdapter extends ArrayAdapter<BookDrillDownValue> {
	private List<BookDrillDownValue> categories;
	private Context ctx;
	
	public DrillDownListAdapter(Context ctx, List<BookDrillDownValue> objects) {
		// The layout passed to super is not the one getView inflates, so it is not used to build
		// rows.
		super(ctx, R.layout.style_list_item, objects);
		this.ctx = ctx;
		this.categories = objects;
	}
	
	@Override
	public int getCount() {
		// Counts the same list reference that super holds, so a change to that list shows in both.
		return categories.size();
	}
	
	@Override
	public BookDrillDownValue getItem(int position) {
		return super.getItem(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the current drill-down value
		BookDrillDownValue vehCat = categories.get(position);
		String engineCat;
		// Inflate the layout for this list item
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The parent supplies layout parameters only; with attachToRoot false, the ListView adds
		// the returned row itself.
		View styleView = inflater.inflate(R.layout.drilldown_listitem, parent,
				false);
		if (styleView != null) {
			TextView tv = (TextView) styleView.findViewById(R.id.engineStyle);
			engineCat = vehCat.getName();
			tv.setText(engineCat);

		}
		return styleView;
	}
	
}
