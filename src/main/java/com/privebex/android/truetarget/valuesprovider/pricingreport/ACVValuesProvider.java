/*
 * Lists a vehicle's ACV history as a table of odometer, date and value for each entry. When the
 * list is empty it shows an image and a no-matches message instead. Dates and prices are formatted
 * through StringFormatHelper, and there is one page with no kept selection.
 */
package com.privebex.android.truetarget.valuesprovider.pricingreport;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.ACVItem;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.valuesprovider.valuation.ValuesProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ACVValuesProvider extends PricingReportValuesProvider implements ValuesProvider {

    /**
     * Leaves vehicle unset, so it must be assigned before getPage, which reads its ACV list.
     */
    public ACVValuesProvider(Context context) {
        super(context);
    }

    public ACVValuesProvider(Context context, Vehicle vehicle) {
        super(context);
        this.vehicle = vehicle;
    }

    @Override
    public View getPage(int position) {
        List<ACVItem> listOfACV = vehicle.getAcvList();
        // Each map key carries the entry's index, such as Odometer0, Date0 and Value0 for the
        // first item, so the three columns line up row by row.
        Map<String, String> odometers = new HashMap<String,String>();
        Map<String, String> dates = new HashMap<String,String>();
        Map<String, CharSequence> values = new HashMap<String,CharSequence>();
        if (listOfACV.size() > 0) {
            for(int i = 0; i < listOfACV.size(); i++) {
                odometers.put("Odometer" + i, listOfACV.get(i).getConvertedMileage());
                dates.put("Date" + i, convertDate(listOfACV.get(i).getDate()));
                values.put("Value" + i, StringFormatHelper.formatPriceWithNAForZero(listOfACV.get(i).getValue()));
            }
            // The odometer header always says km, and the mileage text comes from
            // getConvertedMileage.
            LinearLayout pricingRegionTable = createACVConditionTable("ODOMETER (km)",  odometers, "DATE",  dates, "VALUE",  values);
            return  pricingRegionTable;
        } else {
            LinearLayout mainTable = createEmptyTable();
            TextView message1 = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            // 12 dp is converted to pixels for the message padding on all four sides.
            int padding = ViewUtils.dpToPx(context, 12);
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.acvlarge);
            imageView.setLayoutParams(params);
            imageView.setPadding(0,ViewUtils.dpToPx(context,20),0,0);
            message1.setText(R.string.appraisal_detail_acv_no_matches_text);
            message1.setTextColor(Color.BLACK);
            // 1 is the value of Gravity.CENTER_HORIZONTAL.
            message1.setGravity(1);
            message1.setPadding(padding,padding,padding,padding);
            mainTable.addView(imageView);
            mainTable.addView(message1);
            return mainTable;
        }
    }

    @Override
    public void setSelectedPageIndex(int position) {

    }

    @Override
    public int getSelectedPageIndex() {
        return 0;
    }

    /**
     * Public hook that hands date formatting to StringFormatHelper.
     */
    public String convertDate(String date){
        return StringFormatHelper.formatACVDateString(date);
    }

    @Override
    public int getCount() {
        // Only one page exists, so the selection setter does nothing and the getter reports 0.
        return 1;
    }
}
