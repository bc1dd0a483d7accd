/*
 * Form for creating a wish-list entry for the style category passed as "EXTRA_CATEGORY", with
 * quantity, expiry and notes. init binds the views, the header, the leading-zero watchers and the
 * cancel and save buttons. Save requires quantity and then expiry to be non-empty, showing an
 * alert that refocuses the empty field; otherwise AddWishListTask is called with the dealer,
 * category and form values under a progress dialog. A non-null result returns to WishListActivity;
 * a null one shows an error whose OK button also returns there.
 */
package com.privebex.android.truetarget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.StyleCategory;
import com.privebex.android.truetarget.domain.WishListItem;
import com.privebex.android.truetarget.repository.StyleRepository;
import com.privebex.android.truetarget.repository.db.DbStyleRepository;
import com.privebex.android.truetarget.task.AddWishListTask;
import com.privebex.android.widget.DSEditTextView;

public class AddWishListActivity extends OnlineActivity
{
    private EditText quantity;
    private EditText expires;
    private StyleCategory category;
    private TextView styleDiscriptionHeader;
    private DSEditTextView notes;
    private TextView cancel;
    private TextView save;
    private static final String TAG = "AddWishListActivity";
    private Dealer currentDealer;
    /**
     * Shared by showAlert and showWishListError; each call replaces it, and its OK handlers
     * dismiss whichever dialog was created last.
     */
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_wish_list_layout);
        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);
        enableActionBarHomeArrow();
        Intent intent = getIntent();
        this.category = (StyleCategory) intent.getSerializableExtra("EXTRA_CATEGORY");
        init();
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        return inflater.inflate(R.layout.add_wish_list_layout,null);
    }

    private void init()
    {
        DealerHelper dealerHelper = new DealerHelper(this);
        // The dealer whose eid is sent with the new wish-list item on save.
        currentDealer = dealerHelper.getNewAppraisalDealer();
        styleDiscriptionHeader = findViewById(R.id.style_description);
        quantity = findViewById(R.id.quantity_edit_text);
        expires = findViewById(R.id.expires_edit_text);
        notes = findViewById(R.id.wish_list_notes);
        cancel = findViewById(R.id.wish_list_cancel);
        save = findViewById(R.id.wish_list_save);
        StyleRepository repository = new DbStyleRepository(this);
        // The header is hidden when there is no category or getAncestorCategories returns false;
        // otherwise it shows the category description.
        if( category == null || repository.getAncestorCategories(category) == false )
            styleDiscriptionHeader.setVisibility( View.GONE );
        else
        {
            styleDiscriptionHeader.setText( category.getDescription() );
        }

        // Each field gets its own watcher instance, and the cursor is moved to the end of any
        // prefilled text.
        quantity.addTextChangedListener( getTextWatcher() );
        quantity.setSelection(quantity.getText().length());
        expires.addTextChangedListener(getTextWatcher());
        expires.setSelection(expires.getText().length());

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startWishListActivity();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAndCreateWishList();
            }
        });


    }

    private void checkAndCreateWishList() {
        // Quantity is checked before expiry, so only the first empty field is reported per tap.
        if(Utils.getEditTextString(quantity).isEmpty())
        {
            showAlert(quantity,getString(R.string.quantity_is_required));
        }else if(Utils.getEditTextString(expires).isEmpty())
        {
            showAlert(expires,getString(R.string.expiration_is_required));
        }else
        {
            // The progress dialog is shown in onPreExecute and dismissed in both onPostExecute and
            // onCancelled; a null result counts as failure. The call passes dealer eid, category
            // eid, then expiry before quantity, and the notes' text, with the field strings
            // unparsed.
            new AddWishListTask()
            {
                @Override
                protected void onPreExecute()
                {
                    super.onPreExecute();
                    showOnlineProgressDialog( R.string.creating_wish_list_item);
                }

                @Override
                protected void onPostExecute(WishListItem result)
                {
                    super.onPostExecute(result);
                    dismissOnlineProgressDialog();
                    if(result == null ) {
                        showWishListError();
                    } else {
                        startWishListActivity();
                    }
                }

                @Override
                protected void onCancelled()
                {
                    // A cancelled task only dismisses the dialog, leaving the form as entered
                    // without navigating.
                    super.onCancelled();
                    dismissOnlineProgressDialog();
                }
            }.call(currentDealer.getEid(),category.getEid(),Utils.getEditTextString(expires),Utils.getEditTextString(quantity),notes.getText());
        }

    }

    /**
     * OK dismisses the alert, focuses the empty field and forces the soft keyboard open so the
     * user can fill it at once.
     */
    private void showAlert(final EditText editText,String text) {
        alertDialog = Alerts.getCustomAlert(this);
        alertDialog.findViewById(R.id.custom_alert_negative_btn).setVisibility(View.GONE);
        TextView title = alertDialog.findViewById(R.id.alert_text);
        title.setText(text);
        Button btn_ok = alertDialog.findViewById(R.id.custom_alert_positive_btn);
        btn_ok.setText(R.string.ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                editText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });

    }
    /**
     * The error cannot be cancelled or dismissed by an outside touch; its OK returns to the wish
     * list, so the form contents are discarded.
     */
    private void showWishListError() {
        alertDialog = Alerts.getCustomAlert(this);
        String alertText = getString(R.string.wish_list_creation_error);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.findViewById(R.id.custom_alert_negative_btn).setVisibility(View.GONE);
        TextView title = alertDialog.findViewById(R.id.alert_text);
        title.setText(alertText);
        Button btn_ok = alertDialog.findViewById(R.id.custom_alert_positive_btn);
        btn_ok.setText(R.string.ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                startWishListActivity();
            }
        });
    }

    private void startWishListActivity() {
        Intent wishListIntent = new Intent(this,WishListActivity.class);
        // With CLEAR_TOP and SINGLE_TOP an existing WishListActivity on the back stack is brought
        // forward, the activities above it including this form are cleared, and that instance gets
        // the new intent; REFRESH_REQUIRED travels as true with "sliding_animation".
        wishListIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        wishListIntent.putExtra("sliding_animation",true);
        wishListIntent.putExtra(WishListActivity.REFRESH_REQUIRED,true);
        startActivity(wishListIntent);
    }

    /**
     * Shows the back arrow in the action bar for this screen.
     */
    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }

    public TextWatcher getTextWatcher()
    {
        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Removes one leading '0' per change, but the removal fires afterTextChanged
                // again, so "0012" ends as "12" and a lone "0" becomes empty; no value can start
                // with zero.
                if( s.length() >= 1 )
                    if( s.charAt(0) == '0' )
                    {

                         s.delete(0,1);
                    }

            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult( requestCode, resultCode, data );

        // Only request code 1001 with RESULT_OK leads anywhere, to the main activity; every other
        // result is ignored.
        if (requestCode == 1001 && resultCode == RESULT_OK)
            startMainActivity();
    }

}
