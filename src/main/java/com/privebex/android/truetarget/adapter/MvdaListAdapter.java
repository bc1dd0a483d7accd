/*
 * Shows appraisal disclosure items as labelled checkboxes and keeps each item's selected flag in
 * step with its box. When the application has no Canada disclosures and saved disclosure JSON is
 * given, the constructor first sets every item's flag from that JSON. Rows are recycled through a
 * ViewHolder, and each bind re-targets the checkbox listener to the current position before
 * restoring the box from the item.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalDisclosureObject;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.MyTextView;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

public class MvdaListAdapter extends ArrayAdapter<AppraisalDisclosureObject> {

	private ArrayList<AppraisalDisclosureObject>	equipmentAndOptionsList;
	private Context									context;
	private JsonNode savedDisclosureData;

	public MvdaListAdapter(Context context, List<AppraisalDisclosureObject> items, JsonNode savedDisclosureData) {
		super(context, R.layout.mvda_item_layout, items);
		this.context = context;
		// The cast requires the caller to pass an ArrayList; any other List type throws
		// ClassCastException here.
		this.equipmentAndOptionsList = (ArrayList<AppraisalDisclosureObject>) items;

		this.savedDisclosureData = savedDisclosureData;

		initializeSelectedEquipmentAndOptions();
	}

	private void initializeSelectedEquipmentAndOptions() {
		TrueTargetApplication applicationContext = (TrueTargetApplication) context.getApplicationContext();

		for (AppraisalDisclosureObject appraisalObject : equipmentAndOptionsList) {
			String disclosureName = appraisalObject.getWSParam();

			// When Canada disclosures are present, or no saved data is given, items keep whatever
			// selected flag they already carry.
			if (applicationContext.getCanadaDisclosures() == null) {
				if (savedDisclosureData != null) {
					// A stored "checked" in any case selects the item; any other text, a non-text
					// value or a missing key clears it.
					if (savedDisclosureData.path(disclosureName).textValue() != null
							&& savedDisclosureData.get(disclosureName).textValue().equalsIgnoreCase("checked")) {
						appraisalObject.setIsOptionSelected(true);
					} else {
						appraisalObject.setIsOptionSelected(false);
					}
				}
			}

		}
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.mvda_item_layout, null);
			convertView.setTag(new ViewHolder(convertView));
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		final CheckBox checkBox = holder.getCheckBox(R.id.checkbox);

		MyTextView equipmentAndOptionsLabel = holder.getMyTextView(R.id.equipmentAndOptionsLabel);

		equipmentAndOptionsLabel.setText(equipmentAndOptionsList.get(position).getUIText());

		// The listener is replaced before setChecked, so the change fired by restoring a recycled
		// row writes to this position's item, not the one the row showed before.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				equipmentAndOptionsList.get(position).setIsOptionSelected(isChecked);
			}
		});

		// Restoring the box fires the listener above, which writes back the value just read,
		// leaving the item unchanged.
		checkBox.setChecked(equipmentAndOptionsList.get(position).isOptionSelected());

		notifyDataSetChanged();

		return convertView;
	}
}
