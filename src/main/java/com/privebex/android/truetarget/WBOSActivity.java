/*
 * Collects the inputs for a wholesale bill of sale request, sends them to a web service, saves the
 * returned PDF, and opens it in a viewer. configureWBOSOptions builds the rows: one text entry per
 * WBOSInputType, then one row per WBOSSearchType under a section header, then Next and Cancel
 * buttons. The rows are tracked in three sets, and each row's parameter name is stored as a view
 * tag. Next hides the keyboard, checks the network, validates the entries, then chains
 * GetWBOSTask, SavePDFTask and PDFViewActivity (request 37). The viewer's return finishes this
 * activity. The header thumbnail opens the photo gallery (request 18) when the user may modify
 * media.
 */
package com.privebex.android.truetarget;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.LoadingDialog;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.WBOSInputType;
import com.privebex.android.truetarget.domain.WBOSSearchType;
import com.privebex.android.truetarget.task.GetWBOSTask;
import com.privebex.android.truetarget.task.SavePDFTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.privebex.android.widget.ImageViewTarget;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WBOSActivity extends OnlineActivity {
	private final static String TAG = "WBOSActivity";

	// Intent extras read by this activity: the trade and dealer EIDs passed to the WBOS request.
	public final static String EXTRA_TRADE_EID = "EXTRA_TRADE_EID";
	public final static String EXTRA_DEALER_EID = "EXTRA_DEALER_EID";

	/**
	 * Full opacity
	 */
	private final static float FULL_ALPHA = 1.0f;
	
	/**
	 * Greyed out, semi-transparent
	 */
	private final static float GRAYED_OUT_ALPHA = 0.4f;
	
	/**
	 * getInputParameters walks this union of the entry rows and the search provider rows.
	 */
	Set<View> allInputViews; // all UI views in the inputs section
	/**
	 * Holds only the WBOSInputType entry rows; isValidInput requires each of them to be non-empty.
	 */
	Set<View> inputViews;
	/**
	 * Holds the search provider rows, which the "none" checkbox greys out or restores together.
	 */
	Set<View> searchProviders;
	private String vehicleEID;
	private String dealerEID; 

	private ViewHolder ui;
	private Button nextButton;
	private Button cancelButton;
	private LoadingDialog loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wbos_layout);
		loading = new LoadingDialog(this);
		// getStringExtra gives null when an extra is absent; both values are passed unchanged to
		// GetWBOSTask.
		vehicleEID =  getIntent().getStringExtra(EXTRA_TRADE_EID);
		dealerEID = getIntent().getStringExtra(EXTRA_DEALER_EID);
		ui = new ViewHolder(findViewById(android.R.id.content));
		allInputViews = new HashSet<View>();
		inputViews = new HashSet<View>();
		searchProviders = new HashSet<View>();
		// The three sets must exist before this call, because it fills them.
		configureWBOSOptions();
	}

	@Override
	protected View inflateBinding(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(R.layout.wbos_layout, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 37 finishes with RESULT_OK whatever the viewer returned. Request 18 refreshes
		// the thumbnail only when the gallery reports RESULT_OK.
		switch (requestCode) {

		// returned from the PDF view
		case 37:
			setResult(RESULT_OK);
			finish();
			break;

		// returned from the photo gallery
		case 18:
			if (resultCode == RESULT_OK)
				setThumbnail();

			break;
		}
	}
	
	private void configureWBOSOptions() {
		initVehicleHeader();
		LinearLayout linearLayout = ui.getLinearLayout(R.id.wbos_vertical_layout);
		// Each entry row is added both to the layout and to the two sets that validation and
		// parameter building read.
		for (WBOSInputType wbosInputType : WBOSInputType.values()) {
			View view = getInputView(wbosInputType);
			linearLayout.addView(view);
			allInputViews.add(view);
			inputViews.add(view);
		}
		
		View sectionView = View.inflate(this, R.layout.section_header, null);
		TextView textView = (TextView) sectionView.findViewById(R.id.sectionHeaderImg);
		textView.setText(R.string.searches_provided);
		linearLayout.addView(sectionView);
		
		for (WBOSSearchType wbosSearchType : WBOSSearchType.values()) {
			View view = null;
			// The provider type is also used as the row's view id, which later switch statements
			// dispatch on.
			switch (wbosSearchType.getProviderType()) {
				case R.id.wbos_search_provider_checkbox:
				case R.id.wbos_search_provider_none:
					view = getSearchProviderView(wbosSearchType);
					break;
					
				case R.id.wbos_search_provider_other:
					view = getOtherSearchProviderView(wbosSearchType);
					break;
			}
			
			linearLayout.addView(view);
			searchProviders.add(view);
			allInputViews.add(view);
		}

		linearLayout.addView(configureNextCancelButtons());
	}

	private View configureNextCancelButtons() {
		View view = View.inflate(this, R.layout.layout_cancel_next_buttons, null);
		ViewHolder viewHolder = new ViewHolder(view);
		nextButton = viewHolder.getButton(R.id.next_button);
		nextButton.setOnClickListener(getNextOnClickListener());
		
		cancelButton = viewHolder.getButton(R.id.cancel_button);
		cancelButton.setOnClickListener(getCancelOnClickListener());
		return view;
	}

	/**
	 * This will handle only the 'other' search provider case. It is assumed the layout has the following elements:
	 * 
	 *    EditText id=wbos_input_item_entry
	 *        This will receive user input for the entry.
	 */
	private View getOtherSearchProviderView(WBOSSearchType wbosSearchType) {
		View view = View.inflate(this, R.layout.layout_wbos_input_item, null);
		// The id is set to the provider type so updateSearchProviderSelections and
		// getInputParameters treat this row as the "other" provider.
		view.setId(wbosSearchType.getProviderType());

		// initialize label
		TextView label = (TextView)view.findViewById(R.id.wbos_input_item_label);
		label.setText(wbosSearchType.getWBOSSearchLabel());

		// initialize input
		EditText entry = (EditText)view.findViewById(R.id.wbos_input_item_entry);
		entry.setFilters(new InputFilter[] { new InputFilter.LengthFilter(wbosSearchType.getMaximumLength()) });
		// The parameter name is stored on the EditText itself, where getInputParameters reads it
		// back as the map key.
		entry.setTag(R.id.wbos_parameter, wbosSearchType.getParameterName());
		entry.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		return view;
	}

	private View getInputView(WBOSInputType wbosInputType) {
		View view = View.inflate(this, R.layout.layout_wbos_input_item, null);
		// All entry rows share this id, so they are told apart only by the parameter tag on each
		// EditText.
		view.setId(R.id.wbos_input);

		// initialize label
		TextView label = (TextView)view.findViewById(R.id.wbos_input_item_label);
		label.setText(wbosInputType.getWBOSInputLabel());

		// initialize input
		EditText entry = (EditText)view.findViewById(R.id.wbos_input_item_entry);
		entry.setFilters(new InputFilter[] { new InputFilter.LengthFilter(wbosInputType.getMaximumLength()) });
		entry.setInputType(wbosInputType.getInputType());
		// Numeric inputs accept digits only and drop a leading zero.
		if (wbosInputType.getInputType() == InputType.TYPE_CLASS_NUMBER) {
			entry.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
			entry.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

				@Override
				public void afterTextChanged(Editable edit) {
					// Only a leading zero is dropped, and a lone "0" is kept because the length
					// must exceed 1. Editing here makes the watcher run again, so pasting "007"
					// becomes "07" and then "7".
					if (edit.length() > 1 && edit.charAt(0) == '0') {
						edit.delete(0, 1);
					}
					
				}
			});
		}
		entry.setTag(R.id.wbos_parameter, wbosInputType.getParameterName());
		return view;
	}

	/**
	 * This will handle all other search provider cases.  It is assumed the layout has the following elements:
	 *
	 *    TextView id=label           This will contain the label
	 *    CheckBox id=checkbox        This will be turned on/off based on selection
	 */
	private View getSearchProviderView(WBOSSearchType wbosSearchType) {
		View view = View.inflate(this, R.layout.optional_equipment_item, null);
		
		view.setId(wbosSearchType.getProviderType());
		
		TextView label = (TextView)view.findViewById(R.id.label);
		label.setText(wbosSearchType.getWBOSSearchLabel());

		CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);
		checkBox.setTag(R.id.wbos_parameter, wbosSearchType.getParameterName());
		
		// Only the "none" provider's checkbox gets a listener; the other checkboxes are read only
		// when parameters are built.
		if (wbosSearchType.getProviderType() == R.id.wbos_search_provider_none) {
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					updateSearchProviderSelections(isChecked);
				}
			});
		} 

		return view;
	}
	
	/**
	 * Called when the none option is toggled.
	 * @param noneIsSelected Set to true if the none option has been selected
	 */
	private void updateSearchProviderSelections(boolean noneIsSelected) {
		// For example, checking "none" clears the "other" text, unchecks and disables the checkbox
		// providers, and sets every affected row to alpha 0.4. Unchecking it restores alpha 1.0
		// and clickability, but not the cleared text or the unchecked boxes. The "none" row's own
		// id matches no case, so it is left alone.
		for (View searchProvider : searchProviders) {
			ViewHolder viewHolder = new ViewHolder(searchProvider);
			switch (searchProvider.getId()) {
				case R.id.wbos_search_provider_other:
					EditText editText = viewHolder.getEditText(R.id.wbos_input_item_entry);
					if (noneIsSelected) {
						editText.getText().clear();
						searchProvider.setAlpha(GRAYED_OUT_ALPHA);
					} else {
						searchProvider.setAlpha(FULL_ALPHA);
					}
					searchProvider.setClickable(!noneIsSelected);
					break;
					
				case R.id.wbos_search_provider_checkbox:
					CheckBox checkBox = viewHolder.getCheckBox(R.id.checkbox);
					if (noneIsSelected) {
						checkBox.setChecked(false);
						searchProvider.setAlpha(GRAYED_OUT_ALPHA);
					} else {
						searchProvider.setAlpha(FULL_ALPHA);
					}
					checkBox.setClickable(!noneIsSelected);
					searchProvider.setEnabled(!noneIsSelected);
					break;
			}
		}
	}

	private void requestWBOS() {
		if (isValidInput()) {
			// This map is only logged; getWBOS builds its own from the views as they are at that
			// moment.
			Map<String, String> inputParameters = getInputParameters();
			Log.v(TAG, "inputParameters: " + inputParameters.toString());
			getWBOS();
		} else {
			// The error text joins the missing-input title and message with a colon and a blank
			// line.
			String message = this.getString(R.string.wbos_input_missing_title) + ":\n\n" + this.getString(R.string.wbos_input_missing_message);
			Alerts.showErrorAlert(message, this);	
		}
	}
	
	public void getWBOS() {
		// The dialog stays up through both tasks and is dismissed only when SavePDFTask completes.
		loading.showDialog();
		new GetWBOSTask() {
			@Override
			protected void onPostExecute(WebServiceResponse data) {
				super.onPostExecute(data);
				// The web service response goes straight to SavePDFTask, which reports through a
				// Boolean whether the PDF was saved.
				saveAndLaunchPDFActivity(data);
			}
		}.call(vehicleEID, dealerEID, getInputParameters());
	}

	private void saveAndLaunchPDFActivity(WebServiceResponse data) {
		new SavePDFTask() {
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				loading.dismissDialog();
				// When saving fails, an error alert is shown and the viewer is not opened.
				if (!result) {
					Alerts.showErrorAlert(getString(R.string.unable_to_view_pdf_file), WBOSActivity.this);
					return;
				}
				Intent intent = new Intent(WBOSActivity.this, PDFViewActivity.class);
				// The viewer is told to open report.pdf, and request code 37 ties its return to
				// onActivityResult.
				intent.putExtra("pdffile", "report.pdf");
				intent.putExtra("title", getString(R.string.wholesale_bill_of_sale));
				startActivityForResult(intent, 37);
			}
		}.call(data);
	}
	
	private Map<String, String> getInputParameters() {
		String wbosParameterName;
		String wbosParameterValue;
		Map<String, String> inputParameters = new HashMap<String, String>();
		
		// The set has no fixed order; if two rows share a parameter name, the one visited later
		// overwrites the other in the map.
		for (View view : allInputViews) {
			ViewHolder viewHolder = new ViewHolder(view);
			
			switch (view.getId()) {
				case R.id.wbos_input:
					// There may be no input specified by the user (which is fine); however, it should always return a value when set.
				    EditText entry = viewHolder.getEditText(R.id.wbos_input_item_entry);
				    wbosParameterName = (String)entry.getTag(R.id.wbos_parameter);
					wbosParameterValue = entry.getText().toString();
					break;
				
				case R.id.wbos_search_provider_other:
					// There may be no input specified by the user (which is fine); however, it should always return a value when set.
					EditText entryResp = viewHolder.getEditText(R.id.wbos_input_item_entry);
					wbosParameterName = (String)entryResp.getTag(R.id.wbos_parameter);
					wbosParameterValue = entryResp.getText().toString();
					break;
					
				case R.id.wbos_search_provider_checkbox:
				case R.id.wbos_search_provider_none:
					CheckBox checkBox = viewHolder.getCheckBox(R.id.checkbox);
					wbosParameterName = (String)checkBox.getTag(R.id.wbos_parameter);
					// Checkboxes contribute the strings "true" or "false", so every checkbox
					// parameter is present whether or not it is checked.
					wbosParameterValue = checkBox.isChecked() ? String.valueOf(Boolean.TRUE) : String.valueOf(Boolean.FALSE);
					break;
					
				default:
					// Any other view id contributes a null key with a null value.
					wbosParameterName = null;
					wbosParameterValue = null;
					break;
			}
			inputParameters.put(wbosParameterName, wbosParameterValue);
		}
		
		return inputParameters;
	}

	/**
	 * Checks that every input has an entry.
	 * @return True if no input is empty; false otherwise.
	 */
	private boolean isValidInput() {
		for (View inputView : inputViews) {
			ViewHolder viewHolder = new ViewHolder(inputView);
			EditText input = viewHolder.getEditText(R.id.wbos_input_item_entry);
			// A single empty entry fails the whole check; search provider rows are not checked.
			if (input.getText().length() <= 0) {
				return false;
			}
		}
		return true;
	}

	
	private View.OnClickListener getNextOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				// The network is checked before validation, so with no connection the user is
				// notified and the inputs are not examined.
				if (isNetworkConnectedAndNotify()) {
					requestWBOS();
				}
			}
		};
	}

	private View.OnClickListener getCancelOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				// Cancel, back and up navigation all end in handleBackPressed, which finishes with
				// RESULT_OK.
				handleBackPressed();
			}
		};
	}
	
	//***** Trade Header *****
	private void initVehicleHeader() {
		ui.getVehicleHeaderView(R.id.vehicle_header).setVehicle(((TrueTargetApplication) getApplication()).getCurrentVehicle());
		setThumbnail();
	}
	
	private void setThumbnail() {
		Vehicle vehicle = getTrueTargetApp().getCurrentVehicle();

		ImageViewTarget target = (ImageViewTarget) ui.getVehicleHeaderView(R.id.vehicle_header).findViewById(R.id.vehicle_thumbnail);
		// Shows the first media item when the vehicle has any media; otherwise shows the active
		// camera icon.
		if (vehicle.getMediaList() != null && vehicle.getMediaList().size() > 0) {
			((Media) vehicle.getMediaList().get(0)).render(target, 95);
		} else {
			target.setImageResource(R.drawable.camera_header_icon_active);
		}

		// When the user may not modify media, the icon is switched to inactive and any earlier
		// click listener is removed, so the gallery cannot be opened.
		UserPermissionHelper permHelper = new UserPermissionHelper(getUser_2(), vehicle, dealerHelper.getDealer(vehicle.getDealerEid()));
		if (permHelper.userCanModifyMedia(this, getTrueTargetApp().isInAppraisal())) {
			target.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WBOSActivity.this, PhotoGalleryActivity.class);
					startActivityForResult(intent, 18);
				}
			});
		} else {
			target.setImageResource(R.drawable.camera_header_icon_inactive);
			target.setOnClickListener(null);
		}
	}
	
	@Override
	protected void handleBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public boolean onSupportNavigateUp() {
		handleBackPressed();
		return true;
	}
	
	@Override
	public boolean enableHomeIconActionBack() {
		return true;
	}

}
