/*
 * Compound section that shows a vehicle's ACV tracker as a title, a pager of values and a footer,
 * all inflated from one layout and reached through a ViewHolder. setACVReport stores the vehicle
 * and fills the three children in that order, or hides the whole section when the vehicle's ACV
 * list is null. refresh replays setACVReport with the stored vehicle. The progress indicator calls
 * are passed to the title child.
 */
package com.privebex.android.widget.values.ACVTrackerValues;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.Refreshable;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class ACVTrackerView extends LinearLayout implements Refreshable{
	protected Context context;
	protected ViewHolder ui;
	protected Vehicle vehicle;
	
    public ACVTrackerView(Context context) {
        super(context);
        init(context, null);
    }

    public ACVTrackerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ACVTrackerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The layout must be inflated before the ViewHolder is built. The holder must exist before
     * attributes are applied, because applyCustomAttributes reaches the title through it.
     */
    protected void init(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.acv_tracker_view, this, true);
        ui = new ViewHolder(this);
        applyCustomAttributes(attrs);
    }
    
    protected void applyCustomAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // Reads the SectionTitleView attribute set and uses its first entry as the title. The
            // one-argument constructor passes null attrs, so no title is applied in that case.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SectionTitleView);
            if (a != null) {
                ui.getACVTrackerTitleView(R.id.section_title).setTitle(a.getString(0));
                a.recycle();
            }
        }
    }
    
    /**
     * An empty but non-null list still shows the section. A null vehicle throws
     * NullPointerException at the list check.
     */
    public void setACVReport(Vehicle vehicleRegReport) {
        this.vehicle = vehicleRegReport;
        if(vehicleRegReport.getAcvList() != null){
        	this.setVisibility(View.VISIBLE);
        	setACVTitle();
            setACVVAlues();
            setACVFooter();
        } else {
            this.setVisibility(View.GONE);
        }
    }
    
    private void setACVTitle(){
        ui.getACVTrackerTitleView(R.id.section_title).setACVTitle();
    }
    
    private void setACVVAlues(){
    	ui.getACVTrackerValuesView(R.id.section_values).setACVValues(this.vehicle);
    }
    
    private void setACVFooter(){
    	ui.getACVTrackerFooterView(R.id.section_footer).setACVFooter(this.vehicle);
    }

    @Override
    public void refresh() {
        // Needs setACVReport to have run first, because the stored vehicle is dereferenced.
        setACVReport(this.vehicle);
    }

    @Override
    public void sync() {
    }
    
    @Override
    public void startProgressIndicator() {
        ui.getACVTrackerTitleView(R.id.section_title).startProgressIndicator();
    }
    
    @Override
    public void stopProgressIndicator() {
        ui.getACVTrackerTitleView(R.id.section_title).stopProgressIndicator();
    }
}
