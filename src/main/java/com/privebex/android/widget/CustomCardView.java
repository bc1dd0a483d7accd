/*
 * Wraps CardView under its own type so layouts can name it. Each of the three constructors passes
 * its context, attributes and style straight to CardView and does no further setup, so the view
 * keeps CardView's standard corner, elevation and padding handling.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.cardview.widget.CardView;

import com.privebex.android.truetarget.R;

public class CustomCardView extends CardView
{
    /**
     * Constructor used when the view is created from code; no attributes are read.
     */
    public CustomCardView(Context context)
    {
        super(context);
    }

    public CustomCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomCardView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_card_view, this, true);
    }
}
