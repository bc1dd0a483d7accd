/*
 * Shows the comparable vehicles from one pricing report, for either the app's current vehicle or
 * an auction vehicle passed in the intent, and lets the user sort them, filter them, graph them or
 * open one in detail. onCreate picks the subject vehicle and the pricing source, then restores the
 * saved sort choice before initUi builds the adapter and sorts the list. The menu's sort dialog,
 * the filter screen and the detail screen all feed back into the same list. Returning from the
 * filter or detail screen resyncs the report and rebuilds the list through initUi.
 */
package com.privebex.android.truetarget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;

import com.privebex.android.truetarget.adapter.ANetComparableAdapter;
import com.privebex.android.truetarget.adapter.ComparableAdapter;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.PricingDataSource;
import com.privebex.android.truetarget.domain.User;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.pricing.ComparableVehicle;
import com.privebex.android.truetarget.domain.pricing.PricingRegion;
import com.privebex.android.truetarget.domain.pricing.PricingReport;
import com.privebex.android.truetarget.domain.pricing.RetailComparableVehicle;
import com.privebex.android.truetarget.domain.pricing.WholesaleComparableVehicle;
import com.privebex.android.truetarget.task.SyncPricingReportForSourceTask;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * List activity depicting the comparable vehicles for a given vehicle.
 * <p/>
 * User can specify sort options via a selection dialog.
 * <p/>
 * User can click on a comparable to get the complete details of the
 * comparable.
 */
public class ComparableListActivity extends OnlineListActivity {

    private static final String TAG = "ComparableListActivity";

    /**
     * Item ids for the menu built in handleMenuCreation; onMenuItemSelected tells the three
     * actions apart by these ids.
     */
    private static final int MENU_SORT_ID = 0;
    private static final int MENU_FILTER_ID = 1;
    private static final int MENU_GRAPH_ID = 2;

    /**
     * Sort options for retail comparables.
     */
    private static final String[] RETAIL_SORT_OPTIONS = {"Price", "Mileage", "Distance"};

    /**
     * Sort options for auction comparables.
     */
    private static final String[] ANET_SORT_OPTIONS = {"Price", "Mileage", "Sale Date", "Sale Type"};

    /**
     * Position within mSelectedSortOptions of the current sort; sortComparableList reads it as 0 =
     * price, 1 = mileage, 2 = distance or sale date, 3 = sale type.
     */
    private int selectedIndex = 0;
    /**
     * Points at either RETAIL_SORT_OPTIONS or ANET_SORT_OPTIONS, so the saved sort label and
     * selectedIndex are read against the option set of the current source.
     */
    private String[] mSelectedSortOptions;

    /**
     * Source flags set once in onCreate; they pick the adapter, the menu items, the filter report
     * type and the meaning of sort index 2.
     */
    private boolean isFromEbayComparables;
    private boolean isFromAtCarsComparables;
    private boolean isFromANetComparables;

    private PricingDataSource pricingDataSource;
    private ComparableAdapter adapter;
    private ANetComparableAdapter aNetadapter;

    /**
     * Same list object handed to the adapter, so sorting it in place and calling
     * notifyDataSetChanged refreshes the rows without rebuilding the adapter.
     */
    private List comparables;
    private ListView list;
    private SharedPreferences sharedUserPreferences;
    private User user;

    private PricingReport pricingReport;
    private Vehicle vehicle;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comparable_list);
        setSupportActionBar(findViewById(R.id.custom_toolbar));
        enableActionBarHomeArrow();
        list = getListView();

        // An auction vehicle in the intent takes priority; the app's current vehicle is used only
        // when none was passed, so at most one of the two subjects is set.
        auctionVehicle = (AuctionVehicle) getIntent().getSerializableExtra("auction_object");

        if (auctionVehicle == null) {
            vehicle = getTrueTargetApp().getCurrentVehicle();
        }

        // Without extras there is no pricing source to show, so the activity closes at once.
        if (!(getIntent() == null || getIntent().getExtras() == null)) {
            pricingDataSource = (PricingDataSource) getIntent().getExtras().get("pricing_data_source");

            if (pricingDataSource != null) {
                if (vehicle != null) {
                    pricingReport = vehicle.getPricingReport(pricingDataSource);
                }else {
                    pricingReport = auctionVehicle.getPricingReport(pricingDataSource);
                }
                isFromEbayComparables = PricingDataSource.EBAY.equals(pricingDataSource);
                isFromAtCarsComparables = PricingDataSource.AUTOTRADER_CARS.equals(pricingDataSource);
                isFromANetComparables = PricingDataSource.AUCTION_NET.equals(pricingDataSource);
            }

            user = getUser_2();
            // The saved preference stores the label, not the index, and falls back to the first
            // option (Price). If the stored label is not in this source's options, selectedIndex
            // stays 0. For example, "Sale Type" saved while viewing auction comparables matches
            // nothing in the retail options, so retail comparables open sorted by price.
            mSelectedSortOptions = isFromANetComparables ? ANET_SORT_OPTIONS : RETAIL_SORT_OPTIONS;
            sharedUserPreferences = getSharedPreferences("SettingsActivity" + user.getEid(), Context.MODE_PRIVATE);
            String sortFromPreferences = sharedUserPreferences.getString("comparable.sort.filter", mSelectedSortOptions[selectedIndex]);

            for (int i = 0; i < mSelectedSortOptions.length; i++) {
                if (mSelectedSortOptions[i].equals(sortFromPreferences)) {
                    selectedIndex = i;
                    break;
                }
            }

            // initUi must run before the menu can sort, because sortComparableList uses the
            // adapter that initUi creates.
            initUi();
            handleMenuCreation();
        } else {
            finish();
        }
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.comparable_list, null);
        return view;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes comparables directly, which is valid because the adapter shows that
        // same list in the same order.
        ComparableVehicle v1 = (ComparableVehicle) comparables.get(position);

        final Intent intent = new Intent(this, ComparableDetailActivity.class);
        intent.putExtra(ComparableDetailActivity.COMPARABLE_VEHICLE_VALUE, v1);
        if(v1 instanceof RetailComparableVehicle) {
            intent.putExtra(ComparableDetailActivity.VEHICLE_SOURCES, (Serializable)((RetailComparableVehicle) v1).getVehicleSources());
        }
        // The region is worked out from the report using the comparable's own mileage and price.
        // The subject vehicle's mileage and retail price are sent alongside so the detail screen
        // can compare the two.
        final PricingRegion pricingRegion = pricingReport.getPricingRegion(v1.getMileage(), v1.getPrice());
        intent.putExtra(ComparableDetailActivity.PRICING_REGION_VALUE, pricingRegion);
        if(auctionVehicle != null){
            intent.putExtra(ComparableDetailActivity.MILEAGE_VALUE, auctionVehicle.getMileage());
            intent.putExtra(ComparableDetailActivity.PRICE_VALUE, auctionVehicle.getRetailPrice());
        }else {
            intent.putExtra(ComparableDetailActivity.MILEAGE_VALUE, vehicle.getMileage());
            intent.putExtra(ComparableDetailActivity.PRICE_VALUE, vehicle.getRetailPrice());
            intent.putExtra(ComparableDetailActivity.IS_INVENTORY_VALUE, (vehicle instanceof InventoryVehicle));
        }
        // Request code 11 is shared with the filter screen, so returning from either one triggers
        // the resync in onActivityResult.
        startActivityForResult(intent, 11);
    }

    public void handleMenuCreation() {

        addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                menu.add(0, MENU_SORT_ID, 0, "Sort").setIcon(android.R.drawable.ic_menu_sort_alphabetically);
                // Auction comparables get no Filter item, so MENU_FILTER_ID is only ever selected
                // for retail sources.
                if (!isFromANetComparables) {
                    menu.add(0, MENU_FILTER_ID, 0, "Filter").setIcon(android.R.drawable.ic_menu_add);
                }
                menu.add(0, MENU_GRAPH_ID, 0, "Graph").setIcon(android.R.drawable.ic_menu_gallery);
            }

            @Override
            public void onPrepareMenu(@NonNull Menu menu) {

            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                if (menuItem.getItemId() == MENU_SORT_ID) {
                    sortComparableListDialog();
                    return true;
                } else if (menuItem.getItemId() == MENU_FILTER_ID) {
                    // eBay reports open the filter screen with type 2 and AutoTrader reports with
                    // type 1. Any other source still consumes the click but opens nothing.
                    if (isFromEbayComparables) {
                        filterComparables(2);
                    } else if (isFromAtCarsComparables) {
                        filterComparables(1);
                    }
                    return true;
                } else if (menuItem.getItemId() == MENU_GRAPH_ID) {
                    Intent intent = new Intent(ComparableListActivity.this, ComparableGraphActivity.class);
                    intent.putExtra("pricing_data_source", pricingReport.getSource());
                    // Passing the auction vehicle on lets the graph screen use the same subject as
                    // this list.
                    if(auctionVehicle!= null)intent.putExtra("auction_object", auctionVehicle);

                    startActivity(intent);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onMenuClosed(@NonNull Menu menu) {

            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Opens the filter screen for the given report type with request code 11, so the list is
     * resynced when it returns.
     */
    private void filterComparables(int reportType) {

        Intent intent = new Intent(ComparableListActivity.this, FilterPriceReportActivity.class);
        intent.putExtra("PRICE_REPORT_TYPE", reportType);
        startActivityForResult(intent, 11);

    }

    /**
     * Sets the list adapter to this activity and sorts the comparable based on
     * currently selected sort option.
     */
    private void initUi() {
        // The report is fetched again rather than reused from onCreate, because after a sync the
        // vehicle may hold a newer report for the same source.
        if (auctionVehicle == null) {
            pricingReport = vehicle.getPricingReport(pricingDataSource);
        }else {
            pricingReport = auctionVehicle.getPricingReport(pricingDataSource);
        }

        if ((vehicle != null || auctionVehicle != null) && pricingReport != null) {
            comparables = pricingReport.getFilteredComparables();
            Log.i(TAG, String.format("comparable count: %d", comparables.size()));
            // Every source other than eBay and AutoTrader uses the auction adapter. Each adapter
            // is created before sortComparableList runs, since that method notifies the adapter
            // chosen by the same flags.
            if (!isFromEbayComparables && !isFromAtCarsComparables) {
                aNetadapter = new ANetComparableAdapter(this, R.layout.comparable_item, comparables, pricingReport);
                sortComparableList();
                setListAdapter(aNetadapter);
            } else {
                adapter = new ComparableAdapter(this, R.layout.comparable_item, comparables, pricingReport);
                sortComparableList();
                setListAdapter(adapter);
            }
        }
    }

    /**
     * Sorts the comparable list based on currently selected sort option.
     */
    private void sortComparableList() {
        switch (selectedIndex) {
            case 0:
                Collections.sort(comparables, new ComparableVehicle.PriceComparator());
                break;
            case 1:
                Collections.sort(comparables, new ComparableVehicle.MileageComparator());
                break;
            // Index 2 means distance for retail options but sale date for auction options,
            // matching the third label of each option array.
            case 2:
                if (!isFromANetComparables) {
                    Collections.sort(comparables, new RetailComparableVehicle.DistanceComparator());
                } else {
                    Collections.sort(comparables, new WholesaleComparableVehicle.SaleDateComparator());
                }
                break;
            // Index 3 exists only in ANET_SORT_OPTIONS; for retail sources it leaves the order
            // unchanged.
            case 3:
                if (isFromANetComparables) {
                    Collections.sort(comparables, new WholesaleComparableVehicle.SaleTypeComparator());
                }
                break;
            default:
                break;
        }

        // Notifies whichever adapter initUi created, chosen with the same source test.
        if (isFromEbayComparables || isFromAtCarsComparables) {
            adapter.notifyDataSetChanged();
        } else {
            aNetadapter.notifyDataSetChanged();
        }
        list.invalidate();
    }

    /**
     * Displays a dialog to the user used to select a sort option. On success
     * this activity's call back method for sorting the comparable list will be
     * called.
     */
    private void sortComparableListDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sort Method");

        builder.setSingleChoiceItems(mSelectedSortOptions, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen label is saved under a key in the per-user preferences file before
                // re-sorting, so the next visit restores it in onCreate.
                selectedIndex = which;
                sharedUserPreferences.edit().putString("comparable.sort.filter", mSelectedSortOptions[selectedIndex]).apply();
                sortComparableList();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * When forced, the sync date for this report's source is cleared so the task fetches the
     * report again. Only the current vehicle is synced, which is why onActivityResult requires
     * vehicle to be non-null.
     */
    private void syncPricingReports(boolean forceSync) {
        Log.v(TAG, "syncPricingReports Start");
        if ( forceSync ) {
            vehicle.setSyncDateForReportType(pricingReport.getSource(), null);
        }

        new SyncPricingReportForSourceTask() {
            // The progress dialog is shown before the task runs and dismissed whether the task
            // finishes or is cancelled.
            private ProgressDialog loadingDialog = new ProgressDialog(ComparableListActivity.this);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.setMessage(getString(R.string.loading_comparables));
                loadingDialog.show();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Rebuilds the adapter and re-applies the current sort on whatever report the sync
                // left on the vehicle.
                initUi();
                loadingDialog.dismiss();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                loadingDialog.dismiss();
            }

        }.call(forceSync, pricingReport.getSource(), vehicle);

        Log.v(TAG, "syncPricingReports End");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Auction vehicles are never resynced here. A RESULT_OK return forces a fresh fetch, while
        // any other result still syncs without clearing the sync date.
        if (requestCode == 11 && vehicle != null) {
            syncPricingReports(resultCode == RESULT_OK);
        }
    }

    @Override
    protected int getSupportLayoutResourceId() {
        return android.R.id.list;
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }
}
