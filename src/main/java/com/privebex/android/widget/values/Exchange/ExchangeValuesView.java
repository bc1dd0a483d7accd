/*
 * Fills the paged value area of an exchange section. setVehicle builds an ExchangeValuesProvider
 * from the section data and uses it as the ViewPager adapter. It then keeps the inherited page
 * count and selected page in step with the provider before showing the values.
 */
package com.privebex.android.widget.values.Exchange;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.privebex.android.truetarget.domain.ExchangeBuyerEquipmentData;
import com.privebex.android.truetarget.domain.ExchangeBuyerVehicle;
import com.privebex.android.truetarget.valuesprovider.ExchangeValuesProvider;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.values.SectionValuesView;

public class ExchangeValuesView extends SectionValuesView
{
    private ViewHolder ui;

    public ExchangeValuesView(Context context)
    {
        super(context);
    }

    public ExchangeValuesView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExchangeValuesView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setVehicle(ExchangeBuyerEquipmentData buyerEquipmentData, ExchangeBuyerVehicle vehicle, String title, boolean fullView)
    {
        // Each call replaces the provider in the inherited field, so the pager shows the latest
        // data and fullView flag.
        valuesProvider = new ExchangeValuesProvider(context, buyerEquipmentData, vehicle, title, fullView);
        super.setNumberOfPages(valuesProvider.getCount());

        // The cast requires the provider to be a PagerAdapter, otherwise it throws
        // ClassCastException.
        getViewPager().setAdapter((PagerAdapter) valuesProvider);
        int selectedPageIndex = valuesProvider.getSelectedPageIndex();

        // The pager's current item and the parent's selected index get the same value so the page
        // indicator matches the visible page.
        getViewPager().setCurrentItem(selectedPageIndex);
        super.setSelectedPageIndex(selectedPageIndex);

        setVisibility(View.VISIBLE);

        displayValues(true);
    }
}
