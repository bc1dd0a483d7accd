/*
 * Shows a list of styles passed in by the caller and returns the tapped style as the activity
 * result.
 */
package com.privebex.android.truetarget;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.privebex.android.truetarget.adapter.StyleCategoryListAdapter;
import com.privebex.android.truetarget.domain.StyleCategory;

import java.util.ArrayList;

public class SelectStyleActivity extends StyleCategoryListActivity {

	private static final String TAG = "SelectStyleActivity";
	
	public static final String EXTRA_STYLES = "EXTRA_STYLES";
	public static final String EXTRA_SELECTED_STYLE = "EXTRA_SELECTED_STYLE";
	
	private ArrayList<StyleCategory> styles;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate Start");
		
		super.onCreate(savedInstanceState);

		// The list comes from the EXTRA_STYLES extra; the adapter and the click handler both index
		// this same list.
		styles = (ArrayList<StyleCategory>) getIntent().getSerializableExtra(EXTRA_STYLES);
		
		// Reuses the category layout: the header reads the style label and the description is
		// hidden.
		categoryType.setText(getString(R.string.style));
		styleDescription.setVisibility(View.GONE);
		
		setListAdapter(new StyleCategoryListAdapter(this, styles));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// position indexes styles directly because the adapter was built from that list; the
		// chosen style is returned under EXTRA_SELECTED_STYLE with RESULT_OK, and the screen
		// closes.
		StyleCategory selectedStyle = styles.get(position);

		Intent intent = new Intent();
		intent.putExtra(EXTRA_SELECTED_STYLE, selectedStyle);
		
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean enableHomeIconActionBack() {
		return true;
	}

}
