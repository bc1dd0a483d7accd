/*
 * Shows one run list vehicle passed in the AUCTION_VALUE extra: a header with title, VIN, mileage,
 * colour and photo, then auction details and further vehicle facts, with blank values shown as the
 * "na" string. On creation it looks up a stored auction vehicle with the same VIN and the current
 * appraisal dealer, and its one button either opens that record or starts creating one. Creating
 * decodes the VIN, uses the only style found or asks the user to choose one (request 51), and
 * sends the new vehicle through RunListManager. The result comes back in onCreateAuctionResponse,
 * which updates the button. Back and up both finish with a slide-out animation.
 */
package com.privebex.android.truetarget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.RunListVehicle;
import com.privebex.android.truetarget.domain.StyleCategory;
import com.privebex.android.truetarget.manager.RunListManager;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;
import com.privebex.android.truetarget.task.WebDecodeVinTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.DSStaticTextPairView;
import com.privebex.android.widget.DSVehicleDetailsCellView;

import java.util.ArrayList;

public class RunListVehicleDetailActivity extends OnlineActivity {
    /**
     * Intent extra key under which callers pass the serialized RunListVehicle this screen
     * displays.
     */
    public static String AUCTION_VALUE = "AUCTION_VALUE";
    private ViewHolder ui;
    private Context mContext;
    private Dealer mCurrentDealer;

    private RunListVehicle runListVehicle;
    /**
     * Stored auction vehicle for this VIN and dealer, or null. It decides the button's label and
     * action, and it is replaced after a successful create.
     */
    private AuctionVehicle auctionVehicle;
    private DSVehicleDetailsCellView dsVehicleDetailsCellView;
    private DSStaticTextPairView gradeTPV;
    private DSStaticTextPairView conditionTPV;
    private DSStaticTextPairView transmissionTPV;
    private DSStaticTextPairView fuelTypeTPV;
    private DSStaticTextPairView saleDateTPV;
    private DSStaticTextPairView locationTPV;
    private DSStaticTextPairView sellerTPV;
    private DSStaticTextPairView runTPV;
    private DSStaticTextPairView laneTPV;
    private Button addToPhysicalAuctionBTN;
    /**
     * Indeterminate, cancelable dialog shown while the VIN is being decoded.
     */
    private ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.runlist_detail_view);

        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);
        enableActionBarHomeMenu();

        mContext = this;
        // Every view lookup in the init methods goes through this holder, so it must exist before
        // init runs.
        ui = new ViewHolder(findViewById(android.R.id.content));

        // The title is optional; the same extra is also forwarded to the photo screen.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("title")) {
            setTitle(getIntent().getExtras().getString("title"));

        }
        // This dealer is used for the lookup of an existing record and becomes the owner of any
        // auction vehicle created here.
        mCurrentDealer = new DealerHelper(mContext).getNewAppraisalDealer();
        runListVehicle = (RunListVehicle) getIntent().getSerializableExtra(AUCTION_VALUE);

        // init must come first, because getMatchingPAVehicle ends in updateAddToPA, which uses the
        // button that init looks up.
        init();
        getMatchingPAVehicle();

    }

    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        return inflater.inflate(R.layout.runlist_detail_view, null);
    }

    private void init() {
        initLoadingDialog();
        initHeader();
        initAuctionInformation();
        initAdditionalInformation();
        initAddToPhysicalAuction();
    }

    private void initLoadingDialog() {
        loadingDialog = new ProgressDialog(mContext);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(true);
    }

    private void initHeader() {
        dsVehicleDetailsCellView = (DSVehicleDetailsCellView) ui.getView(R.id.vehicle_details_cell);
        String formattedMileage = runListVehicle.getVehicle().getFormattedMileage();

        String exteriorColorDisplay = runListVehicle.getVehicle().getExteriorColorDisplay();
        // The third line joins the formatted mileage and the exterior colour with " | ", so
        // mileage text M and colour C show as "M | C".
        dsVehicleDetailsCellView.setText(runListVehicle.getVehicle().getTitle(), runListVehicle.getVehicle().getVin(), formattedMileage + " | " + exteriorColorDisplay);
        dsVehicleDetailsCellView.setImage(runListVehicle.getPhysicalAuction().getVehicleImageUrl(), Utils
                .getDrawable(mContext, R.drawable.default_vehicle_image));
        dsVehicleDetailsCellView.setOnImageClickListener(getOnPhotoClickListener());

    }


    private void initAuctionInformation() {
        saleDateTPV = (DSStaticTextPairView) ui.getView(R.id.sale_date_tpv);

        // The sale date goes through the date formatter instead of getValue, so it gets no "na"
        // fallback.
        String formattedSaleDate = StringFormatHelper.formatDate(this, runListVehicle.getPhysicalAuction().getSaleDate());
        saleDateTPV.setRightText(formattedSaleDate);
        locationTPV = (DSStaticTextPairView) ui.getView(R.id.auction_location_tpv);
        locationTPV.setRightText(getValue(runListVehicle.getPhysicalAuction().getAuctionLocation()));
        locationTPV.setMultilineRightText();
        sellerTPV = (DSStaticTextPairView) ui.getView(R.id.seller_tpv);
        sellerTPV.setRightText(getValue(runListVehicle.getPhysicalAuction().getSeller().getName()));
        sellerTPV.setMultilineRightText();
        laneTPV = (DSStaticTextPairView) ui.getView(R.id.lane_tpv);
        laneTPV.setRightText(getValue(runListVehicle.getPhysicalAuction().getLaneNumber()));
        runTPV = (DSStaticTextPairView) ui.getView(R.id.run_tpv);
        runTPV.setRightText(getValue(runListVehicle.getPhysicalAuction().getRunNumber()));

    }

    private void initAdditionalInformation() {
        gradeTPV = (DSStaticTextPairView) ui.getView(R.id.grade_tpv);
        gradeTPV.setRightText(getValue(runListVehicle.getPhysicalAuction().getVehicleGrade()));
        conditionTPV = (DSStaticTextPairView) ui.getView(R.id.condition_tpv);
        conditionTPV.setRightText(getValue(runListVehicle.getVehicle().getCondition()));
        transmissionTPV = (DSStaticTextPairView) ui.getView(R.id.transmission_tpv);
        transmissionTPV.setRightText(getValue(runListVehicle.getVehicle().getTransmission()));
        fuelTypeTPV = (DSStaticTextPairView) ui.getView(R.id.fuel_type_tpv);
        fuelTypeTPV.setRightText(getValue(runListVehicle.getVehicle().getFuelType()));
    }

    private void initAddToPhysicalAuction() {
        addToPhysicalAuctionBTN = (Button) ui.getView(R.id.add_to_auction_btn);
    }

    private View.OnClickListener getOnPhotoClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo screen opens only when the image URL is non-null and not blank after
                // trimming; otherwise a tap does nothing.
                if (runListVehicle.getPhysicalAuction().getVehicleImageUrl() != null
                        && !runListVehicle.getPhysicalAuction().getVehicleImageUrl().trim().equals("")) {
                    Intent intent = new Intent(RunListVehicleDetailActivity.this, PhotoViewActivity.class);
                    intent.putExtra("PHOTO_URL", runListVehicle.getPhysicalAuction().getVehicleImageUrl());
                    if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("title")) {
                        intent.putExtra("title", getIntent().getExtras().getString("title"));
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                }
            }
        };
    }

    /**
     * The label is set from auctionVehicle now, but the listener reads the field again at click
     * time, so once a create succeeds the same button opens the new record.
     */
    private void updateAddToPA() {

        if (auctionVehicle != null) {
            addToPhysicalAuctionBTN.setText(R.string.view_auction_vehicle);
        } else {
            addToPhysicalAuctionBTN.setText(R.string.add_to_auction_list);
        }
        addToPhysicalAuctionBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (auctionVehicle != null) {
                    loadAuctionVehicle();
                } else {
                    getStylesForVin(runListVehicle.getVehicle().getVin());
                }
            }
        });
    }

    private void getMatchingPAVehicle() {
        DbVehicleRepository repository = new DbVehicleRepository(mContext);
        // The match uses the run list VIN together with the current dealer's eid.
        auctionVehicle = repository.getAuctionVehicleByVinAndDealer(runListVehicle.getVehicle().getVin(), mCurrentDealer.getEid());
        updateAddToPA();
    }

    /**
     * The VIN is decoded for "USA". Zero styles shows an error alert, exactly one creates the
     * auction vehicle directly, and two or more open the style selection screen with request 51.
     */
    private void getStylesForVin(String vin) {
        new WebDecodeVinTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.setMessage(getString(R.string.loading_style));
                loadingDialog.show();
            }

            @Override
            protected void onPostExecute(ArrayList<StyleCategory> styles) {

                super.onPostExecute(styles);
                // The dialog is dismissed before branching, so an error alert or the selection
                // screen does not appear under a spinner.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (styles.size() == 0) {
                    Alerts.showAlert(getString(R.string.error), getString(R.string.no_style_info), mContext);
                } else if (styles.size() == 1) {
                    createAuctionVehicle(styles.get(0).getEid());
                } else {
                    startSelectStyleActivity(styles);
                }
            }
        }.call(vin, "USA");
    }

    private void createAuctionVehicle(String styleEid) {
        RunListManager runListManager = new RunListManager(this);
        runListManager.setCreateAuctionResponseListener(this);
        runListManager.addAuctionVehicle(getAuctionVehicle(styleEid));
    }

    /**
     * Combines the chosen style eid and the current dealer with VIN, mileage, odometer type and
     * auction location copied from the run list vehicle.
     */
    private AuctionVehicle getAuctionVehicle(String styleEid) {
        AuctionVehicle auctionVehicle = new AuctionVehicle();
        auctionVehicle.setDealerEid(mCurrentDealer.getEid());
        auctionVehicle.setVinStyleEid(styleEid);
        auctionVehicle.setVin(runListVehicle.getVehicle().getVin());
        auctionVehicle.setMileage(runListVehicle.getVehicle().getMileage());
        auctionVehicle.setAuctionLocation(runListVehicle.getPhysicalAuction().getAuctionLocation());
        auctionVehicle.setOdometerLabelType(runListVehicle.getVehicle().getOdometerType());
        return auctionVehicle;
    }

    private void loadAuctionVehicle() {

        Intent intent = new Intent(this, AuctionVehicleDetailActivity.class);
        // Starts the auction vehicle screen with a sliding animation flag and both objects, and
        // finishes this screen so it is replaced instead of left behind it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sliding_animation", true);
        intent.putExtra("auction_object", auctionVehicle);
        intent.putExtra("run_list_object", runListVehicle);
        startActivity(intent);
        finish();

    }

    /**
     * Maps null or empty text to the "na" string; text made only of spaces is returned unchanged.
     */
    private String getValue(String value) {
        if (value == null || value.length() == 0) {
            return getString(R.string.na);
        }
        return value;
    }

    private void startSelectStyleActivity(ArrayList<StyleCategory> styleCategories) {
        Intent intent = new Intent(mContext, SelectStyleActivity.class);
        intent.putExtra("EXTRA_STYLES", styleCategories);
        startActivityForResult(intent, 51);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from style selection that carries a non-null style creates the
        // vehicle; cancelling the selection does nothing.
        if (requestCode == 51 && resultCode == Activity.RESULT_OK) {
            StyleCategory styleCategory = (StyleCategory) data.getSerializableExtra("EXTRA_SELECTED_STYLE");
            if (styleCategory != null) {
                createAuctionVehicle(styleCategory.getEid());
            }
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        handleBackPressed();
        return true;
    }

    @Override
    protected void handleBackPressed() {
        // Back and up both end here, so each one finishes with the same stationary and
        // slide-out-right animation pair.
        finishActivity();
    }


    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.stationary, R.anim.slide_out_right);
    }

    @Override
    public void onCreateAuctionResponse(AuctionVehicle auctionVehicle) {
        // A null response means creation failed: an error dialog is shown, and its OK button sets
        // RESULT_OK and closes the screen. A non-null response is stored and relabels the button
        // to view the vehicle.
        if (auctionVehicle == null) {

            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage(getString(R.string.vehicle_create_error))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            setResult(Activity.RESULT_OK);
                            finish();


                        }
                    })
                    .show();
        } else {
            this.auctionVehicle = auctionVehicle;
            updateAddToPA();
        }
    }

    @Override
    public boolean enableHomeIconActionBack() {
        // The home icon here always acts as back, unlike QuickAddActivity, where it depends on the
        // wish list flag.
        return true;
    }

}
