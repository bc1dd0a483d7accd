/*
 * Controls the "View more"/"View less" link under an exchange section. ExchangeView calls
 * setExchangeFooter and passes its own ViewHolder. When the link is tapped, the listener finds the
 * optional equipment or description section by id and calls its setView with fullView negated.
 * That re-renders the section, which calls setExchangeFooter again and flips the label.
 */
package com.privebex.android.widget.values.Exchange;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.ExchangeBuyerEquipmentData;
import com.privebex.android.truetarget.domain.ExchangeBuyerVehicle;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.values.SectionFooterView;

public class ExchangeFooterView extends SectionFooterView
{
    public ExchangeFooterView(Context context)
    {
        super(context);
    }

    public ExchangeFooterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExchangeFooterView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setExchangeFooter(final ExchangeBuyerEquipmentData buyerVehicleDetailsData, final ExchangeBuyerVehicle vehicle, final String title, final boolean fullView, final ViewHolder ui)
    {
        if(buyerVehicleDetailsData != null)
        {
            //Hide the footer on optional equipment if the list is smaller than 6.
            if (title.equals("optional Equipment") && (buyerVehicleDetailsData.getVehicle() == null || buyerVehicleDetailsData.getVehicle().getOptional_equipment() == null || buyerVehicleDetailsData.getVehicle().getOptional_equipment().size() < 6))
            {
                // With 5 items the test 5 < 6 hides the footer and returns before any label or
                // listener is set, while 6 items falls through. A null vehicle or a null list
                // counts as a short list.
                setVisibility(View.GONE);
                return;
            }
            else
            {
                // A footer hidden by an earlier call would otherwise stay GONE.
                setVisibility(View.VISIBLE);
            }

            hideMerchandisingFilterIcon();

            if(fullView)
            {
                setCenterLabelLink("View less");

            }
            else
            {
                setCenterLabelLink("View more");
            }

            // Each call installs a new listener bound to this call's arguments. Titles other than
            // the two matched below make the tap do nothing.
            setCenterLabelLinkOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    if(title.equals("optional Equipment"))
                    {
                        ui.getExchangeView(R.id.optional_equipment).setView(buyerVehicleDetailsData, vehicle, title, !fullView);
                    }
                    else if(title.equals("description"))
                    {
                        ui.getExchangeView(R.id.description).setView(buyerVehicleDetailsData, vehicle, title, !fullView);
                    }
                }
            });
        }
    }
}
