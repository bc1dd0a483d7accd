/*
 * Shows and edits an appraisal vehicle's type, trade or purchase, and four yes/no flags, then
 * hands the updated vehicle back to the caller. The vehicle comes from the saved state when the
 * activity is recreated, otherwise from the intent, and it is saved again in onSaveInstanceState.
 * The radio choice is written to the vehicle as soon as it is clicked, while the checkbox flags
 * are read only in returnWithResult. Back and up both go through returnWithResult, so leaving this
 * screen returns RESULT_OK.
 */
package com.privebex.android.truetarget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

import com.privebex.android.truetarget.domain.AppraisalType;
import com.privebex.android.truetarget.domain.AppraisalVehicle;

public class AppraisalInformationActivity extends OnlineActivity {
    /**
     * One key serves the incoming intent extra, the saved state and the result extra.
     */
    public static final String EXTRA_VEHICLE = "EXTRA_VEHICLE";

    private AppraisalVehicle appraisalVehicle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appraisal_information_view);

        setSupportActionBar((Toolbar) findViewById(R.id.custom_toolbar));
        enableActionBarHomeArrow();

        // Saved state takes priority because it holds any type change made before the activity was
        // recreated.
        appraisalVehicle = (AppraisalVehicle) (savedInstanceState != null
                ? savedInstanceState.getSerializable(EXTRA_VEHICLE)
                : getIntent().getSerializableExtra(EXTRA_VEHICLE));
        // Any type other than TRADE selects the purchase button.
        if (appraisalVehicle.getAppraisalType().equals(AppraisalType.TRADE)) {
            RadioButton radioTrade = (RadioButton) findViewById(R.id.radio_trade);
            radioTrade.setChecked(true);
        } else {
            RadioButton radioPurchase = (RadioButton) findViewById(R.id.radio_purchase);
            radioPurchase.setChecked(true);
        }

        CheckBox sightUnseen = (CheckBox) findViewById(R.id.sight_unseen_cb);
        sightUnseen.setChecked(appraisalVehicle.isSightUnseen());

        CheckBox leaseReturn = (CheckBox) findViewById(R.id.lease_return_cb);
        leaseReturn.setChecked(appraisalVehicle.isLeaseReturn());

        CheckBox rental = (CheckBox) findViewById(R.id.rental_cb);
        rental.setChecked(appraisalVehicle.isRental());

        CheckBox retailEligible = (CheckBox) findViewById(R.id.retail_eligible_cb);
        retailEligible.setChecked(appraisalVehicle.isRetailEligible());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_VEHICLE, appraisalVehicle);
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        return inflater.inflate(R.layout.appraisal_information_view, null);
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

    /**
     * Handles clicks on both radio buttons; only a button that ends up checked changes the type,
     * and other view ids are ignored.
     */
    public void onRadioButtonClicked(View view) {
        // Check which radio button was clicked
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.radio_purchase:
                if (checked)
                    appraisalVehicle.setAppraisalType(AppraisalType.PURCHASE);
                break;
            case R.id.radio_trade:
                if (checked)
                    appraisalVehicle.setAppraisalType(AppraisalType.TRADE);
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        handleBackPressed();
        return true;
    }

    @Override
    protected void handleBackPressed() {
        // Back returns the edited vehicle instead of cancelling.
        returnWithResult();
    }

    private void returnWithResult() {
        // The flags are copied from the checkboxes here because no listener updates them while the
        // screen is open.
        appraisalVehicle.setSightUnseen(isSightUnseen());
        appraisalVehicle.setLeaseReturn(isLeaseReturn());
        appraisalVehicle.setRental(isRental());
        appraisalVehicle.setRetailEligible(isRetailEligible());

        Intent intent = new Intent();
        intent.putExtra(EXTRA_VEHICLE, appraisalVehicle);
        setResult(Activity.RESULT_OK, intent);
        finish();
        // Replaces the default exit animation with a slide.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }
}
