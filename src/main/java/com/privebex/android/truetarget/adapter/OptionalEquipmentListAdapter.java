/*
 * Lists optional equipment items, each with a checkbox for whether it is included and a label
 * built from its code, capitalized name and price, followed by a detail text that starts hidden.
 * Tapping a row toggles that detail text, and the set of expanded items is kept in the adapter so
 * expansion survives row recycling. Changing a checkbox updates the item's included flag, marks
 * the adapter modified and redraws the list.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.options.OptionalEquipment;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.MyTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An adapter for displaying a list of options cost.
 *
 */
public class OptionalEquipmentListAdapter extends ArrayAdapter<OptionalEquipment> {	
	/**
	 * Keyed by the equipment objects themselves, so membership follows the items' own equality; it
	 * only ever holds items whose details were non-empty when expanded.
	 */
	private Set<OptionalEquipment> expandedByUser;
	private boolean modified;
	private Context context;
	
	Vehicle vehicle;
	
	public OptionalEquipmentListAdapter(Context context, Vehicle vehicle, List<OptionalEquipment> items) {		
		super(context, R.layout.optional_equipment_item, R.id.label, items);
		this.context = context;
		this.vehicle = vehicle;
		this.expandedByUser = new HashSet<OptionalEquipment>();
		this.modified = false;
	}
	
	public boolean isModified() {
		return modified;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.optional_equipment_item, null);
			convertView.setTag(new ViewHolder(convertView));
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		CheckBox checkBox = holder.getCheckBox(R.id.checkbox);
		MyTextView labelText = holder.getMyTextView(R.id.label);
		final MyTextView detailText = holder.getMyTextView(R.id.detail_label);
		final OptionalEquipment equipment = getItem(position);
		
		convertView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// An expanded item always collapses, but an item with null or empty details never
				// expands, so a row with nothing to show stays collapsed.
				if (expandedByUser.contains(equipment)) {
					expandedByUser.remove(equipment);
					detailText.setVisibility(View.GONE);
				} else if (equipment.getDetails() != null && !equipment.getDetails().isEmpty()){
					expandedByUser.add(equipment);
					detailText.setVisibility(View.VISIBLE);
				}
			}
		});
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				// The comparison keeps the setChecked call during binding from marking the adapter
				// modified, because the box is then set to the item's current value.
				if (equipment.isIncluded() != isChecked) {
					equipment.setIncluded(isChecked);
					modified = true;
					notifyDataSetChanged();
				}
			}
		});	
		
		checkBox.setChecked(equipment.isIncluded());		
		labelText.setText(getLabelText(equipment));				
		detailText.setText(getDetails(equipment));
		detailText.setVisibility(expandedByUser.contains(equipment) ? View.VISIBLE : View.GONE);
		
		
		return convertView;
	}
	
	private CharSequence getLabelText(OptionalEquipment equipment) {		
		SpannableStringBuilder label = new SpannableStringBuilder();
		// For code "A1" the label starts "[A1] " followed by the capitalized name, a space and the
		// formatted price.
		return label.append(String.format("[%s]", equipment.getCode()))
		            .append(" ")
		            .append(StringFormatHelper.capitalize(equipment.getName()))
		            .append(" ")
                    .append(StringFormatHelper.formatAdjust(equipment.getMsrp()));		
	}
	
	private String getDetails(OptionalEquipment equipment) {
		// The details are copied before sorting so the item's own list keeps its order; details
		// ["b", "a"] become "a\nb".
		List<String> sortedDetails = new ArrayList<String>(equipment.getDetails());
		Collections.sort(sortedDetails);
		return TextUtils.join("\n", sortedDetails);
	}
}
