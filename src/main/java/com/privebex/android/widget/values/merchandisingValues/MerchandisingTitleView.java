/*
 * Header for the merchandising section: MerchandisingView calls setVehicleTitle, which sets the
 * fixed heading MERCHANDISING through the inherited setTitle.
 */
package com.privebex.android.widget.values.merchandisingValues;

import android.content.Context;
import android.util.AttributeSet;

import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.widget.values.SectionTitleView;

public class MerchandisingTitleView extends SectionTitleView
{
    public MerchandisingTitleView(Context context)
    {
        super(context);
    }

    public MerchandisingTitleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MerchandisingTitleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setVehicleTitle(Vehicle vehicle)
    {
        setTitle("MERCHANDISING");
    }
}
