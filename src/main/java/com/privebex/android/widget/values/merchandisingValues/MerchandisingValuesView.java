/*
 * Body of the merchandising section, showing how many optional equipment items are selected and
 * how many description words the vehicle has. An alert banner appears only when options, activated
 * AutoInkForm triggers and description words are all zero. Tapping the banner opens
 * OptionalEquipmentActivity for a result when the device is online. A null vehicle hides the whole
 * view.
 */
package com.privebex.android.widget.values.merchandisingValues;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.OptionalEquipmentActivity;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.autoink.AutoInkForm;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class MerchandisingValuesView extends LinearLayout
{
    private Context context;
    private ViewHolder ui;
    private LinearLayout merchandisingAlertLayout;

    public MerchandisingValuesView(Context context)
    {
        super(context);
        init(context, null);
    }

    public MerchandisingValuesView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public MerchandisingValuesView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.merchandising_values_view, this, true);
        ui = new ViewHolder(this);
    }

    public void setVehicle(final Vehicle vehicle)
    {
        // A new form on each call; its activated trigger count feeds the banner test.
        AutoInkForm autoInkForm = new AutoInkForm();

        if (vehicle != null)
        {
            setVisibility(View.VISIBLE);

            merchandisingAlertLayout = ui.getLinearLayout(R.id.alert_banner);

            // Stays 0 for vehicles that are not an InventoryVehicle, since only that type supplies
            // a description word count here.
            int numberOfDescriptionWords = 0;

            if(vehicle instanceof InventoryVehicle)
            {
                numberOfDescriptionWords = ((InventoryVehicle)vehicle).getDescriptionWordsCount();
            }

            // For example, 0 options, 0 triggers and 0 words show the banner, while 2 options with
            // 0 of the rest hide it.
            merchandisingAlertLayout.setVisibility(vehicle.getIncludedOptionalEquipment().size() == 0 && autoInkForm.getActivatedTriggerList().size() == 0 && numberOfDescriptionWords == 0 ? View.VISIBLE : View.GONE);
            // The listener is attached even while the banner is hidden, so it is ready when a
            // later call shows it.
            merchandisingAlertLayout.setOnClickListener(getMerchandisingSelectionListener(vehicle));

            // Produces text such as "3 Selected" and "0 Words", formatted with the default locale
            // of String.format.
            ui.getMyTextView(R.id.selected_options_count).setText(String.format("%d Selected", vehicle.getIncludedOptionalEquipment().size()));
            ui.getMyTextView(R.id.description_count).setText(String.format("%d Words", numberOfDescriptionWords));

        }
        else
        {
            setVisibility(View.GONE);
        }
    }

    private OnClickListener getMerchandisingSelectionListener(Vehicle vehicle)
    {
        return new OnClickListener()
        {
            public void onClick(View v)
            {
                // Offline taps are ignored; otherwise the activity starts with request code 13,
                // and the context must be an Activity for the cast.
                if(ViewUtils.isNotNetworkConnected(context))
                {
                    return;
                }
                else
                {
                    Intent optionalEquipmentIntent = new Intent(context, OptionalEquipmentActivity.class);
                    ((Activity)context).startActivityForResult(optionalEquipmentIntent, 13);
                }
            }
        };
    }
}
