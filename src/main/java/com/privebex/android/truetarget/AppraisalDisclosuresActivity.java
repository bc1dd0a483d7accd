/*
 * Builds a disclosure form for the current vehicle. It has vehicle-history yes/no questions with
 * follow-up inputs, an accident-brand radio picker and, unless the dealer's region is unset or
 * "Basic", a list of region-specific declarations. The question lists are parsed from a bundled
 * JSON asset, or reused from the application object when the user left this screen earlier; on
 * first entry, answers passed in as a JSON string extra prefill them. Every click and text edit
 * writes straight into the AppraisalDisclosureObject lists, and checkAndSave reads only those
 * lists. It validates them, adds them to a web-service request along with the previous page's
 * selections, and after the save task finishes clears the retained lists and opens vehicle detail.
 */
package com.privebex.android.truetarget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.DecimalDigitsInputFilter;
import com.privebex.android.helper.DisclosureJsonParserHelper;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.domain.AppraisalDisclosureObject;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.task.SaveAppraisalDisclosuresTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.truetarget.web.Json;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.widget.ImageViewTarget;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

/**
 * The three disclosure lists are the form's model. Views are built once in onCreate, and each
 * view's listeners hold a fixed index into one of these lists.
 */
public class AppraisalDisclosuresActivity extends OnlineActivity {

    /**
     * Vertical container that updateUI and addAccidentBrandPicker append headers, items, fields
     * and dividers to, in display order.
     */
    LinearLayout disclosureLayout;

    /**
     * Position 2 of page2VehicleHistory is the accident-brand entry: updateUI, checkAndSave and
     * the radio picker all treat that index specially, so reordering the source list changes which
     * question gets the picker. page1Disclosures only contributes checked or empty values when
     * saving.
     */
    List<AppraisalDisclosureObject> page2Disclosures, page2VehicleHistory, page1Disclosures;

    private TrueTargetApplication app;
    /**
     * Kept for the save task's progress dialog and for the colours in setCheckBoxUI, both reached
     * from inner classes.
     */
    private Context context;

    Button save;
    /**
     * Created in the save task's onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog loadingDialog;

    /**
     * Index 0 ("none") and index 4 ("other") are compared by position elsewhere, and only "other"
     * requires detail text. Radio buttons show each entry with its first letter capitalised, e.g.
     * "none" shows as "None".
     */
    final String [] brands = new String[]{"none", "Rebuilt", "Salvage", "Irrepairable", "other"};
    /**
     * Label of the last radio button checked, read only inside the picker's listener.
     */
    String accidentBrandSelected;

    /**
     * YES and NO are the stored answers, NUMBER is the follow-up input type that switches a field
     * to decimal entry, CHECKED is sent for each selected page-one item, and FACTS_PARAM is the
     * parameter of the free-text declaration that has no yes/no.
     */
    private final String YES = "yes";
    private final String NO = "no";
    private final String NUMBER = "NSNumber";
    private final String CHECKED = "checked";
    private final String FACTS_PARAM = "important_facts";

    Vehicle vehicle;
    private ViewHolder ui;

    private static final String TAG = "AppraisalDisclosuresAct";
    /**
     * Taken from the selected dealer. "Manitoba" and "Ontario" pick region-specific declaration
     * text, and any other non-null value except "Basic" picks the generic text. Null or "Basic"
     * hides the declarations section and skips its validation.
     */
    private String disclosureRegion = null;
    /**
     * Earlier answers keyed by web-service parameter, used only for prefilling. It stays null when
     * the extra is absent or fails to parse.
     */
    private JsonNode savedDisclosureData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appriasal_disclosures_page2);

        // Only the two named regions change the action bar title; other regions keep the default.
        Dealer dering= getCurrentlySelectedDealer();
        if(dering != null){
            disclosureRegion = dering.getDisclosureRegion();
            if(disclosureRegion!=null) {
                if (disclosureRegion.equals("Manitoba" )){
                    setActionBarTitle(getString(R.string.manitoba_disclosure_header));
                } else if (disclosureRegion.equals("Ontario" )) {
                    setActionBarTitle(getString(R.string.ontario_disclosure_header));
                }
            }
        }

        context = this;

        app = (TrueTargetApplication) this.getApplicationContext();

        Intent intent = getIntent();
        // A parse failure is printed and leaves savedDisclosureData null, so the form opens
        // without prefilled answers.
        if (intent.getStringExtra("canadaDisclosures") != null) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                savedDisclosureData = mapper.readTree(intent.getStringExtra("canadaDisclosures"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        DisclosureJsonParserHelper helper = new DisclosureJsonParserHelper(this);

        disclosureLayout = (LinearLayout) findViewById(R.id.appraisal_disclosure_layout);
        // ui must exist before initVehicleHeader, which reaches the header and thumbnail views
        // through it.
        ui = new ViewHolder(findViewById(android.R.id.content));
        initVehicleHeader();

        save = ui.getButton(R.id.savebtn);

        // Selections from the previous page arrive as a serializable list; checkAndSave iterates
        // over it.
        page1Disclosures = (List<AppraisalDisclosureObject>)getIntent().getSerializableExtra("selectedDisclosures");

        // A fresh form is parsed from the asset only when the application holds neither list.
        // Otherwise the lists stored by handleBackPressed are reused, keeping the answers given
        // before leaving. An IOException leaves both lists null, and updateUI then builds neither
        // section.
        if(getTrueTargetApp().getPage2Disclosures() == null && getTrueTargetApp().getPage2VehicleHistory() == null) {
            try {
                JsonNode disclosureRoot = Json.getMapper().readTree(helper.loadJSONFromAsset());
                page2Disclosures = helper.getPage2Disclosures(disclosureRoot);
                page2VehicleHistory = helper.getPage2VehicleHistory(disclosureRoot);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{

            page2Disclosures= getTrueTargetApp().getPage2Disclosures();
            page2VehicleHistory= getTrueTargetApp().getPage2VehicleHistory();

        }
        // Runs after the lists are chosen, since every listener it installs refers to positions in
        // them.
        updateUI();

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSave();
            }

        });
    }

        /**
         * Inflates the same page layout that onCreate sets as the content view, with no parent.
         */
        @Override
    protected View inflateBinding(LayoutInflater inflater) {
        return inflater.inflate(R.layout.appriasal_disclosures_page2, null);
    }

    /**
     * Validates the answers in a fixed order (history, then declarations, then page-one items),
     * adding each to the request as it goes. The first incomplete answer shows an error and
     * returns before task.call, so a partly built request is never sent.
     */
    private void checkAndSave (){
        // When offline, an alert is shown and the method returns before any request is built.
        if (!isNetworkConnectedAndNotify()) {// check network connection
            Alerts.showNoNetworkConnectionAlert(this, false);
            return;
        }

        WebServiceRequest request = new WebServiceRequest("appraisal/ca_disclosure");

        request.addParams("dealer_eid", vehicle.getDealerEid());
        request.addParams("trade_eid", vehicle.getEid());

        // Every history question needs a yes or no. For index 2, the accident brand, the yes/no
        // value itself is not added; only the brand and possibly its details are.
        for(int i=0; i< page2VehicleHistory.size(); i++) {
            AppraisalDisclosureObject object = page2VehicleHistory.get(i);

            if (!object.isOptionSelected()){
                showIncompleteError();
                return;
            }

            if (i != 2) {
                Log.v(TAG, "===values page2VehicleHistory 1==" + object.getWSParam() + "======" + object.getValue());
                request.addParams(object.getWSParam(), object.getValue());
            }

            // A yes answer requires every follow-up input to be non-blank after trimming, e.g. "
            // " fails. A no answer sends no follow-ups.
            if (i != 2 && object.getValue().equals(YES)) {
                for (int j = 0; j < object.getUserInput().size(); j++) {
                    Log.v(TAG, "=======values page2VehicleHistory 2==" + object.getUserInput().get(j).getWSParam() + "======" + object.getUserInput().get(j).getValue());
                    if (object.getUserInput().get(j).getValue() == null || object.getUserInput().get(j).getValue().trim().length() == 0) {
                        showIncompleteError();
                        return;
                    }

                    request.addParams(object.getUserInput().get(j).getWSParam(), object.getUserInput().get(j).getValue());
                }
            }else if (i==2){ //only for accident brand radio button
                // objectUser1 holds the brand and objectUser2 the detail text written by the
                // picker's hidden field. The picker's listener sets isOptionSelected on this entry
                // when a brand is chosen.
                AppraisalDisclosureObject objectUser1 = object.getUserInput().get(0);
                AppraisalDisclosureObject objectUser2 = object.getUserInput().get(1);

                Log.v(TAG, "=======values page2VehicleHistory 2==" + objectUser1.getWSParam() + "======" + objectUser1.getValue());
                if (objectUser1.getValue() == null || objectUser1.getValue().trim().length() == 0) {
                    showIncompleteError();
                    return;
                }
                request.addParams(objectUser1.getWSParam(), objectUser1.getValue());

                // Details are required and sent only when the brand is "other"; for "Rebuilt" the
                // details entry is left out even if text is present.
                if(objectUser1.getValue().equalsIgnoreCase(brands[4])) {
                    if (objectUser2.getValue() == null || objectUser2.getValue().trim().length() == 0) {
                        showIncompleteError();
                        return;
                    }
                    request.addParams(objectUser2.getWSParam(), objectUser2.getValue());
                }
            }

        }

        // Declarations are validated only for regions that show them, with the same text choice as
        // updateUI. An item whose text for the region is null is never displayed and is skipped
        // here too.
        if (disclosureRegion!=null && !disclosureRegion.equals("Basic")) {
            for (AppraisalDisclosureObject object : page2Disclosures) {
                String disclosureText; //can be Manitoba, Ontario or generic
                if (disclosureRegion.equals("Manitoba")) {
                    disclosureText = object.getManitoba();
                } else if (disclosureRegion.equals("Ontario")) {
                    disclosureText = object.getOntario();
                } else {
                    disclosureText = object.getGeneric();
                }
                if (disclosureText != null) {
                    // The facts item is marked selected in updateUI, so it is sent whenever it has
                    // a value. A facts item with no value passes the next branch without being
                    // sent.
                    if(object.isOptionSelected() && object.getValue()!=null) {
                        Log.v(TAG, "===values page2Disclosures ==" + object.getWSParam() + "======" + object.getValue());
                        request.addParams(object.getWSParam(), object.getValue());
                    } else if(object.getWSParam().equals(FACTS_PARAM)){
                        //it's OK, we are good
                    } else {
                        showIncompleteError();
                        return;
                    }
                }
            }
        }

        // Every page-one item is added: selected ones as CHECKED and the rest as an empty string.
        for (AppraisalDisclosureObject object : page1Disclosures) {
            Log.v(TAG, "===values page1Disclosures ==" + object.getWSParam() + "======" + object.getValue());
            if(object.isOptionSelected()) {
                request.addParams(object.getWSParam(), CHECKED);
            } else{
                request.addParams(object.getWSParam(), "");
            }
        }

        // Once the save finishes, the dialog is dismissed and the application's retained lists are
        // cleared, along with saveMvdaDisclosures(null), so the next visit reparses the asset.
        // Then vehicle detail opens.
        SaveAppraisalDisclosuresTask task = new SaveAppraisalDisclosuresTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog = new ProgressDialog(context);
                loadingDialog.setMessage(getResources().getString(R.string.bookout_saving));
                loadingDialog.show();
            }

            protected void onPostExecute(Void cnt) {
                super.onPostExecute(cnt);
                if(loadingDialog!=null)
                    loadingDialog.dismiss();

                getTrueTargetApp().saveMvdaDisclosures(null);
                getTrueTargetApp().setPage2Disclosures(null);
                getTrueTargetApp().setPage2VehicleHistory(null);

                startVDP();
            }
        };

        task.call(request);
    }

    private void showIncompleteError(){
        Alerts.showErrorAlert(getString(R.string.disclosure_input_incomplete) + ":\n\n" + getString(R.string.all_disclosure_input_fields_must_be_completed), this);
    }

    /**
     * Opens vehicle detail flagged as coming from disclosures and sets this activity's result to
     * OK; it does not finish this activity.
     */
    private void startVDP() {
        Intent intent = new Intent(this, VehicleDetailActivity.class);
        intent.putExtra("from_disclosures", true);
        startActivity(intent);
        setResult(Activity.RESULT_OK);
    }

    /**
     * Builds the form once: the history header and items, then the declarations header and items
     * for regions that show them. Each item's two TextViews act as a pair of check boxes, and
     * their listeners write YES or NO into the list at the captured index.
     */
    private void updateUI(){

        if(page2VehicleHistory!=null) {
            disclosureLayout.addView(addHeader(getResources().getString(R.string.vehicle_history_header)));

            for (int i = 0; i < page2VehicleHistory.size(); i++) {
                final int index = i;
                final AppraisalDisclosureObject object = page2VehicleHistory.get(index);
                // Position 2 is rendered as the brand radio group instead of a yes/no item.
                if (index == 2) { //brand of the accidental vehicle
                    addAccidentBrandPicker(object);
                } else{
                    final View item = View.inflate(this, R.layout.appraisal_disclosure_item, null);

                    // When an item has no UI text, it gets no question or yes/no, but its
                    // follow-up inputs below are still added.
                    if (object.getUIText() != null) {
                        TextView text = (TextView) item.findViewById(R.id.vehicle_history);
                        text.setText(object.getUIText());

                        final TextView checkBoxYes = (TextView) item.findViewById(R.id.check_box_yes);
                        final TextView checkBoxNo = (TextView) item.findViewById(R.id.check_box_no);

                        checkBoxYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkBoxYes.setSelected(true);
                                checkBoxNo.setSelected(false);
                                page2VehicleHistory.get(index).setIsOptionSelected(true);
                                page2VehicleHistory.get(index).setValue(YES);
                                setCheckBoxUI(checkBoxYes, checkBoxNo, item);
                            }
                        });

                        checkBoxNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkBoxYes.setSelected(false);
                                checkBoxNo.setSelected(true);
                                page2VehicleHistory.get(index).setIsOptionSelected(true);
                                page2VehicleHistory.get(index).setValue(NO);
                                setCheckBoxUI(checkBoxYes, checkBoxNo, item);
                            }
                        });

                        // Saved answers apply only on first entry, when the application holds no
                        // history list. A saved "Yes" selects yes in any letter case; any other
                        // text, including "no", selects no.
                        if (app.getPage2VehicleHistory() == null) {
                            if (savedDisclosureData != null && savedDisclosureData.path(object.getWSParam()).textValue() != null) {
                                if (savedDisclosureData.get(object.getWSParam()).textValue().equalsIgnoreCase(YES)) {
                                    checkBoxYes.setSelected(true);
                                    checkBoxNo.setSelected(false);
                                    page2VehicleHistory.get(index).setIsOptionSelected(true);
                                    page2VehicleHistory.get(index).setValue(YES);
                                    setCheckBoxUI(checkBoxYes, checkBoxNo, item);
                                } else {
                                    checkBoxYes.setSelected(false);
                                    checkBoxNo.setSelected(true);
                                    page2VehicleHistory.get(index).setIsOptionSelected(true);
                                    page2VehicleHistory.get(index).setValue(NO);
                                    setCheckBoxUI(checkBoxYes, checkBoxNo, item);
                                }
                            }
                        }


                        // Shows the model's value on the views, whether it came from the retained
                        // list or from the saved data just applied. The model is not changed here.
                        if (object.getValue() != null) {
                            if (object.getValue().equalsIgnoreCase(YES)) {
                                checkBoxYes.setSelected(true);
                                checkBoxNo.setSelected(false);
                                setCheckBoxUI(checkBoxYes, checkBoxNo, item);
                            } else {
                                checkBoxYes.setSelected(false);
                                checkBoxNo.setSelected(true);
                                setCheckBoxUI(checkBoxYes, checkBoxNo, item);
                            }
                        }
                    }

                    // Follow-up inputs go inside the item's sub-section, which setCheckBoxUI shows
                    // only while yes is selected.
                    if (object.getUserInput() != null && object.getUserInput().size() > 0) {
                        for (int j = 0; j < object.getUserInput().size(); j++) {
                            final View view = getSubView(object, index, j);
                            LinearLayout layout = (LinearLayout) item.findViewById(R.id.history_sub_section);
                            layout.addView(view);
                        }
                    }
                    disclosureLayout.addView(item);
                }
            }
        }

        // Declarations appear only when the region is set and not "Basic", matching the check in
        // checkAndSave.
        if(page2Disclosures!=null && disclosureRegion!=null && !disclosureRegion.equals("Basic")) {
            disclosureLayout.addView(addHeader(getResources().getString(R.string.disclosure_declaration_header)));

            for(int i=0; i<page2Disclosures.size(); i++) {
                final int index = i;
                final AppraisalDisclosureObject object = page2Disclosures.get(index);
                final View item = View.inflate(this, R.layout.appraisal_disclosure_item, null);

                String disclosureText; //can be Manitoba, Ontario or generic
                if (disclosureRegion.equals("Manitoba")) {
                    disclosureText = object.getManitoba();
                } else if (disclosureRegion.equals("Ontario")) {
                    disclosureText = object.getOntario();
                } else {
                    disclosureText = object.getGeneric();
                }
                if (disclosureText != null){
                    TextView text = (TextView) item.findViewById(R.id.vehicle_history);
                    text.setText(disclosureText);

                    final TextView checkBoxYes = (TextView) item.findViewById(R.id.check_box_yes);
                    final TextView checkBoxNo = (TextView) item.findViewById(R.id.check_box_no);

                    checkBoxYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkBoxYes.setSelected(true);
                            checkBoxNo.setSelected(false);
                            page2Disclosures.get(index).setIsOptionSelected(true);
                            page2Disclosures.get(index).setValue(YES);
                            setCheckBoxUI(checkBoxYes, checkBoxNo, item);
                        }
                    });

                    checkBoxNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkBoxYes.setSelected(false);
                            checkBoxNo.setSelected(true);
                            page2Disclosures.get(index).setIsOptionSelected(true);
                            page2Disclosures.get(index).setValue(NO);
                            setCheckBoxUI(checkBoxYes, checkBoxNo, item);
                        }
                    });

                    if (app.getPage2Disclosures() == null) {
                        if (savedDisclosureData != null && savedDisclosureData.path(object.getWSParam()).textValue() != null) {
                            if (savedDisclosureData.get(object.getWSParam()).textValue().equalsIgnoreCase(YES)) {
                                checkBoxYes.setSelected(true);
                                checkBoxNo.setSelected(false);
                                page2Disclosures.get(index).setIsOptionSelected(true);
                                page2Disclosures.get(index).setValue(YES);
                                setCheckBoxUI(checkBoxYes, checkBoxNo, item);
                            } else {
                                checkBoxYes.setSelected(false);
                                checkBoxNo.setSelected(true);
                                page2Disclosures.get(index).setIsOptionSelected(true);
                                page2Disclosures.get(index).setValue(NO);
                                setCheckBoxUI(checkBoxYes, checkBoxNo, item);
                            }
                        }
                    }

                    if (object.getValue() != null) {
                        if (object.getValue().equalsIgnoreCase(YES)) {
                            checkBoxYes.setSelected(true);
                            checkBoxNo.setSelected(false);
                            setCheckBoxUI(checkBoxYes, checkBoxNo, item);
                        } else {
                            checkBoxYes.setSelected(false);
                            checkBoxNo.setSelected(true);
                            setCheckBoxUI(checkBoxYes, checkBoxNo, item);
                        }
                    }

                    disclosureLayout.addView(item);

                    // The facts item has no yes/no. Its boxes are hidden, and it is marked
                    // selected so validation accepts it. Its free-text field (subIndex -1) is
                    // added to disclosureLayout right after the item, not into the item's
                    // sub-section.
                    if(object.getWSParam().equals(FACTS_PARAM)){
                        // hide Yes / No
                        // show facts text field
                        checkBoxYes.setVisibility(View.GONE);
                        checkBoxNo.setVisibility(View.GONE);
                        page2Disclosures.get(i).setIsOptionSelected(true);

                        LinearLayout layout = (LinearLayout) item.findViewById(R.id.history_sub_section);
                        layout.setVisibility(View.VISIBLE);
                        final View view = getSubView(object, i, -1);
                        disclosureLayout.addView(view);
                    }
                }
            }
        }
    }

    /**
     * Builds one labelled text field bound to a model value. With subIndex >= 0 it binds to that
     * follow-up input of page2VehicleHistory at index. With -1 it hides the label and binds to the
     * value of page2Disclosures at index. Writes go back through index, so index must be the
     * item's position in that list.
     */
    private View getSubView(final AppraisalDisclosureObject itemToAdd, final int index, final int subIndex){

        final View view = View.inflate(this, R.layout.appraisal_disclosure_sub_section, null);
        EditText editText = view.findViewById(R.id.edit_text);


        if (subIndex >= 0) {
            TextView textView = view.findViewById(R.id.description_text);
            textView.setText(itemToAdd.getUserInput().get(subIndex).getUIText());
        } else {
            TextView textView = view.findViewById(R.id.description_text);
            textView.setVisibility(View.GONE);
        }

        // NUMBER inputs get a decimal keypad; everything else, including the -1 free text, is
        // plain text.
        if(subIndex >= 0 && itemToAdd.getUserInput().get(subIndex).getType().equals(NUMBER)) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }else{
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        if (subIndex >= 0 && itemToAdd.getUserInput().get(subIndex).getValue() != null) {
            editText.setText(itemToAdd.getUserInput().get(subIndex).getValue());
        } else if (subIndex < 0 && itemToAdd.getValue() != null) {
            editText.setText(itemToAdd.getValue());
        }

        // Saved answers prefill only when the application holds neither retained list. They are
        // written to the model as well as the field, so validation sees them without any edit.
        if (app.getPage2VehicleHistory() == null && app.getPage2Disclosures() == null) {
            if (savedDisclosureData != null) {
                if (subIndex >= 0 && savedDisclosureData.path(itemToAdd.getUserInput().get(subIndex).getWSParam()).textValue() != null) {
                    editText.setText(savedDisclosureData.get(itemToAdd.getUserInput().get(subIndex).getWSParam()).textValue());
                    page2VehicleHistory.get(index).getUserInput().get(subIndex).setValue(savedDisclosureData.get(itemToAdd.getUserInput().get(subIndex).getWSParam()).textValue());
                } else if (subIndex < 0 && savedDisclosureData.get(itemToAdd.getWSParam()) != null) {
                    editText.setText(savedDisclosureData.get(itemToAdd.getWSParam()).textValue());
                    page2Disclosures.get(index).setValue(savedDisclosureData.get(itemToAdd.getWSParam()).textValue());
                }
            }
        }

        // Keeps the bound model value in step with the field and applies input limits.
        editText.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Filters are set on the Editable here, so they take effect from the first edit
            // onward. Text set before this watcher was attached is not filtered.
            public void afterTextChanged(Editable editted) {
                // Numeric input allows at most 2 decimals and 12 characters. A leading zero before
                // a digit is dropped ("05" becomes "5", while "0.5" stays), and a lone "." is
                // removed.
                if(subIndex >= 0 && itemToAdd.getUserInput().get(subIndex).getType().equals(NUMBER)) {
                    editted.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(2), new InputFilter.LengthFilter(12)});
                    if (editted.length() > 1 && editted.charAt(0) == '0' && editted.charAt(1) != '.') {
                        editted.delete(0, 1);
                    }
                    if (editted.length() == 1 && editted.charAt(0) == '.'){
                        editted.delete(0, 1);
                    }
                } else if (subIndex >= 0) {
                    // Follow-up text is capped at 40 characters and free declaration text at 60.
                    editted.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40) });
                } else{ //this is from free text in the disclosure declaration
                    editted.setFilters(new InputFilter[] { new InputFilter.LengthFilter(60) });
                }


                // The model is updated on every change, so checkAndSave reads the current text
                // without querying views.
                if (subIndex < 0) {
                    page2Disclosures.get(index).setValue(editted.toString());//this is from free text in the disclosure declaration
                } else {
                    String value = editted.toString();
                    // A trailing dot is stripped only from the stored value, e.g. the field shows
                    // "12." while the model holds "12". replace removes every dot in the value,
                    // not just the last.
                    if(itemToAdd.getUserInput().get(subIndex).getType().equals(NUMBER) && value.length()>0 && value.charAt(value.length()-1) == '.') {
                        value = value.replace(".", "");
                    }
                    page2VehicleHistory.get(index).getUserInput().get(subIndex).setValue(value);
                }
            }

        });
        return view;
    }

    /**
     * Builds the brand section for history index 2: a header, a vertical radio group, the details
     * field from getSubView(object, 2, 1) hidden until "other" is chosen, and a divider.
     */
    private void addAccidentBrandPicker(final AppraisalDisclosureObject object){

        disclosureLayout.addView(addHeader(getResources().getString(R.string.vehicle_accident_brand_header)));
        RadioGroup rg = new RadioGroup(this);

        final View item = getSubView(object, 2, 1);

        disclosureLayout.addView(rg);
        disclosureLayout.addView(item);
        item.setVisibility(View.GONE);
        rg.setOrientation(RadioGroup.VERTICAL);

        String brand = null, otherDetails = null;
        // On first entry, brand and details come from the saved answers. Otherwise the brand comes
        // from the retained model, and getSubView has already filled the details field from the
        // model.
        if(app.getPage2VehicleHistory()==null  && savedDisclosureData != null){
            brand = savedDisclosureData.path("accident_brand").textValue();
            otherDetails = savedDisclosureData.path("accident_brand_details").textValue();
        } else{
            brand = page2VehicleHistory.get(2).getUserInput().get(0).getValue();
        }

        // Installed before the buttons are added, so the setChecked call that restores a brand
        // also fires it and writes the brand into the model. Any choice marks the entry answered
        // with YES. "None" and "Other" are stored lowercase to match brands, while other labels
        // are stored as shown, e.g. "Rebuilt".
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int i) {
                accidentBrandSelected = ((RadioButton)rg.findViewById(i)).getText().toString();
                page2VehicleHistory.get(2).setIsOptionSelected(true);
                page2VehicleHistory.get(2).setValue(YES);
                page2VehicleHistory.get(2).getUserInput().get(0).setValue(accidentBrandSelected);
                if(accidentBrandSelected.equalsIgnoreCase(brands[0])){
                    page2VehicleHistory.get(2).getUserInput().get(0).setValue(brands[0]);
                }
                if(accidentBrandSelected.equalsIgnoreCase(brands[4])) {
                    page2VehicleHistory.get(2).getUserInput().get(0).setValue(brands[4]);
                    item.setVisibility(View.VISIBLE);
                }else{
                    item.setVisibility(View.GONE);
                }
            }
        });

        // Buttons are created in brands order with first-letter capitalised labels, so the checked
        // label maps back to its entry.
        for (int i = 0; i < 5; i++) {
            RadioButton rb = new RadioButton(this);
            String text = brands[i].substring(0, 1).toUpperCase()+brands[i].substring(1);
            rb.setText(text);
            rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            rg.addView(rb);
            rg.setPadding(ViewUtils.dpToPx(this, 24), 0, 0, 0);
            if (brand != null && brand.equalsIgnoreCase(brands[i])){
                rb.setChecked(true);
            }

            // Setting the text fires the field's watcher, which copies the details into the model
            // entry at subIndex 1.
            if (otherDetails!=null) {
                EditText otherBrand = (EditText) item.findViewById(R.id.edit_text);
                otherBrand.setText(otherDetails);
            }
        }

        // A full-width divider 2 pixels high closes the section.
        View view = new View(this);
        view.setBackgroundResource(R.color.border_gray);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 2);
        view.setLayoutParams(layoutParams);
        view.setPadding(ViewUtils.dpToPx(this, 15), ViewUtils.dpToPx(this, 12), ViewUtils.dpToPx(this, 15), ViewUtils.dpToPx(this, 12));
        disclosureLayout.addView(view);
    }

    /**
     * Inflates a section header and sets its title text.
     */
    private View addHeader(String headerName){
        RelativeLayout item = (RelativeLayout) View.inflate(this, R.layout.appraisal_header, null);
        if(item!=null) {
            TextView text = item.findViewById(R.id.sectionHeaderImg);
            text.setText(headerName);
        }
        return item;
    }

    /**
     * Highlights whichever box of the pair is selected and clears the other's icon and colour. It
     * shows the item's sub-section for yes and hides it for no; with neither selected it changes
     * nothing.
     */
    private void setCheckBoxUI (final TextView yes, final TextView no, View item){
            if (yes.isSelected()) {
                yes.setTextColor(Utils.getColor(context, R.color.carfax_green));
                yes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_icon_green, 0, 0, 0);
                no.setTextColor(Utils.getColor(context, R.color.ds_link_color));
                no.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
                item.findViewById(R.id.history_sub_section).setVisibility(View.VISIBLE);
            } else if (no.isSelected()) {
                no.setTextColor(Utils.getColor(context, R.color.carfax_green));
                no.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_icon_green, 0, 0,0);
                yes.setTextColor(Utils.getColor(context, R.color.ds_link_color));
                yes.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
                item.findViewById(R.id.history_sub_section).setVisibility(View.GONE);
            }
    }

    /**
     * Shows the up arrow; up navigation then goes through handleBackPressed.
     */
    public boolean enableHomeIconActionBack() {
        return true;
    }

    @Override
    public boolean onSupportNavigateUp(){
        handleBackPressed();
        return true;
    }

    @Override
    protected void handleBackPressed() {
        // Stores the current lists in the application, so reopening the screen restores the
        // answers given so far instead of reparsing the asset.
        if(page2Disclosures!=null || page2VehicleHistory!=null) {
            getTrueTargetApp().setPage2Disclosures(page2Disclosures);
            getTrueTargetApp().setPage2VehicleHistory(page2VehicleHistory);
        }
        finish();
    }

    /**
     * The vehicle comes from the application; checkAndSave reads its dealer and trade ids from
     * this field.
     */
    private void initVehicleHeader() {
        vehicle = getTrueTargetApp().getCurrentVehicle();
        ui.getVehicleHeaderView(R.id.vehicle_header).setVehicle(vehicle);
        setThumbnail();
    }

    /**
     * Shows the first media item or a placeholder. The thumbnail opens the photo gallery only when
     * the user may modify this vehicle's media; otherwise it gets the inactive icon and no click
     * handler.
     */
    private void setThumbnail() {
        ImageViewTarget ivt = ui.getImageViewTarget(R.id.vehicle_thumbnail);
        if (vehicle.getMediaList() != null && vehicle.getMediaList().size() > 0) {
            Media media = vehicle.getMediaList().get(0);
            media.render(ivt, 95);
        } else {
            ivt.setImageResource(R.drawable.camera_header_icon_active);
        }

        boolean inApp = getTrueTargetApp().isInAppraisal();

        if (new UserPermissionHelper(getUser_2(), vehicle, dealerHelper.getDealer(vehicle.getDealerEid())).userCanModifyMedia(this, inApp)) {

            ivt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Request code 18 is what onActivityResult checks before refreshing the
                    // thumbnail.
                    Intent intent = new Intent(AppraisalDisclosuresActivity.this, PhotoGalleryActivity.class);

                    // request code for the photo gallery
                    startActivityForResult(intent, 18);
                }

            });
        } else {
            ivt.setImageResource(R.drawable.camera_header_icon_inactive);
            ivt.setOnClickListener(null);
        }
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the gallery refreshes the thumbnail, since its media may have
        // changed.
        if(requestCode == 18){
            if(resultCode == Activity.RESULT_OK) {
                setThumbnail();
            }
        }
    }

    /**
     * Return the live model lists held by this activity.
     */
    public List<AppraisalDisclosureObject> getPage2VehicleHistory() {
        return page2VehicleHistory;
    }

    public List<AppraisalDisclosureObject> getPage2Disclosures() {
        return page2Disclosures;
    }

    public List<AppraisalDisclosureObject> getPage1Disclosures(){
        return page1Disclosures;
    }
}
