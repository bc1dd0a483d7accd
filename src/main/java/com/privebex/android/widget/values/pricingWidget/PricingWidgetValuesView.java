/*
 * Grid of pricing figures filled from one of three sources: an inventory vehicle, an appraisal
 * transition or an auction vehicle. Each of the three setters reads the saved price report choice
 * from preferences, then calls initUI to look up the text views, which must happen before any text
 * view field is used because they start null. Dealer helper checks decide whether the retail price
 * and percent-of-target rows show, and prices are turned into text by StringFormatHelper. A null
 * source hides the whole view.
 */
package com.privebex.android.widget.values.pricingWidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalTransition;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.MyTextView;

public class PricingWidgetValuesView extends LinearLayout {

    private MyTextView advertisedPriceValue;
    private MyTextView percentOfTarget;
    private MyTextView percentOfTargetValue;
    private MyTextView retailPriceLabel;
    private MyTextView retailPriceValue;
    private MyTextView profitValue;
    private MyTextView costValue;
    private MyTextView daysInInventoryValue;
    private MyTextView daysInInventory;
    private MyTextView currentReport;

    private ViewHolder ui;
    private Context context;
    private DealerHelper dealerHelper;
    private SharedPreferences preferences;

    /**
     * Colours handed to the price formatter. They get defaults in init and persist across calls,
     * so a colour changed by a public setter, by setVehicle with useRed false, or by
     * setAuctionVehicle stays in force for every later call on this view.
     */
    private int advertisedPricePositiveColor;
    private int retailPricePositiveColor;
    private int profitPositiveColor;
    /**
     * Saved price report name, defaulting to Retail when the preference is absent;
     * setPercentToTarget reads it to choose the report label.
     */
    private String curPriceReport;

    public PricingWidgetValuesView(Context context) {
        super(context);
        init(context, null);
    }

    public PricingWidgetValuesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PricingWidgetValuesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // The helper made here can be replaced afterwards through setDealerHelper.
        setDealerHelper(new DealerHelper(context));

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Adds the grid as children of this layout, so the view holder can find each text view by
        // id.
        inflater.inflate(R.layout.pricing_widget_values_view, this, true);
        ui = new ViewHolder(this);

        // Advertised and retail figures default to the link colour and profit to black.
        advertisedPricePositiveColor = ContextCompat.getColor(context, R.color.ds_link_color);
        retailPricePositiveColor = ContextCompat.getColor(context, R.color.ds_link_color);
        profitPositiveColor = Color.BLACK;
    }

    public void setAdvertisedPricePositiveColor(int color) {
        this.advertisedPricePositiveColor = color;
    }

    public void setRetailPricePositiveColor(int color) {
        this.retailPricePositiveColor = color;
    }

    /**
     * useRed false turns the advertised and retail colours and the percent text black; the colour
     * fields stay black for later calls.
     */
    public void setVehicle(InventoryVehicle vehicle, boolean useRed) {
        if (vehicle != null) {
            preferences = new Prefs(context).getPreferences();
            curPriceReport = preferences.getString("detail.pricereport", "Retail");
            initUI(vehicle.getDealerEid());

            if (!useRed) {
                // Chained assignment sets both colour fields to the same black.
                advertisedPricePositiveColor =
                        retailPricePositiveColor = ContextCompat.getColor(context, R.color.black);

                percentOfTargetValue.setTextColor(ContextCompat.getColor(context, R.color.black));
            }

            advertisedPriceValue.setText(
                    StringFormatHelper.formatPrice(vehicle.getPriceSelling(), advertisedPricePositiveColor));

            retailPriceValue.setText(
                    StringFormatHelper.formatPrice(vehicle.getRetailPrice(), retailPricePositiveColor));

			/* Retrieve the percentToTarget from the vehicle */
            double percentVal = ((vehicle.getPercentOfTarget() * 100));
            int percentOfTarget = (int) Math.round(percentVal);

            setPercentToTarget(vehicle.getDealerEid(),percentOfTarget);

            // A selling price of zero or below shows the not-available string in place of profit.
            if (vehicle.getPriceSelling() <= 0) {
                profitValue.setText(getResources().getString(R.string.na));
            } else {
                profitValue.setText(
                        StringFormatHelper.formatPrice(vehicle.getProfit(), profitPositiveColor));
            }

            costValue.setText(
                    StringFormatHelper.formatPrice(vehicle.getCost()));

            // Appending an empty string turns the age number into text.
            daysInInventoryValue.setText(vehicle.getAge() + "");

        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Making the view visible undoes a GONE left by an earlier null call. Retail visibility is
     * applied right after the retail label and value are fetched, since it reads both.
     */
    private void initUI(String dealerEid){
        setVisibility(View.VISIBLE);
        advertisedPriceValue = ui.getMyTextView(R.id.advertisedPriceValue);
        percentOfTarget = ui.getMyTextView(R.id.percentOfTarget);
        percentOfTargetValue = ui.getMyTextView(R.id.percentOfTargetValue);

        retailPriceLabel = ui.getMyTextView(R.id.retailPrice);
        retailPriceValue = ui.getMyTextView(R.id.retailPriceValue);
        setRetailPriceVisibility(dealerEid);
        profitValue = ui.getMyTextView(R.id.profitValue);
        costValue = ui.getMyTextView(R.id.costValue);
        daysInInventoryValue = ui.getMyTextView(R.id.daysInInventoryValue);
        daysInInventory = ui.getMyTextView(R.id.daysInInventory);
        currentReport = ui.getMyTextView(R.id.currentReport);
    }

    /* Set retail price visibility */
    public void setRetailPriceVisibility(String dealerEid){
        if(dealerHelper.showRetailPrice(dealerEid)){
            retailPriceLabel.setVisibility(View.VISIBLE);
            retailPriceValue.setVisibility(View.VISIBLE);
        }else{
            retailPriceLabel.setVisibility(View.GONE);
            retailPriceValue.setVisibility(View.GONE);
        }
    }

    public void setAppraisalVehicle(AppraisalTransition appraisalTransition) {
        if (appraisalTransition != null) {
            preferences = new Prefs(context).getPreferences();
            curPriceReport = preferences.getString("detail.pricereport", "Retail");
            initUI(appraisalTransition.getAppraisal().getDealerEid());

            // A negative price shows 0 and a profit of minus the cost; a cost of 12000 gives
            // -12000.
            if (appraisalTransition.getPrice() >= 0) {
                advertisedPriceValue.setText(StringFormatHelper.formatPrice(appraisalTransition.getPrice(),
                        advertisedPricePositiveColor));

                profitValue.setText(
                        StringFormatHelper.formatPrice(appraisalTransition.getProfit(), profitPositiveColor));
            } else {
                advertisedPriceValue.setText(
                        StringFormatHelper.formatPrice(0, advertisedPricePositiveColor));

                profitValue.setText(
                        StringFormatHelper.formatPrice(0 - appraisalTransition.getCost(), profitPositiveColor));
            }

            // Runs after the price branch, so an advertised price of zero or below replaces either
            // profit text with not-available; note it tests the advertised price, not getPrice.
            if (appraisalTransition.getAdvertisedPrice() <= 0) {
                profitValue.setText(getResources().getString(R.string.na));
            }

            // A retail price of zero or below is shown as 0.
            if (appraisalTransition.getRetailPrice() > 0) {
                retailPriceValue.setText(StringFormatHelper.formatPrice(appraisalTransition.getRetailPrice(),
                        retailPricePositiveColor));
            } else {
                retailPriceValue.setText(
                        StringFormatHelper.formatPrice(0, retailPricePositiveColor));
            }

            // Rounded as given, with no scaling by 100 as in setVehicle; 87.6 becomes 88.
            int percentToTarget = (int) Math.round(appraisalTransition.getPercentToTarget());

            setPercentToTarget(appraisalTransition.getAppraisal().getDealerEid(), percentToTarget);

            costValue.setText(StringFormatHelper.formatPrice(appraisalTransition.getCost()));

            // setVehicle never makes this row visible again, so it stays hidden if the same view
            // later shows an inventory vehicle.
            daysInInventoryValue.setVisibility(View.GONE);
            daysInInventory.setVisibility(View.GONE);

        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Basic inventory enabled for the dealer hides the percent label, value and report label.
     * Otherwise all three show with the value as a whole number and a percent sign. A Canadian
     * dealer's report label becomes INVISIBLE, keeping its space; otherwise it names the local
     * retail target when the saved report equals Retail ignoring case, and the other target for
     * any other value.
     */
    private void setPercentToTarget(String dealerEid, int percentToTarget){
        if (!dealerHelper.isBasicInventoryEnabledForDealer(dealerEid)) {
            percentOfTarget.setVisibility(View.VISIBLE);
            percentOfTargetValue.setVisibility(View.VISIBLE);
            currentReport.setVisibility(View.VISIBLE);
            percentOfTargetValue.setText(percentToTarget + "%");
            if (((TrueTargetApplication) context.getApplicationContext()).isCanadianDealer()) {
                currentReport.setVisibility(View.INVISIBLE);
            } else if(curPriceReport.equalsIgnoreCase("Retail")){
                currentReport.setText("(" + getResources().getString(R.string.local_retail_target_price) + ")");
            }else{
                currentReport.setText("(" + getResources().getString(R.string.ebay_target_price) + ")");
            }
        } else {
            percentOfTarget.setVisibility(View.GONE);
            percentOfTargetValue.setVisibility(View.GONE);
            currentReport.setVisibility(View.GONE);
        }
    }

    public void setAuctionVehicle(AuctionVehicle auctionVehicle) {
        if (auctionVehicle != null) {
            preferences = new Prefs(context).getPreferences();
            curPriceReport = preferences.getString("detail.pricereport", "Retail");
            initUI(auctionVehicle.getDealerEid());

            // Profit colour becomes the link colour and stays so for later calls on this view.
            profitPositiveColor = ContextCompat.getColor(getContext(), R.color.ds_link_color);

            // An advertised price of 0 or more shows it, with profit as advertised minus cost, so
            // 15000 and 12000 give 3000; a negative one shows 0 and minus the cost.
            if (auctionVehicle.getAdvertisedPrice().intValue() >= 0) {
                advertisedPriceValue.setText(StringFormatHelper.formatPrice(auctionVehicle.getAdvertisedPrice().intValue(),
                        advertisedPricePositiveColor));

                profitValue.setText(
                        StringFormatHelper.formatPrice(
                                auctionVehicle.getAdvertisedPrice().intValue()
                                        - auctionVehicle.getCost().intValue(), profitPositiveColor
                        ));
            } else {
                advertisedPriceValue.setText(
                        StringFormatHelper.formatPrice(0, advertisedPricePositiveColor));

                profitValue.setText(
                        StringFormatHelper.formatPrice(0- auctionVehicle.getCost().intValue(), profitPositiveColor
                        ));
            }

            // A retail price of zero or below is shown as 0.
            if (auctionVehicle.getRetailPrice().intValue() > 0) {
                retailPriceValue.setText(StringFormatHelper.formatPrice(auctionVehicle.getRetailPrice().intValue(),
                        retailPricePositiveColor));
            } else {
                retailPriceValue.setText(StringFormatHelper.formatPrice(0, retailPricePositiveColor));
            }

            // Only this path sets the cost colour; the other setters leave it as it was.
            costValue.setTextColor(ContextCompat.getColor(context, R.color.ds_link_color));
            costValue.setText(StringFormatHelper.formatPrice(auctionVehicle.getCost().intValue()));

            // Percent-of-target, days-in-inventory and report rows are hidden for auctions, and
            // setVehicle does not re-show the days row or its label.
            percentOfTarget.setVisibility(View.GONE);
            percentOfTargetValue.setVisibility(View.GONE);

            daysInInventoryValue.setVisibility(View.GONE);
            daysInInventory.setVisibility(View.GONE);

            currentReport.setVisibility(View.GONE);
        } else {
            setVisibility(View.GONE);
        }
    }

    public void setDealerHelper(DealerHelper dealerHelper) {
        this.dealerHelper = dealerHelper;
    }

}
