/*
 * Edits a contact's first and last name and returns them to the caller. The names arrive in the
 * NAME_FIRST and NAME_LAST extras. When save is chosen they go back under the same keys in a
 * RESULT_OK intent, each with its first letter capitalised. Up only finishes, so the caller gets
 * no names back. The soft keyboard is requested visible when the screen opens.
 */
package com.privebex.android.truetarget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;

import com.privebex.android.helper.Utils;

public class EditContactActivity extends OnlineActivity {
    private InputMethodManager inputManager;
    private EditText nameFirstEditText;
    private EditText nameLastEditText;

    /**
     * Serves as both the incoming extra key and the result extra key for the first name; NAME_LAST
     * does the same for the last name.
     */
    public final static String NAME_FIRST = "NAME_FIRST";

    public final static String NAME_LAST = "NAME_LAST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_contact);
        Toolbar ourToolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setSupportActionBar(ourToolbar);
        enableActionBarHomeArrow();

        String contactNameFirst = getIntent().getStringExtra(NAME_FIRST);
        nameFirstEditText = (EditText) findViewById(R.id.contact_name_first);
        // A missing extra leaves the field empty; a present one is appended to the field.
        if (contactNameFirst != null) {
            nameFirstEditText.append(contactNameFirst);
        } else {
            nameFirstEditText.setText("");
        }

        String contactNameLast = getIntent().getStringExtra(NAME_LAST);
        nameLastEditText = (EditText) findViewById(R.id.contact_name_last);
        if (contactNameLast != null) {
            nameLastEditText.append(contactNameLast);
        } else {
            nameLastEditText.setText("");
        }

        // Asks for the soft keyboard to show as soon as the window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Get an instance of the InputMethodManager.
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        handleMenuCreation();
    }

    @Override
    protected View inflateBinding(@NonNull LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.edit_contact, null);
    }

    /**
     * Upper-cases only the first character, using the default locale, and keeps the rest as typed.
     * For example, "mcdonald" gives "Mcdonald" and "o'neil" gives "O'neil"; null and empty strings
     * come back unchanged.
     */
    private String formatName(String name) {
        return (name != null && name.length() > 0) ? name.substring(0, 1).toUpperCase() + name.substring(1)
                : name;
    }

    public void handleMenuCreation() {
        addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                getMenuInflater().inflate(R.menu.action_bar_save, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_save:
                        // The keyboard is hidden before the screen finishes and focus goes back to
                        // the caller.
                        hideSoftKeyboard();
                        Intent returnIntent = new Intent();
                        // prepare return intent
                        returnIntent.putExtra(NAME_FIRST, formatName(Utils.getEditTextString(nameFirstEditText)));
                        returnIntent.putExtra(NAME_LAST, formatName(Utils.getEditTextString(nameLastEditText)));
                        // The result is set before finish so it reaches the caller's result
                        // callback.
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onMenuClosed(@NonNull Menu menu) {
            }

            @Override
            public void onPrepareMenu(@NonNull Menu menu) {
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }

}
