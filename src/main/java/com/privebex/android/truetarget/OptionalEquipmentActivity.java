/*
 * Lists the current vehicle's optional equipment in groups and reports whether any group was
 * changed. onCreate buckets equipment by header in a TreeMap, so groups appear in sorted header
 * order, and sorts each group with OptionalEquipment.SortComparator. It then joins a text header
 * plus one OptionalEquipmentListAdapter per group in a MergeAdapter. groupAdapters keeps those
 * adapters so back, save and next can ask each one isModified. Back sets RESULT_OK on a change;
 * next passes a modified flag to MerchandisingFeaturesActivity.
 */
package com.privebex.android.truetarget;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;

import com.commonsware.cwac.merge.MergeAdapter;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.truetarget.adapter.OptionalEquipmentListAdapter;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.options.OptionalEquipment;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.MyTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OptionalEquipmentActivity extends OnlineListActivity {

	private static final String TAG = OptionalEquipmentActivity.class.getSimpleName();
	/**
	 * Extra key for the boolean sent to MerchandisingFeaturesActivity, true when any option group
	 * reports a change.
	 */
	public static final String REQUEST_OPTIONS_UPDATE = "MERCHANDISING_OPTIONS";

	private Vehicle vehicle;
	private ViewHolder ui;
	/**
	 * Holds one adapter per header group, in display order. It stays null when the vehicle has no
	 * options.
	 */
	private List<OptionalEquipmentListAdapter> groupAdapters;
	private MyTextView optionalEquipmentHeader;
	private boolean isAppraisalFlow;
	/**
	 * Set by handleBackPressed once a change is found, and combined into the flag that the next
	 * menu item sends.
	 */
	private boolean options_modified;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.merchandising_list);
		Toolbar toolbar = findViewById(R.id.custom_toolbar);
		setSupportActionBar(toolbar);
		enableActionBarHomeArrow();

		vehicle = getTrueTargetApp().getCurrentVehicle();

		ui = new ViewHolder(findViewById(android.R.id.content));
		// The APPRAISALS extra defaults to false. In the appraisal flow the title moves to the
		// action bar, the in-list label is hidden, and the menu shows save instead of next.
		isAppraisalFlow = getIntent().getBooleanExtra("APPRAISALS", false);
		optionalEquipmentHeader = ui.getMyTextView(R.id.list_label);
		if (isAppraisalFlow){
			setActionBarTitle(getString(R.string.optional_equipment_header));
			optionalEquipmentHeader.setVisibility(View.GONE);
		}
		else{
			optionalEquipmentHeader.setText(getResources().getString(R.string.optional_equipment_header));
		}

		ListView optionalEquipListView = findViewById(android.R.id.list);
		MyTextView noOptionsText = ui.getMyTextView(R.id.no_options);
		// A null or empty list hides the list and shows the message, and no adapters are created.
		if(vehicle.getOptionalEquipmentList() == null || vehicle.getOptionalEquipmentList().size() <= 0){
			optionalEquipListView.setVisibility(View.GONE);
			noOptionsText.setVisibility(View.VISIBLE);
			noOptionsText.setText("This vehicle does not have any Options");
		}
		else {
			// parse the equip list and assemble into header groups
			Map<String, List<OptionalEquipment>> equipmentMap = new TreeMap<>();
			for (OptionalEquipment optionalEquip : vehicle.getOptionalEquipmentList()) {
				// Items with a null header are left out of every group and never shown.
				if (optionalEquip.getHeader() != null) {
					List<OptionalEquipment> equipment = equipmentMap.get(optionalEquip.getHeader());
					if (equipment == null) {
						equipment = new ArrayList<>();
						equipmentMap.put(optionalEquip.getHeader(), equipment);
					}
					equipment.add(optionalEquip);
				}
			}

			// create merge adapter and add all the different equip lists
			groupAdapters = new ArrayList<>(equipmentMap.size());
			MergeAdapter mergeAdapter = new MergeAdapter();
			for (Map.Entry<String, List<OptionalEquipment>> entry : equipmentMap.entrySet()) {
				// add header to list
				String groupName = StringFormatHelper.capitalize(entry.getKey());

				Collections.sort(entry.getValue(), new OptionalEquipment.SortComparator());

				MyTextView headerView = new MyTextView(this);
				headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				headerView.setGravity(Gravity.CENTER_VERTICAL);
				float scale = getResources().getDisplayMetrics().density;
				// Converts dp to pixels and rounds to the nearest pixel: at density 2.0, 5dp gives
				// (int)10.5 = 10 px and 10dp gives (int)20.5 = 20 px.
				int paddingTop = (int) (5*scale + 0.5f);
				int paddingLeft = (int) (10*scale + 0.5f);
				headerView.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop); // convert dp to pixels
				headerView.setText(groupName);
				mergeAdapter.addView(headerView);

				// add groupAdapter to list
				OptionalEquipmentListAdapter equipAdapter = new OptionalEquipmentListAdapter(this, vehicle, entry.getValue());
				mergeAdapter.addAdapter(equipAdapter);
				groupAdapters.add(equipAdapter);
			}

			optionalEquipListView.setAdapter(mergeAdapter);
		}

		handleMenuCreation();

	}

	@Override
	protected View inflateBinding(LayoutInflater inflater) {
		return inflater.inflate(R.layout.merchandising_list, null);
	}

	@Override
	protected void handleBackPressed() {
		// Scans the adapters in order and stops at the first modified one. RESULT_OK is set only
		// when there is a change, and the activity finishes either way.
		if (vehicle.getOptionalEquipmentList() != null && vehicle.getOptionalEquipmentList().size() > 0) {
			if (groupAdapters != null) {
				for (OptionalEquipmentListAdapter groupAdapter : groupAdapters) {
					if (groupAdapter.isModified()) {
						setResult(RESULT_OK);
						options_modified = true;
						break;
					}
				}
			}
		}
		finish();
	}

	public void handleMenuCreation() {
		addMenuProvider(new MenuProvider() {

			@Override
			public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
				// Outside the appraisal flow the menu is left exactly as action_bar_next defines
				// it.
				getMenuInflater().inflate(R.menu.action_bar_next, menu);
				if(isAppraisalFlow){
					MenuItem nextItem = menu.findItem(R.id.action_next);
					MenuItem saveItem = menu.findItem(R.id.action_save);

					nextItem.setVisible(false);
					saveItem.setVisible(true);
				}
			}

			@Override
			public void onPrepareMenu(@NonNull Menu menu) {

			}

			@Override
			public boolean onMenuItemSelected(@NonNull MenuItem item) {
				if (item.getItemId() == R.id.action_next) {
					Intent startIntent = new Intent(getBaseContext(),
							MerchandisingFeaturesActivity.class);
					// The flag is true if handleBackPressed already saw a change or if any adapter
					// now reports one.
					boolean modified = options_modified;
					if (groupAdapters != null) {
						for (OptionalEquipmentListAdapter groupAdapter : groupAdapters) {
							if (groupAdapter.isModified()) {
								modified = true;
								break;
							}
						}
					}
					startIntent.putExtra(REQUEST_OPTIONS_UPDATE, modified);
					startActivity(startIntent);
					return true;
				} else if (item.getItemId() == R.id.action_save) {
					// Save follows the back path: it sets the result if anything changed and then
					// finishes.
					handleBackPressed();
					return true;
				}
				return false;
			}

			@Override
			public void onMenuClosed(@NonNull Menu menu) {

			}

		});
	}

	@Override
	public boolean onSupportNavigateUp() {

		// Up always goes through handleBackPressed, so the modified result is set the same way as
		// on back.
		handleBackPressed();

		return true;
	}

	@Override
	public boolean enableHomeIconActionBack() { return true; }

	@Override
	protected int getSupportLayoutResourceId() {
		return android.R.id.list;
	}
}
