/*
 * Shows one wish list item, received as the serializable extra WISH_LIST_EXTRA, and lets the user
 * edit its note. init fills the labels and the note field, and getVinStyleSets loads year and
 * style rows that are appended under the year style layout. Saving sends an UpdateWishListTask
 * only when the trimmed note differs from the stored one. On success the activity result becomes
 * RESULT_OK, so the calling list reloads, and the item is replaced by the returned one. On failure
 * a dialog offers a retry or closes the screen.
 */
package com.privebex.android.truetarget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.DealerHelper;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.WishListItem;
import com.privebex.android.truetarget.domain.WishListStyleSet;
import com.privebex.android.truetarget.task.GetWishListVinStyleSetsTask;
import com.privebex.android.truetarget.task.UpdateWishListTask;
import com.privebex.android.widget.DSEditTextView;

public class WishListDetailActivity extends OnlineActivity {

    private static final String TAG = "AddWishListActivity";
    public static final String WISH_LIST_EXTRA = "WISH_LIST_EXTRA";

    private TextView description;
    private DSEditTextView notes;
    private TextView saveWishList;
    private TextView expires;
    private TextView quantity;
    private TextView addedBy;
    private Dealer currentDealer;
    private WishListItem wishListItem;
    private Activity activity;
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wish_list_detail_layout);
        setSupportActionBar(findViewById(R.id.custom_toolbar));
        enableActionBarHomeMenu();
        activity = this;
        // The item must be present; init, getVinStyleSets and saveNotesIfRequired dereference it
        // without a null check.
        wishListItem = (WishListItem) getIntent().getSerializableExtra(WISH_LIST_EXTRA);
        enableActionBarHomeArrow();
        init();
        getVinStyleSets();
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        return inflater.inflate(R.layout.wish_list_detail_layout, null);
    }

    private void init(){
        DealerHelper dealerHelper = new DealerHelper(this);
        currentDealer = dealerHelper.getNewAppraisalDealer();

        description = findViewById(R.id.vin_style_description);
        notes = findViewById(R.id.wish_list_notes);
        saveWishList = findViewById(R.id.wish_list_save);
        expires = findViewById(R.id.expires);
        quantity = findViewById(R.id.quantity);
        addedBy = findViewById(R.id.added_by);

        // Starts with the note field unfocused.
        notes.getEditText().clearFocus();

        saveWishList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNotesIfRequired();
            }
        });

        description.setText(wishListItem.getDescription());
        expires.setText(getString(R.string.expires) + " " + wishListItem.getExpires());
        quantity.setText(getString(R.string.quantity) + " " + wishListItem.getQuantity());
        addedBy.setText(getString(R.string.added_by)+ " " + wishListItem.getUser());

        refreshNotes();
    }

    private void saveNotesIfRequired(){
        // Both sides are trimmed, so a stored "abc" and a typed "abc  " count as equal and no
        // request is sent.
        String noteText = notes.getText().trim();
        // an item without a note compares as an empty note
        String savedNote = wishListItem.getNote() == null ? "" : wishListItem.getNote().trim();
        if(noteText.equals(savedNote)){
            return;
        }
        UpdateWishListTask updateWishListTask = new UpdateWishListTask(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showOnlineProgressDialog(R.string.saving);
            }

            @Override
            protected void onPostExecute(WishListItem wli) {
                super.onPostExecute(wli);
                dismissOnlineProgressDialog();
                // A null returned item is treated as a failed save.
                if(wli == null){
                    // error
                    showWishListError();
                } else{
                    // RESULT_OK makes WishListActivity reload the list when this screen returns.
                    activity.setResult(RESULT_OK);
                    // Replacing the item with the saved version means the next comparison uses the
                    // note just stored.
                    wishListItem = wli;
                    refreshNotes();
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                dismissOnlineProgressDialog();
            }
        };
        // The note is sent untrimmed, and expires and quantity are passed through unchanged from
        // the current item.
        updateWishListTask.call(currentDealer.getEid(), wishListItem.getEid(), wishListItem.getExpires(), wishListItem.getQuantity(), notes.getText());
    }

    public void getVinStyleSets(){
        GetWishListVinStyleSetsTask getWishListVinStyleSetsTask = new GetWishListVinStyleSetsTask(){

            @Override
            protected void onPostExecute(WishListStyleSet wishListStyleSet) {
                super.onPostExecute(wishListStyleSet);
                displayVinStyleSets(wishListStyleSet);
            }
        };
        getWishListVinStyleSetsTask.call(wishListItem.getVinStyleSetEid());
    }

    private void displayVinStyleSets(WishListStyleSet wishListStyleSet){
        // A failed or empty style lookup leaves the section blank without any message.
        if(wishListStyleSet == null){
            return;
        }
        LinearLayout yearStyleSetLinearLayout = findViewById(R.id.year_style_set_layout);
        // One row is inflated for each YearStyles entry. It is inflated without attaching to the
        // parent, so the layout parameters come from the parent, and then added explicitly.
        for (WishListStyleSet.YearStyles yearStyles : wishListStyleSet.getYearStylesList()) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View childView = layoutInflater.inflate(R.layout.wish_list_year_style_set_layout, yearStyleSetLinearLayout, false);
            TextView year = childView.findViewById(R.id.year);
            // Shows the year followed by a colon, with the style description beside it.
            year.setText(yearStyles.getYear() + ":");
            TextView styleDescription = childView.findViewById(R.id.style_set);
            styleDescription.setText(yearStyles.getStyleDescription());
            yearStyleSetLinearLayout.addView(childView);
        }
    }

    private void refreshNotes(){
        // A null or empty note clears the field, so stale text is not left behind after a save.
        if(wishListItem != null && wishListItem.getNote() != null && wishListItem.getNote().length() > 0){
            notes.setText(wishListItem.getNote());
        } else{
            notes.setText("");
        }
        // Places the cursor at the end of the note text.
        notes.getEditText().setSelection(notes.getText().length());
    }

    private void showWishListError(){
        alertDialog = Alerts.getCustomAlert(this);
        String message = getString(R.string.wish_list_creation_error);
        // The dialog cannot be dismissed by back or an outside touch, so the user must pick retry
        // or cancel.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        Button cancelBtn = alertDialog
                .findViewById(R.id.custom_alert_negative_btn);
        cancelBtn.setText(R.string.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Cancel abandons the unsaved note and closes the screen.
                activity.finish();
            }
        });
        ((TextView) alertDialog.findViewById(R.id.alert_text)).setText(message);
        Button okButton = alertDialog
                .findViewById(R.id.custom_alert_positive_btn);
        okButton.setText(R.string.retry);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Retry repeats the comparison. The item was not replaced on failure, so the same
                // changed note is sent again.
                saveNotesIfRequired();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 1001:
                if (resultCode == RESULT_OK) {
                    startMainActivity();
                }
                break;

        }
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }
}
