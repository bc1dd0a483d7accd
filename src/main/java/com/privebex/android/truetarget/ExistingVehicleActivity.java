/*
 * Takes a VIN from the launching intent, runs a background vehicle search with the country and
 * exclude flags, and then does one of three things. It can show the matching existing appraisals
 * and inventory, warn that the VIN already exists for the selected dealer, or return the VIN and
 * decoded styles to the caller and close. The branch follows the same dealerHelper mode order as
 * the toolbar title: basic inventory first, then auction mode, else appraisals. The lookup methods
 * fill the shared fields styles and inventoryVehicle, which continueToVehicleCreationProcess and
 * the dialog buttons read later.
 */
package com.privebex.android.truetarget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.commonsware.cwac.merge.MergeAdapter;
import com.privebex.android.helper.Alerts;
import com.privebex.android.truetarget.adapter.ExistingVehicleAdapter;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.DrillDownStyles;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Page;
import com.privebex.android.truetarget.domain.SearchVehicleVinResult;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.task.PricingDrilldownStylesTask;
import com.privebex.android.truetarget.web.WebServiceResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExistingVehicleActivity extends OnlineActivity{

    /**
     * Key for the VIN on the result intent sent back to the caller; it differs from VEHICLE_VIN,
     * which is the key read from the incoming intent.
     */
    public static final String EXISTING_VEHICLE_VIN="VIN";
    public static final String VEHICLE_VIN = "VEHICLE_VIN";
    public static final String COUNTRY_ABBREV = "COUNTRY_ABBREV";
    public static final String STYLES = "STYLES";
    private static final String TAG = "ExistingVehicleActivity";

    /**
     * Both flags come from intent extras, default to false, and are only passed on to the search
     * task.
     */
    private boolean excludeTrade;
    private boolean excludeInventory;
    public static final String FOOTER = "FOOTER";
    public static final String EXCLUDE_TRADE = "EXCLUDE_TRADE";
    public static final String EXCLUDE_INVENTORY = "EXCLUDE_INVENTORY";

    private ListView existingVehicleView;
    private String vin;
    private String countryAbbrev;
    /**
     * Set by whichever lookup path runs; it is attached to the result only when non-null, so a
     * null search result returns the VIN alone.
     */
    private List<DrillDownStyles> styles;
    private MergeAdapter adapter;
    private Context context;
    private Dealer dealer;
    /**
     * Left pointing at the matching vehicle, or at the last one examined, after
     * inventoryVehicleExists; the existing-vehicle dialog's positive button opens it.
     */
    private InventoryVehicle inventoryVehicle;
    /**
     * Kept as a field so the button lambdas built in onPostExecute can dismiss it.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG,"onCreate Start");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.existing_vehicle);

        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);
        enableActionBarHomeMenu();
        context = this;
        // Basic inventory is checked before auction mode, so a dealer with both gets the inventory
        // title.
        if(dealerHelper.isAnyDealerBasicInventory()){
            setActionBarTitle(getString(R.string.tabs_inventory));
        }else if(dealerHelper.isAuctionModeOn()){
            setActionBarTitle(getString(R.string.auctions));
        }else{
            setActionBarTitle(getString(R.string.tabs_appraisals));
        }
        dealer = getCurrentlySelectedDealer();

        vin = getIntent().getStringExtra(VEHICLE_VIN);
        countryAbbrev = getIntent().getStringExtra(COUNTRY_ABBREV);
        // A selected dealer's country always replaces the intent extra, even when that country is
        // null or empty; the next line then falls back, e.g. an empty dealer country becomes
        // "USA".
        if(dealer != null) countryAbbrev = dealer.getDealerCountry();
        if(countryAbbrev == null || countryAbbrev.isEmpty()) countryAbbrev = "USA";
        excludeTrade = getIntent().getBooleanExtra(EXCLUDE_TRADE, false);
        excludeInventory = getIntent().getBooleanExtra(EXCLUDE_INVENTORY, false);
        existingVehicleView = findViewById(R.id.existing_vehicle_list);

        // Must run after vin, countryAbbrev and the exclude flags are read, because the task is
        // called with those fields.
        populate();
        initListeners();
        Log.v(TAG,"onCreate End");
    }

    @Override
    protected View inflateBinding(LayoutInflater layoutInflater) {
        return  layoutInflater.inflate(R.layout.existing_vehicle, null);
    }

    private void populate(){
        Log.v(TAG,"populate Start");
        new PricingDrilldownStylesTask() {
            // One progress dialog per task instance, shown in onPreExecute and dismissed in
            // onPostExecute or onCancelled.
            private final ProgressDialog progressDialog = new ProgressDialog(ExistingVehicleActivity.this);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Skips showing a dialog when the activity is already closing; non-auction mode
                // shows a searching message, auction mode shows a loading-styles message.
                if (!isFinishing()) {
                    if (!dealerHelper.isAuctionModeOn()) {
                        progressDialog.setMessage(getString(R.string.searching_vehicle_message));
                    }else{
                        progressDialog.setMessage(getString(R.string.loading_styles));
                    }

                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }

            @Override
            protected void onPostExecute(WebServiceResponse result) {
                super.onPostExecute(result);
                if (!isFinishing()) {
                    progressDialog.dismiss();
                }
                // With a null result no branch runs, so the screen stays open showing an empty
                // list.
                if (result != null) {
                    SearchVehicleVinResult searchVehicleVinResult = result.get(null, SearchVehicleVinResult.class);
                    if (dealerHelper.isAnyDealerBasicInventory()) {
                        // Also fills styles and inventoryVehicle as side effects, which both
                        // buttons below depend on.
                        boolean isVehicleExistInDB = inventoryVehicleExists(searchVehicleVinResult);
                        if (isVehicleExistInDB) {
                            // Falls back to an empty name in the message when no dealer is
                            // selected.
                            String dealerName  = dealer != null ?dealer.getName() : "";
                            dialog = Alerts.getCustomAlert(context);
                            dialog.setCancelable(false);
                            final TextView alertText = dialog.findViewById(R.id.alert_text);
                            alertText.setText(String.format(getString(R.string.vehicle_exists_with_same_vin), vin,dealerName));
                            final Button negativeBtn = dialog.findViewById(R.id.custom_alert_negative_btn);
                            negativeBtn.setText(R.string.cancel);
                            // Cancel closes the activity without calling setResult, so the caller
                            // does not receive the VIN to continue creation.
                            dialog.findViewById(R.id.custom_alert_negative_btn).setOnClickListener(v -> {
                                dialog.dismiss();
                                finish();
                            });
                            final Button positiveBtn = dialog.findViewById(R.id.custom_alert_positive_btn);
                            positiveBtn.setText(R.string.view_vehicle);
                            dialog.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(v -> {
                                dialog.dismiss();
                                startVDP(inventoryVehicle);
                            });
                        }else {
                            continueToVehicleCreationProcess();
                        }
                    }else if (!dealerHelper.isAuctionModeOn()) {
                        buildExistingVehiclesView(searchVehicleVinResult);
                    }else{
                        // Auction mode skips the existing-vehicle check and only needs decoded
                        // styles; without a search result the VIN is reported as undecodable.
                        if(searchVehicleVinResult != null){
                            styles = searchVehicleVinResult.getVins();
                            continueToVehicleCreationProcess();
                        }else{
                            showUnableToDecodeVin();
                        }
                    }

                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // An IllegalArgumentException from dismiss is swallowed so that cancelling cannot
                // crash the screen.
                try {
                    progressDialog.dismiss();
                }
                catch (IllegalArgumentException ignored){

                }
            }
        }.call(vin, countryAbbrev, excludeTrade, excludeInventory);
        Log.v(TAG,"populate End");
    }

    /**
     * Returns true only when a dealer is selected and some unsold inventory vehicle has that
     * dealer's eid; the loop stops at the first such vehicle. Every vehicle visited is cached
     * locally, and a stored copy is preferred over the server copy. Example: results [A of dealer
     * X, B of dealer Y] with dealer Y selected saves A and matches B, returning true with
     * inventoryVehicle = B. With no dealer the whole list is walked and the result stays false.
     */
    private boolean inventoryVehicleExists(SearchVehicleVinResult searchVehicleVinResult){
        boolean doesExist = false;
        if(searchVehicleVinResult != null) {
            Page<InventoryVehicle> inventoryPage = searchVehicleVinResult.getUnsoldInventoryVehicleList();
            // The page count only gates the loop; the loop itself walks getResults().
            int totalExistingItemsCount = inventoryPage != null?inventoryPage.getCount():0;
            styles = searchVehicleVinResult.getVins();
            if(totalExistingItemsCount > 0) {
                LocalVehicleRepository localVehicleRepository = Repository.getInstance(LocalVehicleRepository.class, this);

                for (int i=0; i<inventoryPage.getResults().size();i++) {
                    inventoryVehicle = inventoryPage.getResults().get(i);
                    // A vehicle already stored under the same eid replaces the server copy, so
                    // later screens see the local record.
                    InventoryVehicle savedVehicle = localVehicleRepository.getInventoryVehicleByEid(inventoryVehicle.getEid());
                    if (savedVehicle == null) {
                        localVehicleRepository.saveInventory(inventoryVehicle);
                    } else
                        inventoryVehicle = savedVehicle;
                    if (dealer != null) {
                        String dealerEidExisting = inventoryVehicle.getDealerEid();
                        if (dealer.getEid().equals(dealerEidExisting)) {
                            doesExist = true;
                            break;
                        } else {
                            doesExist = false;
                        }
                    }
                }
            }else{
                doesExist=false;
            }
        }else{
            doesExist=false;
        }

    return doesExist;
    }

    /**
     * Builds a merged list with the appraisal section placed before the inventory section, each
     * with its own header. A footer is appended only when at least one match exists; with no
     * matches or no result, the flow goes straight to continuing creation.
     */
    private void buildExistingVehiclesView(SearchVehicleVinResult searchVehicleVinResult){
        if(searchVehicleVinResult != null) {
            Page<InventoryVehicle> inventoryPage = searchVehicleVinResult.getUnsoldInventoryVehicleList();
            int totalExistingInventoryCount = inventoryPage!=null?inventoryPage.getCount():0;
            int totalExistingAppraisalCount = searchVehicleVinResult.getAppraisalVehicleList()!=null?searchVehicleVinResult.getAppraisalVehicleList().getCount():0;
            styles = searchVehicleVinResult.getVins();
            if (totalExistingAppraisalCount > 0 || totalExistingInventoryCount > 0) {
                adapter = new MergeAdapter();

                if (totalExistingAppraisalCount > 0) {
                    List<Vehicle> existingAppraisalList = getExistingAppraisalList(searchVehicleVinResult);
                    buildAdapter(existingAppraisalList, getString(R.string.existing_appraisal));
                }

                if (totalExistingInventoryCount > 0) {
                    List<Vehicle> existingInventoryList = getExistingInventoryList(inventoryPage);
                    buildAdapter(existingInventoryList, getString(R.string.existing_inventory));
                }

                // The adapter is set before the footer is added; the footer is registered with
                // FOOTER as data and is not selectable, so it never reaches the item click
                // handler.
                existingVehicleView.setAdapter(adapter);

                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View footer = inflater.inflate(R.layout.existing_vehicle_footer, null, false);
                existingVehicleView.addFooterView(footer, FOOTER, false);
            } else {
                continueToVehicleCreationProcess();
            }
        }else {
            // No records found, continue with the process as normal without a existing vehicle record
            continueToVehicleCreationProcess();
        }
    }

    /**
     * Saves each server appraisal not yet stored locally and otherwise uses the stored copy.
     * add(i, …) always appends, because i equals the list size on each pass, so server order is
     * kept. Returns an empty list when the appraisal page is null.
     */
    private List<Vehicle> getExistingAppraisalList(SearchVehicleVinResult searchVehicleVinResult){
        List<Vehicle> existingAppraisalList = new ArrayList<>();
        LocalVehicleRepository localVehicleRepository = Repository.getInstance(LocalVehicleRepository.class, this);
        if(searchVehicleVinResult.getAppraisalVehicleList() != null) {
            for (int i=0; i<searchVehicleVinResult.getAppraisalVehicleList().getResults().size(); i++) {
                AppraisalVehicle appraisalVehicle = searchVehicleVinResult.getAppraisalVehicleList().getResults().get(i);
                AppraisalVehicle savedVehicle = localVehicleRepository.getAppraisalVehicleByEid(appraisalVehicle.getEid());
                if (savedVehicle == null) {
                    localVehicleRepository.saveAppraisal(appraisalVehicle);
                    existingAppraisalList.add(i, appraisalVehicle);
                } else
                    existingAppraisalList.add(i, savedVehicle);
            }
        }
        return existingAppraisalList;
    }

    /**
     * Does the same cache-or-reuse step for an inventory page, again keeping server order, and
     * returns an empty list for a null page.
     */
    private List<Vehicle> getExistingInventoryList(Page<InventoryVehicle> inventoryPage){
        List<Vehicle> existingInventoryList = new ArrayList<>();
        LocalVehicleRepository localVehicleRepository = Repository.getInstance(LocalVehicleRepository.class, this);
        if(inventoryPage != null) {
            for (int i=0; i<inventoryPage.getResults().size(); i++) {
                InventoryVehicle inventoryVehicle = inventoryPage.getResults().get(i);
                InventoryVehicle savedVehicle = localVehicleRepository.getInventoryVehicleByEid(inventoryVehicle.getEid());
                if (savedVehicle == null) {
                    localVehicleRepository.saveInventory(inventoryVehicle);
                    existingInventoryList.add(i, inventoryVehicle);
                } else
                    existingInventoryList.add(i, savedVehicle);
            }
        }
        return existingInventoryList;
    }

    /**
     * Needs adapter to exist already; the label is added before the vehicles so the header appears
     * above its section.
     */
    private void buildAdapter(List<Vehicle> vehicleList, String title){
        ExistingVehicleAdapter vehicleAdapter = new ExistingVehicleAdapter(this, getUser_2(), vehicleList);
        adapter.addView(buildLabel(title));
        adapter.addAdapter(vehicleAdapter);
    }

    private void initListeners(){
        // The clicked item is cast to Vehicle; when the adapter yields null, the vehicle is taken
        // from the row view's tag stored under R.string.Appvehicle.
        existingVehicleView.setOnItemClickListener((parent, view, position, id) -> {
            Vehicle vehicle = (Vehicle) parent.getItemAtPosition(position);
            if(vehicle == null) {
                Log.d(TAG, "initListeners: selected vehicle is null");
                vehicle = (Vehicle) view.getTag(R.string.Appvehicle);
            }
                    startVDP(vehicle);
        });
    }

    /**
     * The vehicle is handed over through the app object instead of the intent, and this activity
     * stays open, so returning from the detail screen lands back here.
     */
    private void startVDP(Vehicle vehicle){
        getTrueTargetApp().setCurrentVehicle(vehicle);
        Intent goToVDP = new Intent(this, VehicleDetailActivity.class);
        goToVDP.putExtra("from_existing_vehicles", true);
        startActivity(goToVDP);
    }

    /**
     * Inflates the shared section header and puts an orange alert icon left of the text; the
     * leading space separates the text from the icon. Returns null if inflation yields null.
     */
    private View buildLabel(String sectionHeader) {
        LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout view = (RelativeLayout)li.inflate(R.layout.section_header, null);
        if (view != null) {
            //prepend a space before the header text
            sectionHeader = " " +sectionHeader;
            TextView sectionTV = view.findViewById(R.id.sectionHeaderImg);
            sectionTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alert_icon_orange,0,0,0);
            sectionTV.setText(sectionHeader);
        }
        return view;
    }

    /**
     * Click handler that continues with the vehicle creation process.
     */
    public void createNewAppraisal(View v){
        continueToVehicleCreationProcess();
    }

    /**
     * Click handler that closes this screen.
     */
    public void cancelNewAppraisal(View v){
        finish();
    }

    /**
     * Reports success to the caller with the VIN under EXISTING_VEHICLE_VIN and, when set, the
     * styles list. The cast requires the list from getVins to be Serializable at runtime. The
     * activity then finishes, so it must be the last step of any path.
     */
    private void continueToVehicleCreationProcess(){
        Intent resultIntent = new Intent();
        resultIntent.putExtra(ExistingVehicleActivity.EXISTING_VEHICLE_VIN, vin);
        if(styles != null) {
            resultIntent.putExtra(STYLES,(Serializable)styles);
        }
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Returns the country used for the search, after the dealer override and the "USA" fallback.
     */
    public String getCountryAbbrev() {
        return countryAbbrev;
    }

    public String getVin() {
        return vin;
    }

    /**
     * Only an OK button is shown, and pressing it closes the activity; because the alert is
     * cancelable, dismissing it with back leaves the screen open without a result.
     */
    private void showUnableToDecodeVin() {
        AlertDialog alertDialog = Alerts.getCustomAlert(ExistingVehicleActivity.this);
        alertDialog.setCancelable(true);
        final TextView alertText = alertDialog.findViewById(R.id.alert_text);
        alertText.setText(R.string.unable_to_decode_vin);
        alertDialog.findViewById(R.id.custom_alert_negative_btn).setVisibility(View.GONE);
        final Button positiveBtn1 = alertDialog.findViewById(R.id.custom_alert_positive_btn);
        positiveBtn1.setText(R.string.ok);
        alertDialog.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(v -> {
            alertDialog.dismiss();
            finish();
        });
    }
}
