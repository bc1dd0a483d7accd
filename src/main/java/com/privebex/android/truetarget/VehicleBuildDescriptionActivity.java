/*
 * Loads a description form for the current inventory vehicle and lets the user edit it before
 * building a description. populate starts AutoInkFormTask with the vehicle's eid, and its result
 * fills the style label, opener and closer checkboxes and feature grid. Only after that does
 * initListeners attach handlers, which all edit that same form object in place, so taps before
 * loading do nothing. The build button sends the eid and form to AutoInkFormBuildTask, passes a
 * non-null result to VehicleSaveDescriptionActivity, and on RESULT_OK from there returns RESULT_OK
 * to this activity's caller and finishes.
 */
package com.privebex.android.truetarget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.privebex.android.truetarget.adapter.VehicleFeaturesAdapter;
import com.privebex.android.truetarget.dialog.DescriptionFeatureDialog;
import com.privebex.android.truetarget.dialog.DescriptionStyleDialog;
import com.privebex.android.truetarget.dialog.OnChangeListener;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.autoink.AutoInkDescription;
import com.privebex.android.truetarget.domain.autoink.AutoInkForm;
import com.privebex.android.truetarget.domain.autoink.AutoInkVoice;
import com.privebex.android.truetarget.task.AutoInkFormBuildTask;
import com.privebex.android.truetarget.task.AutoInkFormTask;
import com.privebex.android.widget.LoadingHeaderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VehicleBuildDescriptionActivity extends OnlineActivity {
    /**
     * Intent extra key under which the built AutoInkDescription is handed to
     * VehicleSaveDescriptionActivity.
     */
    public static final String AUTOINK_GEN_DESCRIPTION = "AUTOINK_DESCRIPTION";
    /**
     * Request code matched in onActivityResult to recognise the save screen's result.
     */
    private static final int REQUEST_SAVE_DESCRIPTION = 1;

    private AutoInkVoice autoInkForm;
    private CheckBox cbCloserStyle, cbOpenerStyle;
    private TableLayout styleTypeTable;
    private Button btBuildDesc;
    private GridView featureList;
    private LoadingHeaderView loadingHeaderView;
    private TextView descStyle;
    private Vehicle vehicle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_build_description);

        // Fetched once here; both tasks later read its eid, so it must be set before populate
        // runs.
        vehicle = getTrueTargetApp().getCurrentInventory();

        loadingHeaderView = (LoadingHeaderView) findViewById(R.id.loadingHeader);
        descStyle = (TextView) findViewById(R.id.desc_style_type);
        styleTypeTable = (TableLayout) findViewById(R.id.select_style);
        cbOpenerStyle = (CheckBox) findViewById(R.id.opener_checkbox);
        cbCloserStyle = (CheckBox) findViewById(R.id.closer_checkbox);
        featureList = (GridView) findViewById(R.id.vehicle_features);
        btBuildDesc = (Button) findViewById(R.id.build_description);

        // The header is made visible in the load task's onPreExecute and hidden once a form
        // arrives or the task is cancelled.
        loadingHeaderView.setText("Loading..");
        populate();
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        return inflater.inflate(R.layout.vehicle_build_description, null);
    }

    /**
     * Every listener closes over the given form, so dialogs and checkboxes change that object
     * directly and the build button sends its current state. Meant to run once, after the form has
     * loaded; a second call would replace all handlers with ones bound to the new form.
     */
    public void initListeners(final AutoInkForm form) {

        styleTypeTable.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog edits the form; the callback only refreshes the label, using the
                // selected voice rather than the default voice name shown at load time.
                DescriptionStyleDialog.show(VehicleBuildDescriptionActivity.this, form, new OnChangeListener() {

                    @Override
                    public void onChange() {
                        descStyle.setText(form.getSelectedVoice());

                    }
                });
            }
        });

        cbCloserStyle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Copies the checkbox's state after the click straight into the form's ending
                // flag.
                if (cbCloserStyle.isChecked())
                    form.setDescEnding(true);
                else
                    form.setDescEnding(false);
            }
        });

        cbOpenerStyle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same pattern as the closer box, driving the form's intro flag.
                if (cbOpenerStyle.isChecked())
                    form.setDescIntro(true);
                else
                    form.setDescIntro(false);

            }
        });

        featureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DescriptionFeatureDialog.show(VehicleBuildDescriptionActivity.this, form,
                        new OnChangeListener() {

                            @Override
                            public void onChange() {
                                // The included list is sorted in place, so the form itself keeps
                                // the sorted order, then a fresh adapter is built over it.
                                if (form.getIncludedFeaturesList().size() > 0) {
                                    Collections.sort(form.getIncludedFeaturesList());
                                    featureList.setAdapter(new VehicleFeaturesAdapter(VehicleBuildDescriptionActivity.this,
                                            R.layout.vehicle_features_list, form
                                            .getIncludedFeaturesList()));
                                    // Scrolls by one pixel over one millisecond after the adapter
                                    // swap.
                                    featureList.smoothScrollBy(1, 1);
                                } else {
                                    // With no features the grid still shows one "Click to add.."
                                    // cell, so there is always an item to tap to open the feature
                                    // dialog.
                                    List<String> featuresList = new ArrayList<>();
                                    featuresList.add("Click to add..");
                                    featureList.setAdapter(new VehicleFeaturesAdapter(
                                            VehicleBuildDescriptionActivity.this,
                                            R.layout.vehicle_features_list, featuresList));
                                }
                            }
                        });

            }
        });

        btBuildDesc.setOnClickListener(new View.OnClickListener() {

            // Created once per listener and reused for every build click, shown on start and
            // dismissed on finish or cancel.
            private ProgressDialog loadingDialog = new ProgressDialog(
                    VehicleBuildDescriptionActivity.this);

            @Override
            public void onClick(View view) {
                new AutoInkFormBuildTask() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        loadingDialog.setMessage("Building vehicle description...");
                        loadingDialog.show();
                    }

                    @Override
                    protected void onPostExecute(AutoInkDescription autoInkDescription) {
                        super.onPostExecute(autoInkDescription);
                        loadingDialog.dismiss();

                        // A null result just closes the dialog and stays on this screen.
                        if (autoInkDescription != null) {
                            Intent i = new Intent(VehicleBuildDescriptionActivity.this,
                                    VehicleSaveDescriptionActivity.class);
                            i.putExtra(AUTOINK_GEN_DESCRIPTION,
                                    autoInkDescription);
                            startActivityForResult(i, REQUEST_SAVE_DESCRIPTION);
                        }
                    }

                    // Without this, a cancelled build would leave the progress dialog on screen.
                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        loadingDialog.dismiss();
                    }
                }.call(vehicle.getEid(),
                        form);
            }
        });
    }

    /**
     * Starts the form load for the current vehicle's eid; everything else on the screen depends on
     * its result.
     */
    public void populate() {
        new AutoInkFormTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingHeaderView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(AutoInkForm form) {
                super.onPostExecute(form);

                // When the task yields null, the loading header stays visible and no listeners are
                // attached, leaving the screen inert.
                if (form != null) {
                    descStyle.setText(form.getAutoInkDefaultVoices().getName());
                    cbOpenerStyle.setChecked(form.isDescIntro());
                    cbCloserStyle.setChecked(form.isDescEnding());

                    // Same sort-or-placeholder choice as after the feature dialog, e.g. an empty
                    // list shows a single "Click to add.." cell.
                    if (form.getIncludedFeaturesList().size() > 0) {
                        Collections.sort(form.getIncludedFeaturesList());
                        featureList.setAdapter(new VehicleFeaturesAdapter(VehicleBuildDescriptionActivity.this,
                                R.layout.vehicle_features_list, form
                                .getIncludedFeaturesList()));
                    } else {
                        List<String> featuresList = new ArrayList<>();
                        featuresList.add("Click to add..");
                        featureList.setAdapter(new VehicleFeaturesAdapter(VehicleBuildDescriptionActivity.this,
                                R.layout.vehicle_features_list, featuresList));
                    }

                    // Listeners are attached only here, once a form exists to bind them to.
                    initListeners(form);
                    loadingHeaderView.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                loadingHeaderView.setVisibility(View.GONE);
            }

        }.
                call(vehicle.
                        getEid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful save ends this screen; backing out of the save screen returns here
        // with the form intact.
        if (requestCode == REQUEST_SAVE_DESCRIPTION &&
                resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

}
