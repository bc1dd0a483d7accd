/*
 * Top-level merchandising section. It inflates a layout holding a ViewStub, expands the stub on
 * first use, and fills the title, values and footer from a vehicle once its options are synced. As
 * a Refreshable it keeps the last vehicle so refresh can rebuild from it. It forwards progress
 * start and stop to the section title.
 */
package com.privebex.android.widget.values.merchandisingValues;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.Refreshable;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class MerchandisingView extends LinearLayout implements Refreshable
{
    private Context context;
    private ViewHolder ui;
    private Vehicle vehicle;

    public MerchandisingView(Context context)
    {
        super(context);
        init(context, null);
    }

    public MerchandisingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public MerchandisingView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.merchandising_view_stub, this, true);
        ui = new ViewHolder(this);

        applyCustomAttributes(attrs);
    }

    private void applyCustomAttributes(AttributeSet attrs)
    {
        if (attrs != null)
        {
            // Same styleable and index as ExchangeView: attribute 0 becomes the title shown before
            // setVehicle runs.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SectionTitleView);

            if (typedArray != null)
            {
                ui.getSectionTitleView(R.id.section_title).setTitle(typedArray.getString(0));
                typedArray.recycle();
            }
        }
    }

    public void setVehicle(Vehicle vehicle)
    {
        this.vehicle = vehicle;
        // findViewById finds the stub only until it is inflated, because inflating replaces it in
        // the hierarchy. Later calls, including refresh, get null and skip this step.
        ViewStub merchandisingValuesStub = (ViewStub) findViewById(R.id.merchandising_view_stub);
        if(merchandisingValuesStub != null)
        {
            merchandisingValuesStub.inflate();
        }

        // The vehicle must not be null here. Unsynced vehicles leave the section with the stub
        // expanded but no data filled in.
        if (vehicle.areOptionsSynced())
        {
            setVisibility(View.VISIBLE);
            setTitle(vehicle);
            setMerchandisingValues(vehicle);
            setFooter(vehicle);
        }
    }

    private void setTitle(Vehicle vehicle)
    {
        ui.getMerchandisingTitleView(R.id.section_title).setVehicleTitle(vehicle);
    }

    private void setMerchandisingValues(Vehicle vehicle)
    {
        ui.getMerchandisingValuesView(R.id.merchandising_values).setVehicle(vehicle);
    }

    private void setFooter(Vehicle vehicle)
    {
        ui.getMerchandisingFooterView(R.id.section_footer).setMerchandisingFooter(vehicle);
    }

    public void sync()
    {
    }

    public void refresh()
    {
        // Re-runs setVehicle with the stored vehicle, so the counts, banner and labels are
        // recomputed.
        setVehicle(vehicle);
    }

    public void startProgressIndicator()
    {
        ui.getSectionTitleView(R.id.section_title).startProgressIndicator();
    }

    public void stopProgressIndicator()
    {
        ui.getSectionTitleView(R.id.section_title).stopProgressIndicator();
    }
}
