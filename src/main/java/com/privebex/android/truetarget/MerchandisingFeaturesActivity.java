/*
 * Shows the merchandising triggers of the app's current vehicle, fetched as an AutoInkForm with
 * AutoInkFormTask, as one sorted list in a ListView. An action-bar "next" item passes the loaded
 * form to IncludedSectionsActivity and flags an update request when the activity was started with
 * one or when the list adapter reports changes.
 */
package com.privebex.android.truetarget;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;

import com.privebex.android.helper.Alerts;
import com.privebex.android.truetarget.adapter.DescriptionFeatureAdapter;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.autoink.AutoInkForm;
import com.privebex.android.truetarget.domain.autoink.AutoInkTrigger;
import com.privebex.android.truetarget.task.AutoInkFormTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.LoadingHeaderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MerchandisingFeaturesActivity extends OnlineListActivity {
	private static final String TAG = "MerchandisingFeaturesActivity";

	/**
	 * Intent extra keys, shared with the next activity: the form itself and a boolean update
	 * request.
	 */
	public static final String AUTOINK_FORM = "AUTOINK_FORM";
	public static final String REQUEST_MERCHANDISING_UPDATE = "MERCHANDISING_OPTIONS";

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchandising_list);

		Toolbar toolbar = findViewById(R.id.custom_toolbar);
		setSupportActionBar(toolbar);

		enableActionBarHomeArrow();

		ViewHolder vh = new ViewHolder(this.findViewById(android.R.id.content));
		vh.getMyTextView(R.id.list_label).setText(this.getResources().getString(R.string.selected_features));

		final Vehicle vehicle = getTrueTargetApp().getCurrentVehicle();

		autoInkFeatures = new ArrayList<>();
		loadingHeaderView = findViewById(R.id.loadingHeader);

		options_modified = this.getIntent().getBooleanExtra(REQUEST_MERCHANDISING_UPDATE, false);

		// A held form is shown directly only if it has at least one activated or selectable
		// trigger; in every other case the form is fetched.
		if (autoInkForm != null) {
			if (autoInkForm.getActivatedTriggerList().size() > 0 || autoInkForm.getSelectableTriggerList().size() > 0) {
				displayFeaturesList();
			}
			else {
				SyncAutoInkData(vehicle);
			}
		}
		else {
			SyncAutoInkData(vehicle);
		}
		loadingHeaderView.setText("Loading..");

		// The fetch above makes its own connection check; this shows the no-network alert
		// regardless.
		if (!getTrueTargetApp().isNetworkConnected()) {
			Alerts.showNoNetworkConnectionAlert(this, false);
		}

		featuresList = findViewById(android.R.id.list);
		handleMenuCreation();
	}

	@Override
	protected View inflateBinding(LayoutInflater inflater) {
		return inflater.inflate(R.layout.merchandising_list, null);
	}

	private void SyncAutoInkData(final Vehicle vehicle) {
		// Without a connection the method returns and starts no fetch, so the loading header stays
		// hidden.
		if (!isNetworkConnectedAndNotify()) {
			return;
		}

		new AutoInkFormTask() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingHeaderView.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(AutoInkForm autoInkFormTemp) {
				super.onPostExecute(autoInkForm);
				autoInkForm = autoInkFormTemp;
				// A null result leaves the list as it was and only hides the loading header.
				if(autoInkForm != null){
					displayFeaturesList();
				}
				loadingHeaderView.setVisibility(View.GONE);
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				loadingHeaderView.setVisibility(View.GONE);
			}
		}.call(vehicle.getEid());

	}

	@Override
	protected int getSupportLayoutResourceId() {
		return android.R.id.list;
	}

	/**
	 * Activated triggers are added before selectable ones and then sorted together by
	 * AutoInkTrigger's natural order, so each trigger's final place depends on that ordering and
	 * not on its source list.
	 */
	private void displayFeaturesList() {
		autoInkFeatures.addAll(autoInkForm.getActivatedTriggerList());
		autoInkFeatures.addAll(autoInkForm.getSelectableTriggerList());
		Collections.sort(autoInkFeatures);

		// The adapter also gets the form; its isModified result decides whether "next" asks for an
		// update.
		activeListAdapter = new DescriptionFeatureAdapter(this, autoInkForm, autoInkFeatures);
		featuresList.setAdapter(activeListAdapter);
	}

	public void handleMenuCreation() {
		addMenuProvider(new MenuProvider() {
			@Override
			public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
				getMenuInflater().inflate(R.menu.action_bar_next, menu);
			}
			@Override
			public void onPrepareMenu(Menu menu) {
			}
			@Override
			public boolean onMenuItemSelected(MenuItem item) {
				// Before the form loads the item does nothing, yet it still returns true so the
				// click is consumed.
				if (item.getItemId() == R.id.action_next) {
					if (autoInkForm != null) {
						Intent displayIncludedSectionsList = new Intent(MerchandisingFeaturesActivity.this, IncludedSectionsActivity.class);
						displayIncludedSectionsList.putExtra(AUTOINK_FORM, autoInkForm);

						if (options_modified || activeListAdapter.isModified()) {
							displayIncludedSectionsList.putExtra(REQUEST_MERCHANDISING_UPDATE, true);
						}
						startActivity(displayIncludedSectionsList);
					}
					return true;
				}
				return false;
			}
			@Override
			public void onMenuClosed(Menu menu) {
			}
		});
	}

	@Override
	public boolean enableHomeIconActionBack() {
		return true;
	}

	@Override
	public boolean onSupportNavigateUp(){
		finish();
		return true;
	}

	private ListView featuresList;
	private List<AutoInkTrigger> autoInkFeatures;
	private LoadingHeaderView loadingHeaderView;
	private DescriptionFeatureAdapter activeListAdapter;
	private AutoInkForm autoInkForm;
	/**
	 * Set from the REQUEST_MERCHANDISING_UPDATE extra, false when absent, and passed on so an
	 * update request from an earlier screen is kept.
	 */
	private boolean options_modified;
}
