/*
 * Edits one price of an AuctionVehicle taken from the launching intent, picked by a "type" extra
 * of advertised, retail, profit or cost. onCreate finds the widget's value labels and a hidden
 * EditText, then initAdvertisedPriceDialog binds that EditText to the chosen price. Each change of
 * its text is parsed into the vehicle and the affected labels are redrawn; advertised, profit and
 * cost edits keep profit equal to advertised minus cost. Enter returns all four prices with
 * RESULT_OK, and an unknown type cancels at once.
 */
package com.privebex.android.truetarget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.widget.MyTextView;
import com.privebex.android.widget.values.pricingWidget.PricingWidgetView;

/**
 * The activity for editing pricing attributes
 */
public class AuctionPricingWidgetActivity extends OnlineActivity {
    /**
     * Keys for the ints that setResultAndFinish puts in the result; VALUE_AUCTION_VEHICLE is read
     * from the launching intent instead.
     */
    public static final String VALUE_ADVERTISED_PRICE = "curEvalPrice";
    public static final String VALUE_RETAIL_PRICE = "retailPrice";
    public static final String VALUE_COST = "cost";
    public static final String VALUE_PROFIT = "profit";
    public static final String VALUE_AUCTION_VEHICLE = "auction_vehicle";
    AlertDialog alertDialog;
    private AuctionVehicle auctionVehicle;
    private MyTextView advertisedPriceValue;
    private MyTextView retailPriceValue;
    private MyTextView profitValue;
    private MyTextView costValue;
    /**
     * The field that really takes the typing; its text is made transparent, so the user sees the
     * formatted label instead of this input.
     */
    private EditText retailPriceValueDummy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pricing_widget_edit_layout);
        Toolbar actionBar = (Toolbar) findViewById(R.id.custom_toolbar);
        setSupportActionBar(actionBar);
        hideActionBar();

        // The intent must carry extras holding the vehicle and a "type" string: getExtras()
        // returns null when there are none, and a null type makes the switch in
        // initAdvertisedPriceDialog throw.
        auctionVehicle = (AuctionVehicle) getIntent().getExtras().get(VALUE_AUCTION_VEHICLE);
        String type = getIntent().getExtras().getString("type");

        PricingWidgetView pricingWidget = (PricingWidgetView) findViewById(R.id.pricing_edit_widget);
        pricingWidget.setAuctionVehicle(auctionVehicle);

        advertisedPriceValue = (MyTextView) pricingWidget.findViewById(R.id.advertisedPriceValue);
        retailPriceValue = (MyTextView) pricingWidget.findViewById(R.id.retailPriceValue);
        profitValue = (MyTextView) pricingWidget.findViewById(R.id.profitValue);
        costValue = (MyTextView) pricingWidget.findViewById(R.id.costValue);
        retailPriceValueDummy = (EditText) pricingWidget.findViewById(R.id.retailPriceValueDummy);

        // Transparent text plus an empty, cursorless field hides the raw digits behind the
        // widget's labels.
        retailPriceValueDummy.setTextColor(Utils.getColor(getApplicationContext(), R.color.transparent));
        retailPriceValueDummy.setText("");
        retailPriceValueDummy.setCursorVisible(false);

        (findViewById(R.id.seekbar_layout)).setVisibility(View.GONE);

        // Runs last because it uses every view field and the vehicle assigned above.
        initAdvertisedPriceDialog(type);
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        // Inflates the same layout that onCreate sets as the content view, with no parent.
        return inflater.inflate(R.layout.pricing_widget_edit_layout, null);
    }

    private void initAdvertisedPriceDialog(final String type) {
        int curEvalPrice;
        int id;
        // Each case picks the label to highlight and the value to start from.
        switch (type) {
            case "advertised":
                id = R.id.advertisedPriceValue;
                curEvalPrice = auctionVehicle.getAdvertisedPrice();
                break;
            case "retail":
                id = R.id.retailPriceValue;
                curEvalPrice = auctionVehicle.getRetailPrice();
                break;
            case "profit":
                id = R.id.profitValue;
                curEvalPrice = auctionVehicle.getProfit();
                break;
            case "cost":
                id = R.id.costValue;
                curEvalPrice = auctionVehicle.getCost();
                break;
            default:
                // The caller gets RESULT_CANCELED, and the return skips attaching any listener.
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();

                // unknown type, nothing more to set up
                return;
        }

        // Looked up from the whole activity, so it finds the same label views held in the fields
        // above.
        final MyTextView clickedTextView = (MyTextView) findViewById(id);
        // Asks for the keyboard to stay shown; the focus listener below sets this again on every
        // focus change.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        advertisedPriceValue.setVisibility(View.VISIBLE);

        // the Retail Price is only shown to dealers allowed to see it
        if (dealerHelper.showRetailPrice(auctionVehicle.getDealerEid())) {
            retailPriceValue.setVisibility(View.VISIBLE);
            retailPriceValue.setTextColor(Color.BLACK);
        } else {
            retailPriceValue.setVisibility(View.GONE);
        }

        costValue.setVisibility(View.VISIBLE);
        profitValue.setVisibility(View.VISIBLE);

        // if the value is 0, select the whole text on focus; otherwise show it with the cursor at the end
        if (curEvalPrice == 0) {
            // The field is still empty from onCreate, so there is no old text to put the cursor
            // after.
            retailPriceValueDummy.setSelectAllOnFocus(true);
        } else {
            // For example, a cost of 12000 fills the field with "12000" and sets the cursor at 5,
            // so new digits append.
            retailPriceValueDummy.setText(String.valueOf(curEvalPrice));
            int pos = retailPriceValueDummy.length();
            retailPriceValueDummy.setSelection(pos);
        }

        retailPriceValueDummy.setVisibility(View.VISIBLE);
        retailPriceValueDummy.setFocusable(true);
        retailPriceValueDummy.requestFocus();

        // set all the price field text to black
        advertisedPriceValue.setTextColor(Color.BLACK);
        costValue.setTextColor(Color.BLACK);
        profitValue.setTextColor(Color.BLACK);

        // Only the edited label gets the link color; the others were set to black just above.
        clickedTextView.setTextColor(Utils.getColor(getApplicationContext(), R.color.ds_link_color));

        // tapping the edited field moves focus to the hidden input and shows the keyboard
        clickedTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                retailPriceValueDummy.requestFocus();

                InputMethodManager imm;
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                // SHOW_IMPLICIT requests the keyboard without forcing it.
                imm.showSoftInput(retailPriceValueDummy, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // retailPriceValueDummy, on focus change keep the keyboard visible
        retailPriceValueDummy.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        retailPriceValueDummy.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that Utils.isNumeric rejects counts as 0; a lone "-" is also cleared, and
                // setting "" runs this listener again with the new text.
                if(s == null || !Utils.isNumeric(s.toString())) {
                    if (s.toString().equals("-")) {
                        retailPriceValueDummy.setText("");
                    }
                    s = "0";
                }

                int price = Integer.parseInt(s.toString());
                switch (type) {
                    case "retail":
                        // A retail edit changes no other value.
                        auctionVehicle.setRetailPrice(price);
                        retailPriceValue.setText(StringFormatHelper.formatPrice(auctionVehicle.getRetailPrice()));
                        break;
                    case "advertised":
                        auctionVehicle.setAdvertisedPrice(price);
                        // Cost stays fixed: with cost 12000, typing 15000 gives profit 3000.
                        auctionVehicle.setProfit(auctionVehicle.getAdvertisedPrice() - auctionVehicle.getCost());
                        advertisedPriceValue.setText(StringFormatHelper.formatPrice(auctionVehicle.getAdvertisedPrice()));
                        profitValue.setText(StringFormatHelper.formatPrice(auctionVehicle.getProfit()));
                        break;
                    case "profit":
                        auctionVehicle.setProfit(price);
                        // Cost stays fixed and the advertised price follows: profit 2500 with cost
                        // 12000 gives 14500.
                        auctionVehicle.setAdvertisedPrice(auctionVehicle.getProfit() + auctionVehicle.getCost());
                        advertisedPriceValue.setText(StringFormatHelper.formatPrice(auctionVehicle.getAdvertisedPrice()));
                        profitValue.setText(StringFormatHelper.formatPrice(auctionVehicle.getProfit()));
                        break;
                    case "cost":
                        auctionVehicle.setCost(price);
                        // The advertised price stays fixed, so profit can go negative: advertised
                        // 15000 and cost 16000 give -1000.
                        auctionVehicle.setProfit(auctionVehicle.getAdvertisedPrice() - auctionVehicle.getCost());
                        profitValue.setText(StringFormatHelper.formatPrice(auctionVehicle.getProfit()));
                        costValue.setText(StringFormatHelper.formatPrice(auctionVehicle.getCost()));
                        break;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // enter confirms the edited values and returns them
        retailPriceValueDummy.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down of Enter returns the values, so the key-up of the same press
                // does not run setResultAndFinish a second time.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    setResultAndFinish();
                } else if ((event.getAction() == 4)) {
                    finish();
                }

                // Returning false leaves every key unconsumed, so the EditText still handles
                // digits and deletes itself.
                return false;
            }
        });
    }

    /**
     * Returns all four prices as ints even when only one was edited, so the caller can copy every
     * derived value; the vehicle object itself is not put in the result.
     */
    private void setResultAndFinish() {
        Intent intent = new Intent();
        intent.putExtra(VALUE_RETAIL_PRICE, auctionVehicle.getRetailPrice());
        intent.putExtra(VALUE_ADVERTISED_PRICE, auctionVehicle.getAdvertisedPrice());
        intent.putExtra(VALUE_COST, auctionVehicle.getCost());
        intent.putExtra(VALUE_PROFIT, auctionVehicle.getProfit());
        setResult(RESULT_OK, intent);
        finish();
    }
}
