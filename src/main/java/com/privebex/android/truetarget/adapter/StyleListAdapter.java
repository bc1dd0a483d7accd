/*
 * Shows style categories as single-choice radio rows and tracks the selected one and whether the
 * selection was changed. The constructor preselects the category whose label equals the vehicle's
 * style. getView draws each radio from that selection. A check change on a row makes that row the
 * selection and redraws the whole list, so the other radios clear. A one-item list is selected
 * automatically when it is drawn.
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

import java.util.List;

public class StyleListAdapter extends ArrayAdapter<StyleCategory> {
	private Context context;
	private List<StyleCategory> styleList;
	private StyleCategory selectedStyle;
	private boolean modified;
	
	public StyleListAdapter(Context context, Vehicle vehicle, List<StyleCategory> styleList) {
        super(context, R.layout.layout_basic_input_item, R.id.label, styleList);

        this.context = context;
        this.styleList = styleList;
        this.modified = false;
        // getStyleCategory returns null when no label matches; getView then leaves every radio as
        // inflated until the user picks one.
        setSelectedStyle(getStyleCategory(vehicle.getStyle()));
    }

	public boolean isModified() {
		return modified;
	}

	public void setSelectedStyle(StyleCategory selectedStyle) {
		this.selectedStyle = selectedStyle;
	}
	
	public StyleCategory getSelectedStyle() {
		return selectedStyle;
	}
	
	/**
	 * Returns the first category whose label exactly equals the name, or null if none does.
	 */
	public StyleCategory getStyleCategory(String name) {
		
		for (StyleCategory styleCategory : styleList) {
			if (styleCategory.getLabel().equals(name))
				return styleCategory;
		}	
		return null;
	}

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
    	final StyleCategory styleCategory = getItem(position);
        View rowView = View.inflate(context, R.layout.layout_basic_input_item, null);
        
        final RadioButton radioButton = rowView.findViewById(R.id.radio_button);
        
        // With a single option, that option is selected and marked modified just by being drawn.
        // The refresh runs only when the selection actually changed, because notifyDataSetChanged
        // calls getView again. On that second pass changed is false, so the cycle stops.
        if (styleList.size() == 1) {
        	radioButton.setChecked(true);
        	boolean changed = getSelectedStyle() != styleCategory;
        	setSelectedStyle(styleCategory);
        	modified = true;
        	if (changed) {
        		notifyDataSetChanged(); //Refresh the list
        	}
        } else {
        	if (getSelectedStyle() != null) {
        		// Categories are compared by eid, so an equal category from another list instance
        		// still shows as checked.
        		radioButton.setChecked((getSelectedStyle().getEid().equals(styleCategory.getEid())));
        	} 
        }
        // Attached after the initial setChecked, so drawing a row does not fire it. Any change on
        // this row, on or off, makes it the selected style, and the refresh redraws every radio
        // from that choice.
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	setSelectedStyle(styleCategory);
            	modified = true;
            	notifyDataSetChanged();
            }
        });
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the row toggles the radio, which in turn runs the listener
                // above.
                radioButton.setChecked(!radioButton.isChecked());
            }
        });

        TextView label = rowView.findViewById(R.id.label);
        label.setText(styleCategory.getLabel());

        return rowView;
    }
}
