/*
 * Lets the user tick which of their dealers to include and hands the ticked dealer names back to
 * the caller when they leave. The header text and row labels come from the intent, and the
 * preselected dealers arrive as ids, which are matched against the user's dealers and turned into
 * names. The selection, held in selectedValues, is shared by the row click handler, the
 * select/deselect-all button and the result sent on back or up.
 */
package com.privebex.android.truetarget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.privebex.android.truetarget.adapter.DealerListAdapter;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.User;
import com.privebex.android.widget.MyTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DealerListActivity extends OnlineListActivity {
    /**
     * Holds dealer names, not ids, because the rows are compared and toggled by their displayed
     * label.
     */
    private ArrayList<String> selectedValues = new ArrayList<>();
    private DealerListAdapter adapter;
    private Context context = null;
    private List<Dealer> dealerList = null;
    private Button selectDeselect = null;

    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        setContentView(R.layout.list_selection);

        setSupportActionBar(findViewById(R.id.custom_toolbar));
        enableActionBarHomeArrow();


        //List Activity variable declarations
        //------------------------------------------------------------------------------------
        Intent intent = this.getIntent();
        String headerText = intent.getStringExtra("header");
        String listValues[] = intent.getStringArrayExtra("listValues");
        final ArrayList<String> selectedDealers = intent.getStringArrayListExtra("selectedValues");
        context = this;

        // The preselected ids are converted to names through the user's dealer list; any id not
        // belonging to one of these dealers is dropped.
        dealerList = getUser_2().getDealers();

        for(Dealer dealer : dealerList){
            if(selectedDealers.contains(dealer.getEid())){
                selectedValues.add(dealer.getName());
            }
        }

        MyTextView listHeader = findViewById(R.id.list_header);
        listHeader.setText(headerText);

        selectDeselect = findViewById(R.id.select_deselect);
        final ArrayList<String> listItems = new ArrayList<>();

        Collections.addAll(listItems, listValues);

        ListView listView = getListView();
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        adapter = new DealerListAdapter(this, listItems, selectedValues);
        setListAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
                String selectedDealer = (String) parent.getItemAtPosition(position);
                CheckedTextView mListItemCheckbox = (CheckedTextView) view.findViewById(R.id.dealer_label);

                // Prevents clearing the last selection. For example, with one dealer ticked,
                // tapping that ticked row only shows the toast and leaves it ticked, while tapping
                // an unticked row still adds it.
                if (selectedValues.size() <= 1 && mListItemCheckbox.isChecked()) {
                    Toast.makeText(DealerListActivity.this, R.string.you_must_select_at_least_one_dealer, Toast.LENGTH_SHORT).show();
                } else {
                    mListItemCheckbox.toggle();
                    if (!mListItemCheckbox.isChecked()) {
                        selectedValues.remove(selectedDealer);
                    } else {
                        selectedValues.add(selectedDealer);
                    }
                    setSelectDeselectButtonText();
                }
            }
        });

        // With a single dealer, select-all and deselect-all would mean the same thing, so the
        // button is hidden.
        if(dealerList.size() == 1){
            selectDeselect.setVisibility(View.GONE);
        }else{
            selectDeselect.setVisibility(View.VISIBLE);

            selectDeselect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is replaced with a new list rather than cleared. The adapter
                    // still holds the old list, so a new adapter is built below with the new one.
                    selectedValues  = new ArrayList<>();
                    String buttonText = selectDeselect.getText().toString();
                    // The button's current label decides the action. Select-all adds every
                    // dealer's name, while deselect-all falls back to the user's default dealer
                    // alone, so at least one dealer stays selected.
                    if(buttonText.equals(getResources().getString(R.string.select_all_dealers))) {

                        for(Dealer dealer : dealerList){
                            selectedValues.add(dealer.getName());
                            selectDeselect.setText(getResources().getString(R.string.deselect_all_dealers));
                        }
                    }else{
                        User user = getUser_2();
                        String defaultDealerId = user.getDefaultDealerEid();

                        selectedValues.add(dealerHelper.getDealer(defaultDealerId).getName());
                        selectDeselect.setText(getResources().getString(R.string.select_all_dealers));
                    }

                    adapter = new DealerListAdapter(context, listItems, selectedValues);
                    setListAdapter(adapter);
                }
            });
            setSelectDeselectButtonText();
        }
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.list_selection, null);
        return view;
    }

    /**
     * Shows "deselect all" only when every dealer is selected. This compares counts, so it relies
     * on selectedValues holding no duplicate names.
     */
    private void setSelectDeselectButtonText() {
        if(selectedValues.size() == dealerList.size()) {
            selectDeselect.setText(getResources().getString(R.string.deselect_all_dealers));
        }else{
            selectDeselect.setText(getResources().getString(R.string.select_all_dealers));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        handleBackPressed();
        return true;
    }

    /**
     * Back and up both return the selection as "selectedDealers" with RESULT_OK, so the caller
     * receives the current choice however the screen is left.
     */
    @Override
    protected void handleBackPressed() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("selectedDealers", selectedValues);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getSupportLayoutResourceId() {
        return android.R.id.list;
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }

    @Override
    public boolean enableHomeIconActionSlidingMenu() {
        return false;
    }
}
