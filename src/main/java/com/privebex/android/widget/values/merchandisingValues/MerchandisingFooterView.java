/*
 * Footer for the merchandising section. It shows an edit label only when the vehicle has included
 * optional equipment, activated AutoInkForm triggers or description words. The same test is
 * repeated at tap time before opening OptionalEquipmentActivity for a result.
 */
package com.privebex.android.widget.values.merchandisingValues;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.OptionalEquipmentActivity;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.autoink.AutoInkForm;
import com.privebex.android.widget.values.SectionFooterView;

public class MerchandisingFooterView extends SectionFooterView
{
    /**
     * Created with this view; both the label check and the click check read its activated trigger
     * list.
     */
    private AutoInkForm autoInkForm = new AutoInkForm();

    public MerchandisingFooterView(Context context)
    {
        super(context);
    }

    public MerchandisingFooterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MerchandisingFooterView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setMerchandisingFooter(final Vehicle vehicle)
    {
        setVisibility(View.VISIBLE);

        // The label stays empty when all three counts are zero, for example 0 options, 0 triggers
        // and 0 words.
        String editLabel = "";
        if(vehicle.getIncludedOptionalEquipment().size() > 0
            || autoInkForm.getActivatedTriggerList().size() > 0
            || ((InventoryVehicle)vehicle).getDescriptionWordsCount() > 0)
        {
            editLabel = getResources().getString(R.string.view_edit);
        }

        setRightLabelLink(editLabel);

        hideMerchandisingFilterIcon();

        // A new listener bound to the given vehicle is set on every call.
        setRightLabelLinkOnClickListener(editMerchandisingListener(vehicle));
    }

    private OnClickListener editMerchandisingListener(final Vehicle vehicle)
    {
        return new OnClickListener()
        {
            public void onClick(View v)
            {
                // When offline the tap does nothing. Otherwise the three counts are re-checked at
                // click time, so a tap starts nothing while they are all zero.
                if(ViewUtils.isNotNetworkConnected(context))
                {
                    return;
                }
                else if(vehicle.getIncludedOptionalEquipment().size() > 0
                        || autoInkForm.getActivatedTriggerList().size() > 0
                        || ((InventoryVehicle)vehicle).getDescriptionWordsCount() > 0)
                {
                    // Started with request code 13 so the hosting Activity's onActivityResult
                    // receives the outcome; the context must be an Activity for this cast.
                    Intent optionalEquipmentIntent = new Intent(context, OptionalEquipmentActivity.class);
                    ((Activity) context).startActivityForResult(optionalEquipmentIntent, 13);
                }
            }
        };
    }
}
