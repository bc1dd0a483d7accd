package com.privebex.android.truetarget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.LoadingDialog;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.adapter.ColorListAdapter;
import com.privebex.android.truetarget.adapter.EngineListAdapter;
import com.privebex.android.truetarget.adapter.StyleListAdapter;
import com.privebex.android.truetarget.adapter.TransmissionListAdapter;
import com.privebex.android.truetarget.adapter.TrimListAdapter;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.DrillDownStyles;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.StyleCategory;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.VehicleSyncParam;
import com.privebex.android.truetarget.domain.options.ColorType;
import com.privebex.android.truetarget.domain.options.VehicleColor;
import com.privebex.android.truetarget.domain.options.VehicleEngine;
import com.privebex.android.truetarget.domain.options.VehicleTransmission;
import com.privebex.android.truetarget.manager.VehicleManager;
import com.privebex.android.truetarget.repository.db.DbStyleRepository;
import com.privebex.android.truetarget.task.DeleteAppraisalTask;
import com.privebex.android.truetarget.task.ExportVehicleTask;
import com.privebex.android.truetarget.task.SyncOptionsTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.ImageViewTarget;
import com.privebex.android.widget.VehicleHeaderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects mileage, trim, style, engine, transmission and colors for an appraisal. In the add flow
 * it creates the appraisal on the server and lets the user cancel, which deletes it. In the update
 * flow it edits the app's current vehicle and backing out is disabled.
 */
public class AppraisalBasicInputActivity extends OnlineListActivity
			implements VehicleManager.OnAddAppraisalResponseListener {

	/**
	 * Extra key for identifying the vin for the add appraisal action
	 */
	public static final String EXTRA_VIN = "EXTRA_VIN";

	/**
	 * Extra key for identifying the style category
	 */
	public static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";

	/**
	 * Tag used for logging
	 */
	private static final String TAG = AppraisalBasicInputActivity.class.getSimpleName();

	/**
	 * The loading dialog displayed while the activity loads
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Extra key for identifying which action to perform
	 */
	public static final String EXTRA_ACTION = "EXTRA_ACTION";

	/**
	 * View Holder of child views
	 */
	private ViewHolder ui;

	/**
	 * Extra for identifying the add appraisal action
	 */
	public static final String EXTRA_ACTION_ADD_APPRAISAL = "EXTRA_ACTION_ADD_APPRAISAL";

	/**
	 * Extra for identifying the update appraisal action
	 */
	public static final String EXTRA_ACTION_UPDATE_APPRAISAL = "EXTRA_ACTION_UPDATE_APPRAISAL";

	/**
	 * Header showing the current vehicle
	 */
	VehicleHeaderView vehicleHeaderView;

	/**
	 * EditText that accepts integer input for the current odometer reading.
	 */
	private EditText mileageEditText;

	/**
	 * Adapter that displays a list of trims
	 */
	private TrimListAdapter trimAdapter;

	/**
	 * Adapter that displays a list of styles
	 */
	private StyleListAdapter styleAdapter;

	/**
	 * Adapter that displays a list of engines
	 */
	private EngineListAdapter engineAdapter;

	/**
	 * Adapter that displays a list of transmissions
	 */
	private TransmissionListAdapter transmissionAdapter;

	/**
	 * Adapter that displays a list of exterior colors
	 */
	private ColorListAdapter exteriorColorsAdapter;

	/**
	 * Adapter that displays a list of interior colors
	 */
	private ColorListAdapter interiorColorsAdapter;

	/**
	 * The appraisal vehicle for this activity
	 */
	private Vehicle vehicle;

	/**
	 * Buttons used to move to different steps of the appraisal.
	 */
	private Button nextButton, cancelButton;

	/**
	 * VIN used when creating a new appraisal.
	 */
	private String vin;

	private StyleCategory category;

	private List<DrillDownStyles> drillDownStyles;

	private String canadaDisclosures;

	/**
	 * Controls whether the activity should allow the user to
	 * navigate up to require confirmation of deleting the appraisal
	 * before going back.
	 */
	private boolean allowBackAndCancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appraisal_basic_input);

		// ui and loadingDialog must exist before addAppraisal or initVehicleHeader run below.
		ui = new ViewHolder(findViewById(android.R.id.content));
		loadingDialog = new LoadingDialog(this);
		Intent intent = getIntent();
		vin = intent.getStringExtra(EXTRA_VIN);

		if(intent.getSerializableExtra(EXTRA_CATEGORY) != null) {
			category = (StyleCategory) intent.getSerializableExtra(EXTRA_CATEGORY);
		}
		if(intent.getStringExtra("canadaDisclosures") != null) {
			canadaDisclosures = intent.getStringExtra("canadaDisclosures");
		}
		if(intent.getSerializableExtra("DRILLDOWN_STYLES") != null) {
			drillDownStyles = (List<DrillDownStyles>) getIntent().getSerializableExtra("DRILLDOWN_STYLES");
		}

		String action = intent.getStringExtra(EXTRA_ACTION);
		if(action != null && action.equals(EXTRA_ACTION_ADD_APPRAISAL)) {

			/* Add appraisal; create list adapter and views */
			allowBackAndCancel = true;
			enableActionBarHomeArrow();
			// An appraisal needs either a VIN or a style category. With neither, only an error is
			// shown and the option list is never built.
			if (vin == null && category == null) {
				Alerts.showErrorAlert(getString(R.string.unable_to_create_appraisal), this);
			} else {
				addAppraisal();
			}
		} else {

			/* Update basic input; reuse existing vehicle */
			allowBackAndCancel = false;
			// The update flow requires a current vehicle. configureBasicInputOptions reads it
			// right away.
			vehicle = getTrueTargetApp().getCurrentVehicle();
			initVehicleHeader();
			configureBasicInputOptions();
		}

		if(allowBackAndCancel) {
			enableActionBarHomeArrow();
		} else {

			/* Backing out is not allowed, so hide the home arrow */
			if (getSupportActionBar() != null) {
				getSupportActionBar().setHomeButtonEnabled(false);
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				getSupportActionBar().setDisplayShowHomeEnabled(false);
			}
		}
	}
	
	@Override
	protected View inflateBinding(LayoutInflater inflater) {
		return inflater.inflate(R.layout.appraisal_basic_input, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.setIntent(intent);
		if(intent.getStringExtra("canadaDisclosures") != null) {
			canadaDisclosures = intent.getStringExtra("canadaDisclosures");
		}
	}

	/**
	 * Creates a header view with the given title
	 * 
	 * @param titleRes
	 *            String resource representing the title of the header
	 * @param showDivider
	 *            Whether the list divider is shown
	 * @return {@link View}
	 */
	private View headerView(int titleRes, boolean showDivider) {
		
		View view = View.inflate(this, R.layout.layout_basic_input_header, null);
		ViewHolder ui = new ViewHolder(view);
		ui.getTextView(R.id.header_title).setText(titleRes);
		View listDivider = ui.getView(R.id.list_divider);
		if(showDivider) {
			listDivider.setVisibility(View.VISIBLE);
		} else {
			listDivider.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
			// Returning from the photo gallery
			case 18:
				if (resultCode == RESULT_OK) {
					setThumbnail();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Configures all of the list adapters, headers and views
	 */
	private void configureBasicInputOptions() {

		ListView lv = getListView();

		/* Mileage */
		View mileageView = View.inflate(this, R.layout.layout_odometer_entry, null);
		ViewHolder mileageUi = new ViewHolder(mileageView);
		mileageEditText = (EditText) mileageUi.getView(R.id.mileage_edit_text);
		mileageEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void afterTextChanged(Editable s) {

				// Remove leading zeros
				if(s.length() > 1 && s.charAt(0) == '0') {
					s.delete(0, 1);
				}
			}
		});

		final TextView odometerLabelView = (TextView) mileageView.findViewById(R.id.units);
		// An odometer type of "K" shows km; any other value shows miles. A tap toggles between "K"
		// and "Y".
		odometerLabelView.setText(Utils.getOdometerDisplayString(this, vehicle.getOdometerLabelType()));
		odometerLabelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(vehicle.getOdometerLabelType().equalsIgnoreCase("K")) {
					odometerLabelView.setText("mi");
					vehicle.setOdometerLabelType("Y");
				} else {
					odometerLabelView.setText("km");
					vehicle.setOdometerLabelType("K");
				}
			}
		});

		// The header is added before lv.setAdapter further down, which older ListView versions
		// require.
		lv.addHeaderView(mileageView);

		final MergeAdapter adapter = new MergeAdapter();

		/* Trim */
		final Map<StyleCategory, List<StyleCategory>> trimStyleMap = getTrimStyleMap(vehicle);

		adapter.addView(headerView(R.string.trim, true));

		Set<StyleCategory> trimSet = trimStyleMap.keySet();
		List<StyleCategory> trimList = new ArrayList<StyleCategory>(trimSet);
		// Trims are shown in StyleCategory's natural order.
		Collections.sort(trimList);

		trimAdapter = new TrimListAdapter(this, vehicle, trimList);
		// This observer uses styleAdapter, which is only assigned further down, so the trim
		// adapter must not report a change before the style adapter exists.
		trimAdapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				super.onChanged();
				styleAdapter.clear();
				styleAdapter.setSelectedStyle(null);
				List<StyleCategory> styleList = trimStyleMap.get(trimAdapter.getSelectedTrim());
				if (styleList != null) {
					// This sorts the list held in trimStyleMap in place.
					Collections.sort(styleList);
					styleAdapter.addAll(styleList);
				}
				// Reselects the vehicle's current style if it appears under the newly selected
				// trim.
				StyleCategory stylecat = styleAdapter.getStyleCategory(vehicle.getStyle());
				styleAdapter.setSelectedStyle(stylecat);
				updateBasicInputOptions();
			}
		});
		adapter.addAdapter(trimAdapter);

		/* Style */
		adapter.addView(headerView(R.string.style, true));

		List<StyleCategory> styleList = new ArrayList<StyleCategory>();
		List<StyleCategory> trimStyleList = trimStyleMap.get(trimAdapter.getSelectedTrim());
		if (trimStyleList != null) {
			styleList.addAll(trimStyleList);
		}
		Collections.sort(styleList);

		styleAdapter = new StyleListAdapter(this, vehicle, styleList);
		adapter.addAdapter(styleAdapter);
		styleAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();

				StyleCategory selectedStyle = styleAdapter.getSelectedStyle();
				// A new style, meaning its eid differs from the vehicle's vinStyleEid, saves the
				// vehicle and resyncs all options. Picking the same style again only refreshes the
				// option lists. vehicle.getVinStyleEid() must be non-null here.
				if (selectedStyle != null && !vehicle.getVinStyleEid().equals(styleAdapter.getSelectedStyle().getEid())) {

					// Update style, mileage, and trim values
					loadingDialog.showDialog();
					String str = Utils.getEditTextString(mileageEditText);
					// An empty field counts as 0 miles.
					int mileage = (str.isEmpty()) ? 0 : Integer.parseInt(str);
					vehicle.setMileage(mileage);
					// Reached only with a style selected, which assumes a trim is selected too.
					vehicle.setTrim(trimAdapter.getSelectedTrim().getLabel());

					vehicle.setVinStyleEid(selectedStyle.getEid());
					vehicle.setStyle(selectedStyle.getLabel());
					initVehicleHeader();

					// Sync vehicle options with the backend
					updateVehicle(NextStep.SYNC_VEHICLE_OPTIONS);
				} else if (selectedStyle != null) {

					// Update the vehicle options input lists and select the existing vehicle options
					updateBasicInputOptions();
				}
			}
		});

		/* Engine */
		adapter.addView(headerView(R.string.engine, true));

		engineAdapter = new EngineListAdapter(this, vehicle);
		adapter.addAdapter(engineAdapter);

		/* Transmission */
		adapter.addView(headerView(R.string.transmission, true));

		transmissionAdapter = new TransmissionListAdapter(this, vehicle);
		adapter.addAdapter(transmissionAdapter);

		/* Colors */
		adapter.addView(headerView(R.string.color, true));

		adapter.addView(headerView(R.string.exterior, false), false);

		exteriorColorsAdapter = new ColorListAdapter(this, vehicle, R.layout.layout_basic_input_color_item, ColorType.EXTERIOR);
		adapter.addAdapter(exteriorColorsAdapter);

		adapter.addView(headerView(R.string.interior, false), false);

		interiorColorsAdapter = new ColorListAdapter(this, vehicle, R.layout.layout_basic_input_color_item, ColorType.INTERIOR);
		adapter.addAdapter(interiorColorsAdapter);

		/* Buttons */
		View buttonView = View.inflate(this, R.layout.layout_cancel_next_buttons, null);
		ViewHolder buttonUi = new ViewHolder(buttonView);
		nextButton = buttonUi.getButton(R.id.next_button);
		cancelButton = buttonUi.getButton(R.id.cancel_button);
		// The footer is also added before setAdapter.
		lv.addFooterView(buttonView);

		lv.setAdapter(adapter);

		// This must run after mileageEditText and the buttons are assigned above.
		configureInputViews();
	}
	
	private void configureInputViews() {

		/* Mileage */
		mileageEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
		// A zero reading is shown selected so that typing replaces it. Otherwise the value is
		// appended so the cursor sits at its end.
		if(vehicle.getMileage() == 0) {
			String str = Integer.toString(vehicle.getMileage());
			mileageEditText.setText(str);
			mileageEditText.selectAll();
		} else {
			mileageEditText.append(Integer.toString(vehicle.getMileage()));
		}

		/* Next button */
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean inputComplete = isInputComplete();
				if (inputComplete) {
					updateVehicle(NextStep.START_MVDA_OPTIONS);
				} else {
					Alerts.showErrorAlert(getString(R.string.basic_input_incomplete) + ":\n\n" + getString(R.string.all_basic_input_fields_must_be_completed), AppraisalBasicInputActivity.this);
				}
			}
		});

		/* Cancel button */
		if(allowBackAndCancel) {
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					handleBackPressed();
				}
			});
		} else {
			cancelButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the current list options for engines, transmissions, and colors with the new data
	 * for the current vehicle style. It keeps track of the prior selected basic options and automatically
	 * selects the current to avoid a tedious re-selection for the user.
	 */
	private void updateBasicInputOptions() {
		engineAdapter.clear();
		List<VehicleEngine> engineList = vehicle.getEngineList();
		// These sorts reorder the vehicle's own lists in place. Each list must be non-null.
		Collections.sort(engineList);
		engineAdapter.addAll(engineList);

		transmissionAdapter.clear();
		List<VehicleTransmission> transmissionList = vehicle.getTransmissionList();
		Collections.sort(transmissionList);
		transmissionAdapter.addAll(transmissionList);

		exteriorColorsAdapter.clear();
		List<VehicleColor> exteriorList = vehicle.getExteriorColorList();
		Collections.sort(exteriorList);
		exteriorColorsAdapter.addAll(exteriorList);

		interiorColorsAdapter.clear();
		List<VehicleColor> interiorList = vehicle.getInteriorColorList();
		Collections.sort(interiorList);
		interiorColorsAdapter.addAll(interiorList);
	}

	/**
	 * Creates the associative mapping between the trim categories
	 * and the style categories for the provided vin.
	 * 
	 * @param vehicle
	 *            Vehicle for which the vin mapping should be created
	 * @return {@link Map}
	 */
	private Map<StyleCategory, List<StyleCategory>> getTrimStyleMap(Vehicle vehicle) {

		Map<StyleCategory, List<StyleCategory>> trimStyleMap = new HashMap<StyleCategory, List<StyleCategory>>();

		DbStyleRepository styleRepo = new DbStyleRepository(this);

		// Create a list of StyleCategories (styles)
		List<StyleCategory> styleCategoryList = styleRepo.decodeVin(vehicle.getVin(), vehicle.getCountryAbbrev(),
                false);

		// If VIN decoding finds no styles, fall back to the drill-down styles passed in the
		// intent. decodeVin must return a non-null list.
		if(styleCategoryList.isEmpty()){
			styleCategoryList = styleRepo.getCategoriesByEid(drillDownStyles);
		}

		Set<StyleCategory> trimCategories = new HashSet<StyleCategory>();

		// for each style, find its respective trim
		for (StyleCategory styleCategory : styleCategoryList) {
			// This loads the style's ancestors, which getParent() below depends on.
			styleRepo.getAncestorCategories(styleCategory);
			styleCategory.getParent().getLabel();
			trimCategories.add(styleCategory.getParent());
		}

		for (StyleCategory trimCategory : trimCategories) {
			List<StyleCategory> styleList = new ArrayList<StyleCategory>();

			for (StyleCategory styleCategory : styleCategoryList) {

				// Styles are grouped by the trim's label, not by object identity, so a style is
				// listed under every trim category that has the same label.
				if (trimCategory.getLabel().equals(styleCategory.getParent().getLabel())) {
					styleList.add(styleCategory);
				}
			}
			trimStyleMap.put(trimCategory, styleList);
		}

		return trimStyleMap;
	}

	/** Returns true if all required basic input fields have values */
	private boolean isInputComplete() {
		if (trimAdapter.getSelectedTrim() == null) {
			return false;
		}
		
		if (styleAdapter.getSelectedStyle() == null) {
			return false;
		}

		// An engine is required only when the vehicle offers engines. A transmission is always
		// required, and colors never are.
		if (vehicle.getEngineList() != null && vehicle.getEngineList().size() > 0 && engineAdapter.getSelectedEngine() == null) {
			return false;
		}

		if (transmissionAdapter.getSelectedTransmission() == null) {
			return false;
		}

		return true;
	}

	/** Add the appraisal to the server */
	private void addAppraisal() {
		// OK is set up front. It is replaced with RESULT_CANCELED when no vehicle is found or the
		// appraisal is deleted.
		setResult(RESULT_OK);
		loadingDialog.showDialog();
		VehicleManager vehicleManager = new VehicleManager(this);
		vehicleManager.setAddAppraisalResponseListener(this);
		vehicleManager.createAppraisal(category, vin, 0);
	}

	@Override
	public void onAddAppraisalResponse(final AppraisalVehicle appraisalVehicle) {
		if (appraisalVehicle != null) {
			vehicle = appraisalVehicle;

			// Show the new vehicle and save its country abbreviation before syncing options
			initVehicleHeader();
			// The country abbreviation is saved first. On success a full option sync follows, and
			// that sync builds the input list.
			saveVehicle(EnumSet.of(VehicleSyncParam.COUNTRY_ABBREV), NextStep.SYNC_VEHICLE_OPTIONS);
		} else {

			// Show alert dialog indicating that no vehicle matches the VIN
			loadingDialog.dismissDialog();

			final Dialog alert = Alerts.getCustomAlert(this);
			String message = getString(R.string.unable_to_create_appraisal) + ":\n\n"
							 + getString(R.string.unable_to_find_a_vehicle_that_matches_this_vin);
			TextView alertText = (TextView) alert.findViewById(R.id.alert_text);
			alertText.setText(message);
			alert.findViewById(R.id.custom_alert_negative_btn).setVisibility(View.GONE);
			Button positiveButton = (Button) alert.findViewById(R.id.custom_alert_positive_btn);
			positiveButton.setText(R.string.ok);
			alert.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alert.dismiss();
					setResult(RESULT_CANCELED);
					// With no matching vehicle, the activity closes as canceled.
					finish();
				}
			});
		}
	}
	
	private void syncOptions(boolean fullSync) {

		if(fullSync) {
			// Clear the sync date so that all options are synced again
			vehicle.setOptionsSyncDate(null);
		}

		new SyncOptionsTask() {
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if(result) {
					initVehicleHeader();
				}

				// The dialog is dismissed whether or not the sync succeeded. The header is
				// refreshed only on success.
				loadingDialog.dismissDialog();
				// A null trimAdapter means the list has not been built yet, which is the add flow
				// after the first sync. It is built only once, because configureBasicInputOptions
				// adds header and footer views to the ListView each time it runs.
				if(trimAdapter == null) {
					configureBasicInputOptions();
				} else {
					updateBasicInputOptions();
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				loadingDialog.dismissDialog();
			}
		}.call(vehicle);
	}

	private void openMVDAOptions() {
		Intent intent = new Intent(this, MvdaDisclosuresActivity.class);
		if(canadaDisclosures != null) {
			intent.putExtra("canadaDisclosures", canadaDisclosures);
			startActivity(intent);
		} else {
			startActivity(intent);
		}
	}

	/** Update the vehicle with the latest data from the UI.
	 *
	 * @param nextStep Information about what to do after updating the vehicle
     */
	private void updateVehicle(final NextStep nextStep) {

		/* Mileage */
		String str = Utils.getEditTextString(mileageEditText);
		int mileage = (str.isEmpty()) ? 0 : Integer.parseInt(str);
		vehicle.setMileage(mileage);

		StyleCategory selectedTrim = trimAdapter.getSelectedTrim();
		if(selectedTrim != null) {
			vehicle.setTrim(selectedTrim.getLabel());
		}

		StyleCategory selectedStyle = styleAdapter.getSelectedStyle();
		if(selectedStyle != null) {
			vehicle.setStyle(selectedStyle.getLabel());
			vehicle.setVinStyleEid(selectedStyle.getEid());
		}
		initVehicleHeader();

		/* Engine */
		VehicleEngine selectedEngine = engineAdapter.getSelectedEngine();
		if(selectedEngine != null) {
			vehicle.setEngineEid(selectedEngine.getEid());
		}

		/* Transmission */
		VehicleTransmission selectedTransmission = transmissionAdapter.getSelectedTransmission();
		if(selectedTransmission != null) {
			vehicle.setTransmissionEid(selectedTransmission.getEid());
		}

		/* Color */
		VehicleColor selectedExteriorColor = exteriorColorsAdapter.getSelectedColor();
		if(selectedExteriorColor != null) {
			vehicle.setExteriorVehicleColor(selectedExteriorColor);
		}

		VehicleColor selectedInteriorColor = interiorColorsAdapter.getSelectedColor();
		if(selectedInteriorColor != null) {
			vehicle.setInteriorVehicleColor(selectedInteriorColor);
		}

		// Unselected fields keep the vehicle's existing values, but every listed parameter is
		// still sent.
		saveVehicle(EnumSet.of(VehicleSyncParam.MILEAGE, VehicleSyncParam.STYLE, VehicleSyncParam.ENGINE,
				VehicleSyncParam.TRANSMISSION, VehicleSyncParam.COLOR, VehicleSyncParam.ODOMETER_TYPE), nextStep);
	}

	/**
	 * Save the vehicle parameters to the server
	 *
	 * @param data Collection of data to save
     * @param nextStep Information about the action to take after saving vehicle
     */
	private void saveVehicle(EnumSet<VehicleSyncParam> data, final NextStep nextStep) {
		new ExportVehicleTask() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingDialog.showDialog();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				initVehicleHeader();

				// An empty error list means the save succeeded. Only the first error is shown, and
				// the list is cleared so it does not affect the next save.
				if(getErrorMsg().isEmpty()) {
					if(nextStep == NextStep.START_MVDA_OPTIONS) {
						openMVDAOptions();
						// On the sync path the loading dialog stays up until syncOptions finishes.
						loadingDialog.dismissDialog();
					} else if(nextStep == NextStep.SYNC_VEHICLE_OPTIONS) {
						syncOptions(true);
					}
				} else {
					loadingDialog.dismissDialog();
					Alerts.showErrorAlert((String) getErrorMsg().get(0), AppraisalBasicInputActivity.this);
					getErrorMsg().clear();
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				loadingDialog.dismissDialog();
			}
		}.call(data, vehicle);
	}

	/** Initialize the vehicle header with data from the current vehicle.
	 * Also sets the onClick listener for the thumbnail to provide photo options for the current vehicle.
	 */
	private void initVehicleHeader() {
		// setThumbnail relies on vehicleHeaderView being set here, so it must not run before the
		// first call to this method.
		vehicleHeaderView = ui.getVehicleHeaderView(R.id.vehicle_header);
		vehicleHeaderView.setVehicle(vehicle);
		setThumbnail();
	}

	private void setThumbnail() {
		ImageViewTarget thumbnail = (ImageViewTarget) vehicleHeaderView.findViewById(R.id.vehicle_thumbnail);
		if (vehicle.getMediaList() != null && vehicle.getMediaList().size() > 0) {
			((Media) vehicle.getMediaList().get(0)).render(thumbnail, 95);
		} else {
			thumbnail.setImageResource(R.drawable.camera_header_icon_active);
		}

		boolean isInAppraisal = getTrueTargetApp().isInAppraisal();
		UserPermissionHelper permissionHelper = new UserPermissionHelper(getUser_2(), vehicle,
				dealerHelper.getDealer(vehicle.getDealerEid()));
		// The thumbnail opens the photo gallery only if the user may modify media on this vehicle.
		boolean enableMediaCapture = permissionHelper.userCanModifyMedia(this, isInAppraisal);

		if(enableMediaCapture) {
			thumbnail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent photoTabIntent = new Intent(AppraisalBasicInputActivity.this,
							PhotoGalleryActivity.class);
					startActivityForResult(photoTabIntent, 18);
				}
			});
		} else {
			// User may not modify media; disable the widget
			thumbnail.setImageResource(R.drawable.camera_header_icon_inactive);
			thumbnail.setOnClickListener(null);
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up is consumed even when backing out is disabled, so it does nothing in that case.
		if(allowBackAndCancel) {
			handleBackPressed();
		}
		return true;
	}

	@Override
	protected void handleBackPressed() {
		if (allowBackAndCancel) {
			confirmCancel();
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed only in the add flow, where it asks to confirm canceling.
			if(allowBackAndCancel) {
				confirmCancel();
				ret = true;
			}
			break;
		default:
			ret = false;
		}
		return ret;
	}

	/** Confirm cancel of appraisal */
	private void confirmCancel() {
		String alertText = String
				.format(getString(R.string.are_you_sure_you_want_to_cancel_this_appraisal));
		final AlertDialog alert = Alerts.getCustomAlert(this);
		TextView alertTextView = (TextView) alert.findViewById(R.id.alert_text);
		alertTextView.setText(alertText);
		Button positiveButton = (Button) alert
				.findViewById(R.id.custom_alert_positive_btn);
		positiveButton.setText(R.string.yes);

		positiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disclosure and history state kept on the app is cleared before the appraisal is
				// deleted.
				getTrueTargetApp().saveMvdaDisclosures(null);
				getTrueTargetApp().setPage2Disclosures(null);
				getTrueTargetApp().setPage2VehicleHistory(null);
				alert.dismiss();
				deleteAppraisal();
			}
		});

		Button negativeButton = (Button) alert
				.findViewById(R.id.custom_alert_negative_btn);
		negativeButton.setText(R.string.no);
		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
	}

	/** Delete the current appraisal, returning to the main activity */
	private void deleteAppraisal() {
		new DeleteAppraisalTask() {
			final ProgressDialog progressDialog = new ProgressDialog(
					AppraisalBasicInputActivity.this);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.setMessage(
						getString(R.string.canceling_appraisal));
				progressDialog.show();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				// If the delete fails, the user stays on this screen.
				if (result) {
					setResult(RESULT_CANCELED);
					startMainActivity();
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				progressDialog.dismiss();
			}
		}.call((AppraisalVehicle) vehicle);
	}

	@Override
	protected int getSupportLayoutResourceId() {
		return android.R.id.list;
	}

	/** Information about the action to take after saving the vehicle. */
	public static enum NextStep {
		SYNC_VEHICLE_OPTIONS,
		START_MVDA_OPTIONS
	}
}
