/*
 * Lists a vehicle's exterior or interior colors as rows with a swatch, a factory name and a radio
 * button, and tracks one selected color. The selection starts as the vehicle's current color of
 * that type. A row click toggles its radio, whose listener makes that row's color the selection,
 * sets modified and redraws every row so only that color stays checked. Callers read
 * getSelectedColor and isModified afterwards.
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
import com.privebex.android.truetarget.domain.options.ColorType;
import com.privebex.android.truetarget.domain.options.VehicleColor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColorListAdapter extends ArrayAdapter<VehicleColor> {
    private Context context;
    private Vehicle vehicle;
    private ColorType colorType;
    /**
     * Stays false until the user first changes a radio, whichever color is chosen.
     */
    private boolean modified;
    private int itemLayout;
    private VehicleColor selectedVehicleColor;
    
    /**
     * Must be static because it runs inside the super(...) call, before any field is set. It
     * copies the chosen list into a new list and sorts that copy by VehicleColor's natural
     * ordering, so the vehicle's own list keeps its order.
     */
    private static List<VehicleColor> getColorList(Vehicle vehicle, ColorType colorType) {
        List<VehicleColor> colorList = new ArrayList<VehicleColor>();
        colorList.addAll(colorType == ColorType.EXTERIOR ? vehicle.getExteriorColorList() : vehicle.getInteriorColorList());
        Collections.sort(colorList);
        return colorList;
    }

    public ColorListAdapter(Context context, Vehicle vehicle, int layoutResourceId, ColorType colorType) {
        super(context, layoutResourceId, R.id.label, getColorList(vehicle, colorType));
        this.context = context;
        this.itemLayout = layoutResourceId;
        this.vehicle = vehicle;
        this.colorType = colorType;
        this.modified = false;

        switch (colorType) {
            case EXTERIOR:
                setSelectedColor(vehicle.getExteriorVehicleColor());
                break;
            case INTERIOR:
                setSelectedColor(vehicle.getInteriorVehicleColor());
                break;
        }
    }

    public boolean isModified() {
        return this.modified;
    }
    
    public void setSelectedColor(VehicleColor color) {
        selectedVehicleColor = color;
    }
    
    public VehicleColor getSelectedColor() {
        return this.selectedVehicleColor;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final VehicleColor color = getItem(position);

        // A new row is inflated on each call, so no listener from an earlier binding is carried
        // over.
        View rowView = View.inflate(context, itemLayout, null);
        
        final RadioButton radioButton = (RadioButton)rowView.findViewById(R.id.radio_button);
        // Compares by identity, so the vehicle's current color shows as checked only if it is the
        // same object as an entry in the list.
        radioButton.setChecked(getSelectedColor() == color);

        // Any change of checked state, on or off, makes this row's color the selection and marks
        // the adapter modified. notifyDataSetChanged rebinds rows so only the selection stays
        // checked. Attached after the initial setChecked, so drawing a row does not run it.
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSelectedColor(color);
                modified = true;
                notifyDataSetChanged();
            }
        });

        rowView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Toggles rather than setting true, so the listener still fires when the checked
                // row is clicked, and the redraw shows that row checked again.
                radioButton.setChecked(!radioButton.isChecked());
            }
        });
        
        TextView textView = (TextView)rowView.findViewById(R.id.label);
        textView.setText(color.getFactoryName());

        View swatchView = rowView.findViewById(R.id.swatch);
        swatchView.setBackgroundColor(color.toRGB());
        return rowView;
    }
}
