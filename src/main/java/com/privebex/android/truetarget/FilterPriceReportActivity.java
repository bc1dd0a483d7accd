/*
 * Lets the user narrow the comparable vehicles behind one of the current vehicle's pricing
 * reports, chosen by an int extra, and shows the resulting summary price and vehicle count.
 * onCreate picks the report for the type and starts a background sync. Only when that sync
 * finishes is the report read again from the vehicle and initUI run, which builds a sectioned list
 * of filter adapters and wires the buttons. Each adapter reports edits through onChange, which
 * refreshes the two labels. initUI first copies the vehicle's current settings so that cancel, up
 * and back can put them back; save finishes with RESULT_OK and does not restore the copy.
 */
package com.privebex.android.truetarget;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.commonsware.cwac.merge.MergeAdapter;
import com.privebex.android.truetarget.adapter.FilterListAdapter;
import com.privebex.android.truetarget.dialog.OnChangeListener;
import com.privebex.android.truetarget.domain.PricingDataSource;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.pricing.PricingReportSettings;
import com.privebex.android.truetarget.domain.pricing.RetailPricingReport;
import com.privebex.android.truetarget.task.SyncPricingReportForSourceTask;
import com.privebex.android.widget.SectionHeaderView;

import java.util.ArrayList;

public class FilterPriceReportActivity extends OnlineActivity implements OnChangeListener {

    private static final String TAG = "FilterPriceReportAct";

    /**
     * Intent extra key for the report type. 1 and 2 select the two supported reports; if the extra
     * is missing it reads as -1, which reaches the default branches and closes the screen as
     * cancelled.
     */
    public static final String FILTER_PRICE_REPORT_TYPE = "PRICE_REPORT_TYPE";

    private TextView targetPrice;
    private TextView vehicleCount;

    /**
     * Decides which report is loaded, which source is synced and what result save returns.
     */
    private int reportType;
    private Vehicle vehicle;
    /**
     * Report whose comparables are filtered. It is replaced by the vehicle's report after each
     * sync completes.
     */
    private RetailPricingReport pricingReport;

    private Button btSave;
    private Button btCancel;

    // Original setting so we can quit without saving.
    private PricingReportSettings settingsOriginal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate Start");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_settings);

        Toolbar toolbar = (Toolbar)findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);
        enableActionBarHomeArrow();

        ImageView filterIcon = (ImageView)findViewById(R.id.filter_icon);
        TextView pricingReportListing = (TextView) findViewById(R.id.pricing_report_listing);
        targetPrice = (TextView)findViewById(R.id.target_price);
        vehicleCount = (TextView)findViewById(R.id.price_filter_label);

        btSave = (Button)findViewById(R.id.savebt);
        btCancel = (Button)findViewById(R.id.backbt);
        // The layout's book-out button is not used on this screen, so it is hidden.
        Button bookOut= (Button)findViewById(R.id.bookout);

        bookOut.setVisibility(View.GONE);

        Intent intent = this.getIntent();
        // Yields -1 when the extra is absent, which falls to the default case below.
        reportType = intent.getIntExtra(FILTER_PRICE_REPORT_TYPE, -1);

        vehicle = getTrueTargetApp().getCurrentVehicle();

        // 1 = AutoTrader/Cars report, 2 = eBay report
        switch (reportType) {
            case 1:{
                // For Canadian dealers the filter logo is swapped for a text label.
                if (getTrueTargetApp().isCanadianDealer()) {
                    filterIcon.setVisibility(View.GONE);
                    pricingReportListing.setVisibility(View.VISIBLE);
                } else {
                    filterIcon.setImageResource(R.drawable.cars_autotrader_filter);
                }
                // This value is provisional; onPostExecute in syncPricingReports reads the report
                // from the vehicle again.
                pricingReport = vehicle.getAtCarsReport();
            }
            break;
            case 2:
            filterIcon.setImageResource(R.drawable.ebay_filter);
            pricingReport = vehicle.getEbayReport();
            break;
            default:
                filterIcon.setImageResource(R.drawable.filter_disabled);
                setResult(RESULT_CANCELED);
            this.finish();
            break;
        }


        // Sync the pricing report, then build the filter list.
        syncPricingReports(false);

        Log.v(TAG, "onCreate End");
    }

    @Override
    protected View inflateBinding(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.filter_settings, null);
    }

    private void initUI() {
        // With no report or no settings there is nothing to filter, so the screen closes. This
        // also covers an unknown report type, whose report is never assigned.
        if (pricingReport == null || vehicle.getPricingReportSettings() == null) {
            this.finish();
            return;
        }

        // Null fields default to 0 or false so the saved copy is fully populated; for example, a
        // null distance is stored as 0.
        Integer ebayDistance = 0;
        if (vehicle.getPricingReportSettings().getEbayDistance() != null) {
            ebayDistance = vehicle.getPricingReportSettings().getEbayDistance();
        }
        Boolean expand = false;
        if (vehicle.getPricingReportSettings().getExpand() != null) {
            expand = vehicle.getPricingReportSettings().getExpand();
        }
        Integer localDistance = 0;
        if (vehicle.getPricingReportSettings().getLocalDistance() != null) {
            localDistance = vehicle.getPricingReportSettings().getLocalDistance();
        }

        // Store away the original filter setting, so we can go back.
        settingsOriginal = new PricingReportSettings();
        settingsOriginal.setEbayDistance(ebayDistance);
        settingsOriginal.setExpand(expand);
        // A new ArrayList is used, so adding or removing filters in the live list leaves the saved
        // copy unchanged. The filter objects themselves are the same instances in both lists.
        settingsOriginal.setFilters(new ArrayList<>(vehicle.getPricingReportSettings().getFilters()));
        settingsOriginal.setLocalDistance(localDistance);

        // Load Filter List
        ListView filterList = findViewById(R.id.filter_list);

        // MergeAdapter joins the header views and the four adapters into one scrolling list, in
        // the order they are added.
        MergeAdapter adapter = new MergeAdapter();

        adapter.addView(new SectionHeaderView(this, "Trim"));
        // Each int argument picks the filter group listed under the header just above it. Passing
        // this activity as the listener routes every edit to onChange.
        FilterListAdapter tad = new FilterListAdapter(this, vehicle, pricingReport, 4, this);
        adapter.addAdapter(tad);

        adapter.addView(new SectionHeaderView(this, "Drivetrain"));
        FilterListAdapter dad = new FilterListAdapter(this, vehicle, pricingReport, 2, this);
        adapter.addAdapter(dad);

        adapter.addView(new SectionHeaderView(this, "Transmission"));
        FilterListAdapter trad = new FilterListAdapter(this, vehicle, pricingReport, 3, this);
        adapter.addAdapter(trad);

        adapter.addView(new SectionHeaderView(this, "Highlights"));
        FilterListAdapter had = new FilterListAdapter(this, vehicle, pricingReport, 1, this);
        adapter.addAdapter(had);

        filterList.setAdapter(adapter);

        // The buttons are wired only after settingsOriginal has been set, so cancel always has a
        // copy to restore.
        initListeners();

        // Fills the price and count labels once, before any filter has been touched.
        onChange();
    }

    private void initListeners() {
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both known types return RESULT_OK and leave the vehicle's settings as edited.
                // Any other type returns RESULT_CANCELED.
                switch (reportType) {
                    case 1:
                        setResult(RESULT_OK);
                        break;
                    case 2:
                        setResult(RESULT_OK);
                        break;
                    default:
                        setResult(RESULT_CANCELED);
                        break;
                }

                FilterPriceReportActivity.this.finish();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed(); // restore original filter settings
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        handleBackPressed();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same restore-and-cancel path as the cancel button and
        // the up arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPressed();
        }
        return false;
    }

    // Restores the original filter settings and leaves without saving.
    @Override
    protected void handleBackPressed() {
        // settingsOriginal is null when the user leaves before initUI has run. The vehicle's
        // settings were never copied then, so they are left as they are.
        if (settingsOriginal != null) {
            vehicle.setPricingReportSettings(settingsOriginal);
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    // OnData Change Listener
    @Override
    public void onChange() {
        // Both values are read from the report on every call, so they reflect whatever filters the
        // adapters have just changed.
        targetPrice.setText(pricingReport.getSummaryValue(vehicle));
        vehicleCount.setText(pricingReport.filteredComparablesCount() + " Vehicles");
    }

    /**
     * Syncs the pricing report for the current report type and then builds
     * the filter list. When forced, the sync date for the report's source is
     * cleared first.
     */
    private void syncPricingReports(boolean force) {
        Log.v(TAG, "syncPricingReports Start");

        if (force) {
            // This runs only when force is true. onCreate passes false, so on the normal path the
            // stored sync date is kept.
            vehicle.setSyncDateForReportType(pricingReport.getSource(), null);
        }

        // The source passed to call is chosen by reportType: type 1 maps to one data source, and
        // every other type maps to the other.
        new SyncPricingReportForSourceTask() {
            // One dialog per task. It is shown before the work starts and dismissed both on
            // completion and on cancellation.
            private ProgressDialog loadingDialog = new ProgressDialog(FilterPriceReportActivity.this);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.setMessage("Loading Filter Settings...");
                loadingDialog.show();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The report is read from the vehicle again, whatever the result flag, so that
                // initUI works with what the sync stored.
                switch (reportType) {
                    case 1:
                        pricingReport = vehicle.getAtCarsReport();
                        break;
                    case 2:
                        pricingReport = vehicle.getEbayReport();
                        break;
                    default:
                        setResult(RESULT_CANCELED);
                        FilterPriceReportActivity.this.finish();
                        break;
                }

                // If the report or the settings are still null, initUI itself closes the screen.
                initUI();

                loadingDialog.dismiss();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                loadingDialog.dismiss();
            }
        }.call(false, reportType == 1 ? PricingDataSource.AUTOTRADER_CARS : PricingDataSource.EBAY, vehicle);

        Log.v(TAG, "syncPricingReports End");
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }
}
