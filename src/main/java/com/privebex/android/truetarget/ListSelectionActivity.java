/*
 * Shows a single-choice list of strings passed in by the caller and returns the chosen string as
 * the activity result. onCreate reads the intent extras for the header, sub-header, values,
 * current selection and disabled entries, then builds the adapter that highlights the selection. A
 * tap on an enabled row updates the highlight, stores the string in selectedValue and ends through
 * handleBackPressed. Up navigation ends the same way, so the caller always receives RESULT_OK with
 * whatever value is held at that moment.
 */
package com.privebex.android.truetarget;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.privebex.android.truetarget.adapter.SettingsDrillDownListAdapter;
import com.privebex.android.widget.MyTextView;

import java.util.ArrayList;
import java.util.Arrays;

public class ListSelectionActivity extends OnlineListActivity {

	/**
	 * Result key used by handleBackPressed; the other keys below are extras read in onCreate.
	 */
	public static final String SELECTED_LIST_ITEM = "SELECTED_LIST_ITEM";
	public static final String EXTRA_HEADER = "EXTRA_HEADER";
	public static final String EXTRA_SUB_HEADER = "EXTRA_SUB_HEADER";
	public static final String EXTRA_ARRAY_VALUES = "EXTRA_ARRAY_VALUES";
	public static final String EXTRA_LIST_VALUES = "EXTRA_LIST_VALUES";
	public static final String EXTRA_SELECTED_VALUE = "EXTRA_SELECTED_VALUE";
    public static final String EXTRA_DISABLED_VALUES = "EXTRA_DISABLED_VALUES";
	public static final String EXTRA_ENABLE_SLIDER = "EXTRA_ENABLE_SLIDER";


	private boolean enableSlider;
	/**
	 * Starts as the EXTRA_SELECTED_VALUE extra and is replaced on each enabled tap, so leaving
	 * without a tap hands back the original value, which may be null.
	 */
	private String selectedValue;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_selection);

		Toolbar myToolbar = findViewById(R.id.custom_toolbar);

		setSupportActionBar(myToolbar);
		enableActionBarHomeArrow();

		android.content.Intent intent = getIntent();
		String header = intent.getStringExtra(EXTRA_HEADER);
		String title = intent.getStringExtra("title");

		ArrayList<String> list_values = null;
		MyTextView listHeader, subHeaderListView;

		if (title != null) {
			setActionBarTitle(title);
		}

		if (intent.getStringExtra(EXTRA_SUB_HEADER) != null) {
			String subHeader = intent.getStringExtra(EXTRA_SUB_HEADER);
			subHeaderListView = (MyTextView) findViewById(R.id.list_subheader);
			subHeaderListView.setVisibility(View.VISIBLE);
			subHeaderListView.setText(subHeader);
		}

		// An array extra takes precedence over a list extra; if neither is present the adapter is
		// given a null list.
		if (intent.getStringArrayExtra(EXTRA_ARRAY_VALUES) != null) {
			String[] values = intent.getStringArrayExtra(EXTRA_ARRAY_VALUES);
			list_values = new ArrayList<String>(Arrays.asList(values));
		} else if (intent.getStringArrayListExtra(EXTRA_LIST_VALUES) != null) {
			list_values = intent.getStringArrayListExtra(EXTRA_LIST_VALUES);
		}

		selectedValue = intent.getStringExtra(EXTRA_SELECTED_VALUE);
        // Stays non-null and is empty when no disabled values are passed, so the click listener
        // can call contains without a null check.
        final ArrayList<String> disabledOptions = new ArrayList<>();
        if (intent.getStringArrayExtra(EXTRA_DISABLED_VALUES) != null) {
            String[] values = intent.getStringArrayExtra(EXTRA_DISABLED_VALUES);
            disabledOptions.addAll(Arrays.asList(values));
        }

		if (header != null) {
			listHeader = (MyTextView) findViewById(R.id.list_header);
			listHeader.setVisibility(View.VISIBLE);
			listHeader.setText(header);
		}
		ListView listView = getListView();
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		final SettingsDrillDownListAdapter adapter = new SettingsDrillDownListAdapter(this, list_values, disabledOptions, selectedValue);
		setListAdapter(adapter);

		// Defaults to true when the caller omits the extra; enableHomeIconActionSlidingMenu
		// reports this value.
		enableSlider = intent.getBooleanExtra(EXTRA_ENABLE_SLIDER, true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String clicked = (String) parent.getItemAtPosition(position);
                // A tap on a disabled string does nothing: the highlight, selectedValue and the
                // open screen all stay as they were.
                if (disabledOptions.contains(clicked)) {
                    return;
                }
				// The highlight is refreshed before handleBackPressed finishes the activity, so
				// the row briefly shows as chosen during the exit animation.
				adapter.setSelected_value(clicked);
				adapter.notifyDataSetChanged();
				ListSelectionActivity.this.selectedValue = clicked;
				handleBackPressed();
			}
		});
	}

	@Override
	protected int getSupportLayoutResourceId() {
		return android.R.id.list;
	}

	@Override
	protected View inflateBinding(LayoutInflater inflater) {
		return inflater.inflate(R.layout.list_selection, null);
	}


	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation returns RESULT_OK just like a tap, carrying the current selectedValue.
		handleBackPressed();
		return true;
	}

	@Override
	protected void handleBackPressed() {
		// set the results
		Intent extras = new Intent();
		extras.putExtra(SELECTED_LIST_ITEM, selectedValue);
		setResult(RESULT_OK, extras);
		// finish the activity
		finish();
		// Override the default animation
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean enableHomeIconActionSlidingMenu() {

		return enableSlider;
	}

	@Override
	public boolean enableHomeIconActionBack() {
		return true;
	}
}
