/*
 * Title header for an exchange section: ExchangeView passes the section title to setVehicle, which
 * hands it unchanged to the inherited setTitle.
 */
package com.privebex.android.widget.values.Exchange;

import android.content.Context;
import android.util.AttributeSet;

import com.privebex.android.widget.values.SectionTitleView;

public class ExchangeTitleView extends SectionTitleView
{
    public ExchangeTitleView(Context context)
    {
        super(context);
    }

    public ExchangeTitleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExchangeTitleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Takes only the title text, not vehicle data.
     */
    public void setVehicle(String title)
    {
        setTitle(title);
    }
}
