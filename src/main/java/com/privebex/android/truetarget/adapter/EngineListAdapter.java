/*
 * Lists a vehicle's engines, sorted by their natural order, as rows with a radio button and tracks
 * one selected engine. The selection starts as the vehicle's current engine and is matched against
 * each row by reference. A tap on a row toggles its radio button, and the change listener then
 * records that engine as selected, sets the modified flag and redraws every row. A vehicle with
 * only one engine has it selected automatically each time the row is bound.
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
import com.privebex.android.truetarget.domain.options.VehicleEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EngineListAdapter extends ArrayAdapter<VehicleEngine> {
	private Context context;
	private Vehicle vehicle;
	private boolean modified;
	private VehicleEngine selectedVehicleEngine;

	/**
	 * Static so that it can run inside the super call, before any field is set. The engines are
	 * sorted in a new list, so the vehicle's own list keeps its order.
	 */
	private static List<VehicleEngine> getEngineList(Vehicle vehicle) {
		List<VehicleEngine> engineList = new ArrayList<>();
		engineList.addAll(vehicle.getEngineList());

		Collections.sort(engineList);
		return engineList;
	}

	public EngineListAdapter(Context context, Vehicle vehicle) {
		super(context, R.layout.layout_basic_input_item, R.id.label, getEngineList(vehicle));
		this.context = context;
		this.vehicle = vehicle;
		modified = false;
		setSelectedEngine(vehicle.getEngine());

	}

	public boolean isModified() {
		return modified;
	}

	public void setSelectedEngine(VehicleEngine vehicleEngine) {
		this.selectedVehicleEngine = vehicleEngine;
	}

	public VehicleEngine getSelectedEngine() {
		return this.selectedVehicleEngine;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final VehicleEngine engine = getItem(position);
		// A new row is inflated on every call and convertView is not used, so each bind also
		// attaches fresh listeners.
		View view = View.inflate(context, R.layout.layout_basic_input_item, null);

		final RadioButton radioButton = (RadioButton) view.findViewById(R.id.radio_button);
		// The sorted list is rebuilt on every bind just to count it. With a single engine, binding
		// alone marks it selected and sets modified, without any tap.
		if (getEngineList(vehicle).size() == 1) { // if only one item in list - select that item automatically
			radioButton.setChecked(true);
			setSelectedEngine(engine);
			modified = true;
		} else {
			// Compares by reference, so the vehicle's engine shows as checked only if it is the
			// same object as an entry in the list.
			radioButton.setChecked(getSelectedEngine() == engine);
		}

		// The listener is attached after the initial setChecked, so the bind itself does not fire
		// it. It fires on both checking and unchecking, and either way this engine becomes the
		// selection.
		radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		    @Override
		    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				setSelectedEngine(engine);
				modified = true;
				// Rebinding every row clears the radio button of the engine that was selected
				// before.
				notifyDataSetChanged();
		    }
		});
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				radioButton.setChecked(!radioButton.isChecked());
			}
		});

		TextView textView = (TextView) view.findViewById(R.id.label);
		textView.setText(engine.getName());

		return view;
	}

}
