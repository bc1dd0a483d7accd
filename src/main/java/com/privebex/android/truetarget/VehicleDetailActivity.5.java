package com.privebex.android.truetarget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.dialog.OnChangeListener;
import com.privebex.android.truetarget.domain.AppraisalEvaluation;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.ConditionReportResult;
import com.privebex.android.truetarget.domain.Contact;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.PricingDataSource;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.VehicleSyncParam;
import com.privebex.android.truetarget.domain.options.ColorType;
import com.privebex.android.truetarget.domain.options.VehicleColor;
import com.privebex.android.truetarget.manager.MMRManager;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.repository.db.DbMediaRepository;
import com.privebex.android.truetarget.repository.db.LocalContactRepository;
import com.privebex.android.truetarget.task.BackgroundAsyncTask;
import com.privebex.android.truetarget.task.SyncDisclosuresTask;
import com.privebex.android.truetarget.task.SyncMediaCollectionTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.MyCustomButton;
import com.privebex.android.widget.MyTextView;
import com.privebex.android.widget.RoundedImageView;
import com.fasterxml.jackson.databind.JsonNode;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class VehicleDetailActivity extends OnlineActivity {
    /**
     * Result extra key set when this screen's vehicle was moved to inventory.
     */
    public static String MOVED_TO_INVENTORY = "MOVED_TO_INVENTORY";
    private static boolean forceInventoryListOnBack;
    private static boolean forceAppraisalListOnBack;
    private static boolean forceMainActivityOnBack;
    /**
     * Tasks currently running for this screen, added and removed through beginTask and endTask.
     */
    private final Map<BackgroundAsyncTask<?, ?, ?>, Boolean> activeTasks = new HashMap<>();
    private ProgressDialog loadingDialog;
    @Inject
    DbMediaRepository dbMediaRepo;
    private Vehicle vehicle;
    private AppraisalVehicle appraisalVehicle;
    private OnChangeListener emailListener;
    private ViewHolder ui;
    private Context context;
    private View photosOfVehicle;
    AlertDialog alertDialog;
    private JsonNode canadaDisclosureObject;
    private boolean isAppraisal;
    private InventoryVehicle inventoryVehicle;
    private ConditionReportResult conditionReport;
    private MMRManager mmrManager;
    private UserPermissionHelper userPermissionHelper;

    private View.OnClickListener getSaveMileageClickListener(final Dialog dialog) {
        return v -> {
            dialog.dismiss();
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            String mileageString = Utils.getEditTextString((EditText) dialog.findViewById(R.id.number_entry_dialog_value));
            // An empty entry is saved as 0. Integer.parseInt throws NumberFormatException for any
            // other text that is not an int, including values beyond Integer.MAX_VALUE.
            vehicle.setMileage(mileageString.isEmpty() ? 0 : Integer.parseInt(mileageString));
            // A mileage of -1 is not synced.
            if(vehicle.getMileage()!=-1) {
                saveVehicle(EnumSet.of(VehicleSyncParam.MILEAGE));
            }
        };
    }

    private View.OnClickListener getSaveRetailPriceClickListener(final Dialog dialog) {
        return v -> {
            int retailPrice;
            dialog.dismiss();
            if (alertDialog != null) {
                alertDialog.dismiss();
            }

            String retailPriceString = Utils.getEditTextString((EditText) dialog.findViewById(R.id.number_entry_dialog_value));

            // An empty entry is taken as a retail price of 0.
            if (retailPriceString.isEmpty()) {
                retailPrice = 0;
            } else {
                retailPrice = Integer.parseInt(retailPriceString);
            }
            // Appraisals save through evaluateAppraisal with zeros for the three price arguments
            // and the current evaluation notes; inventory vehicles sync only the price.
            if (isAppraisal) {
                appraisalVehicle.setRetailPrice(retailPrice);
                evaluateAppraisal(appraisalVehicle, 0, 0, 0, appraisalVehicle.getEvaluation().getNotes());
            } else {
                inventoryVehicle.setRetailPrice(retailPrice);
                saveVehicle(EnumSet.of(VehicleSyncParam.PRICE));
            }
            refreshVehicleOffer();
            refreshPricingWidget();
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes not listed here are ignored. Most cases act only on RESULT_OK; the MMR
        // case and the one that redisplays DTV also run on other results.
        switch (requestCode) {
            case 22:
                if (resultCode == RESULT_OK) {
                    initCarfax();
                    refreshVehicleHeader();
                }
                break;
            case 15:
                if (resultCode == RESULT_OK) {
                    this.appraisalVehicle.setContactNameFirst(data.getStringExtra("NAME_FIRST"));
                    this.appraisalVehicle.setContactNameLast(data.getStringExtra("NAME_LAST"));
                    saveVehicle(EnumSet.of(VehicleSyncParam.CONTACT));
                }
                break;
            case 11:
                if (resultCode == RESULT_OK) {
                    // Both pricing sources are synced with the same flags: true, true after a
                    // successful result and false, false otherwise.
                    syncPricingReportForSource(PricingDataSource.AUTOTRADER_CARS, true, true);
                    syncPricingReportForSource(PricingDataSource.EBAY, true, true);
                } else {
                    syncPricingReportForSource(PricingDataSource.AUTOTRADER_CARS, false, false);
                    syncPricingReportForSource(PricingDataSource.EBAY, false, false);
                }
                break;
            case 18:
                if (resultCode == RESULT_OK) {
                    syncMedia(false);
                }
                break;
            case 10:
                // The MMR sync runs whatever the result code is.
                mmrManager.syncMMR(false);
                if (resultCode == RESULT_OK) {
                    // After a move to inventory, the screen switches to the inventory view and
                    // this activity's own result carries MOVED_TO_INVENTORY so the caller can
                    // react.
                    if (data.getBooleanExtra(MoveAppraisalActivity.MOVED_TO_INVENTORY, false)) {
                        switchFromAppraisalToInventoryVDP();
                        Intent i = new Intent();
                        i.putExtra(MOVED_TO_INVENTORY, true);
                        setResult(RESULT_OK, i);
                    }
                } else {
                    refreshVehicleHeader();
                }
                break;
            case 9:
                if (resultCode == RESULT_OK) {
                    hideSoftKeyboard();

                    String notes = data.getStringExtra("EXTRA_NOTES");
                    // A null notes extra is stored as an empty string.
                    appraisalVehicle.setNotes(notes == null ? "" : notes);
                    saveVehicle(EnumSet.of(VehicleSyncParam.NOTES));
                    refreshOptionsAndNotes();
                }
                break;
            case 49:
                if (resultCode == RESULT_OK) {
                    AppraisalVehicle retVehicle = (AppraisalVehicle) data.getExtras().getSerializable("EXTRA_VEHICLE");
                    if (retVehicle != null) {
                        boolean hasChanged = false;
                        // Each flag is copied from the returned vehicle only when it differs, so
                        // the save below runs only if at least one value changed. All of these
                        // changes are synced under the single APPRAISAL_TYPE parameter.
                        if (!((AppraisalVehicle) this.vehicle).isSightUnseen().equals(retVehicle.isSightUnseen())) {
                            ((AppraisalVehicle) this.vehicle).setSightUnseen(retVehicle.isSightUnseen());
                            hasChanged = true;
                        }
                        if (!((AppraisalVehicle) this.vehicle).isLeaseReturn().equals(retVehicle.isLeaseReturn())) {
                            ((AppraisalVehicle) this.vehicle).setLeaseReturn(retVehicle.isLeaseReturn());
                            hasChanged = true;
                        }
                        if (!((AppraisalVehicle) this.vehicle).isRental().equals(retVehicle.isRental())) {
                            ((AppraisalVehicle) this.vehicle).setRental(retVehicle.isRental());
                            hasChanged = true;
                        }
                        if (!((AppraisalVehicle) this.vehicle).isRetailEligible().equals(retVehicle.isRetailEligible())) {
                            ((AppraisalVehicle) this.vehicle).setRetailEligible(retVehicle.isRetailEligible());
                            hasChanged = true;
                        }

                        if (!((AppraisalVehicle) this.vehicle).getAppraisalType().equals(retVehicle.getAppraisalType())) {
                            ((AppraisalVehicle) this.vehicle).setAppraisalType(retVehicle.getAppraisalType());
                            hasChanged = true;
                        }
                        if (hasChanged) {
                            saveVehicle(EnumSet.of(VehicleSyncParam.APPRAISAL_TYPE));
                            // A null returned type shows the "unknown" prompt under the
                            // Appraisal_Type label; otherwise the stored type's label is shown.
                            if (retVehicle.getAppraisalType() == null) {
                                setLabelAndValue(R.id.appraisalTypeSection, getString(R.string.Appraisal_Type), getString(R.string.unknown));
                            } else {
                                setLabelAndValue(R.id.appraisalTypeSection, getString(R.string.vehicle_information), ((AppraisalVehicle) this.vehicle).getAppraisalType().getLabel());
                            }
                        }
                    }
                }
                break;
            case 50:
                if(resultCode == RESULT_OK) {
                    // A successful result closes this screen with RESULT_OK; otherwise the
                    // transfer option is enabled again.
                    returnWithResult(true);
                } else {
                    enableTransferInventory();
                }
                break;
            case 21:
                if (resultCode == RESULT_OK) {
                    conditionReport = (ConditionReportResult) data.getSerializableExtra("conditionReport");
                    // The button text changes only when the returned report has a last-edited
                    // value; a cancelled result reloads the condition report instead.
                    if (conditionReport != null && conditionReport.getLastEdited() != null) {
                        if (isAppraisal) {
                            ((MyCustomButton) this.findViewById(R.id.appraisal_condition_report_button)).setText(this.getResources().getString(R.string.appraisal_change_condition_report));
                        } else {
                            ((MyCustomButton) this.findViewById(R.id.inventory_condition_report_button)).setText(this.getResources().getString(R.string.appraisal_change_condition_report));

                        }
                    }
                }else{
                    initConditionReport();
                }
                break;
            case 19:
                if (resultCode == RESULT_OK) {
                    String evaluationNotes = data.getStringExtra("EXTRA_NOTES");
                    AppraisalEvaluation evaluation = this.appraisalVehicle.getEvaluation();
                    if (evaluation != null) {
                        // The new notes are written into the evaluation only when one exists, but
                        // are passed to evaluateAppraisal either way along with the current
                        // prices.
                        evaluation.setNotes(evaluationNotes);
                    }
                    evaluateAppraisal(appraisalVehicle, appraisalVehicle.getEvaluatedPrice(),
                            appraisalVehicle.getRetailPrice(), appraisalVehicle.getReconditionPrice(this), evaluationNotes);
                    refreshEvaluationNotes();
                }
                break;
            case 57:
                if (resultCode == RESULT_OK) {
                    String selectedTrim = data.getStringExtra("selectedTrim");
                    String selectedModel = data.getStringExtra("selectedModel");
                    saveMMRConfiguration("trim", selectedTrim);
                }
                break;
            case 17:
                if (resultCode == RESULT_OK) {
                    int curEvalValue = data.getExtras().getInt("curEvalPrice");
                    int curRetailValue = data.getExtras().getInt("retailPrice");
                    // A value of -1 means that price was not returned, and that price is left
                    // untouched.
                    if (curEvalValue != -1) {
                        saveVehicle(EnumSet.of(VehicleSyncParam.PRICE, VehicleSyncParam.OPTIONS));
                        inventoryVehicle.setPriceSelling(curEvalValue);
                        refreshPricingWidget();
                        displayAuctionNet();
                    }
                    if (curRetailValue != -1) {
                        vehicle.setRetailPrice(curRetailValue);
                        saveVehicle(EnumSet.of(VehicleSyncParam.PRICE, VehicleSyncParam.OPTIONS));
                        refreshPricingWidget();
                    }
                }
                break;
            case 41:
                if (resultCode == RESULT_OK) {
                    if (data.getStringExtra("SELECTED_LIST_ITEM") != null) {
                        String userSelection = data.getStringExtra("SELECTED_LIST_ITEM");
                        // The list returns a display name, which is mapped back to an eid before
                        // saving.
                        String newEid = vehicle.getEngineEidFromName(userSelection);
                        vehicle.setEngineEid(newEid);
                        saveVehicle(EnumSet.of(VehicleSyncParam.ENGINE));
                        refreshEngineWidget();
                    }
                }
                break;
            case 42:
                if (resultCode == RESULT_OK) {
                    if (data.getStringExtra("SELECTED_LIST_ITEM") != null) {
                        String userSelection = data.getStringExtra("SELECTED_LIST_ITEM");
                        String newEid = vehicle.getTransmissionEidFromName(userSelection);
                        vehicle.setTransmissionEid(newEid);
                        saveVehicle(EnumSet.of(VehicleSyncParam.TRANSMISSION));
                        refreshTransmissionWidget();
                    }
                }
                break;
            case 13:
                if (resultCode == RESULT_OK) {
                    saveVehicle(EnumSet.of(VehicleSyncParam.OPTIONS));
                    refreshMerchandising();
                    refreshOptionalEquipment();
                }
                break;
            case 14:
                if (resultCode == RESULT_OK) {
                    // The source extra is optional; the header is refreshed either way.
                    if (data != null && data.getStringExtra("source") != null) {
                        displayDtv(data.getStringExtra("source"));
                    }
                    refreshVehicleHeader();
                }
                break;
            case 12:
                displayDtv();
                refreshVehicleHeader();
                break;
            case 16:
                if (resultCode == RESULT_OK) {
                    VehicleColor exteriorColor = (VehicleColor) data.getSerializableExtra(ColorType.EXTERIOR.toString());
                    // Each color is applied only when returned, but the COLOR sync runs even if
                    // neither was.
                    if (exteriorColor != null) {
                        vehicle.setExteriorVehicleColor(exteriorColor);
                    }
                    VehicleColor interiorColor = (VehicleColor) data.getSerializableExtra(ColorType.INTERIOR.toString());
                    if (interiorColor != null) {
                        vehicle.setInteriorVehicleColor(interiorColor);
                    }
                    saveVehicle(EnumSet.of(VehicleSyncParam.COLOR));
                }
                break;
        }
    }

    private void returnWithResult(boolean movedToInventory) {
        // Any value other than true reports RESULT_CANCELED.
        setResult(movedToInventory ? RESULT_OK : RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void handleBackPressed() {
        // These static flags are shared by every instance of this activity. The appraisal list
        // takes precedence over inventory, which takes precedence over the main screen; only when
        // none is set does this activity finish.
        if (forceAppraisalListOnBack) {
            startActivity(new Intent(this, AppraisalListActivity.class));
        } else if (forceInventoryListOnBack) {
            startActivity(new Intent(this, InventoryActivity.class));
        } else if (forceMainActivityOnBack) {
            startMainActivity();
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        // Dismissing on stop keeps the dialog window from outliving the activity's visible state;
        // the reference is dropped so a later stop skips it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (activeTasks != null) {
            // Clearing the map makes noTasksAreRunning report true after destroy.
            activeTasks.clear();
        }
        super.onDestroy();
    }

    private void refreshThumbnail() {
        RoundedImageView vehiclePhoto = (RoundedImageView) ui.getView(R.id.vehicle_thumbnail);
        List<Media> medias = vehicle.getMediaList();
        // Only the first media item is rendered, at size 95. With no media, a camera icon is shown
        // whose active or inactive state follows the user's media permission.
        if (medias != null && medias.size() > 0) {
            medias.get(0).render(vehiclePhoto, 95);
        } else if (!userPermissionHelper.userCanModifyMedia(this, getTrueTargetApp().isInAppraisal())) {
            ((RoundedImageView) photosOfVehicle).setImageDrawable(Utils.getDrawable(context, R.drawable.camera_header_icon_inactive));
        } else {
            ((RoundedImageView) photosOfVehicle).setImageDrawable(Utils.getDrawable(context, R.drawable.camera_header_icon_active));
        }
    }

    public void setLabelAndValue(int viewId, String label, String value) {
        View section = ui.getView(viewId);
        TextView labelView = (TextView) section.findViewById(R.id.label);
        TextView valueView = (TextView) section.findViewById(R.id.value);
        TextView units = (TextView) section.findViewById(R.id.units);

        labelView.setText(label);
        // Missing style, color or odometer values show a prompt instead
        if ((value == null || value.equals("")) && label.equalsIgnoreCase(getString(R.string.STYLE))) {
            valueView.setText(R.string.please_select_a_style);
            valueView.setContentDescription(getString(R.string.style));
        } else if ((value == null || value.equalsIgnoreCase("unknown")) && label.equalsIgnoreCase(getString(R.string.COLOR))) {
            valueView.setText(R.string.select_vehicle_color);
            valueView.setContentDescription(getString(R.string.colorValue));
        } else if ((value == null || value.isEmpty()) && label.equalsIgnoreCase(getString(R.string.ODOMETER))) {
            valueView.setText(R.string.please_enter_odometer_reading);
            valueView.setContentDescription(getString(R.string.odometer));
        } else {
            // The unit label and its toggle are only set up for Canadian dealers and only on the
            // odometer row; otherwise the units view keeps whatever visibility and listener it
            // already had.
            if (getTrueTargetApp().isCanadianDealer()) {
                if (label.equalsIgnoreCase(getString(R.string.ODOMETER))) {
                    units.setVisibility(View.VISIBLE);
                    units.setText(Utils.getOdometerDisplayString(this, vehicle.getOdometerLabelType()));
                    units.setOnClickListener(v -> {
                        // The unit toggle flips only between "K" (shown as km) and "Y" (shown as
                        // mi); any stored value other than "K" switches to "mi" and "Y". Each call
                        // replaces the previous click listener, so the toggle never fires twice
                        // per tap.
                        if (vehicle.getOdometerLabelType().equalsIgnoreCase("K")) {
                            units.setText("mi");
                            vehicle.setOdometerLabelType("Y");
                        } else {
                            units.setText("km");
                            vehicle.setOdometerLabelType("K");
                        }
                        saveVehicle(EnumSet.of(VehicleSyncParam.ODOMETER_TYPE));
                        refreshVehicleHeader();
                    });
                }
            }
            valueView.setText(value);
        }
    }

    private void refreshEvaluationNotes() {
        RelativeLayout section = ui.getRelativeLayout(R.id.evaluationNotesSection);
        MyTextView notes = ui.getMyTextView(R.id.evaluation_notes);
        if (isAppraisal) {
            section.setVisibility(View.VISIBLE);
            if (this.appraisalVehicle != null) {
                AppraisalEvaluation evaluation = appraisalVehicle.getEvaluation();
                if (evaluation != null) {
                    String evaluationNotes = evaluation.getNotes();
                    // Null or empty notes clear the view; if there is no evaluation the view keeps
                    // its previous text.
                    if (evaluationNotes == null || evaluationNotes.isEmpty()) {
                        notes.setText("");
                    } else {
                        notes.setText(evaluationNotes);
                    }
                }
            }
        } else {
            section.setVisibility(View.GONE);
        }
    }

    private void refreshOptionsAndNotes() {
        RelativeLayout section = ui.getRelativeLayout(R.id.notesSection);
        MyTextView notes = ui.getMyTextView(R.id.notes);
        if (isAppraisal) {
            section.setVisibility(View.VISIBLE);
            if (this.appraisalVehicle != null) {
                String notesText = appraisalVehicle.getNotes();
                // Null or empty notes clear the view; with no appraisal vehicle the view keeps its
                // previous text.
                if (notesText == null || notesText.isEmpty()) {
                    notes.setText("");
                } else {
                    notes.setText(notesText);
                }
            }
        } else {
            section.setVisibility(View.GONE);
        }
    }

    private void refreshOptionalEquipment() {
        initOptionalEquipment();
    }

    private void refreshContact() {
        View contactSection = ui.getView(R.id.customerNameSection);
        if (getTrueTargetApp().isInAppraisal() && appraisalVehicle != null) {
            contactSection.setVisibility(View.VISIBLE);
            String name = "";
            // A contact is looked up only for a non-empty contact eid; a missing eid or an unknown
            // contact falls back to the Add_Customer_Name prompt as the value.
            if (this.appraisalVehicle.getContactEid() != null && !this.appraisalVehicle.getContactEid().isEmpty()) {
                Contact contact = Repository.getInstance(LocalContactRepository.class, this).getContact(appraisalVehicle.getContactEid());
                if (contact != null) {
                    name = contact.getContactName();
                }
            }
            if (!name.isEmpty()) {
                setLabelAndValue(R.id.customerNameSection, getString(R.string.Customer_Name), name);
            } else {
                setLabelAndValue(R.id.customerNameSection, getString(R.string.Customer_Name), getString(R.string.Add_Customer_Name));
            }
        } else {
            contactSection.setVisibility(View.GONE);
        }
    }

    private boolean noTasksAreRunning() {
        return activeTasks.isEmpty();
    }

    private void syncMedia(boolean clearCachedSyncTime) {
        // The media repository is injected here, so dbMediaRepo is set before the lookup below on
        // every call.
        getTrueTargetApp().getMediaDbComponent().inject(this);
        // Nothing is synced while any local media for this vehicle is still waiting to upload, so
        // a call made during a pending upload does nothing.
        if (dbMediaRepo.getLocalMediaToUploadForVehicle(vehicle.getEid()).isEmpty()) {
            if (clearCachedSyncTime) {
                vehicle.setMediaSyncDate(null);
            }
            new SyncMediaCollectionTask() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    beginTask(this, false);
                }

                @Override
                protected void onPostExecute(Boolean isSuccessfulSync) {
                    super.onPostExecute(isSuccessfulSync);
                    if (isSuccessfulSync) {
                        refreshThumbnail();
                        // The email listener fires at most once, and only after a successful sync;
                        // it is cleared so a later sync does not fire it again.
                        if (emailListener != null) {
                            emailListener.onChange();
                            emailListener = null;
                        }
                    }

                    // endTask runs on both success and cancellation, pairing with the beginTask in
                    // onPreExecute so activeTasks does not keep finished tasks.
                    endTask(this);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    endTask(this);
                }
            }.call(vehicle);
        }
    }

    private void syncDisclosures() {
        new SyncDisclosuresTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                beginTask(this, false);
                // The header flag stays hidden while disclosures load and is shown again in
                // onPostExecute.
                ui.getVehicleHeaderView(R.id.vehicle_header_view).setFlagVisibility(false);
            }

            @Override
            protected void onPostExecute(JsonNode disclosureResponse) {
                super.onPostExecute(disclosureResponse);
                ui.getVehicleHeaderView(R.id.vehicle_header_view).setFlagVisibility(true);
                initEditBasicInput();
                // The disclosure response is stored before startMVDAIfRequired runs, and is
                // replaced on every successful sync.
                canadaDisclosureObject = disclosureResponse;
                startMVDAIfRequired();
                endTask(this);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                endTask(this);
            }
        }.call(vehicle);
    }


    private void syncPricingReports(boolean showDialog) {
        // The one-argument form always passes false as the second argument.
        syncPricingReports(showDialog, false);
    }

}
