package com.privebex.android.truetarget;

import DTVinScanner.DTVinScannerUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.StringPatternUtils;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.domain.AppraisalEvaluation;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.Contact;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.StyleCategory;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.VehicleSyncParam;
import com.privebex.android.truetarget.domain.history.AutoCheckHistoryReport;
import com.privebex.android.truetarget.manager.VehicleManager;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.repository.db.LocalContactRepository;
import com.privebex.android.truetarget.service.ServiceEvent;
import com.privebex.android.truetarget.task.RunAutoCheckTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.CarfaxHeaderView;
import com.privebex.android.widget.MyTextView;
import com.fasterxml.jackson.databind.JsonNode;
import java.util.EnumSet;
import java.util.List;

/**
 * Vehicle detail screen.
 */

public class VehicleDetailActivity extends OnlineActivity {

    AlertDialog alertDialog;

    private UserPermissionHelper userPermissionHelper;
    private AppraisalVehicle appraisalVehicle;
    private InventoryVehicle inventoryVehicle;
    private Vehicle vehicle;
    private ViewHolder ui;
    private boolean isAppraisal;
    /**
     * Selects which field the number entry dialog edits and which save listener it confirms with.
     */
    enum NUMBER_ENTRY_TYPE {ADVERTISED_PRICE, MILEAGE, RETAIL_PRICE};
    private List<StyleCategory> styleList;
    private JsonNode canadaDisclosureObject;
    private Context context;
    private RunAutoCheckTask runAutoCheckTask;

    /**
     * What to do after a history report sync; START_CAR_PROOF_ACTIVITY opens the CarProof screen.
     */
    private enum NextStep {NONE, START_CAR_PROOF_ACTIVITY}

    public void initOtherHistoryReports() {
        View otherHistoryReportsSection = ui.getView(R.id.otherHistoryReportsSection);
        if (displayHistoryReportsSection()) {
            ImageView lookupDivider = ui.getImageView(R.id.history_report_list_divider);
            // Layouts without this divider return null, so it is only touched when present.
            if (lookupDivider != null) {
                lookupDivider.setVisibility(View.VISIBLE);
            }

            otherHistoryReportsSection.setVisibility(View.VISIBLE);
        } else {
            ImageView lookupDivider = ui.getImageView(R.id.history_report_list_divider);
            if (lookupDivider != null) {
                lookupDivider.setVisibility(View.GONE);
            }
            otherHistoryReportsSection.setVisibility(View.GONE);
        }

        otherHistoryReportsSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check must come first, since hasFullVin receives the VIN directly.
                if (null == vehicle.getVin() || !DTVinScannerUtils.hasFullVin(vehicle.getVin())) {
                    Alerts.showAlert(getString(R.string.invalid_vin), getString(R.string.must_have_a_valid_vin_to_view_other_history_reports), VehicleDetailActivity.this);
                } else {
                    Intent intent = new Intent(VehicleDetailActivity.this, OtherHistoryReportsActivity.class);
                    // A running task takes precedence over a stored error message. Both flags
                    // apply only while no report exists, and at most one is set.
                    if (vehicle.getAutoCheckReport() == null && isAutoCheckTaskRunning()) {
                        intent.putExtra("autocheck_syc_running", true);
                    } else if (vehicle.getAutoCheckResponseMessage() != null && vehicle.getAutoCheckReport() == null) {
                        intent.putExtra("autocheck_syc_error", true);
                    }

                    // Always added, and null when no report has been fetched yet.
                    intent.putExtra("autocheck_report", vehicle.getAutoCheckReport());
                    startActivity(intent);
                }
            }
        });
    }

    private boolean isAutoCheckTaskRunning() {
        // A null task means no sync was started on this screen. Otherwise the task counts as
        // running until it is shut down.
        return runAutoCheckTask != null && !runAutoCheckTask.isShutdown();
    }

    public void syncAutoCheckIfRequired() {
        // A sync starts only when the section is shown, the dealer has auto-purchase, and no
        // report is held yet. A vehicle that already has a report never starts one.
        if (displayHistoryReportsSection() && (dealerHelper.isAutoCheckAutoPurchaseAvailableForDealer(vehicle.getDealerEid()) && vehicle.getAutoCheckReport() == null)) {
            runAutoCheckTask = new RunAutoCheckTask() {
                protected void onPreExecute() {
                    super.onPreExecute();
                    //show overall progress
                    startOverallProgressIndicator();
                }

                @Override
                protected void onPostExecute(List<AutoCheckHistoryReport> reports) {
                    super.onPostExecute(reports);
                    ((TrueTargetApplication)getApplication()).getEventBus().post(new ServiceEvent("autocheck_syc_complete"));
                    stopOverallProgressIndicator();
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    // Cancellation also stops the indicator, so it does not stay on.
                    stopOverallProgressIndicator();
                }
            };

            runAutoCheckTask.call(vehicle);
        }
    }

    public void initRecallLookup() {
        View lookupRecallSection = ui.getView(R.id.lookupRecallSection);
        ImageView lookupDivider = ui.getImageView(R.id.lookup_recall_list_divider);

        // Recall lookup is gated on isVinStandardsMet, not hasFullVin like the history sections.
        // The listener is attached either way, but a hidden section takes no clicks.
        if (vehicle.getVin() == null || !DTVinScannerUtils.isVinStandardsMet(vehicle.getVin())) {
            lookupDivider.setVisibility(View.GONE);
            lookupRecallSection.setVisibility(View.GONE);
        } else {
            lookupDivider.setVisibility(View.VISIBLE);
            lookupRecallSection.setVisibility(View.VISIBLE);
        }

        final VehicleManager vehicleManager = new VehicleManager(this);

        lookupRecallSection.setOnClickListener((View v) -> {
            if (!isNetworkConnectedAndNotify())
                return;

            vehicleManager.getVehicleRecall();

        });

    }


    private void initCarProof() {
        View carProofSection = ui.getView(R.id.carproof_report_section);

        if(getTrueTargetApp().isCanadianDealer() && userPermissionHelper.userCanRunCarProof() && userPermissionHelper.userCanAccessAppraisalAdvanced()) {
            // This hides the same divider that initOtherHistoryReports shows or hides, so
            // whichever of the two runs last decides its visibility.
            ImageView lookupDivider = ui.getImageView(R.id.history_report_list_divider);
            if (lookupDivider != null) {
                lookupDivider.setVisibility(View.GONE);
            }

            carProofSection.setVisibility(View.VISIBLE);

            MyTextView carProofPrompt = ui.getMyTextView(R.id.carproof_prompt);

            // Without a full VIN, the prompt explains the requirement and gets no click listener.
            if(vehicle.getVin() != null && DTVinScannerUtils.hasFullVin(vehicle.getVin())) {
                carProofPrompt.setText(getString(R.string.run_carproof_report_prompt));
                carProofPrompt.setOnClickListener((View v) -> {
                    if (!isNetworkConnectedAndNotify())
                        return;

                    // Sync runs first, and START_CAR_PROOF_ACTIVITY tells it what to do once it
                    // finishes.
                    syncHistoryReports(true, NextStep.START_CAR_PROOF_ACTIVITY);
                });
            } else {
                carProofPrompt.setText(getString(R.string.history_report_valid_vin_required));
            }

        } else {
            carProofSection.setVisibility(View.GONE);
        }
    }

    private void refreshHistoryReports(boolean refreshReport) {
        CarfaxHeaderView carfaxHeader = (CarfaxHeaderView) ui.getView(R.id.carfaxHeader);
        if(vehicle.getVin() != null && carfaxHeader != null) {
            // A new or hybrid Carfax header redraws only when refreshReport is true. The legacy
            // header redraws on every call.
            if (isCarfaxNewIntegrationEnabled() || isHybridCarfax) {
                if (refreshReport) {
                    carfaxHeader.setNewCarfaxHeader(getCarfaxAuthData(), vehicle.getDealerEid(), getUser().getEid(), vehicle.getVin(), refreshReport);
                }
            } else {
                carfaxHeader.setLegacyCarfax(DTVinScannerUtils.hasFullVin(vehicle.getVin()), vehicle.getCarfaxReport());
            }
        }
    }

    private void initEvaluationNotes() {
        MyTextView evaluationNotes = ui.getMyTextView(R.id.evaluation_notes);

        evaluationNotes.setOnClickListener((View view) -> {
            if (!isNetworkConnectedAndNotify())
                return;

            Intent intent = new Intent(VehicleDetailActivity.this, EditNotesActivity.class);
            // The field is read once into a local. The notes extra is added only when the whole
            // chain is non-null, otherwise the editor opens empty.
            AppraisalVehicle appraisalVehicle = this.appraisalVehicle;
            if (appraisalVehicle != null) {
                final AppraisalEvaluation evaluation = appraisalVehicle.getEvaluation();
                if (evaluation != null) {
                    String notes = evaluation.getNotes();
                    if (notes != null) {
                        intent.putExtra("EXTRA_NOTES", notes);
                    }
                }
            }
            intent.putExtra("EXTRA_TITLE", getString(R.string.EVALUATION_NOTES));
            intent.putExtra("EXTRA_HINT", getString(R.string.enter_evaluation_notes));

            // Results for these screens return under request codes 19, 9, 13, 15 and 16, and must
            // match the handler that reads them.
            startActivityForResult(intent, 19);
        });
    }

    private void initOptionsAndNotes() {

        MyTextView notes = ui.getMyTextView(R.id.notes);

        notes.setOnClickListener((View view) -> {
            if (!isNetworkConnectedAndNotify())
                return;

            Intent intent = new Intent(VehicleDetailActivity.this, EditNotesActivity.class);
            // Expects appraisalVehicle to be set whenever the notes row is clickable.
            if(appraisalVehicle.getNotes() != null) {
                intent.putExtra("EXTRA_NOTES", appraisalVehicle.getNotes());
            }
            intent.putExtra("EXTRA_TITLE", getString(R.string.APPRAISAL_NOTES_CAMEL_CASE));
            intent.putExtra("EXTRA_HINT", getString(R.string.enter_appraisal_notes));

            startActivityForResult(intent, 9);
        });
    }

    private void initOptionalEquipment() {
        Button optionalEquipment = (Button) findViewById(R.id.optionalEquipmentButton);
        if (isAppraisal) {
            optionalEquipment.setVisibility(View.VISIBLE);
        } else {
            optionalEquipment.setVisibility(View.GONE);
        }

        optionalEquipment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNetworkConnectedAndNotify())
                    Alerts.showNoNetworkConnectionAlert(VehicleDetailActivity.this, false);
                Intent intent = new Intent(VehicleDetailActivity.this, OptionalEquipmentActivity.class);
                intent.putExtra("APPRAISALS", isAppraisal);
                startActivityForResult(intent, 13);
            }
        });
    }

    private void initEditBasicInput() {
        Button editDisclosures = (Button) findViewById(R.id.editDisclosuresButton);

        // Only ever made visible here, so its hidden state must come from the layout.
        if (getTrueTargetApp().isCanadianDealer() && isAppraisal) {
            editDisclosures.setVisibility(View.VISIBLE);
        }

        editDisclosures.setOnClickListener((View view) -> {
            if (!isNetworkConnectedAndNotify())
                Alerts.showNoNetworkConnectionAlert(VehicleDetailActivity.this, false);

            // Editing needs styles for the vehicle's country and an AppraisalVehicle. Otherwise an
            // alert names the country the vehicle belongs to.
            if(hasStylesForVehicle(vehicle, vehicle.getCountryAbbrev()) && vehicle instanceof AppraisalVehicle) {
                Intent intent = new Intent(VehicleDetailActivity.this, AppraisalBasicInputActivity.class);
                intent.putExtra("EXTRA_ACTION", "EXTRA_ACTION_UPDATE_APPRAISAL");
                if(canadaDisclosureObject != null)
                    intent.putExtra("canadaDisclosures",canadaDisclosureObject.toString());

                VehicleDetailActivity.this.startActivity(intent);
            }else {
                // The format argument is the Canada or United States string, chosen from the
                // vehicle's country.
                Object[] args = {getString(getTrueTargetApp().isCanadianVehicle(vehicle) ? R.string.canada : R.string.united_states)};
                Alerts.showAlert(null, String.format(getString(R.string.invalid_vehicle_country_message_format), args), context);
            }
        });
    }

    private void initContact() {

        View contactSection = ui.getView(R.id.customerNameSection);
        contactSection.setOnClickListener((View view) -> {
            if (!isNetworkConnectedAndNotify())
                return;

            Intent intent = new Intent(VehicleDetailActivity.this, EditContactActivity.class);
            // Names are prefilled only when a contact eid exists and the local repository finds
            // that contact.
            if (appraisalVehicle.getContactEid() != null) {
                final LocalContactRepository contactRepo = Repository.getInstance(LocalContactRepository.class, this);
                Contact contact = contactRepo.getContact(appraisalVehicle.getContactEid());
                if (contact != null) {
                    intent.putExtra("NAME_FIRST", contact.getNameFirst());
                    intent.putExtra("NAME_LAST", contact.getNameLast());
                }
            }

            startActivityForResult(intent, 15);
        });
    }

    /**
     * Populate style labels and return the index of the selected style
     *
     * @param styleList
     * @param labels
     * @return index of the selected style. -1 if no selected style
     */
    private int findSelectedStyleIndex(List<StyleCategory> styleList,
                                       CharSequence[] labels) {
        int i = 0;
        int selection = -1;
        // labels must have at least styleList.size() slots. Matching ignores case, and with
        // duplicate labels the last match wins. An empty list or no match returns -1.
        for (StyleCategory category : styleList) {
            labels[i] = category.getLabel();
            if (category.getLabel().equalsIgnoreCase(vehicle
                    .getStyle())) {
                selection = i;
            }
            i++;
        }
        return selection;
    }

    /**
     * Side effect: on the first style whose eid matches, the vehicle's style is overwritten with
     * that label. Returns null, leaving the style unchanged, when the list is null or nothing
     * matches.
     */
    public String getVehicleStyle(){
        if(styleList!=null){
            for(int i=0; i<styleList.size();i++){
                if(styleList.get(i).getEid().equals(vehicle.getVinStyleEid())){
                    vehicle.setStyle(styleList.get(i).getLabel());
                    return styleList.get(i).getLabel();
                }
            }
        }
        return null;
    }

    private View.OnClickListener getNumberEntryDialog(final NUMBER_ENTRY_TYPE type) {
        return new View.OnClickListener() {
            // dialog shared by every click on this listener
            final Dialog numberEntryDialog = new Dialog(VehicleDetailActivity.this);

            @Override
            public void onClick(View v) {

                if(!isNetworkConnectedAndNotify())
                    return;

                //initilize
                numberEntryDialog.setContentView(R.layout.number_entry_dialog);
                EditText textEntryValue = (EditText) numberEntryDialog.findViewById(R.id.number_entry_dialog_value);
                Button saveButton = (Button) numberEntryDialog
                        .findViewById(R.id.save);
                Button cancelButton = (Button) numberEntryDialog
                        .findViewById(R.id.cancel);

                //setup
                String dialogTitle = "";
                String displayMessage = "";
                String fieldValue = "";
                View.OnClickListener lastClick = null;
                switch (type) {
                    case ADVERTISED_PRICE:
                        dialogTitle = getString(R.string.advertised_price);
                        // Price fields come from the appraisal or the inventory vehicle depending
                        // on isAppraisal. Mileage always comes from vehicle.
                        fieldValue = String.valueOf(isAppraisal ? appraisalVehicle.getSellingPrice() : inventoryVehicle.getPriceSelling());
                        lastClick = getSaveAdvertisedPriceClickListener(
                                numberEntryDialog);
                        InputFilter[] FilterArray = new InputFilter[1];
                        // Caps how many characters can be typed. Mileage uses its own limit
                        // further down.
                        FilterArray[0] = new InputFilter.LengthFilter(
                                context.getResources().getInteger(
                                        R.integer.numeric_max_length));
                        textEntryValue.setFilters(FilterArray);
                        break;
                    case MILEAGE:
                        dialogTitle = getString(R.string.odometer);
                        fieldValue = String.valueOf(vehicle.getMileage());
                        lastClick = getSaveMileageClickListener(numberEntryDialog);
                        textEntryValue.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                                // Only the mileage dialog gets this watcher. Empty text greys out
                                // and disables save, and any text re-enables it.
                                if (s.length() == 0) {
                                    saveButton.setEnabled(false);
                                    saveButton.setTextColor(Utils.getColor(
                                            context, R.color.greyed_out_text));
                                } else {
                                    saveButton.setEnabled(true);
                                    saveButton.setTextColor(Utils.getColor(
                                            context, R.color.ds_link_color));
                                }
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s,
                                                          int start, int count, int after) { }

                            @Override
                            public void afterTextChanged(Editable s) { }
                        });
                        InputFilter[] MileageFilterArray = new InputFilter[1];
                        MileageFilterArray[0] = new InputFilter.LengthFilter(
                                context.getResources().getInteger(
                                        R.integer.numeric_mileage_length));
                        textEntryValue.setFilters(MileageFilterArray);
                        break;
                    case RETAIL_PRICE:
                        dialogTitle = getString(R.string.Retail_Price);
                        fieldValue = String.valueOf(isAppraisal ? appraisalVehicle.getRetailPrice() : inventoryVehicle.getRetailPrice());
                        lastClick = getSaveRetailPriceClickListener(
                                numberEntryDialog);
                        InputFilter[] RetailFilterArray = new InputFilter[1];
                        RetailFilterArray[0] = new InputFilter.LengthFilter(
                                context.getResources().getInteger(
                                        R.integer.numeric_max_length));
                        textEntryValue.setFilters(RetailFilterArray);
                        break;
                }

                //show
                numberEntryDialog.setTitle(dialogTitle);
                // A zero value is set and fully selected, so the first keystroke replaces it. A
                // nonzero value is appended, which leaves the cursor after it; "12000" puts the
                // caret after the last 0.
                if(Integer.parseInt(fieldValue) == 0) {
                    textEntryValue.setText(fieldValue);
                    textEntryValue.selectAll();
                } else {
                    textEntryValue.append(fieldValue);
                }
                textEntryValue
                        .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // Forces the soft keyboard open once the field has focus. The
                                // window can be null, hence the guard.
                                if (numberEntryDialog.getWindow() != null) {
                                    numberEntryDialog
                                            .getWindow()
                                            .setSoftInputMode(
                                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                }
                            }
                        });
                displayMessage = String.format(getString(R.string.change_the_field_format), dialogTitle);
                final String finalDisplayMessage = displayMessage;
                final View.OnClickListener finalLastClick = lastClick;
                // Saving does not store the value here. It closes the entry dialog and opens a
                // confirmation alert whose positive button runs the type-specific save listener,
                // which then reads the text back from the dismissed dialog's field.
                saveButton.setOnClickListener((View view) -> {
                    try {
                        numberEntryDialog.dismiss();
                        // Kept in a field so the save listeners can dismiss this alert after
                        // confirming.
                        alertDialog = Alerts.getCustomAlert(context);
                        TextView alertText = (TextView) alertDialog.findViewById(R.id.alert_text);
                        alertText.setText(finalDisplayMessage);
                        alertDialog.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(finalLastClick);
                        alertDialog.findViewById(R.id.custom_alert_negative_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
                    } catch (NumberFormatException nfe) {
                        Toast.makeText(VehicleDetailActivity.this,
                                R.string.Invalid_Number, Toast.LENGTH_SHORT).show();
                    }
                });
                cancelButton.setOnClickListener((View view) ->
                        numberEntryDialog.dismiss());
                numberEntryDialog.show();
            }
        };
    }

    // Used to launch a text entry dialog prefilled with the existing stock number.
    // A non-empty, valid stock number is shown, stored on the inventory vehicle and saved.
    private View.OnClickListener getStockNumberEntryDialog() {
        return new View.OnClickListener() {
            final Dialog textEntryDialog = new Dialog(VehicleDetailActivity.this);
            final View stockNumberView = ui.getView(R.id.vehicleHeaderSliderStockNumber);
            final MyTextView stockNumberTV = (MyTextView) stockNumberView.findViewById(R.id.value);

            @Override
            public void onClick(View v) {

                if (!isNetworkConnectedAndNotify())
                    return;

                //initilize
                textEntryDialog.setContentView(R.layout.text_entry_dialog);
                EditText textEntryValue = (EditText) textEntryDialog.findViewById(R.id.text_entry_dialog_value);
                Button saveButton = (Button) textEntryDialog
                        .findViewById(R.id.save);
                Button cancelButton = (Button) textEntryDialog
                        .findViewById(R.id.cancel);
                //setup
                textEntryDialog.setTitle("Stock Number");
                // Prefilled from the header label, not from the vehicle, so it shows whatever the
                // label currently displays.
                textEntryValue.append(stockNumberTV.getText());

                textEntryValue
                        .setOnFocusChangeListener((View nView, boolean hasFocus) -> {
                            if (textEntryDialog.getWindow() != null) {
                                textEntryDialog
                                        .getWindow()
                                        .setSoftInputMode(
                                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            }
                        });

                textEntryValue.addTextChangedListener(new TextWatcher() {

                    public void afterTextChanged(Editable s) {
                        // Save stays enabled only while the field holds at least one character;
                        // null or empty text disables it.
                        if (s != null) {
                            if (!s.toString().equals("")) {
                                if (s.toString().length() > 0) {
                                    saveButton.setClickable(true);
                                    saveButton.setActivated(true);
                                    saveButton.setEnabled(true);
                                } else {
                                    saveButton.setClickable(false);
                                    saveButton.setActivated(false);
                                    saveButton.setEnabled(false);
                                }
                            } else {
                                saveButton.setClickable(false);
                                saveButton.setActivated(false);
                                saveButton.setEnabled(false);
                            }
                        } else {
                            saveButton.setClickable(false);
                            saveButton.setActivated(false);
                            saveButton.setEnabled(false);
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) { }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) { }
                });
                saveButton.setOnClickListener((View v1) -> {
                    // Uppercased before validation and storage, so "ab12" is checked and saved as
                    // "AB12". If the value is empty or fails the pattern, nothing happens and the
                    // dialog stays open.
                    final String stockNumber = textEntryValue.getText().toString().toUpperCase();
                    LocalVehicleRepository lvr = Repository.getInstance(LocalVehicleRepository.class, VehicleDetailActivity.this);

                    if (!TextUtils.isEmpty(stockNumber) && StringPatternUtils.isStockValid(stockNumber)) {
                        stockNumberTV.setText(stockNumber);
                        textEntryDialog.dismiss();
                        // The label is updated first, then the model, then only the STOCK field is
                        // synced.
                        inventoryVehicle.setStockNumber(stockNumber);

                        saveVehicle(EnumSet.of(VehicleSyncParam.STOCK));

                    }
                });

                cancelButton.setOnClickListener((View view) ->
                        textEntryDialog.dismiss());

                // Show Dialog
                textEntryDialog.show();
            }
        };
    }

    // Used to launch the ColorSelectionActivity
    private View.OnClickListener getColorSelectionOnClickListener() {
        return (View view) -> {
            if (!isNetworkConnectedAndNotify())
                return;

            Intent intent = new Intent(VehicleDetailActivity.this, ColorSelectionActivity.class);
            intent.putExtra("title", getString(R.string.Colors));
            startActivityForResult(intent, 16);
        };
    }

    // Saves the advertised price entered in the number entry dialog.
    private View.OnClickListener getSaveAdvertisedPriceClickListener(final Dialog numberEntryDialog) {
        return (View view) -> {
            // Both the entry dialog and the confirmation alert are closed before the value is
            // read. The field's text is still readable after dismiss.
            numberEntryDialog.dismiss();
            if (alertDialog != null) {
                alertDialog.dismiss();
            }

            final TextView textEntryValue = (TextView) numberEntryDialog
                    .findViewById(R.id.number_entry_dialog_value);
            String valueString = Utils.getEditTextString(textEntryValue);
            // An empty entry saves as 0. Only the mileage dialog disables save on empty text, so a
            // cleared price field confirms as 0.
            int valueInt = valueString.isEmpty() ? 0 : Integer.parseInt(valueString);
            if (isAppraisal) {
                appraisalVehicle.setSellingPrice(valueInt);
                // An appraisal re-runs the evaluation with zeros and the existing notes; this
                // expects getEvaluation() to be non-null. An inventory vehicle syncs only the
                // PRICE field.
                evaluateAppraisal(appraisalVehicle, 0, 0, 0, appraisalVehicle.getEvaluation().getNotes());
            } else {
                inventoryVehicle.setPriceSelling(valueInt);
                saveVehicle(EnumSet.of(VehicleSyncParam.PRICE));
            }
        };
    }
}
