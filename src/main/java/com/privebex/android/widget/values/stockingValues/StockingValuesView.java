/*
 * Inflates the stocking values layout into itself. When given a vehicle, it fills two text fields
 * with the market days supply and with the price variability as a whole percentage. A null vehicle
 * hides the whole view.
 */
package com.privebex.android.widget.values.stockingValues;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class StockingValuesView extends LinearLayout {

  private Context context;

  private ViewHolder ui;

  public StockingValuesView(Context context) {
    super(context);
    init(context, null);
  }

  public StockingValuesView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public StockingValuesView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  /**
   * Every constructor funnels here. Inflating with attachToRoot true makes this LinearLayout the
   * parent of the layout's children, so the ViewHolder built afterwards can find them by id.
   */
  private void init(Context context, AttributeSet attrs) {
    this.context = context;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.stocking_values_view, this, true);
    ui = new ViewHolder(this);
  }
  
  public void setVehicle(Vehicle vehicle) {
	  if(vehicle != null) {  
		setVisibility(VISIBLE);
		
		if(vehicle.getMarketDaysSupply() > 0) {
			Log.d("TAG","TAG");
		}
    	ui.getMyTextView(R.id.marketDaysValue).setText(String.format("%d", vehicle.getMarketDaysSupply().intValue()));
    	// Variability is a fraction scaled to percent and rounded, e.g. 0.1234 becomes 12.34, then
    	// 12, and is shown as "12%".
    	int percentage = (int) Math.round((vehicle.getPriceVariability() * 100.0));
    	ui.getMyTextView(R.id.priceVariationValue).setText(percentage + "%");
	  }
	  else 
	  {
		  setVisibility(GONE);
	  }   
  }
}
