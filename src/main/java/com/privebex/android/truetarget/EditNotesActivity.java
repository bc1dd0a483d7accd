/*
 * Shows a single text editor for a note passed in through the launching intent, and hands the
 * edited text back as the activity result. onCreate reads the title, hint, starting text and limit
 * flag from the intent extras, then registers the menu provider. The limit flag it stores is read
 * later when the menu is built, so it must be set first. Choosing the save action returns the text
 * under EXTRA_NOTES with RESULT_OK, while the up button and back both return RESULT_CANCELED with
 * no text.
 */
package com.privebex.android.truetarget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;

import com.privebex.android.helper.Utils;

/**
 * Activity for entering arbitrary notes
 */
public class EditNotesActivity extends OnlineActivity {

	/**
	 * Intent extra keys shared by the caller and this activity; EXTRA_NOTES carries both the
	 * starting text in and the edited text back out.
	 */
	public static final String EXTRA_NOTES = "EXTRA_NOTES";
	public static final String EXTRA_TITLE = "EXTRA_TITLE";
	public static final String EXTRA_HINT = "EXTRA_HINT";
	public static final String EXTRA_LIMIT = "EXTRA_LIMIT";

	private EditText noteEdit;
	private InputMethodManager inputManager;
	/**
	 * Assigned once in onCreate from EXTRA_LIMIT and unboxed in onCreateMenu, so it must be set
	 * before the menu provider is added.
	 */
	private Boolean isLimitSet;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_notes);

        noteEdit = (EditText) findViewById(R.id.noteEdit);
        
        String extraTitle = getIntent().getStringExtra(EXTRA_TITLE);
        if (extraTitle != null && extraTitle.length() > 0) {
        	setTitle(extraTitle);
        }

        String extraHint = getIntent().getStringExtra(EXTRA_HINT);
        if (extraHint != null && extraHint.length() > 0) {
        	noteEdit.setHint(extraHint);
        }

        // An empty string is still applied here, unlike the title and hint, which are skipped when
        // empty.
        String extraNotes = getIntent().getStringExtra(EXTRA_NOTES);
        if (extraNotes != null) {
        	noteEdit.append(extraNotes);
        }
        
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // When the flag is true, typing is capped at 255 characters and the save item is later
        // shown as a text item.
        isLimitSet = getIntent().getBooleanExtra(EXTRA_LIMIT, false);
        if (isLimitSet) {
        	InputFilter[] inputFilters = { new InputFilter.LengthFilter(255) };
        	noteEdit.setFilters(inputFilters);
        }
        handleMenuCreation();
    }

	@Override
	protected View inflateBinding(LayoutInflater inflater) {
		return inflater.inflate(R.layout.edit_notes, null);
	}

	public void handleMenuCreation() {
		// Adds the save menu item and handles its selection
		addMenuProvider(new MenuProvider() {
			@Override
			public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
				getMenuInflater().inflate(R.menu.action_bar_save, menu);
				if (isLimitSet) {
					MenuItem item = menu.findItem(R.id.action_save);
					// With the limit on, the save item drops its icon and shows the done text
					// instead; its id stays action_save, so the selection handling below still
					// matches it.
					item.setIcon(null);
					item.setTitle(R.string.done);
				}
			}

			@Override
			public void onMenuClosed(@NonNull Menu menuItem) {
				//Do nothing.
			}

			@Override
			public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
				if (menuItem.getItemId() == R.id.action_save) {
					hideSoftKeyboard();
					Intent returnData = new Intent();
					// The keyboard is hidden before finishing, and the current text, read through
					// Utils.getEditTextString, goes back under the same key it arrived with.
					returnData.putExtra(EditNotesActivity.EXTRA_NOTES, Utils.getEditTextString(noteEdit));
					setResult(RESULT_OK, returnData);
					finish();
					return true;
				}
				return false;
			}

			@Override
			public void onPrepareMenu(@NonNull Menu menuItem) {
				//Do Nothing.
			}
		});
	}

	@Override
	public boolean onSupportNavigateUp() {
		handleBackPressed();
		return true;
	}

	@Override
	protected void handleBackPressed() {
		// Cancelling returns an intent with no extras, so callers that read EXTRA_NOTES must check
		// the result code first.
		Intent returnData = new Intent();
		setResult(RESULT_CANCELED, returnData);
		hideSoftKeyboard();
		finish();
	}

	@Override
	public boolean enableHomeIconActionBack() {
		return true;
	}
}
