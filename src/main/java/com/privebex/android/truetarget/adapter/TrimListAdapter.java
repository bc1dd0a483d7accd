/*
 * Presents trim categories as single-choice radio rows and remembers which one the user picked.
 * The constructor preselects the entry whose label equals the vehicle's trim. getView draws each
 * row's radio button from that selection. Any change to a row's checked state makes that row's
 * trim the selection, sets the modified flag and redraws the list, so only one row shows as
 * checked.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.StyleCategory;
import com.privebex.android.truetarget.domain.Vehicle;

import java.util.Iterator;
import java.util.List;

public class TrimListAdapter extends ArrayAdapter<StyleCategory>{

	private Context context;
	private List<StyleCategory> trimList;
	private boolean modified; 
	private StyleCategory selectedTrim;
	
	public TrimListAdapter(Context context, Vehicle vehicle, List<StyleCategory> trimList) {
		super(context, R.layout.layout_basic_input_item, R.id.label, trimList);
		this.context = context;
		this.trimList= trimList;	
		modified = false;
		
		// Stays null when no label matches, so no row starts out checked.
		setSelectedTrim(getTrimCategory(vehicle.getTrim()));		
	}
	
	
	public boolean isModified() {
		return modified;
	}
	
	public void setSelectedTrim(StyleCategory trim) {
		this.selectedTrim = trim;
	}
	
	public StyleCategory getSelectedTrim() {
		return this.selectedTrim;
	}
	
	
	private StyleCategory getTrimCategory(String label) {
		StyleCategory cat = null;
		
		for (Iterator<StyleCategory> iterator = trimList.iterator(); iterator.hasNext();) {
			StyleCategory trim = (StyleCategory) iterator.next();
			if (trim.getLabel().equals(label)) {
				cat = trim;
				break;
			}
		}
		
		return cat;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final StyleCategory trim = this.getItem(position);
		View view = null;
				
		view = View.inflate(context, R.layout.layout_basic_input_item, null);

		final RadioButton radioButton = (RadioButton)view.findViewById(R.id.radio_button);
		
		if (trimList.size() == 1){
			//set default one item
			radioButton.setChecked(true);
			// Redraws only when the single item was not already selected. notifyDataSetChanged
			// calls getView again, and on that second pass changed is false, which ends the cycle.
			boolean changed = (getSelectedTrim() != trim);
			setSelectedTrim(trim);
			modified = true;
			if (changed) {
				notifyDataSetChanged();
			}
		}
		else{
			// This is a reference comparison, so only an instance taken from trimList can show as
			// checked. getTrimCategory returns such an instance.
			radioButton.setChecked((getSelectedTrim() == trim));			
		}
		
		// The listener is attached after the first setChecked, so drawing the row does not fire
		// it. Each draw inflates a fresh view, so no listener from an earlier draw stays on it.
		radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setSelectedTrim(trim);
				modified = true;
				notifyDataSetChanged();
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				radioButton.setChecked(!radioButton.isChecked());				
			}
		});

		TextView labelTV = (TextView) view.findViewById(R.id.label);
		labelTV.setText(trim.getLabel());

		return view;
	}	
}
