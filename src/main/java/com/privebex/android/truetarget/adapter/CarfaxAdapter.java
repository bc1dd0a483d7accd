/*
 * Builds a row for each vehicle history highlight, choosing a status icon from the highlight's
 * icon name and showing its text.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.history.CarfaxHighlight;

import java.util.List;

public class CarfaxAdapter extends ArrayAdapter<CarfaxHighlight> {
	private Context context;
	private List<CarfaxHighlight> highLights;
	private int resourceId;
	
	public CarfaxAdapter(Context context, int idTextViewResource, List<CarfaxHighlight> values) {
		super(context, idTextViewResource, values);
		this.context = context;
		this.highLights = values;
		this.resourceId = idTextViewResource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is never reused, so no view state
		// carries over from earlier rows.
		View rowView = View.inflate(context, resourceId, null);
		
		CarfaxHighlight highLight = highLights.get(position);
		
		ImageView statusImg = (ImageView) rowView.findViewById(R.id.statusImg);
		
		String iconName = highLight.getIcon();
		
		// Icon names are compared ignoring case. The default name and any unrecognized name both
		// get the bullet drawable.
		if (iconName.equalsIgnoreCase("carfax_default_icon")) {
			statusImg.setBackgroundResource(R.drawable.carfax_bullet);
		} else if (iconName.equalsIgnoreCase("carfax_checkmark_icon")) {
			statusImg.setBackgroundResource(R.drawable.carfax_checkmark);
		} else if (iconName.equalsIgnoreCase("carfax_fyi_icon")) {
			statusImg.setBackgroundResource(R.drawable.carfax_fyi);
		} else if (iconName.equalsIgnoreCase("carfax_caution_icon")) {
			statusImg.setBackgroundResource(R.drawable.carfax_caution);
		} else if (iconName.equalsIgnoreCase("carfax_alert_icon")) {
			statusImg.setBackgroundResource(R.drawable.carfax_alert);
		} else {
			statusImg.setBackgroundResource(R.drawable.carfax_bullet);
		}
		
		TextView desc = (TextView) rowView.findViewById(R.id.description);
		desc.setText(highLight.getText()); 
		
		
		
		return rowView;
	}
}
