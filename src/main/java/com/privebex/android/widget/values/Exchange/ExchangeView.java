/*
 * Composite exchange section that inflates a title, a values pager and a footer, and drives all
 * three from setView. setView stores the vehicle, equipment data, title and fullView flag, then
 * updates the title, footer and values in that order. The footer receives this view's ViewHolder
 * and calls setView back with fullView negated, so expanding or collapsing re-renders the whole
 * section.
 */
package com.privebex.android.widget.values.Exchange;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.ExchangeBuyerEquipmentData;
import com.privebex.android.truetarget.domain.ExchangeBuyerVehicle;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class ExchangeView extends LinearLayout
{
    private Context context;
    private ExchangeBuyerVehicle conditionReportVehicle;
    private ExchangeBuyerEquipmentData buyerEquipmentData;
    private boolean fullView;
    private ViewHolder ui;
    private String title;

    public ExchangeView(Context context)
    {
        super(context);
        init(context, null);
    }

    public ExchangeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public ExchangeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        this.context = context;

        // Inflating with attachToRoot true adds the layout's children to this LinearLayout. The
        // ViewHolder looks children up by id, so it must be built after the inflate.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.exchange_view, this, true);
        ui = new ViewHolder(this);

        applyCustomAttributes(attrs);
    }

    private void applyCustomAttributes(AttributeSet attrs)
    {
        if (attrs != null)
        {
            // Reuses the SectionTitleView styleable, reading index 0 from XML as the initial
            // title, then recycles the array.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SectionTitleView);

            if (typedArray != null)
            {
                ui.getExchangeTitleView(R.id.section_title).setTitle(typedArray.getString(0));
                typedArray.recycle();
            }
        }
    }

    public void setView(ExchangeBuyerEquipmentData buyerEquipmentData, ExchangeBuyerVehicle vehicle, String title, boolean fullView)
    {
        this.conditionReportVehicle = vehicle;
        this.buyerEquipmentData = buyerEquipmentData;
        this.title = title;
        this.fullView = fullView;
        setTitle();
        setFooter();
        setValues(fullView);
    }

    private void setTitle()
    {
        ui.getExchangeTitleView(R.id.section_title).setVehicle(title);
    }

    private void setValues(boolean fullView)
    {
        // Without a vehicle the pager keeps its previous content, while the title and footer are
        // still updated.
        if (conditionReportVehicle != null)
        {
            ui.getExchangeValuesView(R.id.section_values).setVehicle(buyerEquipmentData, conditionReportVehicle, title, fullView);
        }
    }

    private void setFooter()
    {
        // The condition section has no expand or collapse link, so its footer is hidden.
        if(title.equals("condition"))
        {
            ui.getExchangeFooterView(R.id.section_footer).setVisibility(View.GONE);
        }
        else
        {
            ui.getExchangeFooterView(R.id.section_footer).setExchangeFooter(buyerEquipmentData, conditionReportVehicle, title, fullView, ui);
        }
    }
}
