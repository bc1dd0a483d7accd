/*
 * Wraps the inherited VIN scanner in a custom layout whose buttons either pick how the next
 * vehicle is added or adjust scanning. Manual entry and quick add return a RESULT_OK intent whose
 * "SCAN_RESULT" extra names the choice, then close the screen. Appraisal type (trade or purchase)
 * and the selected country are stored in the shared Prefs file, and the torch setting in a
 * per-user settings file. Canadian dealers also get a country flag button and a full-screen
 * country dialog that raises the inherited ignoreScans flag until a country is picked. A
 * connectivity receiver registered in onStart and removed in onStop closes the screen whenever the
 * network drops.
 */
package com.privebex.android.truetarget;

import DTVinScanner.DTVinScannerActivity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.Utils;

/**
 * This class sets camera display and handles all the functionality related to scan
 */

public class InvPlusVinScannerActivity extends DTVinScannerActivity {

    /**
     * Log tag used when unregistering the connectivity receiver fails.
     */
    private static final String TAG = "InvPlusVinScanner";

    /**
     * Values returned in the "SCAN_RESULT" extra, so the calling activity can tell which button
     * ended the scan.
     */
    public static final String SCAN_RESULT_ADD_BY_VIN = "ADD_BY_VIN";
    public static final String SCAN_RESULT_QUICK_ADD = "QUICK_ADD";
    public static final String SCAN_CAMERA_NOT_AVAILABLE = "SCAN_CAMERA_NOT_AVAILABLE";

    /**
     * The two appraisal toggles act as a pair: the click handlers always check one and uncheck the
     * other.
     */
    private ToggleButton appraisalTradeToggle, appraisalPurchaseToggle, flashLightToggle;
    private ImageButton scannerCountryType;

    private boolean flashLightMode;
    /**
     * Key for the torch setting, built in initFlashLightSettings as "scanner.flash.mode" plus the
     * user's eid, so each user keeps their own choice.
     */
    private String flashPreference;
    private SharedPreferences mPreferences;
    /**
     * Per-user settings file named "SettingsActivity" plus the user's eid, opened in onCreate
     * before initFlashLightSettings reads from it.
     */
    private SharedPreferences userSettingPreferences;
    private BroadcastReceiver networkConnectionReceiver;
    private TrueTargetApplication app;
    private DealerHelper dealerHelper;
    /**
     * Holds the last toast so showMessage can cancel it before showing the next one.
     */
    Toast mToast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The capture view from the superclass is added into the layout's scanner_container, so
        // the layout must be set before that lookup.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_custom_layout);

        mPreferences = Prefs.get(this);
        app = (TrueTargetApplication) getApplication();
        userSettingPreferences = getSharedPreferences("SettingsActivity" + app.getUser_2().getEid(),
                Context.MODE_PRIVATE);
        dealerHelper = new DealerHelper(this);

        ViewGroup container = (ViewGroup) findViewById(R.id.scanner_container);
        container.addView(getDataCaptureView());

        flashLightToggle = (ToggleButton) findViewById(R.id.scanner_light_btn);
        // Needs app and userSettingPreferences already set, because the torch key and saved mode
        // are read from them.
        initFlashLightSettings();

        Intent intent = getIntent();
        // The "SCAN" extra decides whether a Canadian dealer sees the country dialog at once or
        // goes straight to scanning with the saved country.
        boolean shouldShowCountriesDialog = intent.getBooleanExtra("SCAN", false);

        app = (TrueTargetApplication) this.getApplicationContext();
        if (app.isCanadianDealer()) {
            scannerCountryType = (ImageButton) findViewById(R.id.scanner_country_type);
            if (scannerCountryType != null) {
                scannerCountryType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        scannerCountryType.setClickable(false);
                        countrySelectionDialog();
                    }
                });
            }
        }

        // Trade in/Purchase type handling
        appraisalTradeToggle = (ToggleButton) findViewById(R.id.scanner_trade_type);
        appraisalPurchaseToggle = (ToggleButton) findViewById(R.id.scanner_purchase_type);
        Button quickAdd = (Button) findViewById(R.id.scanner_quick_add_btn);

        // The appraisal toggles and quick add button are made visible only when auction mode is
        // off and no dealer uses basic inventory; otherwise their visibility stays as the layout
        // sets it.
        if (!dealerHelper.isAuctionModeOn() && !dealerHelper.isAnyDealerBasicInventory()) {
            appraisalTradeToggle.setVisibility(View.VISIBLE);
            appraisalPurchaseToggle.setVisibility(View.VISIBLE);
            quickAdd.setVisibility(View.VISIBLE);
            initAppraisalTypeSelection();
        }

        if (app.isCanadianDealer()) {
            if (shouldShowCountriesDialog) {
                countrySelectionDialog();
            } else {
                // Without the dialog, scanning is enabled right away and the flag shows the saved
                // country; with no saved country, setScannerCountryType hides the button.
                scannerCountryType.setClickable(true);
                ignoreScans = false;
                String country = mPreferences.getString("sync.selected_country", null);
                setScannerCountryType(country);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // On every connectivity broadcast the no-network alert flag is cleared, and the screen
        // finishes if the network is gone.
        networkConnectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Alerts.setNoNetworkConnectionAlertIsDisplayed(false);
                if (!OnlineActivity.isNetworkAvailable(context)) {
                    finish();
                }
            }
        };

        registerReceiver(networkConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The try block keeps onStop from failing if unregistering the receiver throws, for
        // example when it is no longer registered.
        if (networkConnectionReceiver != null) {
            try {
                unregisterReceiver(networkConnectionReceiver);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e);
            }
        }
    }

    /**
     * Opens a non-cancelable full-screen dialog, so the only way out is one of the country
     * buttons, whose handlers dismiss it.
     */
    private void countrySelectionDialog() {

        final Dialog dialog = new Dialog(InvPlusVinScannerActivity.this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Utils.getColor(InvPlusVinScannerActivity.this, R.color.semi_transparent)));
        dialog.setContentView(R.layout.select_country_layout);
        dialog.setCancelable(false);
        dialog.show();

        // Raised while the dialog is up; the dismiss listener lowers it again and makes the flag
        // button clickable, undoing what the flag button's click handler did.
        ignoreScans = true;
        initCountryButtons(dialog);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                scannerCountryType.setClickable(true);
                ignoreScans = false;
            }
        });
    }

    /**
     * Each button saves its country code, reads it back and updates the flag before dismissing.
     * apply() updates the in-memory preferences at once, so the read returns the value just
     * written, e.g. "CAN".
     */
    void initCountryButtons(final Dialog dialog) {

        ImageButton canadaBtn = (ImageButton) dialog.findViewById(R.id.country_canada);
        canadaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPreferences.edit().putString("sync.selected_country", "CAN").apply();
                String country = mPreferences.getString("sync.selected_country", null);
                setScannerCountryType(country);
                dialog.dismiss();
            }
        });

        ImageButton usaBtn = (ImageButton) dialog.findViewById(R.id.country_usa);
        usaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPreferences.edit().putString("sync.selected_country", "USA").apply();
                String country = mPreferences.getString("sync.selected_country", null);
                setScannerCountryType(country);
                dialog.dismiss();
            }
        });
    }

    /**
     * Matches case-insensitively, so "can" also shows the Canada flag; null or any other value
     * hides the button.
     */
    private void setScannerCountryType(String country) {

        if (scannerCountryType == null) {
            return;
        }

        if ("CAN".equalsIgnoreCase(country)) {
            scannerCountryType.setVisibility(View.VISIBLE);
            scannerCountryType.setImageDrawable(Utils.getDrawable(getApplicationContext(), R.drawable.canada_flag));
        } else if ("USA".equalsIgnoreCase(country)) {
            scannerCountryType.setVisibility(View.VISIBLE);
            scannerCountryType.setImageDrawable(Utils.getDrawable(getApplicationContext(), R.drawable.usa_flag));
        } else {
            scannerCountryType.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when offline, apart from the alert isNetworkConnected shows; otherwise the
     * caller receives ADD_BY_VIN.
     */
    public void onManualEntryBtnClick(View view) {
        if (!isNetworkConnected()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("SCAN_RESULT", SCAN_RESULT_ADD_BY_VIN);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Same flow as manual entry, but returns QUICK_ADD.
     */
    public void onQuickAddBtnClick(View view) {
        if (!isNetworkConnected()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("SCAN_RESULT", SCAN_RESULT_QUICK_ADD);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * This handles the functionality when user clicks trade type on scanner
     *
     * @param view - the clicked view
     */
    public void onTradeTypeBtnClick(View view) {
        if (!isNetworkConnected()) {
            return;
        }
        appraisalPurchaseToggle.setChecked(false);
        appraisalTradeToggle.setChecked(true);
        // The check reads the preference before it is overwritten below, so the toast appears only
        // when the type actually changes from something other than trade.
        if (!isTradeTypeSelected()) {
            showMessage(getResources().getString(R.string.scanner_trade_appraisal_selected));
        }
        mPreferences.edit()
                .putString("sync.appraisal_type", "Trade")
                .apply();
    }

    /**
     * This handles the functionality when user clicks purchase type on scanner
     */
    public void onPurchaseTypeBtnClick(View view) {
        if (!isNetworkConnected()) {
            return;
        }
        appraisalTradeToggle.setChecked(false);
        appraisalPurchaseToggle.setChecked(true);
        // As with trade, the toast is shown only if purchase was not already the stored type.
        if (!isPurchaseTypeSelected()) {
            showMessage(getResources().getString(R.string.scanner_purchase_appraisal_selected));
        }
        mPreferences.edit()
                .putString("sync.appraisal_type", "Purchase")
                .apply();
    }

    /**
     * Syncs the toggles with the stored appraisal type. When none is stored (the "None" default),
     * "Trade" is written and the trade toggle is checked; when purchase is stored, the purchase
     * check wins.
     */
    public void initAppraisalTypeSelection() {
        if (!isTradeTypeSelected() && !isPurchaseTypeSelected()) {
            mPreferences.edit()
                    .putString("sync.appraisal_type", "Trade")
                    .apply();
            appraisalTradeToggle.setChecked(true);
        } else {
            if (isPurchaseTypeSelected()) {
                appraisalPurchaseToggle.setChecked(true);
            } else if (isTradeTypeSelected()) {
                appraisalTradeToggle.setChecked(true);
            }
        }
    }

    private void initFlashLightSettings() {
        // The toggle is hidden on devices without a torch, but the saved mode is still read and
        // applied below.
        if (!deviceHasTorch()) {
            flashLightToggle.setVisibility(View.GONE);
        } else {
            flashLightToggle.setVisibility(View.VISIBLE);
        }

        flashPreference = "scanner.flash.mode" + app.getUser_2().getEid();
        flashLightMode = userSettingPreferences.getBoolean(flashPreference, false);
        updateFlashLightSetting();
    }

    /**
     * This handles when the user clicks the light toggle button
     */
    public void onLightClick(View view) {
        // Flips the mode, applies it to the torch and toggle, saves it under the per-user key, and
        // toasts the new state.
        flashLightMode = !flashLightMode;
        updateFlashLightSetting();

        SharedPreferences.Editor editor = userSettingPreferences.edit();
        editor.putBoolean(flashPreference, flashLightMode).apply();

        showMessage(flashLightMode ? getString(R.string.scanner_light_on) : getString(R.string.scanner_light_off));
    }

    /**
     * Keeps the torch and the toggle's checked state in step with flashLightMode.
     */
    private void updateFlashLightSetting() {
        switchTorchOn(flashLightMode);
        flashLightToggle.setChecked(flashLightMode ? true : false);
    }

    /**
     * Compares the stored type with the R.string.trade resource; a missing value falls back to
     * "None".
     */
    public boolean isTradeTypeSelected() {
        return mPreferences.getString("sync.appraisal_type", "None")
                .equals(getResources().getString(R.string.trade));
    }


    /**
     * Same comparison against the R.string.purchase resource.
     */
    public boolean isPurchaseTypeSelected() {
        return mPreferences.getString("sync.appraisal_type", "None")
                .equals(getResources().getString(R.string.purchase));
    }

    /**
     * Cancelling the previous toast means rapid clicks replace the message instead of queuing
     * toasts.
     */
    public void showMessage(String message) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Asks the application for the network state and shows the no-network alert when offline, so
     * callers only need to return on false.
     */
    protected boolean isNetworkConnected() {
        boolean networkConnected = ((TrueTargetApplication) getApplication()).isNetworkConnected();
        if (!networkConnected) {
            Alerts.showNoNetworkConnectionAlert(this, true);
        }
        return networkConnected;
    }

}
