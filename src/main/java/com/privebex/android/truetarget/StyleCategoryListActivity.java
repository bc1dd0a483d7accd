/*
 * Style category list screen. Its repository is injected through the application's style database
 * component before the layout is set. The toolbar is then made the action bar with a home arrow,
 * and the category-type and style-description views are looked up.
 */
package com.privebex.android.truetarget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.privebex.android.truetarget.repository.StyleRepository;

import javax.inject.Inject;

public class StyleCategoryListActivity extends OnlineListActivity {
	////////////////////////////////////////////////////////////////////////////
	// Instance Variables
	////////////////////////////////////////////////////////////////////////////

	@Inject StyleRepository styleRepo;
	protected TextView categoryType;
	protected TextView styleDescription;

	////////////////////////////////////////////////////////////////////////////
	// Public Interface
	////////////////////////////////////////////////////////////////////////////

	// Activity Lifecycle Overrides
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Injection comes first so that styleRepo is set before any later code can read it.
		this.getTrueTargetApp().getStyleDbComponent().inject(this);

		setContentView(R.layout.style_list);

		Toolbar myToolbar = findViewById(R.id.custom_toolbar);
		setSupportActionBar(myToolbar);
		enableActionBarHomeArrow();
		categoryType = findViewById(R.id.category_type);
		styleDescription = findViewById(R.id.style_description);

	}

	@Override
	protected View inflateBinding(LayoutInflater inflater) {
		// Inflates the same layout used by setContentView, without a parent view.
		return inflater.inflate(R.layout.style_list, null);
	}

	@Override
	protected int getSupportLayoutResourceId() {
		// Returns the framework list view id, not a layout id.
		return android.R.id.list;
	}
}
