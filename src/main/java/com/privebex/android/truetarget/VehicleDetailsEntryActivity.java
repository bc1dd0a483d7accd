/*
 * Collects the odometer reading, plus mode-specific details, for one vehicle identified by the
 * VIN, category and drill-down style carried in the launching intent, then submits it to create a
 * record. The dealer helper's mode flags are checked in the same order at setup and at submit
 * time: basic inventory first, then auction, then appraisal, so the fields shown match the request
 * sent. Requests go through VehicleManager or RunListManager with this activity as listener. The
 * callbacks either store the created vehicle and open VehicleDetailActivity, or show an error
 * dialog; both branches end by finishing this screen.
 */
package com.privebex.android.truetarget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.RestfulMessageFactory;
import com.privebex.android.helper.SimpleVehicle;
import com.privebex.android.helper.StockNumericInputFilter;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.DrillDownStyles;
import com.privebex.android.truetarget.domain.InventoryStatus;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.RunListVehicle;
import com.privebex.android.truetarget.domain.StyleCategory;
import com.privebex.android.truetarget.domain.VehicleCondition;
import com.privebex.android.truetarget.manager.RunListManager;
import com.privebex.android.truetarget.manager.VehicleManager;
import com.privebex.android.truetarget.repository.StyleRepository;
import com.privebex.android.truetarget.repository.db.DbStyleRepository;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;
import com.privebex.android.truetarget.repository.web.WebVehicleRepository;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VehicleDetailsEntryActivity extends OnlineActivity implements
        VehicleManager.OnAddAppraisalResponseListener, VehicleManager.OnAddInventoryResponseListener {

    /**
     * Intent extra keys read in onCreate: the VIN as a string, the category and drill-down style
     * as Serializable values.
     */
    public static final String EXTRA_VIN = "EXTRA_VIN";
    public static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";
    public static final String DRILLDOWN_STYLE = "DRILLDOWN_STYLE";

    /**
     * Created once in onCreate with this activity as context; styleRepo decides whether the style
     * description is shown.
     */
    private StyleRepository styleRepo;
    private WebVehicleRepository webVehicleRepo;
    private DbVehicleRepository dbVehicleRepo;

    private StyleCategory category;
    private DrillDownStyles drillDownStyle;
    private EditText mileageEditText;
    /**
     * The stock number and condition fields are assigned only in basic-inventory mode and stay
     * null otherwise; only the inventory submit path reads them.
     */
    private EditText stockNumberEditText;
    private TextInputEditText conditionEditText;
    private String vin;
    private String dealerCountry;
    private Button addButton;
    private TextView odometerTypeTV;
    private Context context;

    /**
     * Filled with one radio button per inventory status in setupStatus; its checked id drives both
     * validation and the submitted status.
     */
    RadioGroup statusRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so anonymous listeners and helper calls can reach the activity.
        context = this;

        // Data Access
        styleRepo = new DbStyleRepository(context);
        webVehicleRepo = new WebVehicleRepository(context);
        dbVehicleRepo = new DbVehicleRepository(context);

        // Any extra may be absent and then stays null; setUpActivity copes with that for the
        // description, but auction submission dereferences category and drillDownStyle, so that
        // mode needs both extras.
        Intent intent = getIntent();
        vin = intent.getStringExtra(EXTRA_VIN);
        category = (StyleCategory) intent.getSerializableExtra(EXTRA_CATEGORY);
        drillDownStyle = (DrillDownStyles) intent.getSerializableExtra(DRILLDOWN_STYLE);

        // Runs after the extras are read because the description and the default stock number
        // depend on them.
        setUpActivity();
    }

    @Override
    protected View inflateBinding(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.mileage_entry, null);
    }

    private void setUpActivity() {
        setContentView(R.layout.mileage_entry);
        setSupportActionBar((Toolbar) findViewById(R.id.custom_toolbar));
        enableActionBarHomeMenu();

        // Auction mode only asks for the odometer, so it gets its own title.
        if(dealerHelper.isAuctionModeOn()){
            setActionBarTitle(getResources().getString(R.string.vehicle_odometer));
        }else{
            setActionBarTitle(getResources().getString(R.string.vehicle_details_header));
        }

        // Style description
        TextView styleDescriptionTV = findViewById(R.id.style_description);
        // The description appears only when a category is given and the repository reports
        // ancestor categories for it. The drill-down style's description wins over the category's,
        // and the VIN goes on a second line. With no such category the VIN alone is shown, and
        // with neither the view is removed from the layout.
        if (category != null && styleRepo.getAncestorCategories(category)) {
            if (drillDownStyle != null) {
                styleDescriptionTV.setText(drillDownStyle.getDescription());
            } else {
                styleDescriptionTV.setText(category.getDescription());
            }
            if (vin != null) {
                styleDescriptionTV.append("\n" + vin);
            }
        } else if (vin != null) {
            styleDescriptionTV.setText(vin);
        } else {
            styleDescriptionTV.setVisibility(View.GONE);
        }

        // This mode order must match addVehicle so the submitted request uses the fields the user
        // saw.
        if (dealerHelper.isAnyDealerBasicInventory()) {
            setupInventoryDetailsUI();
        }
        else if(dealerHelper.isAuctionModeOn()) {
            setupAuctionUI();
        }
        else {
            setupAppraisalsDetailsUI();
        }

        // The mileage field is set up after the mode-specific views so it takes focus last, and
        // the keyboard is then shown for it.
        setMileageEditText();
        setupOdometerType();
        showKeyBoard();

        setUpAddButton();
    }

    private void setMileageEditText(){
        mileageEditText = findViewById(R.id.mileage_edit_text);
        // Eight characters cap the reading at 99,999,999, which still fits in an int (max
        // 2,147,483,647) when getMileage parses it.
        mileageEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        mileageEditText.setText("");

        // In inventory mode Next lets the user go on to the further inventory fields; elsewhere
        // the odometer is the only input, so Done is offered.
        if(dealerHelper.isAnyDealerBasicInventory()){
            mileageEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }else{
            mileageEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        mileageEditText.requestFocus();
    }

    private void setUpAddButton(){
        addButton = findViewById(R.id.add_appraisal_button);
        // Every mode submits through this one button; addVehicle picks the request.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               addVehicle();
            }
        });
    }

    /**
     * Auction mode needs only the odometer, so both detail sections are hidden.
     */
    private void setupAuctionUI(){
        findViewById(R.id.appraisal_details).setVisibility(View.GONE);
        findViewById(R.id.inventory_details_layout).setVisibility(View.GONE);
    }

    private void setupAppraisalsDetailsUI(){
        findViewById(R.id.appraisal_details).setVisibility(View.VISIBLE);
        findViewById(R.id.inventory_details_layout).setVisibility(View.GONE);
    }

    /**
     * setupCondition must follow setupStockNumber before any user input, because the stock field's
     * Next action clicks conditionEditText.
     */
    private void setupInventoryDetailsUI() {
        findViewById(R.id.appraisal_details).setVisibility(View.GONE);
        findViewById(R.id.inventory_details_layout).setVisibility(View.VISIBLE);
        setupStockNumber();
        setupCondition();
        setupStatus();
    }

    private void setupStockNumber(){
        // The stock field is created in code, not inflated, and is added to its TextInputLayout at
        // the end of this method.
        stockNumberEditText = new EditText(this);

        // UI: default stock number is the last 8 characters of the VIN
        if (vin != null) {
            // Requires a VIN of at least eight characters. Example: for a 17-character VIN the
            // substring starts at index 9 and keeps characters 9 to 16.
            stockNumberEditText.setText(vin.substring(vin.length() - 8));
        }
        TableLayout.LayoutParams params = new TableLayout.LayoutParams();
        // Converts 15dp to pixels by screen density; at density 2.0 that gives 30 px, truncated by
        // the cast.
        int dp15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                getResources().getDisplayMetrics());
        params.setMargins(dp15, dp15, dp15, dp15);
        stockNumberEditText.setLayoutParams(params);

        // Stock number filters, upper case, limited length
        List<InputFilter> filters = new ArrayList<>(Arrays.asList(stockNumberEditText.getFilters()));
        filters.add(new StockNumericInputFilter());
        filters.add(new InputFilter.AllCaps());
        filters.add(new InputFilter.LengthFilter(context.getResources().getInteger(R.integer.stock_max_length)));
        InputFilter[] newFilters = new InputFilter[filters.size()];
        newFilters = filters.toArray(newFilters);
        stockNumberEditText.setFilters(newFilters);

        stockNumberEditText.setSingleLine();
        stockNumberEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Puts the cursor after the prefilled VIN suffix so the user edits from the end.
        stockNumberEditText.setSelection(stockNumberEditText.getText().length());
        stockNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Next opens the condition picker by simulating a click on its field and hides the
                // keyboard, since the picker is a dialog; returning true consumes the action so
                // focus is not also moved.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    conditionEditText.callOnClick();
                    hideKeyBoard();
                    return true;
                } else {
                    return false;
                }
            }
        });
        TextInputLayout stockNumberLayout = findViewById(R.id.stock_number_layout);
        stockNumberLayout.addView(stockNumberEditText);
    }

    private void setupCondition(){
        conditionEditText = findViewById(R.id.condition_edit_text);
        conditionEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is rebuilt on each click so its preselected row follows the field's
                // current text.
                final String[] conditionList = VehicleCondition.ids();
                ArrayAdapter adapter = new ArrayAdapter<String>(VehicleDetailsEntryActivity.this,
                        android.R.layout.select_dialog_singlechoice, conditionList);
                int checkedItem = VehicleCondition.indexOfId(conditionEditText.getText().toString());
                new AlertDialog.Builder(VehicleDetailsEntryActivity.this)
                        .setTitle(getString(R.string.prompt_select_condition))
                        .setSingleChoiceItems(adapter, checkedItem,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Writes the chosen id back into the field, where
                                        // getMissingElements and addInventory read it.
                                        conditionEditText.setText(conditionList[which]);
                                        dialog.dismiss();
                                    }
                                }
                        ).create().show();
            }
        });
    }

    private void setupStatus(){
        statusRadioGroup = (RadioGroup) findViewById(R.id.status_group);
        // Weight 1.0 on every button splits the group's width evenly among the statuses; the one
        // params object is shared by all buttons.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f
        );
        for (String name : InventoryStatus.nameIds()) {
            // Buttons get no explicit id; RadioGroup assigns one when a child without an id is
            // added, and getCheckedRadioButtonId later returns that id, or -1 when none is chosen.
            RadioButton button = new RadioButton(this);
            button.setText(name);
            button.setLayoutParams(params);
            statusRadioGroup.addView(button);
        }
    }

    private void setupOdometerType() {
        odometerTypeTV = findViewById(R.id.odometer_type);
        // Only Canadian dealers can switch units: the label starts at kilometers in link colour
        // and each tap flips it. Other dealers get fixed miles in black.
        boolean isCanDealer = dealerHelper.isAnyDealerCanadian();
        if (isCanDealer) {
            odometerTypeTV.setTextColor(getResources().getColor(R.color.ds_link_color));
            odometerTypeTV.setText(context.getString(R.string.odometer_kilometers));
            odometerTypeTV.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // The label text itself holds the chosen unit; addInventory reads it back to
                    // build the odometer type.
                    if (Utils.getEditTextString(odometerTypeTV).equals(context.getString(R.string.odometer_kilometers))) {
                        odometerTypeTV.setText(context.getString(R.string.odometer_miles));
                    } else {
                        odometerTypeTV.setText(context.getString(R.string.odometer_kilometers));
                    }
                }
            });
        } else {
            odometerTypeTV.setTextColor(getResources().getColor(R.color.black));
            odometerTypeTV.setText(context.getString(R.string.odometer_miles));
        }
    }

    private void addVehicle() {
        // Resets the shared flag before the connectivity check so a no-network alert can appear
        // again on this tap.
        Alerts.setNoNetworkConnectionAlertIsDisplayed(false);
        // Nothing is submitted while offline; isNetworkConnectedAndNotify handles the notice.
        if (isNetworkConnectedAndNotify()) {
            if (dealerHelper.isAnyDealerBasicInventory()) {
                addInventory();
            }
            else if(dealerHelper.isAuctionModeOn()){
                addAuctions();
            }
            else {
                addAppraisal();
            }
        }
    }

    private void addAuctions() {
        if (mileageEditText.getText().toString().trim().isEmpty()) {
            Alerts.showErrorAlert(getString(R.string.enter_odometer), this);
        } else {
            hideKeyBoard();

            // Run List: Get odometer
            int mileage = getMileage();

            // The result is set before the request starts, so the caller sees RESULT_OK even when
            // the screen later closes through the error dialog.
            setResult(RESULT_OK);
            showOnlineProgressDialog(getString(R.string.loading));

            RunListManager runListManager = new RunListManager(context);
            // The reply arrives in this activity's onCreateAuctionResponse.
            runListManager.setCreateAuctionResponseListener(this);

            AuctionVehicle auctionVehicle = getAuctionVehicle(vin , mileage, category.getDescription(), drillDownStyle );
            runListManager.addAuctionVehicle(auctionVehicle);
        }
    }

    private AuctionVehicle getAuctionVehicle(String vin, int mileage, String style, DrillDownStyles drillDownStyle ) {
        AuctionVehicle auctionVehicle = new AuctionVehicle();
        auctionVehicle.setType("AuctionVehicle");
        auctionVehicle.setVin(vin);
        auctionVehicle.setMileage(mileage);
        // The drill-down year is a string parsed here; a non-numeric year throws
        // NumberFormatException.
        auctionVehicle.setYear(Integer.parseInt(drillDownStyle.getYear()));
        auctionVehicle.setMake(drillDownStyle.getMakeName());
        auctionVehicle.setModel(drillDownStyle.getModelName());
        auctionVehicle.setVinStyleEid(drillDownStyle.getVinStyleEid());
        // The style text is the category description passed by addAuctions, while make, model and
        // style id come from the drill-down style.
        auctionVehicle.setStyle(style);
        auctionVehicle.setDealerEid(dealerHelper.getNewAppraisalDealerSetting());
        return auctionVehicle;
    }

    private void addAppraisal() {
        if (mileageEditText.getText().toString().trim().isEmpty()) {
            Alerts.showErrorAlert(getString(R.string.enter_odometer), this);
        }
        else
        {
            // As in auction mode, RESULT_OK is set before the request is sent.
            setResult(RESULT_OK);
            showOnlineProgressDialog(getString(R.string.loading));
            hideKeyBoard();
            VehicleManager vehicleManager;
            String vehicleMileage = Utils.getEditTextString(mileageEditText);
            // Blank text was rejected above, so the 0 branch is only a guard; "45000" becomes
            // 45000.
            int miles = (vehicleMileage.equals("") ) ? 0 : Integer.valueOf(vehicleMileage);

            vehicleManager = new VehicleManager(this);
            vehicleManager.setAddAppraisalResponseListener(this);
            // The four checkbox flags are read from the appraisal section at submit time;
            // onAddAppraisalResponse receives the result.
            vehicleManager.createAppraisal(category, vin, miles, isSightUnseen(), isLeaseReturn(), isRental(), isRetailEligible());
        }
    }

    private void addInventory() {
        // All required inventory inputs are checked together so a single alert lists every missing
        // item.
        String missingElements = getMissingElements();
        if (!missingElements.isEmpty()) {
            Alerts.showErrorAlert(getString(R.string.information_missing) + missingElements, this);
        } else {
            setResult(RESULT_OK);
            showOnlineProgressDialog(getString(R.string.loading));
            hideKeyBoard();
            int miles = getMileage();
            String sn = Utils.getEditTextString(stockNumberEditText);
            String condition = Utils.getEditTextString(conditionEditText);
            // Validation guaranteed a checked button, so this finds one of the status buttons
            // added in setupStatus.
            int statusRadioId = statusRadioGroup.getCheckedRadioButtonId();
            RadioButton statusRadioButton = (RadioButton) statusRadioGroup.findViewById(statusRadioId);
            // Maps the button label back to its InventoryStatus and sends that status's numeric id
            // as a string.
            int statusId = InventoryStatus.getValueOfNameId(statusRadioButton.getText().toString()).getId();

            // Selected country, falling back to the dealer country
            SharedPreferences prefs = Prefs.get(this);
            // The synced country choice in preferences wins; the dealer country is used only when
            // that key is unset.
            String selectedDealerCountry = prefs.getString(
                    "sync.selected_country", getDealerCountry());
            // Example: the label "mi" sends "Y"; any other label, kilometers included, sends "K".
            String odometerType = Utils.getEditTextString(odometerTypeTV).equals("mi") ? "Y" : "K";

            VehicleManager vehicleManager;
            vehicleManager = new VehicleManager(this);
            vehicleManager.setAddInventoryResponseListener(this);
            SimpleVehicle simpleVehicle = new SimpleVehicle(vin, selectedDealerCountry, category,
                    miles, sn, condition, (String.valueOf(statusId)), odometerType, getDealerEid());
            vehicleManager.createInventory(simpleVehicle);
        }
    }

    /**
     * Returns the resource messages for each missing input, concatenated in a fixed order:
     * odometer, condition, stock number, status. An empty string means the form is complete. It
     * reads inventory-only fields, so it suits only that mode.
     */
    private String getMissingElements() {
        String missing = "";
        if (mileageEditText.getText().toString().trim().isEmpty()) {
            missing = missing.concat(getString(R.string.missing_odometer));
        }
        if (conditionEditText.getText().toString().trim().isEmpty()) {
            missing = missing.concat(getString(R.string.missing_condition));
        }
        if (stockNumberEditText.getText().toString().trim().isEmpty()) {
            missing = missing.concat(getString(R.string.missing_stock_number));
        }
        // -1 is RadioGroup's value when no button is checked.
        if (statusRadioGroup.getCheckedRadioButtonId() == -1) {
            missing = missing.concat(getString(R.string.missing_status));
        }

        return missing;
    }

    /**
     * Blank text yields 0 rather than a parse error; "12345" gives 12345.
     */
    private int getMileage() {
        String odomoter = Utils.getEditTextString(mileageEditText);
        return (odomoter.equals("")) ? 0 : Integer.valueOf(odomoter);
    }

    @Override
    public void onAddAppraisalResponse(AppraisalVehicle appraisalVehicle) {
        dismissOnlineProgressDialog();

        // A reply counts as a created appraisal only with a non-blank eid and a nonzero year;
        // anything else, null included, shows the no-match error and finishes.
        if (appraisalVehicle != null && appraisalVehicle.getEid() != null
                && appraisalVehicle.getEid().trim().length() > 0 && appraisalVehicle.getYear() != 0) {

            SharedPreferences prefs = Prefs.get(this);
            // Same preference-first country rule as addInventory, but the fallback is the
            // currently selected dealer's country.
            String country = prefs.getString("sync.selected_country",
                    getCurrentlySelectedDealer().getDealerCountry());
            appraisalVehicle.setCountryAbbrev(country);

            // Example: "CAN" or "can" gives "K"; any other country gives "Y".
            String odometerType = country.equalsIgnoreCase("CAN") ? "K" : "Y";
            appraisalVehicle.setOdometerLabelType(odometerType);
            // Stored on the application object before the detail screen is started.
            getTrueTargetApp().setCurrentVehicle(appraisalVehicle);

            startAppraisalVDP();
        } else {
            showErrorAndFinish(getString(R.string.unable_to_create_appraisal) + ":\n\n"
                    + getString(R.string.unable_to_find_a_vehicle_that_matches_this_vin));
        }
    }

    @Override
    public void onAddInventoryResponse(SimpleVehicleResponse vehicleResponse) {
        dismissOnlineProgressDialog();
        // Server messages take priority over a returned vehicle. A reply with no messages and no
        // vehicle eid matches neither branch, so only the progress dialog closes and this screen
        // stays open.
        if (vehicleResponse != null) {
            // Error adding inventory
            if (vehicleResponse.getMessages() != null && vehicleResponse.getMessages().size() > 0) {
                showErrorAndFinish(RestfulMessageFactory.getAddInventoryErrorMessage(vehicleResponse.
                                getMessages(), context, vin, Utils.getEditTextString(stockNumberEditText),
                        getCurrentlySelectedDealer().getName())
                );
            }

            // Add successful
            else if (vehicleResponse.getVehicle() != null &&
                    vehicleResponse.getVehicle().getEid() != null
                    && vehicleResponse.getVehicle().getEid().trim().length() > 0) {

                InventoryVehicle inventoryVehicle = vehicleResponse.getInventoryVehicle();
                getTrueTargetApp().setCurrentVehicle(inventoryVehicle);
                startAppraisalVDP();
            }
        } else {
            // General error
            showErrorAndFinish(getString(R.string.unable_to_create_inventory));
        }
    }

    private void startAppraisalVDP() {
        // Clears InventoryActivity's static inventory state before the details open.
        InventoryActivity.resetInventory();

        Intent i = new Intent(this, VehicleDetailActivity.class);
        // Tells the detail screen it was reached by creating a record.
        i.putExtra("from_appraisal_creation", true);
        startActivity(i);

        setResult(RESULT_OK);
        // Finishing removes this form from the back stack, so Back from the details does not
        // return to it.
        finish();
    }

    private boolean isSightUnseen() {
        return ((CheckBox) findViewById(R.id.sight_unseen_cb)).isChecked();
    }

    private boolean isLeaseReturn() {
        return ((CheckBox) findViewById(R.id.lease_return_cb)).isChecked();
    }

    private boolean isRental() {
        return ((CheckBox) findViewById(R.id.rental_cb)).isChecked();
    }

    private boolean isRetailEligible() {
        return ((CheckBox) findViewById(R.id.retail_eligible_cb)).isChecked();
    }

    @Override
    public void OnFoundRunListVehicleResponse(RunListVehicle foundVehicle) {
        super.OnFoundRunListVehicleResponse(foundVehicle);
        dismissOnlineProgressDialog();
    }

    public void showKeyBoard(){
       InputMethodManager inputMethodManager = (InputMethodManager)
               getSystemService(Context.INPUT_METHOD_SERVICE);

       if(inputMethodManager != null){
           // SHOW_FORCED toggles the keyboard on for the focused odometer field; as a toggle, a
           // second call would hide it again, so it runs once at setup.
           inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
       }
    }

    public void hideKeyBoard(){
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        if(inputMethodManager != null){
            // The mileage field's window token identifies this activity's window, so the keyboard
            // closes whichever field has focus.
            inputMethodManager.hideSoftInputFromWindow(mileageEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onCreateAuctionResponse(AuctionVehicle auctionVehicle) {
        // A null reply means the auction vehicle was not created; otherwise the base class handles
        // it and the screen closes with RESULT_OK.
        if (null == auctionVehicle) {
            showErrorAndFinish(getString(R.string.vehicle_create_error));
        }else {
            super.onCreateAuctionResponse(auctionVehicle);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The activity finishes only when OK is pressed, so the message stays on screen until the user
     * dismisses it.
     */
    private void showErrorAndFinish(String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }
}
