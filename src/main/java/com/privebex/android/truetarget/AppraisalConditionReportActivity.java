/*
 * Lets the user review and edit a six-item yes/no vehicle condition report, plus an optional tire
 * count and free-text notes, then posts it to a web service and returns the server's reply.
 * onCreate reads the report from the launching intent, builds one row per item through updateUI
 * and addItem, and wires the save, cancel and "no issues" controls. Each row's Yes and No taps
 * write "1" or "0" into the shared conditionReport through setValue. checkIfNoIssues re-ticks the
 * checkbox once all six items read "0". Notes are edited in a separate activity started with
 * request code 9 and written back in onActivityResult, and saving is only allowed once isCompleted
 * passes.
 */
package com.privebex.android.truetarget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.privebex.android.helper.Alerts;
import com.privebex.android.truetarget.domain.ConditionReportItem;
import com.privebex.android.truetarget.domain.ConditionReportResult;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.task.SaveAppraisalConditionReportTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.widget.MyTextView;

public class AppraisalConditionReportActivity extends OnlineActivity {

    /**
     * conditionReport is the working copy that every row listener edits in place;
     * webConditionReport holds what the save task returned, and that is what goes back to the
     * caller.
     */
    private ConditionReportResult conditionReport, webConditionReport;
    private CheckBox noIssuesCheckBox;
    private LinearLayout conditionReportLayout;
    private ViewHolder ui;
    private MyTextView notesSection;
    private ProgressDialog loadingDialog;
    /**
     * Set to this activity in onCreate so the save task's callback can build its progress dialog.
     */
    private Context context;
    /**
     * Taken from the app's current vehicle in initVehicleHeader; its eid and type go into the save
     * request.
     */
    Vehicle vehicle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appraisal_condition_report_layout);

        setSupportActionBar((Toolbar) findViewById(R.id.custom_toolbar));
        enableActionBarHomeArrow();

        ui = new ViewHolder(findViewById(android.R.id.content));
        context = this;

        conditionReport = (ConditionReportResult) getIntent().getSerializableExtra("conditionReport");
        // Without a report there is nothing to edit, so the else branch cancels and closes at
        // once.
        if (conditionReport != null) {
            conditionReportLayout = (LinearLayout) findViewById(R.id.appraisal_cr_layout);
            noIssuesCheckBox = ui.getCheckBox(R.id.no_issues_checkbox);

            initVehicleHeader();
            initNotes();
            // False builds the rows from the report's existing values without resetting them; a
            // report already all "0" still ends with the box ticked.
            updateUI(false);

            ui.getButton(R.id.savebtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitConditionReportValues();
                }
            });

            ui.getButton(R.id.cancelbtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });

            // Checking resets all items to "no issue"; unchecking directly is not allowed.
            noIssuesCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (noIssuesCheckBox.isChecked()) {
                        updateUI(true);
                    } else {
                        // Re-ticking undoes a direct uncheck, so the box only becomes unticked
                        // when Yes is tapped in some row.
                        noIssuesCheckBox.setChecked(true);
                    }
                }
            });
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        // Inflates the same layout that onCreate sets, with no parent view.
        return inflater.inflate(R.layout.appraisal_condition_report_layout, null);
    }

    /**
     * Shows the current notes and, on tap, opens EditNotesActivity with request code 9, which
     * onActivityResult matches; a tap does nothing when isNetworkConnectedAndNotify reports no
     * connection.
     */
    private void initNotes() {
        notesSection = ui.getMyTextView(R.id.notes);

        if (conditionReport != null) {
            notesSection.setText(conditionReport.getConditionNotes());
            notesSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNetworkConnectedAndNotify() == false) {
                        return;
                    }

                    // Prepare and launch intent, passing in the notes as an extra.
                    Intent intent = new Intent(AppraisalConditionReportActivity.this, EditNotesActivity.class);
                    // With null notes no EXTRA_NOTES extra is sent, so the editor starts without
                    // one.
                    if (conditionReport.getConditionNotes() != null) {
                        intent.putExtra("EXTRA_NOTES", conditionReport.getConditionNotes());
                    }
                    startActivityForResult(intent, 9);
                }
            });
        }
    }

    /**
     * Builds a request with the vehicle's eid and type, then each item's own key and value, then
     * any notes, and runs the save task; an incomplete report only shows an error and sends
     * nothing.
     */
    private void submitConditionReportValues() {
        if (isCompleted()) {

            WebServiceRequest request = new WebServiceRequest("condition_report/mini_cr");

            request.setIsNewUrlVersion(true);
            request.addParams("eid", vehicle.getEid());
            // A vehicle whose type is "AppraisalVehicle", in any letter case, is sent as "trade";
            // any other type is sent as "vehicle".
            if (vehicle.getType().equalsIgnoreCase("AppraisalVehicle")) {
                request.addParams("eid_type", "trade");

            } else {
                request.addParams("eid_type", "vehicle");

            }
            request.addParams(conditionReport.getMechDamage().getKey(), conditionReport.getMechDamage().getValue());
            request.addParams(conditionReport.getPreviousPaint().getKey(), conditionReport.getPreviousPaint().getValue());
            request.addParams(conditionReport.getNeedsTires().getKey(), conditionReport.getNeedsTires().getValue());
            // The tire count is sent only when needs-tires is "1" and a count item exists; for
            // example needs-tires "0" with a stored count of "4" sends no count.
            if (conditionReport.getNeedsTires().getValue().equals("1") && conditionReport.getNeedsTires().getNumTiresNeeded() != null) {
                request.addParams(conditionReport.getNeedsTires().getNumTiresNeeded().getKey(), conditionReport.getNeedsTires().getNumTiresNeeded().getValue());
            }

            request.addParams(conditionReport.getWheelDamage().getKey(), conditionReport.getWheelDamage().getValue());
            request.addParams(conditionReport.getFrameDamage().getKey(), conditionReport.getFrameDamage().getValue());
            request.addParams(conditionReport.getGlassDamage().getKey(), conditionReport.getGlassDamage().getValue());
            if (conditionReport.getConditionNotes() != null) {
                request.addParams("condition_notes", conditionReport.getConditionNotes());
            }

            // onPreExecute shows a saving dialog; onPostExecute stores the reply, dismisses the
            // dialog and finishes with RESULT_OK, carrying the returned report rather than the
            // locally edited one.
            new SaveAppraisalConditionReportTask() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingDialog = new ProgressDialog(context);
                    loadingDialog.setMessage(getResources().getString(R.string.bookout_saving));
                    loadingDialog.show();
                }

                @Override
                protected void onPostExecute(ConditionReportResult webconditionReport) {
                    super.onPostExecute(webconditionReport);
                    webConditionReport = webconditionReport;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("conditionReport", webConditionReport);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

            }.call(request);

        } else {
            showIncompleteError();
        }

    }

    /**
     * With resetValues true, clears the rows and sets all six items and the tire count to "0"
     * before rebuilding; with false, rows are appended to whatever the layout already holds, as on
     * the first call from onCreate.
     */
    private void updateUI(boolean resetValues) {
        if (resetValues) {
            // Removing the old rows first keeps the rebuild from appending a second set below the
            // first.
            conditionReportLayout.removeAllViews();
            conditionReport.getPreviousPaint().setValue("0");
            conditionReport.getFrameDamage().setValue("0");
            conditionReport.getGlassDamage().setValue("0");
            conditionReport.getMechDamage().setValue("0");
            conditionReport.getNeedsTires().setValue("0");
            if (conditionReport.getNeedsTires().getNumTiresNeeded() != null) {
                conditionReport.getNeedsTires().getNumTiresNeeded().setValue("0");
            }
            conditionReport.getWheelDamage().setValue("0");
        }
        // Rows appear on screen in this order, which differs from the order used in the request
        // and in the checks.
        addItem(conditionReport.getPreviousPaint());
        addItem(conditionReport.getFrameDamage());
        addItem(conditionReport.getGlassDamage());
        addItem(conditionReport.getMechDamage());
        addItem(conditionReport.getNeedsTires());
        addItem(conditionReport.getWheelDamage());
        // After a reset all six values are "0", so this ticks the no-issues box.
        checkIfNoIssues();
    }

    /**
     * Inflates one row, sets its label and preselects Yes for "1" or No for "0"; any other value,
     * including null or "null", leaves both unselected and unstyled until tapped. It then attaches
     * the listeners, adds the tire-count field where it applies and appends the row to the layout.
     */
    private void addItem(final ConditionReportItem reportItem) {
        final View item = View.inflate(this, R.layout.appraisal_condition_report_item, null);
        ((TextView) item.findViewById(R.id.vehicle_history)).setText(reportItem.getLabel());

        final TextView checkBoxYes = (TextView) item.findViewById(R.id.check_box_yes);
        final TextView checkBoxNo = (TextView) item.findViewById(R.id.check_box_no);
        if (reportItem != null) {
            if (reportItem.getValue() != null && reportItem.getValue().equals("1")) {
                checkBoxYes.setSelected(true);
                checkBoxNo.setSelected(false);
                setCheckBoxUI(checkBoxYes, checkBoxNo, item);

            } else if (reportItem.getValue() != null && reportItem.getValue().equals("0")) {
                checkBoxYes.setSelected(false);
                checkBoxNo.setSelected(true);
                setCheckBoxUI(checkBoxYes, checkBoxNo, item);
            }
        }

        // Any Yes means at least one issue, so the no-issues box is always unticked here.
        checkBoxYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                noIssuesCheckBox.setChecked(false);
                checkBoxYes.setSelected(true);
                checkBoxNo.setSelected(false);
                setValue(reportItem.getKey(), "1");
                setCheckBoxUI(checkBoxYes, checkBoxNo, item);
            }
        });

        // Only No calls checkIfNoIssues, since only a No can make all six "0"; for example
        // switching the last Yes item to No re-ticks the box.
        checkBoxNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                checkBoxYes.setSelected(false);
                checkBoxNo.setSelected(true);
                setValue(reportItem.getKey(), "0");
                checkIfNoIssues();
                setCheckBoxUI(checkBoxYes, checkBoxNo, item);
            }
        });

        // The tire-count field is added only to the row whose label equals the needs_tires string
        // and that has a count item; it lives in history_sub_section, which setCheckBoxUI shows
        // only while Yes is selected.
        if (getResources().getString(R.string.needs_tires).equals(reportItem.getLabel()) && reportItem.getNumTiresNeeded() != null) {
            final View subSection = View.inflate(this, R.layout.appriasal_condition_report_sub_section, null);
            EditText text = (EditText) subSection.findViewById(R.id.edit_text);
            // A missing or literal "null" count is shown and stored as "0", so the count has a
            // value once this row exists.
            if (reportItem.getNumTiresNeeded().getValue() != null && !reportItem.getNumTiresNeeded().getValue().equals("null")) {
                text.setText(reportItem.getNumTiresNeeded().getValue());
            } else {
                text.setText("0");
                reportItem.getNumTiresNeeded().setValue("0");
            }
            // Puts the cursor after the existing digits so typing appends to them.
            text.setSelection(text.length());
            ((LinearLayout) item.findViewById(R.id.history_sub_section)).addView(subSection);
            text.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    // drop a leading zero
                    if (s.length() > 1 && s.charAt(0) == '0') {
                        // Typing 5 after the default "0" gives "05", which becomes "5"; the delete
                        // triggers this callback again with the shorter text.
                        s.delete(0, 1);
                    }
                    if (s.length() > 0) {
                        setValue(reportItem.getNumTiresNeeded().getKey(), s.toString());
                    } else {
                        // An emptied field stores "0" while the field itself stays blank.
                        setValue(reportItem.getNumTiresNeeded().getKey(), "0");
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

        }
        conditionReportLayout.addView(item);

    }

    /**
     * Only ever ticks the box and never unticks it; a null value counts as not "0", so items left
     * unset keep the box unticked.
     */
    private void checkIfNoIssues() {
        if ((conditionReport.getMechDamage().getValue() != null && conditionReport.getMechDamage().getValue().equals("0")) &&
                (conditionReport.getPreviousPaint().getValue() != null && conditionReport.getPreviousPaint().getValue().equals("0")) &&
                (conditionReport.getNeedsTires().getValue() != null && conditionReport.getNeedsTires().getValue().equals("0")) &&
                (conditionReport.getWheelDamage().getValue() != null && conditionReport.getWheelDamage().getValue().equals("0")) &&
                (conditionReport.getFrameDamage().getValue() != null && conditionReport.getFrameDamage().getValue().equals("0")) &&
                (conditionReport.getGlassDamage().getValue() != null && conditionReport.getGlassDamage().getValue().equals("0"))) {
            noIssuesCheckBox.setChecked(true);
        }
    }

    /**
     * True when each of the six items has a value that is neither null nor the literal "null"; the
     * tire count is not checked, and any other string, not only "0" or "1", passes.
     */
    private boolean isCompleted() {
        return ((conditionReport.getMechDamage().getValue() != null && !conditionReport.getMechDamage().getValue().equals("null")) &&
                (conditionReport.getPreviousPaint().getValue() != null && !conditionReport.getPreviousPaint().getValue().equals("null")) &&
                (conditionReport.getNeedsTires().getValue() != null && !conditionReport.getNeedsTires().getValue().equals("null")) &&
                (conditionReport.getWheelDamage().getValue() != null && !conditionReport.getWheelDamage().getValue().equals("null")) &&
                (conditionReport.getFrameDamage().getValue() != null && !conditionReport.getFrameDamage().getValue().equals("null")) &&
                (conditionReport.getGlassDamage().getValue() != null && !conditionReport.getGlassDamage().getValue().equals("null")));
    }

    /**
     * Matches the key against each item's key in this order and updates the first match, so the
     * tire-count key is compared last.
     */
    private void setValue(String key, String value) {
        if (key.equals(conditionReport.getMechDamage().getKey())) {
            conditionReport.getMechDamage().setValue(value);
        } else if (key.equals(conditionReport.getPreviousPaint().getKey())) {
            conditionReport.getPreviousPaint().setValue(value);
        } else if (key.equals(conditionReport.getNeedsTires().getKey())) {
            conditionReport.getNeedsTires().setValue(value);
        } else if (key.equals(conditionReport.getWheelDamage().getKey())) {
            conditionReport.getWheelDamage().setValue(value);
        } else if (key.equals(conditionReport.getFrameDamage().getKey())) {
            conditionReport.getFrameDamage().setValue(value);
        } else if (key.equals(conditionReport.getGlassDamage().getKey())) {
            conditionReport.getGlassDamage().setValue(value);
        } else if (key.equals(conditionReport.getNeedsTires().getNumTiresNeeded().getKey())) {
            conditionReport.getNeedsTires().getNumTiresNeeded().setValue(value);
        }
    }

    /**
     * Marks the selected box green with a check icon and the other plain in the link colour, and
     * shows the sub-section for Yes or hides it (GONE) for No; with neither selected nothing
     * changes.
     */
    private void setCheckBoxUI(TextView yesBox, TextView noBox, final View item) {
        if (yesBox.isSelected()) {
            yesBox.setTextColor(getResources().getColor(R.color.carfax_green));
            yesBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_icon_green, 0, 0, 0);
            noBox.setTextColor(getResources().getColor(R.color.ds_link_color));
            noBox.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            item.findViewById(R.id.history_sub_section).setVisibility(View.VISIBLE);
        } else if (noBox.isSelected()) {
            noBox.setTextColor(getResources().getColor(R.color.carfax_green));
            noBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_icon_green, 0, 0, 0);
            yesBox.setTextColor(getResources().getColor(R.color.ds_link_color));
            yesBox.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            item.findViewById(R.id.history_sub_section).setVisibility(View.GONE);
        }
    }

    private void initVehicleHeader() {
        // The vehicle comes from app-wide state, not from the intent that carried the report.
        vehicle = getTrueTargetApp().getCurrentVehicle();
        ui.getVehicleHeaderView(R.id.vehicle_header).setVehicle(vehicle);
        ui.getImageViewTarget(R.id.vehicle_thumbnail).setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9 is the request code used in initNotes; a missing notes extra is stored as an empty
        // string.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            hideSoftKeyboard();
            // Update condition report from result.
            String updatedNotes = data.getStringExtra("EXTRA_NOTES");
            conditionReport.setConditionNotes(updatedNotes == null ? "" : updatedNotes);
            notesSection.setText(conditionReport.getConditionNotes());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes without setting a result, so the caller receives RESULT_CANCELED and no report.
        finish();
        return true;
    }

    private void showIncompleteError() {
        Alerts.showErrorAlert(
                getString(R.string.condition_report_incomplete) + ":\n\n" + getString(R.string.all_condition_report_fields_must_be_completed), this);
    }

    public ConditionReportResult getConditionReport() {
        // Returns the working copy, including any edits not yet saved.
        return conditionReport;
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }
}
