/*
 * Shows a vehicle's transmissions as sorted single-choice radio rows and tracks the selected one
 * and whether the selection has been touched. The constructor copies and sorts the vehicle's list
 * and starts from the vehicle's current transmission. getView checks the row whose eid matches the
 * selection. A check change on any row makes it the selection and redraws the list.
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
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.options.VehicleTransmission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TransmissionListAdapter extends ArrayAdapter<VehicleTransmission> {
	private Context context;
	private VehicleTransmission selectedVehicleTransmission;
	private boolean modified;

	/**
	 * Copies the list before sorting, so the vehicle's own list keeps its order; sorting uses
	 * VehicleTransmission's natural ordering. It is static because it runs inside the super(...)
	 * call, before the instance exists.
	 */
	private static List<VehicleTransmission> getTransmissionList(Vehicle vehicle) {
		List<VehicleTransmission> transmissionList = new ArrayList<>();
		transmissionList.addAll(vehicle.getTransmissionList());
		Collections.sort(transmissionList);
		return transmissionList;
	}

	public TransmissionListAdapter(Context context, Vehicle vehicle) {
		super(context, R.layout.layout_basic_input_item, R.id.label, getTransmissionList(vehicle));
		this.context = context;
		this.modified = false;
		// The starting value may be null or an object distinct from the list entries, because
		// getView matches by eid.
		setSelectedTransmission(vehicle.getTransmission());
	}

	public boolean isModified() {
		return modified;
	}

	public void setSelectedTransmission(VehicleTransmission selectedVehicleTransmission) {
		this.selectedVehicleTransmission = selectedVehicleTransmission;
	}

	public VehicleTransmission getSelectedTransmission() {
		return selectedVehicleTransmission;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	final VehicleTransmission transmission = getItem(position);
        View rowView = View.inflate(context, R.layout.layout_basic_input_item, null);
        
        final RadioButton radioButton = rowView.findViewById(R.id.radio_button);
        // A match by eid swaps the stored selection for this list's own instance. Drawing the
        // selected row also sets modified, so isModified() turns true once that row has been
        // shown, even without a tap.
        if(getSelectedTransmission() != null && getSelectedTransmission().getEid().equals(transmission.getEid())) {
        	setSelectedTransmission(transmission);
        	radioButton.setChecked(true);
        	modified = true;
        } else {
        	radioButton.setChecked(false);
        }
        // Attached after the initial setChecked, so drawing a row does not run this listener.
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any change on this row, on or off, makes it the selection, and the refresh
                // redraws every radio from it.
                setSelectedTransmission(transmission);
            	modified = true;
            	notifyDataSetChanged();
            }
        });
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the row toggles its radio, which runs the listener above.
                radioButton.setChecked(!radioButton.isChecked());
            }
        });
        TextView label = rowView.findViewById(R.id.label);
		label.setText(transmission.getName());

        return rowView;
    }
}
