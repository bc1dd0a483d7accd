/*
 * Lists dealer names as checkable rows, checking those that appear in a selection list supplied by
 * the caller.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * An ArrayAdapter specifically for Dealer List menu items
 *
 */
public class DealerListAdapter extends ArrayAdapter<String> {
	private Context context;
	
	private List<String> options;

	/**
	 * Kept by reference, so changes the caller makes show on the next bind. Matching uses equals,
	 * so every row whose name is in the list is checked.
	 */
	private ArrayList<String> selectedOptions;

	public DealerListAdapter(Context context, List<String> options, ArrayList<String> selectedOptions) {
		super(context, R.layout.dealer_list_layout, options);
		this.context = context;
		this.options = options;
		this.selectedOptions = selectedOptions;
	}
	
	@Override
	public String getItem(int position) {
		// Reads straight from options, the same list given to the superclass.
		return options.get(position);
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		String option = getItem(position);

		if (rowView == null) {
			rowView = View.inflate(context, R.layout.dealer_list_layout, null);
			rowView.setTag(new ViewHolder(rowView));
		}
		
		CheckedTextView checkedView = ((ViewHolder) rowView.getTag()).getCheckedTextView(R.id.dealer_label);
		
		checkedView.setText(option);

		if (selectedOptions.contains(option)) {
			checkedView.setChecked(true);
		} else {
			checkedView.setChecked(false);
		}

		return rowView;
	}
}
