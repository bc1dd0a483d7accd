/*
 * Hosts the stocking section, inflating a layout that holds a ViewStub and a section title. The
 * first setVehicle call inflates the stub. Once the vehicle's local retail pricing reports are
 * synced, setVehicle hands it to the StockingTitleView and the StockingValuesView inside. The
 * vehicle is kept so refresh can replay setVehicle, and the progress start and stop calls go to
 * the section title view. Custom attributes are applied during construction, before any vehicle
 * arrives.
 */
package com.privebex.android.widget.values.stockingValues;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.Refreshable;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class StockingView extends LinearLayout implements Refreshable {

  private Context context;

  private ViewHolder ui;

  private Vehicle vehicle;

  public StockingView(Context context) {
    super(context);
    init(context, null);
  }

  public StockingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public StockingView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    this.context = context;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.stocking_view_stub, this, true);
    ui = new ViewHolder(this);
    applyCustomAttributes(attrs);
  }

  /**
   * Takes the first attribute of the SectionTitleView styleable as the section title. The
   * TypedArray is recycled right after, so any reading must happen before that call.
   */
  private void applyCustomAttributes(AttributeSet attrs) {
    if (attrs != null) {
      TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SectionTitleView);
      if (ta != null) {
    	  ui.getSectionTitleView(R.id.section_title).setTitle(ta.getString(0));
        ta.recycle();
      }
    }
  }

  
  public void setVehicle(Vehicle vehicle) {
	  this.vehicle = vehicle;
	  
	  // A ViewStub replaces itself with its layout when inflated, so this lookup returns null
	  // after the first call. Later calls, including refresh, reuse the views already inflated.
	  if (findViewById(R.id.stocking_view_stub) != null) {
	      ViewStub stub = (ViewStub) findViewById(R.id.stocking_view_stub);
	      stub.inflate();
	    }
	  
	  // Without a vehicle the section is hidden. Otherwise visibility is only set to VISIBLE here;
	  // if reports are not synced, the view keeps whatever visibility it already had.
	  if (vehicle == null) {
		  setVisibility(GONE);
		  return;
	  }
	  if(vehicle.isLocalRetailPricingReportsSynced()) {  
		  setVisibility(VISIBLE);
	      setTitle(vehicle);
	      setStockingValues(vehicle);
	    } 
  }
  
  private void setTitle(Vehicle vehicle) {
	    ui.getStockingTitleView(R.id.section_title).setVehicle(vehicle);
	  }

  private void setStockingValues(Vehicle vehicle) {
	ui.getStockingValuesView(R.id.stocking_values).setVehicle(vehicle);
  }

  @Override
  public void sync() {
  }
  
  @Override
  public void refresh() {
	  setVehicle(vehicle);
  }

  @Override
  public void startProgressIndicator() {
    ui.getSectionTitleView(R.id.section_title).startProgressIndicator();
  }

  @Override
  public void stopProgressIndicator() {
    ui.getSectionTitleView(R.id.section_title).stopProgressIndicator();
  }
}
