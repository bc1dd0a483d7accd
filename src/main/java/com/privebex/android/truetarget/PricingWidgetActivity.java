/*
 * Edits a vehicle's price in one of three modes picked by the "type" intent extra: a
 * percent-of-target seek bar ("percent"), a typed advertised price ("advertised") or a typed
 * retail price ("retail"). onCreate takes the current vehicle and appraisal transition from the
 * application, sets up the chosen editor, then builds a ViewPager with a local retail tab and,
 * unless the dealer is Canadian, an eBay tab. Page changes and onFragmentViewCreated share
 * currentSelection and curPriceReport, save the report under "detail.pricereport" and set the
 * target type (1 local, 2 eBay). Edits end in setResultAndFinish, which returns "retailPrice" and
 * "curEvalPrice", with -1 in whichever slot was not edited.
 */
package com.privebex.android.truetarget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.truetarget.adapter.PricingWidgetTabsAdapter;
import com.privebex.android.truetarget.domain.AppraisalTransition;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.widget.MyTextView;
import com.privebex.android.widget.values.pricingWidget.PricingWidgetView;

public class PricingWidgetActivity extends OnlineActivity implements PricingWidgetFragment.Listener {
    /**
     * Static, so every instance sees it. It holds the text of either the local retail or the eBay
     * target price string resource, and the done handler compares it against the local one to pick
     * which fragment's seek bar to read.
     */
    public static String currentSelection; // keeps track of which UI should be up
    private TrueTargetApplication app;
    SharedPreferences prefs;
    private TextView cancel, done;
    private MyTextView costValue, advertisedPriceValue, retailPriceValue, profitValue, percentValue, currentReport;
    private SeekBar localPercentBar, ebayPercentBar;
    /**
     * Price produced by the percent editor's done button or by the advertised-price entry; it is
     * sent back as the "curEvalPrice" extra.
     */
    private int curEvalPrice;
    /**
     * Either "Retail" or "eBay"; it mirrors the stored "detail.pricereport" preference and decides
     * the tab shown first.
     */
    private String curPriceReport;
    String type;
    Vehicle vehicle;
    private AppraisalTransition appraisalTransition;

    private static final String INDEX = "index";

    SlidingTabLayout slidingTabLayout = null;
    ViewPager mViewPager = null;

    private PricingWidgetTabsAdapter mTabsAdapter;

    AlertDialog alertDialog;
    /**
     * Sentinel put into the result slot of the price that was not edited, so the caller gets -1
     * there.
     */
    private int defaultPrice = -1;
    /**
     * Stay null until onFragmentViewCreated reports each tab's view, so every use below checks for
     * null or relies on that callback having run.
     */
    private Fragment localFragment, eBayFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pricing_widget_edit_layout);
        hideActionBar();
        prefs = new Prefs(this).getPreferences();

        app = getTrueTargetApp();
        // The "type" extra is required: the string comparisons below dereference it, and a value
        // other than the three known ones sets up no editor, though the tabs are still built.
        type = getIntent().getExtras().getString("type");
        vehicle = app.getCurrentVehicle();
        appraisalTransition = app.getTransition();
        advertisedPriceValue = (MyTextView) findViewById(R.id.advertisedPriceValue);
        retailPriceValue = (MyTextView) findViewById(R.id.retailPriceValue);
        profitValue = (MyTextView) findViewById(R.id.profitValue);
        costValue = (MyTextView) findViewById(R.id.costValue);
        percentValue = (MyTextView) findViewById(R.id.percentOfTargetValue);
        currentReport = (MyTextView) findViewById(R.id.currentReport);
        done = (TextView) findViewById(R.id.pricing_edit_done);
        cancel = (TextView) findViewById(R.id.pricing_edit_cancel);
        // Falls back to "Retail" when nothing is stored; this later selects page 0.
        curPriceReport = prefs.getString("detail.pricereport", "Retail");

        // For appraisals the working price starts out equal to the advertised price, so later
        // reads of getPrice (such as the select-all check in the advertised editor) see the
        // advertised value.
        if (vehicle instanceof AppraisalVehicle){
            appraisalTransition.setPrice(appraisalTransition.getAdvertisedPrice());
        }

        if (type.equals("percent")){
            initDialog();
        }
        else if (type.equals("advertised")){
            // The typed editors have no use for the percent slider, so its container is removed
            // from layout entirely.
            findViewById(R.id.seekbar_layout).setVisibility(View.GONE);
            initAdvertisedPriceDialog();
        }
        else if (type.equals("retail")){
            findViewById(R.id.seekbar_layout).setVisibility(View.GONE);
            initRetailPriceDialog();
        }

        mTabsAdapter = new PricingWidgetTabsAdapter(getSupportFragmentManager());

        // Canadian dealers get a single local tab, so only page 0 exists; everyone else also gets
        // an eBay tab at position 1.
        if (app.isCanadianDealer()){
            mTabsAdapter.addTab(getResources().getString(R.string.LOCAL_RETAIL),
                    new TabsListFragment(),
                    0);
        }
        else {
            mTabsAdapter.addTab(getResources().getString(R.string.LOCAL_RETAIL),
                    new TabsListFragment(),
                    0);
            mTabsAdapter.addTab(getResources().getString(R.string.EBAY),
                    new TabsListFragment(),
                    1);
        }

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(mTabsAdapter);

        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.livestream_sliding_tabs);

        slidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        // Descriptions are set per tab position and match the tabs added above: one for Canadian
        // dealers, two otherwise.
        setSlidingTabLayoutContentDescriptions();

        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(mViewPager);

        // Keeps the vehicle's target type, the stored report and the header labels in step with
        // the visible tab.
        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Looked up again on every selection, so the label is always taken from the
                // current layout.
                currentReport = (MyTextView) findViewById(R.id.currentReport);
                // Page 0 maps to target type 1 and report "Retail". For Canadian dealers the
                // header label is hidden, because there is no second tab to tell apart.
                if (i == 0){
                    currentSelection = getResources().getString(R.string.local_retail_target_price);
                    if (vehicle instanceof InventoryVehicle)
                        vehicle.setTargetType(1);
                    else
                        appraisalTransition.getAppraisal().setTargetType(1);
                    curPriceReport = "Retail";
                    prefs.edit().putString("detail.pricereport", "Retail").apply();
                    if (app.isCanadianDealer())
                        currentReport.setVisibility(View.INVISIBLE);
                    else
                        currentReport.setText("("+ getResources().getString(R.string.local_retail_target_price)+")"); // Set the current price they're looking at in the bar

                    // If the local tab's view is not created yet this block is skipped, and
                    // onFragmentViewCreated fills in the same labels and values later.
                    if (localFragment != null) {
                        if (app.isCanadianDealer())
                            ((MyTextView) localFragment.getView().findViewById(R.id.ebay)).setText(getResources().getString(R.string.target_price) + ":");
                        else
                            ((MyTextView) localFragment.getView().findViewById(R.id.ebay)).setText(getResources().getString(R.string.local_retail_target_price) + ":");
                        setCurrentPriceReportUI(localFragment);
                        setCurrentPriceReportValues(localFragment);
                    }
                }
                else if (i == 1){
                    // Page 1 maps to target type 2 and report "eBay"; it exists only for
                    // non-Canadian dealers.
                    currentSelection = getResources().getString(R.string.ebay_target_price);
                    if (vehicle instanceof InventoryVehicle)
                        vehicle.setTargetType(2);
                    else
                        appraisalTransition.getAppraisal().setTargetType(2);
                    curPriceReport = "eBay";
                    prefs.edit().putString("detail.pricereport", "eBay").apply();
                    currentReport.setText("("+getResources().getString(R.string.ebay_target_price)+")");
                    // Skipped while the eBay view does not exist yet; onFragmentViewCreated covers
                    // that case.
                    if (eBayFragment != null) {
                    ((MyTextView) eBayFragment.getView().findViewById(R.id.ebay)).setText(getResources().getString(R.string.ebay_target_price)+ ":");
                    setCurrentPriceReportUI(eBayFragment);
                    setCurrentPriceReportValues(eBayFragment);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Any stored value other than "Retail" opens the eBay page. ViewPager limits the index to
        // its page count, so a Canadian dealer's single-tab pager stays on page 0.
        if (curPriceReport.equals("Retail")) {
            mViewPager.setCurrentItem(0);
        } else {
            mViewPager.setCurrentItem(1);
        }

        // findViewById returns the first view with this id, which here is the title of the only
        // tab, so the lone tab shows no title.
        if (app.isCanadianDealer()){
            findViewById(android.R.id.text1).setVisibility(View.GONE);
        }

    }


    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        // Inflates the same layout that onCreate sets, with no parent, so the returned view is not
        // attached to anything.
        return inflater.inflate(R.layout.pricing_widget_edit_layout, null);
    }

    /**
     * Set the content descriptions for the SlidingTabLayout content view.
     */
    private void setSlidingTabLayoutContentDescriptions() {
        // The content descriptions follow the same Canadian / non-Canadian split as the tabs built
        // in onCreate.
        if (app.isCanadianDealer()){
            slidingTabLayout.setContentDescription(0, getResources().getString(R.string.local_retail_target_price));
        } else {
            slidingTabLayout.setContentDescription(0, getResources().getString(R.string.local_retail_target_price));
            slidingTabLayout.setContentDescription(1, getResources().getString(R.string.ebay_target_price));
        }
    }

    // Sets up the percent-of-target editor with its cancel and done buttons
    private void initDialog() {
        // This local shadows the field but comes from the same Prefs source, and the cancel
        // handler writes through it.
        final SharedPreferences prefs = new Prefs(this).getPreferences();
        // The percent editor is driven by the seek bar, so the soft keyboard is kept hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Snapshot of the report active when the editor opened. Tab switches change
        // curPriceReport, and cancel compares the two to undo them.
        final String tempPriceReport = curPriceReport;


        PricingWidgetView priceView = (PricingWidgetView) findViewById(R.id.pricing_edit_widget);
        // this color scheme for default pricing widget view
        priceView.setAdvertisedPricePositiveColor(Color.BLACK);
        priceView.setRetailPricePositiveColor(Color.BLACK);
        if (vehicle instanceof InventoryVehicle)
            priceView.setVehicle((InventoryVehicle) vehicle);
        else
            priceView.setAppraisalVehicle(appraisalTransition);

        advertisedPriceValue = (MyTextView) findViewById(R.id.advertisedPriceValue);
        retailPriceValue = (MyTextView) findViewById(R.id.retailPriceValue);
        cancel = (TextView) findViewById(R.id.pricing_edit_cancel);
        done = (TextView) findViewById(R.id.pricing_edit_done);

        cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Restore the price report that was active when the dialog opened
                if (!tempPriceReport.equals(curPriceReport))	{
                    // Reverses what onPageSelected did: "eBay" maps back to target type 2 and
                    // anything else to 1, applied to the inventory vehicle or the appraisal.
                    if (vehicle instanceof InventoryVehicle) {
                        if (tempPriceReport.equals("eBay"))
                            vehicle.setTargetType(2);
                        else
                            vehicle.setTargetType(1);
                    }
                    else {
                        if (tempPriceReport.equals("eBay"))
                            appraisalTransition.getAppraisal().setTargetType(2);
                        else
                            appraisalTransition.getAppraisal().setTargetType(1);
                    }

                    curPriceReport = tempPriceReport;
                    prefs.edit().putString("detail.pricereport", curPriceReport).apply();
                }

                Intent data = new Intent();
                // Cancel returns an empty intent, so no price extras reach the caller.
                setResult(Activity.RESULT_CANCELED, data);
                finish();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SeekBar curSeekBar;
                int percent;

                // The local fragment is read only when the selection text equals the local retail
                // string; anything else reads the eBay fragment. Either way, that fragment's view
                // must already exist.
                if (currentSelection.equals(getResources().getString(R.string.local_retail_target_price))) {
                    curSeekBar = (SeekBar)localFragment.getView().findViewById(R.id.percentageSlide);
                    // Progress 0..50 maps to 75..125 percent; for example, progress 20 gives 95,
                    // which becomes 0.95 below.
                    percent = curSeekBar.getProgress() + 75;
                }
                 else {
                    curSeekBar = (SeekBar)eBayFragment.getView().findViewById(R.id.percentageSlide);
                    percent = curSeekBar.getProgress() + 75;
                }

                double realPercent = (double)(percent) / (double)(100);
                if (vehicle instanceof InventoryVehicle){
                    curEvalPrice = ((InventoryVehicle)vehicle).getPercentOfTargetPrice(realPercent);
                }
                else{
                    curEvalPrice = appraisalTransition.getPercentOfTargetPrice(realPercent);
                }

                // Only the evaluated price is reported; the retail slot carries -1.
                setResultAndFinish(defaultPrice, curEvalPrice);
            }

        });
    }

    /*
    * This is used for the percent % seekbar UI; maps progress 0..50 to 75..125% of the target price
    * and adjusts profit and advertised price accordingly
    * */
    private SeekBar.OnSeekBarChangeListener setSeekBarListener() {
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Looked up on every change, so the labels updated are always those of the current
                // layout.
                profitValue = (MyTextView) findViewById(R.id.profitValue);
                advertisedPriceValue = (MyTextView) findViewById(R.id.advertisedPriceValue);
                // The % value in the Pricing UI seek bar
                int percent = progress + 75;
                if ( vehicle.getTargetPrice() != 0)
                    percentValue.setText(percent + "%");
                else
                    percentValue.setText("0%");

                int advertised;
                if (vehicle instanceof InventoryVehicle) {
                    // Inventory vehicles compute the advertised price and profit through their own
                    // percent-of-target and profit methods.
                    advertised = (((InventoryVehicle) vehicle).getPercentOfTargetPrice((double) percent / 100.0));
                    profitValue.setText(StringFormatHelper.formatPrice(((InventoryVehicle) vehicle).getProfit(advertised)));
                    advertisedPriceValue.setText(StringFormatHelper.formatPrice(advertised));
                }
                else {
                    // Appraisals multiply the target price directly and truncate to int; for
                    // example, a target of 20000 at 90 percent gives 18000, and profit is 18000
                    // minus the appraisal cost.
                    advertised = (int)((vehicle.getTargetPrice()) * ((double) percent / 100.0));
                    if (advertised >= 0){
                        profitValue.setText(StringFormatHelper.formatPrice(advertised - appraisalTransition.getCost()));
                        advertisedPriceValue.setText(StringFormatHelper.formatPrice(advertised));
                    } else{
                        advertisedPriceValue.setText(StringFormatHelper.formatPrice(0));
                        profitValue.setText(StringFormatHelper.formatPrice(0 - appraisalTransition.getCost()));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };

        return listener;
    }


    /*
    * Depending on whether or not the user is on Local Retail vs eBay UI, set it as such and is used for the
    * each UI when page changes (goes from local to eBay UI, and vise versa)
    * */
    private void setCurrentPriceReportUI(Fragment currentFragment){
        // Canadian dealers always see the generic target price label; everyone else sees the text
        // in currentSelection.
        if (currentFragment != null) {
            if (app.isCanadianDealer())
                ((MyTextView) currentFragment.getView().findViewById(R.id.ebay)).setText(getResources().getString(R.string.target_price) + ":");
            else
                ((MyTextView) currentFragment.getView().findViewById(R.id.ebay)).setText(currentSelection + ":");
        }
    }

    /*
    * This assigns values to customize and change whether its showing the Local Retail UI or eBay.
    * Also calculates the %value
    * */
    private void setCurrentPriceReportValues(Fragment currentFragment){
        if (currentFragment != null) {
            // These views belong to the tab fragment, while the cost, profit, advertised and
            // percent labels below are shared views of the activity.
            MyTextView curLocalPriceValue = (MyTextView) currentFragment.getView().findViewById(R.id.current_price_value);
            MyTextView ebayValue = (MyTextView) currentFragment.getView().findViewById(R.id.ebay_value);
            costValue = (MyTextView) findViewById(R.id.costValue);
            profitValue = (MyTextView) findViewById(R.id.profitValue);
            advertisedPriceValue = (MyTextView) findViewById(R.id.advertisedPriceValue);
            percentValue = (MyTextView) findViewById(R.id.percentOfTargetValue);
            SeekBar curSeekBar = (SeekBar) currentFragment.getView().findViewById(R.id.percentageSlide);

            // Boxed target price; intValue below drops any fraction before formatting.
            Double localTarget = vehicle.getTargetPrice();
            int target = -1;

            if (vehicle instanceof InventoryVehicle) {
                curLocalPriceValue.setText(StringFormatHelper.formatPrice(vehicle.getPriceSelling()));
                // The inventory percent is a fraction scaled to a whole percent, so 0.934 becomes
                // 93.
                target = (int) (Math.round(((InventoryVehicle)vehicle).getPercentOfTarget() * 100.0));
                ebayValue.setText(StringFormatHelper.formatPrice(localTarget.intValue()));
            }
            else {
                curLocalPriceValue.setText(StringFormatHelper.formatPrice(appraisalTransition.getPrice()));
                // The appraisal value is used as a whole percent with no times-100 scaling, unlike
                // the inventory branch.
                target = Math.round(appraisalTransition.getPercentToTarget());
                ebayValue.setText(StringFormatHelper.formatPrice(localTarget.intValue() ));
            }

            // Percent shown to the user, clamped to the seek bar range
            int displayTarget;
            // 0 is kept as the marker for "no target"; any other value is clamped, so 140 shows
            // 125 and 60 shows 75.
            if (target != 0){
                displayTarget = percentToDisplay(target, 75, 125);
            }
            else
                displayTarget = 0;

            percentValue.setText(displayTarget + "%");

            // 50 steps, one per percent from 75 to 125.
            curSeekBar.setMax(50);

            // Seek bar already matches the displayed percent
            if (curSeekBar.getProgress() == (displayTarget - 75)) {
                curSeekBar.setEnabled(true);
                int advertised;
                if (vehicle instanceof InventoryVehicle) {
                    advertised = (((InventoryVehicle)vehicle).getPercentOfTargetPrice((double)displayTarget / 100.0));
                    profitValue.setText(StringFormatHelper.formatPrice(((InventoryVehicle)vehicle).getProfit(advertised)));
                    costValue.setText(StringFormatHelper.formatPrice(((InventoryVehicle)vehicle).getCost()));
                    advertisedPriceValue.setText(StringFormatHelper.formatPrice(advertised));
                }
                else{
                    advertised = (appraisalTransition.getPercentOfTargetPrice((double)displayTarget / 100.0));
                    if (advertised >= 0) {
                        advertisedPriceValue.setText(StringFormatHelper.formatPrice(advertised));
                        // The profit here uses the appraisal's stored advertised price, not the
                        // value just computed for the label.
                        profitValue.setText(StringFormatHelper.formatPrice(appraisalTransition.getAdvertisedPrice() - appraisalTransition.getCost()));
                    }
                    else{
                        advertisedPriceValue.setText(StringFormatHelper.formatPrice(0));
                        profitValue.setText(StringFormatHelper.formatPrice(0 - appraisalTransition.getCost()));
                    }
                    costValue.setText(StringFormatHelper.formatPrice(appraisalTransition.getCost()));

                }
            }

            // No target price: disable the seek bar
            else if (displayTarget == 0 && vehicle.getTargetPrice() == 0){
                curSeekBar.setProgress(0);
                curSeekBar.setEnabled(false);

                advertisedPriceValue.setText(StringFormatHelper.formatPrice(0));
                profitValue.setText(StringFormatHelper.formatPrice(0));
            }

            else{
                // Covers a bar out of step with the percent, or a 0 percent with a nonzero target
                // price.
                curSeekBar.setEnabled(true);
                if (vehicle instanceof InventoryVehicle) {
                    // An unpriced vehicle with a positive target is shown at the 75 percent floor,
                    // so its bar lands at progress 0.
                    if (vehicle.getPriceSelling() == 0 && vehicle.getTargetPrice() > 0) {
                        percentValue.setText("75%");
                        target = 75;
                        displayTarget = 75;
                    }
                }
                else {
                    if (appraisalTransition.getAdvertisedPrice() == 0 && vehicle.getTargetPrice() > 0) {
                        percentValue.setText("75%");
                        target = 75;
                        displayTarget = 75;
                    }
                }
                // Moving the bar calls the listener set in onFragmentViewCreated whenever the
                // value changes, which refreshes profit and advertised price. SeekBar clamps
                // negative input, such as -75 when target is still 0, to 0.
                curSeekBar.setProgress((target - 75));

                if (vehicle instanceof InventoryVehicle) {
                    advertisedPriceValue.setText(StringFormatHelper.formatPrice
                            (((InventoryVehicle)vehicle).getPercentOfTargetPrice((double) displayTarget / 100.0)));
                }
                else{
                    advertisedPriceValue.setText(StringFormatHelper.formatPrice
                            (appraisalTransition.getPercentOfTargetPrice((double) displayTarget / 100.0)));
                }

            }
        }
    }

    /**
     * Shared exit for all successful edits: callers pass -1 (defaultPrice) in the slot they did
     * not edit.
     */
    private void setResultAndFinish(int retailPrice, int curEvalPrice){
        Intent data = new Intent();
        data.putExtra("retailPrice", retailPrice);
        data.putExtra("curEvalPrice", curEvalPrice);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    // This is same UI Design as the initDialog() UI and uses some text views from that design
    private void initRetailPriceDialog(){
        PricingWidgetView priceView = (PricingWidgetView) findViewById(R.id.pricing_edit_widget);
        priceView.setAdvertisedPricePositiveColor(Color.BLACK);
        if (vehicle instanceof InventoryVehicle)
            priceView.setVehicle((InventoryVehicle) vehicle);
        else
            priceView.setAppraisalVehicle(appraisalTransition);
        // Typed entry needs the keyboard, so it is forced visible here and again on each focus
        // change below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        retailPriceValue = (MyTextView) findViewById(R.id.retailPriceValue);
        // An editable field takes the place of the retail label, which is hidden but keeps its
        // space.
        final EditText retailPriceValueDummy = (EditText) findViewById(R.id.retailPriceValueDummy);
        advertisedPriceValue = (MyTextView) findViewById(R.id.advertisedPriceValue);
        percentValue = (MyTextView) findViewById(R.id.percentOfTargetValue);
        percentValue.setTextColor(Color.BLACK);
        retailPriceValue.setVisibility(View.INVISIBLE);
        retailPriceValueDummy.setVisibility(View.VISIBLE);

        // Prefilled with the current retail price as plain digits, so a zero price shows "0".
        retailPriceValueDummy.setText("" + vehicle.getRetailPrice());

        // A zero price is selected in full on focus so typing replaces it; otherwise the cursor
        // goes to the end for appending.
        if (vehicle instanceof InventoryVehicle) {
            if (vehicle.getRetailPrice() == 0)
                retailPriceValueDummy.setSelectAllOnFocus(true);
            else
                retailPriceValueDummy.setSelection(retailPriceValueDummy.length());
        }
        else{
            if (appraisalTransition.getRetailPrice() == 0)
                retailPriceValueDummy.setSelectAllOnFocus(true);
            else
                retailPriceValueDummy.setSelection(retailPriceValueDummy.length());
        }


        retailPriceValueDummy.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        retailPriceValueDummy.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Enter on key-down commits the value. Empty text counts as 0, while
                // Integer.parseInt throws NumberFormatException for non-digit text or values
                // outside int range.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                        i == KeyEvent.KEYCODE_ENTER) {
                    int currentEdit;
                    String value = retailPriceValueDummy.getText().toString();
                    if (value.equals(""))
                        currentEdit = 0;
                    else
                        currentEdit = Integer.parseInt(value);

                    // The vehicle's retail price is updated before returning, and the result
                    // carries the new retail price with -1 in the evaluated slot.
                    vehicle.setRetailPrice(currentEdit);

                    setResultAndFinish(currentEdit ,defaultPrice);
                }
                else if (keyEvent.getAction() == 4){
                    finish();
                }

                // Returning false lets the field still process the key itself.
                return false;
            }
        });

    }

    // This is same UI Design as the initDialog() UI and uses some text views from that design
    private void initAdvertisedPriceDialog(){
        PricingWidgetView priceView = (PricingWidgetView) findViewById(R.id.pricing_edit_widget);
        priceView.setRetailPricePositiveColor(Color.BLACK);
        if (vehicle instanceof InventoryVehicle)
            priceView.setVehicle((InventoryVehicle) vehicle);
        else
            priceView.setAppraisalVehicle(appraisalTransition);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        advertisedPriceValue = (MyTextView) findViewById(R.id.advertisedPriceValue);
        final EditText advertisedPriceValueDummy = (EditText) findViewById(R.id.advertisedPriceValueDummy);
        retailPriceValue = (MyTextView) findViewById(R.id.retailPriceValue);
        percentValue = (MyTextView) findViewById(R.id.percentOfTargetValue);
        profitValue = (MyTextView) findViewById(R.id.profitValue);
        costValue = (MyTextView) findViewById(R.id.costValue);
        percentValue.setTextColor(Color.BLACK);
        advertisedPriceValue.setVisibility(View.INVISIBLE);
        advertisedPriceValueDummy.setVisibility(View.VISIBLE);

        if (vehicle instanceof InventoryVehicle) {
            advertisedPriceValueDummy.setText("" + vehicle.getPriceSelling());

            if (vehicle.getPriceSelling() == 0)
                advertisedPriceValueDummy.setSelectAllOnFocus(true);
            else
                advertisedPriceValueDummy.setSelection(advertisedPriceValueDummy.length());
        }
        else {
            // The parse simply round-trips the int. A negative advertised price is shown as "0".
            if (Integer.parseInt("" + appraisalTransition.getAdvertisedPrice()) < 0)
                advertisedPriceValueDummy.setText("0");
            else
                advertisedPriceValueDummy.setText("" + appraisalTransition.getAdvertisedPrice());
            // Keyed on getPrice, which onCreate set to the advertised price for appraisals.
            if (appraisalTransition.getPrice() == 0)
                advertisedPriceValueDummy.setSelectAllOnFocus(true);
            else
                advertisedPriceValueDummy.setSelection(advertisedPriceValueDummy.length());

        }

        advertisedPriceValueDummy.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        // Recomputes the percent and profit labels on every edit, before Enter is pressed.
        advertisedPriceValueDummy.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clearing the field leaves the last shown percent and profit in place.
                if(charSequence != null && charSequence.length() != 0) {
                    int value = !charSequence.toString().equals("") ? Integer.parseInt(charSequence.toString()) : 0;

                    if (vehicle instanceof InventoryVehicle){
                        // For example, a price whose fraction of target is 0.95 gives 95; 0 still
                        // shows "0%", and other values are clamped to 75..125.
                        int target = (int)(Math.round(((InventoryVehicle)vehicle).getPricePercentOfTarget(value) * 100.0));
                        if (target != 0) {
                            target = percentToDisplay(target, 75, 125);
                            percentValue.setText(target + "%");
                        }
                        else
                            percentValue.setText("0%");
                        profitValue.setText(StringFormatHelper.formatPrice(((InventoryVehicle)vehicle).getProfit(value)));
                    }
                    else {
                        // The appraisal percent comes from the transition, not from the typed
                        // value, so it does not follow the text being entered.
                        int target = appraisalTransition.getPercentToTarget();
                        if (target != 0) {
                            target = percentToDisplay(target, 75, 125);
                            percentValue.setText(target + "%");
                        }
                        else
                            percentValue.setText("0%");

                        // Positive values use the appraisal's profit method. Otherwise profit is
                        // the typed value minus cost, which for "0" is just the negated cost.
                        if (value > 0)
                            profitValue.setText(StringFormatHelper.formatPrice(appraisalTransition.getProfit(value)));
                        else
                            profitValue.setText(StringFormatHelper.formatPrice(Integer.parseInt(charSequence.toString().equals("") ? "0" : charSequence.toString()) - appraisalTransition.getCost()));

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        advertisedPriceValueDummy.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                        i == KeyEvent.KEYCODE_ENTER)
                {
                    // Empty text commits 0; otherwise the typed digits become the evaluated price.
                    if (advertisedPriceValueDummy.getText() == null || advertisedPriceValueDummy.getText().toString().equals("") || advertisedPriceValueDummy.getText().toString().length() == 0){
                        curEvalPrice = 0;
                    }
                    else {
                        int currentAdvertised = Integer.parseInt(advertisedPriceValueDummy.getText().toString());
                        curEvalPrice = currentAdvertised;
                    }

                    // Returns only the advertised price; the retail slot carries -1.
                    setResultAndFinish(defaultPrice, curEvalPrice);
                }
                else if (keyEvent.getAction() == 4){
                    finish();
                }
                return false;
            }
        });
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment) {
        // The tab position is read from the fragment arguments, defaulting to 0 when absent.
        int index = fragment.getArguments().getInt(INDEX, 0);

        if (index == 0) {
            localFragment = fragment;
            // currentSelection is set here only when the local page is showing; otherwise
            // onPageSelected has already set it.
            if (mViewPager.getCurrentItem() == 0)
                currentSelection = getResources().getString(R.string.local_retail_target_price);
            localPercentBar = (SeekBar) localFragment.getView().findViewById(R.id.percentageSlide);
            // Each tab's seek bar gets its own listener instance, attached before the values call
            // below so its setProgress refresh reaches that listener.
            localPercentBar.setOnSeekBarChangeListener(setSeekBarListener());

            if (app.isCanadianDealer()) {
                ((MyTextView) fragment.getView().findViewById(R.id.ebay)).setText(getResources().getString(R.string.target_price) + ":");
            } else {
                ((MyTextView) fragment.getView().findViewById(R.id.ebay)).setText(getResources().getString(R.string.local_retail_target_price) + ":");
            }
            setCurrentPriceReportUI(localFragment);
            setCurrentPriceReportValues(localFragment);
        }
        else if (index == 1) {
            // The eBay tab is created only for non-Canadian dealers, so this branch never runs for
            // them.
            eBayFragment = fragment;
            ebayPercentBar = (SeekBar) eBayFragment.getView().findViewById(R.id.percentageSlide);
            ebayPercentBar.setOnSeekBarChangeListener(setSeekBarListener());
            ((MyTextView) fragment.getView().findViewById(R.id.ebay)).setText(getResources().getString(R.string.ebay_target_price) + ":");
            setCurrentPriceReportUI(eBayFragment);
            setCurrentPriceReportValues(eBayFragment);
        }
    }

    /**
     * Clamps to [min, max]; for example, with 75 and 125, 130 becomes 125, 60 becomes 75 and 100
     * stays 100.
     */
    private int percentToDisplay(int percent, int min, int max){
        int displayPercent = percent;
        if (percent > max){
            displayPercent = max;
        }
        else if (percent < min)
            displayPercent = min;

        return displayPercent;
    }

    @Override
    public void onFragmentAttached(PricingWidgetFragment fragment) {

    }

    @Override
    public void onFragmentDetached(PricingWidgetFragment fragment) {

    }
}
