/*
 * Compound view showing two figures for a vehicle: its market days supply and a summary value from
 * one pricing report. It inflates its layout into itself at construction. setVehicle then fills
 * the text views found through the ViewHolder, or hides the whole view when the vehicle is null.
 */
package com.privebex.android.widget.values.truetarget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.PricingDataSource;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class TrueTargetValuesView extends LinearLayout {
	
	private ViewHolder ui;
	private Context context;

	public TrueTargetValuesView(Context context) {
		super(context);
		init(context, null);
	}

	public TrueTargetValuesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public TrueTargetValuesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate( R.layout.true_target_values_view, this, true);	
		ui = new ViewHolder(this);
	}

	public void setVehicle(Vehicle vehicle){
        if(vehicle != null) {
            setVisibility(View.VISIBLE);
            // Uses grouping separators from the default locale, e.g. 1234 becomes "1,234" in
            // English; getMarketDaysSupply must not return null.
            ui.getTextView(R.id.market_days_supply).setText(String.format("%,d", vehicle.getMarketDaysSupply().intValue()));

            if (vehicle.getPricingReport(PricingDataSource.AUTOTRADER_CARS) != null) {
                ui.getTextView(R.id.true_target).setText(vehicle.getPricingReport(PricingDataSource.AUTOTRADER_CARS).getSummaryValue(vehicle));
            } else {
                // Clearing the text when no report exists keeps a value from an earlier vehicle
                // from staying on screen.
                ui.getTextView(R.id.true_target).setText(null);
            }
        }
        else{
            setVisibility(View.GONE);
        }
	}

}
