/*
 * Shows one comparable vehicle (retail or wholesale) next to the user's own vehicle, using values
 * passed in the launching Intent. onCreate reads the extras into fields, then init builds the
 * header, the detail rows, the watch-dealer card and the history list, all from the shared
 * comparableVehicle. For retail vehicles a SyncPriceHistoryTask then runs, and its completion
 * rebuilds the history list. The watch-dealer button label changes before its task starts and is
 * put back if the task fails.
 */
package com.privebex.android.truetarget;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.domain.ComparableVehicleSource;
import com.privebex.android.truetarget.domain.pricing.ComparablePriceChange;
import com.privebex.android.truetarget.domain.pricing.ComparableVehicle;
import com.privebex.android.truetarget.domain.pricing.PricingRegion;
import com.privebex.android.truetarget.domain.pricing.RetailComparableVehicle;
import com.privebex.android.truetarget.domain.pricing.WholesaleComparableVehicle;
import com.privebex.android.truetarget.task.SyncPriceHistoryTask;
import com.privebex.android.truetarget.task.WatchComparableTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.DSStaticTextPairView;
import com.privebex.android.widget.DSVehicleDetailsCellView;
import com.privebex.android.widget.values.truetarget.TTHistorySection;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Comparable Detail Activity
 */
public class ComparableDetailActivity extends OnlineActivity
{
    /**
     * Intent extra keys the launching screen must use; onCreate reads each one with a matching
     * getter, so the extra's type must fit that getter.
     */
    public static String COMPARABLE_VEHICLE_VALUE = "COMPARABLE_VEHICLE_VALUE";
    public static String PRICING_REGION_VALUE = "PRICING_REGION_VALUE";
    public static String MILEAGE_VALUE = "MILEAGE_VALUE";
    public static String PRICE_VALUE = "PRICE_VALUE";
    public static String IS_INVENTORY_VALUE = "IS_INVENTORY_VALUE";
    public static String VEHICLE_SOURCES = "VEHICLE_SOURCES";

    private ViewHolder ui;
    private Context mContext;

    private DSVehicleDetailsCellView dsVehicleDetailsCellView;
    private DSStaticTextPairView vinTPV;
    private DSStaticTextPairView distanceTPV;
    private DSStaticTextPairView dealerTPV;
    private DSStaticTextPairView colorTPV;
    private DSStaticTextPairView odometerTPV;
    private DSStaticTextPairView priceTPV;

    private CardView watchDealerCV;
    private Button watchDealerBTN;

    private CardView historyCV;
    private RecyclerView historyRV;

    /**
     * Figures of the user's own vehicle; the header shows the comparable's mileage and price
     * relative to these.
     */
    private long baseVehicleMileage;
    private long baseVehiclePrice;
    private boolean isInventoryVehicle;

    private PricingRegion pricingRegion;
    ComparableVehicle comparableVehicle;
    private String country;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comparable_detail_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);
        enableActionBarHomeArrow();
        mContext = this;
        ui = new ViewHolder(findViewById(android.R.id.content));

        // MILEAGE_VALUE and PRICE_VALUE are read as int extras and widened to long; a missing
        // extra gives 0.
        comparableVehicle = (ComparableVehicle) getIntent().getSerializableExtra(COMPARABLE_VEHICLE_VALUE);
        pricingRegion = (PricingRegion) getIntent().getSerializableExtra(PRICING_REGION_VALUE);
        baseVehicleMileage = getIntent().getIntExtra(MILEAGE_VALUE, 0);
        baseVehiclePrice = getIntent().getIntExtra(PRICE_VALUE, 0);
        isInventoryVehicle = getIntent().getBooleanExtra(IS_INVENTORY_VALUE, false);

        // Sources are attached before init() so that the history sections built during init can
        // read them.
        if(comparableVehicle instanceof RetailComparableVehicle && getIntent().hasExtra(VEHICLE_SOURCES))
        {
            ((RetailComparableVehicle)comparableVehicle).setVehicleSources((List<ComparableVehicleSource>)getIntent().getSerializableExtra(VEHICLE_SOURCES));
        }

        init();
        // Runs after init() so that historyCV and historyRV already exist when the task's callback
        // rebuilds the list.
        syncPriceHistory();
        country = getTrueTargetApp().isCanadianDealer() ? "CAN" : "USA";
    }

    @Override
    protected View inflateBinding(LayoutInflater layoutInflater) { return layoutInflater.inflate(R.layout.comparable_detail_view, null); }

    /**
     * Order matters only in that initHeader sets dsVehicleDetailsCellView before loadThumbnail
     * uses it; each step reads comparableVehicle, which must be non-null.
     */
    private void init()
    {
        initHeader();
        initDetails();
        initWatchDealer();
        initHistoryReports();
    }

    private void initHeader()
    {
        dsVehicleDetailsCellView = (DSVehicleDetailsCellView) ui.getView(R.id.vehicle_details_cell);
        // Shows the absolute mileage gap plus a direction word: base 30000 against comparable
        // 42000 gives the formatted 12000 followed by "more"; equal mileage falls to "less"
        // because the test is strictly below zero.
        String mileageDifference = StringFormatHelper.formatMileage((int) Math.abs(comparableVehicle.getMileage() - baseVehicleMileage), "USA") + " " +
                (baseVehicleMileage - comparableVehicle.getMileage() < 0 ? getString(R.string.more) : getString(R.string.less)) + " " + getString(R.string.than_your_vehicle);

        CharSequence priceDifference = new SpannableStringBuilder()
                .append(StringFormatHelper.formatPrice((int) Math.abs(comparableVehicle.getPrice() - baseVehiclePrice))).append(" ")
                .append(baseVehiclePrice - comparableVehicle.getPrice() < 0 ? getString(R.string.more) : getString(R.string.less)).append(" ")
                .append(getString(R.string.than_your_vehicle));
        String title = getHeaderNameText();
        // The price gap is built in every case but shown only for inventory vehicles; otherwise
        // the third line is empty.
        priceDifference = isInventoryVehicle ? priceDifference : "";
        dsVehicleDetailsCellView.setText(title, mileageDifference, priceDifference);
        loadThumbnail();
    }

    private void initDetails()
    {
        // A single LayoutParams instance with weight 2 is given to the left label container of the
        // VIN, dealer, distance and color rows; odometer and price keep their layout defaults.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 2.0f;

        vinTPV = (DSStaticTextPairView) ui.getView(R.id.vin_tpv);
        if(!TextUtils.isEmpty(comparableVehicle.getVin()))
        {
            vinTPV.getLeftTV().setText("Vin");
            vinTPV.setRightText(comparableVehicle.getVin());
            vinTPV.findViewById(R.id.left_ll).setLayoutParams(layoutParams);
        }
        else
        {
            vinTPV.setVisibility(View.GONE);
        }

        dealerTPV = (DSStaticTextPairView) ui.getView(R.id.dealer_tpv);
        // Shown only for retail vehicles whose primary dealership has a name; wholesale vehicles
        // always hide this row.
        if(comparableVehicle instanceof RetailComparableVehicle
            && ((RetailComparableVehicle)comparableVehicle).getPrimaryDealership().getDealershipName() != null)
        {
            String dealershipName = ((RetailComparableVehicle) comparableVehicle).getPrimaryDealership().getDealershipName();
            dealerTPV.getLeftTV().setText("Dealer");
            dealerTPV.setRightText(dealershipName);
            dealerTPV.findViewById(R.id.left_ll).setLayoutParams(layoutParams);
        }
        else
        {
            dealerTPV.setVisibility(View.GONE);
        }

        distanceTPV = (DSStaticTextPairView) ui.getView(R.id.distance_tpv);
        if(comparableVehicle instanceof RetailComparableVehicle)
        {
            String distance = StringFormatHelper.formatDistance(((RetailComparableVehicle) comparableVehicle).getDistance(), "USA");
            distanceTPV.getLeftTV().setText("Distance");
            distanceTPV.setRightText(distance);
            distanceTPV.findViewById(R.id.left_ll).setLayoutParams(layoutParams);
        }
        else
        {
            distanceTPV.setVisibility(View.GONE);
        }

        colorTPV = (DSStaticTextPairView) ui.getView(R.id.color_tpv);

        // Any vehicle that is not retail is cast to WholesaleComparableVehicle, so the comparable
        // must be one of these two subclasses.
        String color = comparableVehicle instanceof RetailComparableVehicle ?
            ((RetailComparableVehicle) comparableVehicle).getColor() : ((WholesaleComparableVehicle) comparableVehicle).getColor();
        colorTPV.getLeftTV().setText("Color");
        colorTPV.setRightText(color);
        colorTPV.findViewById(R.id.left_ll).setLayoutParams(layoutParams);
        // The row is filled first and then hidden when the color is null or empty.
        if(TextUtils.isEmpty(color))
        {
            colorTPV.setVisibility(View.GONE);
        }

        odometerTPV = (DSStaticTextPairView) ui.getView(R.id.odometer_tpv);
        String odometer = StringFormatHelper.formatMileage(comparableVehicle.getMileage(), "USA");
        odometerTPV.getLeftTV().setText("Odometer");
        odometerTPV.setRightText(odometer);

        priceTPV = (DSStaticTextPairView) ui.getView(R.id.price_tpv);
        CharSequence price = StringFormatHelper.formatPrice(comparableVehicle.getPrice());
        priceTPV.getLeftTV().setText("Price");
        priceTPV.setRightText(price);

        // pricingRegion must be non-null; an icon value of 0 means no market icon is added.
        if(pricingRegion.icon() != 0)
        {
            // The icon is 14 dp wide with a 5 dp right margin, converted to pixels for the screen
            // density, and centred vertically.
            LinearLayout.LayoutParams marketIconLayoutParams = new LinearLayout.LayoutParams(Utils.covertToScreenDpi(mContext, 14),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            marketIconLayoutParams.setMargins(0, 0, Utils.covertToScreenDpi(mContext, 5), 0);
            marketIconLayoutParams.gravity = Gravity.CENTER_VERTICAL;

            ImageView marketIcon = new ImageView(mContext);
            marketIcon.setLayoutParams(marketIconLayoutParams);
            LinearLayout distanceRootLL = priceTPV.findViewById(R.id.right_ll);
            // Inserting at index 0 places the icon before the existing price text in the price
            // row's right container.
            distanceRootLL.addView(marketIcon ,0);

            marketIcon.setImageDrawable(Utils.getDrawable(mContext, pricingRegion.icon()));
        }
        
    }

    private void initWatchDealer()
    {
        watchDealerCV = (CardView) ui.getView(R.id.watch_dealer_card);
        watchDealerBTN = ui.getButton(R.id.watch_dealer_btn);

        // The card is hidden unless the vehicle is retail and allows watching; when shown, the
        // label reflects the current watch state.
        if(comparableVehicle instanceof RetailComparableVehicle && ((RetailComparableVehicle)comparableVehicle).canWatchDealer())
        {
            if(((RetailComparableVehicle)comparableVehicle).getWatchedDealer())
            {
                setWatchDealerDisable();
            }
            else
            {
                setWatchDealerEnable();
            }
        }
        else
        {
            watchDealerCV.setVisibility(View.GONE);
        }
    }

    private void initHistoryReports()
    {
        historyCV = (CardView) ui.getView(R.id.history_card);
        historyRV = (RecyclerView) ui.getView(R.id.history_rv);

        // Runs once here; syncPriceHistory calls it again when its task completes.
        displayHistoryReports();
    }

    private void setWatchDealerEnable()
    {
        watchDealerBTN.setText("Watch Dealer");
    }

    private void setWatchDealerDisable()
    {
        watchDealerBTN.setText("Stop Watching Dealer");
    }

    private void loadThumbnail()
    {
        // Wholesale vehicles pass a null URL to the cell view.
        String imageUrl = comparableVehicle instanceof RetailComparableVehicle ? ((RetailComparableVehicle)comparableVehicle).getThumbnailUrl() : null;
        dsVehicleDetailsCellView.setImage(imageUrl);
    }

    /**
     * Each call makes a new adapter and layout manager and replaces the previous ones, so calling
     * it again after the sync shows the refreshed sources in place of the old list.
     */
    private void displayHistoryReports()
    {
        // Non-retail vehicles have no sources, so the history card is hidden and nothing else is
        // set up.
        if(!(comparableVehicle instanceof RetailComparableVehicle))
        {
            historyCV.setVisibility(View.GONE);
            return;
        }

        SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter = new SectionedRecyclerViewAdapter();
        for(TTHistorySection section : getHistoryReportSections())
        {
            sectionedRecyclerViewAdapter.addSection(section);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        // Lets the RecyclerView size itself to its content inside the card.
        linearLayoutManager.setAutoMeasureEnabled(true);

        historyRV.setLayoutManager(linearLayoutManager);
        historyRV.setAdapter(sectionedRecyclerViewAdapter);
    }

    /**
     * Builds one section per retail source, in list order; the sources list from the vehicle must
     * be non-null.
     */
    private List<TTHistorySection> getHistoryReportSections()
    {
        List<TTHistorySection> sections = new ArrayList<>();
        for(ComparableVehicleSource vehicleSource : ((RetailComparableVehicle)comparableVehicle).getVehicleSources())
        {
            // Sources with no URL, or with zero or negative days in stock, produce no section.
            if(vehicleSource.getUrl() != null && vehicleSource.getDaysInStock() > 0)
            {
                // Each price change becomes a (formatted date, formatted price) pair; a null or
                // empty history still yields a section with no rows.
                ArrayList<Pair<String, CharSequence>> priceHistory = new ArrayList<>();
                if(vehicleSource.getPriceHistory() != null && vehicleSource.getPriceHistory().size() > 0)
                {
                    for(ComparablePriceChange priceChange : vehicleSource.getPriceHistory())
                        {priceHistory.add(new Pair<>(StringFormatHelper.formatDateStringWithYear(priceChange.getDate()), StringFormatHelper.formatPriceWithNAForZero(priceChange.getPrice())));}
                }
                sections.add(new TTHistorySection(mContext, vehicleSource.getSourceName(), vehicleSource.getDaysInStock(), vehicleSource.getUrl(), priceHistory));
            }
        }

        return sections;
    }

    private void syncPriceHistory()
    {
        if(comparableVehicle instanceof RetailComparableVehicle)
        {
            // Only retail vehicles sync; the callback redraws the history whatever value done
            // holds.
            new SyncPriceHistoryTask()
            {
                @Override
                protected void onPostExecute(Boolean done)
                {
                    super.onPostExecute(done);
                    displayHistoryReports();
                }
            }.call((RetailComparableVehicle)comparableVehicle);
        }
    }

    /**
     * Wholesale headers show the sale date and the sale type in parentheses, or an empty string
     * when there is no sale date. Other vehicles join year, make, model and trim with spaces,
     * blanking a 0 year or a null part: 2018, "Honda", "Civic", null gives "2018 Honda Civic "
     * with a trailing space.
     */
    private String getHeaderNameText()
    {
        StringBuilder headerNameSB = new StringBuilder();

        if(comparableVehicle instanceof WholesaleComparableVehicle)
        {
            if(((WholesaleComparableVehicle) comparableVehicle).getDateSold() != null)
            {
                headerNameSB.append(StringFormatHelper.formatDateStringWithYear(((WholesaleComparableVehicle) comparableVehicle).getDateSold()))
                        .append(" ").append("(").append(((WholesaleComparableVehicle) comparableVehicle).getSaleType()).append(")");
            }
        }
        else
        {
            headerNameSB.append(comparableVehicle.getYear() == 0 ? "" : comparableVehicle.getYear()).append(" ")
                    .append(comparableVehicle.getMake() == null ? "" : comparableVehicle.getMake()).append(" ")
                    .append(comparableVehicle.getModel() == null ? "" : comparableVehicle.getModel()).append(" ")
                    .append(comparableVehicle.getTrim() == null ? "" : comparableVehicle.getTrim());
        }

        return headerNameSB.toString();
    }

    /**
     * Click handler for the watch-dealer button; it casts to RetailComparableVehicle, and the
     * button is only visible for retail vehicles. The desired state is the opposite of
     * isWatched().
     */
    public void watchDealer(View view)
    {
        final boolean shouldWatch = !((RetailComparableVehicle)comparableVehicle).isWatched();
        // Blocks further taps until the task reports back, so two requests cannot overlap.
        view.setClickable(false);
        // The label changes before the request is sent, showing the state the user asked for.
        if(shouldWatch) { setWatchDealerDisable();} else { setWatchDealerEnable();}


        new WatchComparableTask()
        {
            @Override
            protected void onPostExecute(Boolean done)
            {
                super.onPostExecute(done);

                // The vehicle's watched flag is only updated on success; on failure the label goes
                // back to match the unchanged state.
                if(done)
                {
                    ((RetailComparableVehicle)comparableVehicle).setWatchedDealer(shouldWatch);
                }
                else
                {
                    // Restore the button label for the unchanged watch state
                    if(shouldWatch) { setWatchDealerEnable();} else { setWatchDealerDisable();}
                }

                // Re-enabled in both outcomes so the user can try again.
                view.setClickable(true);

            }
        }.call(shouldWatch,false, (RetailComparableVehicle)comparableVehicle);
    }

    ///////////////////////////////////////////
    //          Overrides/Callbacks          //
    ///////////////////////////////////////////

    @Override
    public boolean onSupportNavigateUp()
    {
        // The toolbar up arrow takes the same exit path as the back action.
        handleBackPressed();
        return true;
    }

    @Override
    protected void handleBackPressed()
    {
        finishActivity();
    }

    private void finishActivity()
    {
        // Always reports RESULT_CANCELED, so the caller receives no data from this screen.
        setResult(RESULT_CANCELED);
        finish();
        // Called after finish() so that the closing transition slides this screen out to the
        // right.
        overridePendingTransition(R.anim.stationary, R.anim.slide_out_right);
    }

    @Override
    public boolean enableHomeIconActionBack() { return true; }
}
