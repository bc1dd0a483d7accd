/*
 * Turns the app's current appraisal into an inventory vehicle. onCreate wraps the appraisal in an
 * AppraisalTransition, and every listener and result handler here reads and writes that one
 * object. The screen shows the color, stock number, status, condition and pricing taken from it.
 * Color, pricing and photo edits run in child activities started with request codes 16, 17 and 18,
 * and their results come back through onActivityResult, which updates and saves or re-evaluates
 * the appraisal. The move button checks the VIN, stock number and prices, then runs
 * MoveAppraisalTask; on success it returns RESULT_OK with MOVED_TO_INVENTORY set and finishes.
 */
package com.privebex.android.truetarget;

import DTVinScanner.DTVinScannerUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.LoadingDialog;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.helper.StringPatternUtils;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.domain.AppraisalEvaluation;
import com.privebex.android.truetarget.domain.AppraisalTransition;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.InventoryStatus;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.MoveAppraisalToInventoryResult;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.VehicleCondition;
import com.privebex.android.truetarget.domain.VehicleSyncParam;
import com.privebex.android.truetarget.domain.options.ColorType;
import com.privebex.android.truetarget.domain.options.VehicleColor;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;
import com.privebex.android.truetarget.task.EvaluateAppraisalTask;
import com.privebex.android.truetarget.task.ExportVehicleTask;
import com.privebex.android.truetarget.task.MoveAppraisalTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.ImageViewTarget;
import com.privebex.android.widget.MyTextView;
import com.privebex.android.widget.VehicleHeaderView;
import com.privebex.android.widget.values.pricingWidget.PricingWidgetView;

import java.util.EnumSet;

public class MoveAppraisalActivity extends OnlineActivity {

	private static final String TAG = "MoveAppraisalActivity";
	/**
	 * Key of the boolean extra put on the RESULT_OK intent after a successful move, so the calling
	 * activity can tell that the appraisal left the appraisal list.
	 */
	public static String MOVED_TO_INVENTORY = "MOVED_TO_INVENTORY";

	private Context context;
	/**
	 * Working copy of the move, built once in onCreate from the current appraisal; the spinner,
	 * radio group, pricing results and move button all write into it, and MoveAppraisalTask
	 * receives it.
	 */
	private AppraisalTransition transition;
	private MyTextView color;
	private MyTextView stockNumber;
	private Spinner spinnerStatus;
	private RadioGroup conditionGroup;
	private Button btMove;

	private VehicleHeaderView vehicleHeaderView;

	ViewHolder ui;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.v(TAG, "onCreate Start");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.move_appraisal_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		setSupportActionBar(toolbar);
		enableActionBarHomeArrow();
		// The transition must exist before initPopulate, initListeners and the pricing widget
		// setup, since each of them reads it.
		transition = new AppraisalTransition(getTrueTargetApp().getCurrentAppraisal());

		PricingWidgetView pricingWidgetView =
				(PricingWidgetView) findViewById(R.id.appraisal_pricing_widget);

		// ui has to be built before initVehicleHeader and initPricingWidgetView, which look their
		// views up through it.
		ui = new ViewHolder(findViewById(android.R.id.content));

		initVehicleHeader();

		// Set here because initPricingWidgetView and the move task's success path use context for
		// colors and preferences, and both run after this line.
		context = this;
		color = (MyTextView) findViewById(R.id.colorValue);
		stockNumber = (MyTextView) findViewById(R.id.stockNumberValue);
		spinnerStatus = (Spinner) findViewById(R.id.spinner_status);
		conditionGroup = (RadioGroup) findViewById(R.id.condition_group);
		btMove = (Button) findViewById(R.id.move_button);

		// Seeds the working price with the advertised price, so the move check and the pricing
		// widget start from the advertised figure rather than any earlier price.
		transition.setPrice(transition.getAdvertisedPrice());

		initPopulate();
		initListeners();

		pricingWidgetView.setAppraisalVehicle(transition);

		initPricingWidgetView();

		// In master view the dealer name row is made visible; its text is filled only when a
		// dealer is found for the appraisal's dealer id, otherwise the row shows whatever the
		// layout holds.
		if (dealerHelper.isMasterView()) {
			ui.getMyTextView(R.id.vdp_dealer_name).setVisibility(View.VISIBLE);
			if (getDealer(transition.getAppraisal().getDealerEid()) != null)
				ui.getMyTextView(R.id.vdp_dealer_name)
						.setText(getResources().getString(R.string.dealer) + ": "
								+ getDealer(transition.getAppraisal().getDealerEid()).getName());
		}

		Log.v(TAG, "onCreate End");
	}

	@Override
	protected View inflateBinding(LayoutInflater inflater) {

		// Inflates the same layout given to setContentView, with no parent attached.
		return inflater.inflate(R.layout.move_appraisal_activity, null);
	}

	private void initVehicleHeader() {
		vehicleHeaderView = ui.getVehicleHeaderView(R.id.vehicle_header_view);
		vehicleHeaderView.setVehicle(getTrueTargetApp().getCurrentAppraisal());
		setThumbnail();
	}

	/**
	 * Shows the first media item of the current appraisal, or a camera icon when the list is null
	 * or empty, and then enables or disables tapping it according to the user's media permission.
	 */
	private void setThumbnail() {

		Vehicle vehicle = getTrueTargetApp().getCurrentAppraisal();
		ImageViewTarget mediaTarget = (ImageViewTarget) vehicleHeaderView.findViewById(R.id.vehicle_thumbnail);

		if (vehicle.getMediaList() != null && vehicle.getMediaList().size() > 0)
			((Media) vehicle.getMediaList().get(0)).render(mediaTarget, 95);
		else
			mediaTarget.setImageResource(R.drawable.camera_header_icon_active);

		UserPermissionHelper permissionHelper = new UserPermissionHelper(
				getUser_2(), vehicle, dealerHelper.getDealer(vehicle.getDealerEid()));
		// With permission, a tap opens the photo gallery under request code 18, and
		// onActivityResult calls setThumbnail again to redraw. Without it, the inactive icon is
		// set and any earlier click handler is removed.
		if (permissionHelper.userCanModifyMedia(this, getTrueTargetApp().isInAppraisal())) {
			mediaTarget.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MoveAppraisalActivity.this, PhotoGalleryActivity.class);
					startActivityForResult(intent, 18);
				}
			});
		} else {
			mediaTarget.setImageResource(R.drawable.camera_header_icon_inactive);
			mediaTarget.setOnClickListener(null);
		}
	}

	/**
	 * Shows the pricing widget bound to the transition and routes taps on the percent, advertised
	 * and retail values to PricingWidgetActivity. It runs again after each pricing result, so the
	 * widget rebinds to the updated transition.
	 */
	private void initPricingWidgetView() {

		Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (dialog.getWindow() != null)
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Utils.getColor(context, R.color.semi_transparent)));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				ui.getPricingWidgetView(R.id.appraisal_pricing_widget).setVisibility(View.VISIBLE);
			}
		});

		ui.getPricingWidgetView(R.id.appraisal_pricing_widget).setVisibility(View.VISIBLE);
		ui.getPricingWidgetView(R.id.appraisal_pricing_widget).setAppraisalVehicle(this.transition);

		ui.getMyTextView(R.id.percentOfTargetValue).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						startPricingWidgetActivity("percent");
					}
				});

		ui.getMyTextView(R.id.advertisedPriceValue).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						startPricingWidgetActivity("advertised");
					}
				});

		ui.getMyTextView(R.id.retailPriceValue).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						startPricingWidgetActivity("retail");
					}
				});
	}

	/**
	 * The transition goes to PricingWidgetActivity through the app object rather than the intent,
	 * and only the field name travels as the "type" extra. Request code 17 must match the pricing
	 * case in onActivityResult.
	 */
	private void startPricingWidgetActivity(String field) {

		Intent intent = new Intent(MoveAppraisalActivity.this, PricingWidgetActivity.class);
		getTrueTargetApp().setCurrentTransition(transition);
		intent.putExtra("type", field);
		startActivityForResult(intent, 17);
	}

	private void initListeners() {

		color.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Color changes are exported right away in onActivityResult, so the picker only
				// opens while online; request code 16 pairs with the color case.
				if (!isNetworkConnectedAndNotify())
					return;
				Intent intent = new Intent(MoveAppraisalActivity.this, ColorSelectionActivity.class);
				intent.putExtra("title", getString(R.string.Colors));
				startActivityForResult(intent, 16);
			}
		});

		stockNumber.setOnClickListener(new View.OnClickListener() {
			// One dialog per listener, reused on every tap; setContentView runs on each click, so
			// each opening gets fresh views and fresh listeners.
			Dialog textEntryDialog = new Dialog(MoveAppraisalActivity.this);

			@Override
			public void onClick(View v) {

				if (!isNetworkConnectedAndNotify())
					return;
				textEntryDialog.setContentView(R.layout.text_entry_dialog);
				final EditText editText = (EditText) textEntryDialog.findViewById(R.id.text_entry_dialog_value);
				final Button save = (Button) textEntryDialog.findViewById(R.id.save);
				Button cancel = (Button) textEntryDialog.findViewById(R.id.cancel);

				textEntryDialog.setTitle("Stock Number");
				editText.append(stockNumber.getText());

				editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View view, boolean hasFocus) {

						if (textEntryDialog.getWindow() != null)
							textEntryDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				});

				editText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

						// Save stays disabled while the field is empty, so an empty stock number
						// cannot be confirmed.
						if (s != null && !s.toString().equals("") && s.toString().length() > 0) {
							save.setClickable(true);
							save.setActivated(true);
							save.setEnabled(true);
						} else {
							save.setClickable(false);
							save.setActivated(false);
							save.setEnabled(false);
						}
					}
				});

				save.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Text is upper-cased before both the check and the stored value. If
						// isStockValid rejects it, the dialog stays open with no message and the
						// stock number is unchanged.
						if (editText.getText().length() > 0
								&& StringPatternUtils.isStockValid(
								editText.getText().toString().toUpperCase())) {
							stockNumber.setText(editText.getText().toString().toUpperCase());
							textEntryDialog.dismiss();
						}
					}
				});

				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						textEntryDialog.dismiss();
					}
				});

				textEntryDialog.show();
			}
		});

		// Each selection replaces the transition status at once, so the status sent with the move
		// is whatever the spinner shows.
		spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Positions follow InventoryStatus order (ids 1, 0, -1), as initPopulate selects them.
				InventoryStatus status = InventoryStatus.getValueOfId(1 - position);
				transition.setStatus(status);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		conditionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Only condition_active maps to USED; condition_certified and any other id fall
				// through to CERTIFIED.
				switch (checkedId) {
					case R.id.condition_active:
						transition.setCondition(VehicleCondition.USED);
						break;
					case R.id.condition_certified:
					default:
						transition.setCondition(VehicleCondition.CERTIFIED);
						break;
				}
			}
		});

		btMove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cost, price, profit and retail price come from the transition's own numbers,
				// while the stock number and advertised price come from the on-screen text.
				String profit = String.valueOf(transition.getProfit());
				String vin = StringFormatHelper.formatVIN(transition.getVin().toUpperCase());
				String stockNo = Utils.getCharSequenceString(stockNumber.getText());
				String cost = String.valueOf(transition.getCost());
				String price = String.valueOf(transition.getPrice());
				String retailPrice = String.valueOf(transition.getRetailPrice());
				String advertisedPrice = StringFormatHelper.formatAlphaNumericString(
						ui.getMyTextView(R.id.advertisedPriceValue).getText().toString());
				// Each check yields 1 or 0 so the three flags can be combined with bitwise AND
				// below. Failed field names are appended to message, comma-separated after the
				// first; for example, a bad VIN and stock number give " VIN, Stock#".
				int hasValidVIN = vin.length() > 0 && DTVinScannerUtils.isVinStandardsMet(vin.toUpperCase()) ?
						1 : 0;
				String message = hasValidVIN == 0 ? "".concat(" VIN") : "";
				int hasValidStockNo = stockNo.length() > 0 &&
						StringPatternUtils.isStockValid(stockNo.toUpperCase()) ? 1 : 0;
				message = hasValidStockNo == 0 ?
						message.concat(message.equals("") ? " Stock#" : ", Stock#") : message;
				int hasValidAdvPrice = advertisedPrice.length() > 0 &&
						StringPatternUtils.isIntNumberValid(advertisedPrice) &&
						Integer.parseInt(advertisedPrice) > 0 ? 1 : 0;
				message = hasValidAdvPrice == 0 ?
						message.concat(message.equals("") ? " Advertised Price" : ", Advertised Price") : message;

				// A failure in cost, price, profit or retail price clears hasValidAdvPrice,
				// because that flag is the one the final check uses for all the numeric fields.
				// Profit alone is checked with the signed-number pattern.
				if (cost.length() > 0 && StringPatternUtils.isIntNumberValid(cost)) {
					transition.setCost(Integer.parseInt(cost.trim()));
				} else {
					message = message.concat(message.equals("") ? " Cost" : ", Cost");
					hasValidAdvPrice = 0;
				}

				if (price.length() > 0 && StringPatternUtils.isIntNumberValid(price)) {
					transition.setPrice(Integer.parseInt(price.trim()));
				} else {
					message = message.concat(message.equals("") ? " Price" : ", Price");
					hasValidAdvPrice = 0;
				}

				if (profit.length() > 0 && StringPatternUtils.isIntSignNumberValid(profit)) {
					transition.setProfit(Integer.parseInt(profit.trim()));
				} else {
					message = message.concat(message.equals("") ? " Profit" : ", Profit");
					hasValidAdvPrice = 0;
				}

				if (retailPrice.length() > 0 && StringPatternUtils.isIntNumberValid(retailPrice)) {
					transition.setRetailPrice(Integer.parseInt(retailPrice.trim()));
				} else {
					message = message.concat(message.equals("") ? " Retail Price" : ", Retail Price");
					hasValidAdvPrice = 0;
				}

				// The AND is 0 if any flag is 0; for example 1 & 0 & 1 = 0 shows the alert and
				// nothing is sent.
				if ((hasValidVIN & hasValidStockNo & hasValidAdvPrice) == 0) {

					Alerts.showAlert("Invalid Input", "Must have a valid " + message, MoveAppraisalActivity.this);
				} else {

					// The formatted VIN and the screen's stock number are written back only after
					// every check passes, just before the transition is sent.
					transition.setVin(vin);
					transition.setStockNumber(stockNo);

					new MoveAppraisalTask() {

						LoadingDialog loadDialog = new LoadingDialog(MoveAppraisalActivity.this);

						@Override
						protected void onPreExecute() {

							super.onPreExecute();
							loadDialog.showDialog();
						}

						@Override
						protected void onPostExecute(MoveAppraisalToInventoryResult response) {

							super.onPostExecute(response);
							loadDialog.dismissDialog();
							if (response != null) {
								// Duplicate stock is reported ahead of duplicate VIN, so when both
								// are flagged only the stock message is shown; either way the
								// screen stays open for correction.
								if (response.isDuplicateStock()) {
									Alerts.showErrorAlert(response.getDuplicateStockMessage(), MoveAppraisalActivity.this);
								} else if (response.isDuplicateVin()) {
									Alerts.showErrorAlert(response.getDuplicateVinMessage(), MoveAppraisalActivity.this);
								} else {
									InventoryVehicle vehicle = response.getInventoryVehicle();
									// The returned inventory vehicle is filled with the condition,
									// make, country and odometer label from this screen's data
									// before it becomes the app's current vehicle.
									vehicle.setCondition(transition.getCondition());
									vehicle.setMake(transition.getAppraisal().getMake());
									vehicle.setCountryAbbrev(transition.getAppraisal().getCountryAbbrev());
									vehicle.setOdometerLabelType(transition.getAppraisal().getOdometerLabelType());
									getTrueTargetApp().setCurrentVehicle(vehicle);
									// tell the calling activity that the appraisal was moved to inventory
									Intent moveVehicle = new Intent();
									moveVehicle.putExtra(MOVED_TO_INVENTORY, true);
									setResult(RESULT_OK, moveVehicle);

									SharedPreferences inventoryPrefs =
											new Prefs(context).getPreferences();
									// Both appraisal sync timestamps are reset to 0 before
									// finishing, after the result is set.
									inventoryPrefs.edit().putLong("appraisals.sync_date", 0L).apply();
									inventoryPrefs.edit().putLong("appraisals.sync_date_server", 0L).apply();
									finish();
								}
							} else {
								Alerts.showErrorAlert("Could not move Appraisal to Inventory",
										MoveAppraisalActivity.this);
							}
						}

						@Override
						protected void onCancelled() {

							super.onCancelled();
							loadDialog.dismissDialog();
							Intent moveVehicleCancel = new Intent();
							setResult(RESULT_CANCELED, moveVehicleCancel);
							finish();
						}
					}.call(transition);

					Log.i(TAG, "Moving vehicle to inventory.");
				}
			}
		});

		String vin = transition.getVin();
		// The stock number defaults to the last eight characters of the VIN when the VIN passes
		// the standards check and has at least eight characters; for a 17-character VIN that is
		// substring(9, 17). This replaces the value initPopulate put there.
		if ((vin.length() <= 0 || DTVinScannerUtils.isVinStandardsMet(vin.toUpperCase())) && vin.length() >= 8)
			stockNumber.setText(vin.substring(vin.toUpperCase().length() - 8, vin.toUpperCase().length()));
	}

	/**
	 * Called before initListeners, so setting the spinner selection and the checked radio button
	 * here happens before their change listeners are attached.
	 */
	public void initPopulate() {

		color.setText(transition.getAppraisal().getColor());
		stockNumber.setText(transition.getStockNumber());

		ArrayAdapter adapter =
				new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, InventoryStatus.nameIds());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerStatus.setAdapter(adapter);
		InventoryStatus status = transition.getStatus();
		// Status ids 1, 0 and -1 become spinner positions 0, 1 and 2; for example, id -1 gives 1 -
		// (-1) = 2. The spinner listener reverses this with 1 - position.
		int position = 1 - status.getId();
		spinnerStatus.setSelection(position);

		VehicleCondition condition = transition.getCondition();
		if (condition == VehicleCondition.USED) {
			RadioButton button = (RadioButton) findViewById(R.id.condition_active);
			button.setChecked(true);
		} else if (condition == VehicleCondition.CERTIFIED) {
			RadioButton button = (RadioButton) findViewById(R.id.condition_certified);
			button.setChecked(true);
		} else {
			Log.d("Appraisal condition", "WARNING: Current condition not available to displayed ");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 16: // color selection
				// Only colors present in the result replace the appraisal's colors. The change is
				// then exported with only the COLOR sync flag, and the stored MMR valuation for
				// the current appraisal is deleted.
				if (resultCode == RESULT_OK) {
					VehicleColor exteriorVehicleColor = (VehicleColor) data
							.getSerializableExtra(ColorType.EXTERIOR.toString());
					if (exteriorVehicleColor != null)
						transition.getAppraisal().setExteriorVehicleColor(exteriorVehicleColor);

					VehicleColor interiorVehicleColor = (VehicleColor) data
							.getSerializableExtra(ColorType.INTERIOR.toString());
					if (interiorVehicleColor != null)
						transition.getAppraisal().setInteriorVehicleColor(interiorVehicleColor);

					color.setText(transition.getAppraisal().getColor());
					saveVehicle(EnumSet.of(VehicleSyncParam.COLOR));
					deleteMMRValuation();
				}
				break;
			case 17: // pricing widget
				if (resultCode == RESULT_OK) {
					// A value of -1 in either extra means that field was not changed in the
					// pricing screen.
					int price = data.getExtras().getInt("curEvalPrice");
					int newRetailPrice = data.getExtras().getInt("retailPrice");
					AppraisalVehicle v = transition.getAppraisal();
					AppraisalEvaluation existingEvaluation = v.getEvaluation();
					// The recondition value comes from the appraisal's existing evaluation, or
					// from the dealer's default when no evaluation exists.
					int reconValue = existingEvaluation == null ?
							getDealer(v.getDealerEid()).getDefaultReconditionValue() : existingEvaluation.getReconditionValue();

					// A new price updates the selling, working and advertised prices, saves the
					// appraisal and re-evaluates it. It also replaces newRetailPrice with the
					// appraisal's stored retail price, so the retail block below runs too unless
					// that stored value is -1.
					if (price != -1) {
						v.setSellingPrice(price);
						transition.setPrice(price);
						transition.setAdvertisedPrice(price);
						new DbVehicleRepository(this).saveAppraisal(v);
						newRetailPrice = v.getRetailPrice();
						evaluateAppraisal(v, price, newRetailPrice, reconValue, null);
						initPricingWidgetView();
					}

					// Saves the retail price and re-evaluates the appraisal using its evaluated
					// price and the new retail price, then rebinds the pricing widget.
					if (newRetailPrice != -1) {
						v.setRetailPrice(newRetailPrice);
						new DbVehicleRepository(this).saveAppraisal(v);
						transition.setRetailPrice(newRetailPrice);
						evaluateAppraisal(v, v.getEvaluatedPrice(), newRetailPrice, reconValue, null);
						initPricingWidgetView();
					}
				}
				break;
			case 18: // photo gallery
				if (resultCode == RESULT_OK) {
					setThumbnail();
				}
				break;
		}
	}

	/**
	 * Exports the appraisal, sending only the given sync fields; the result is not acted on here.
	 */
	private void saveVehicle(final EnumSet<VehicleSyncParam> syncParams) {

		new ExportVehicleTask() {

			@Override
			protected void onPostExecute(Boolean wasSynced) {

				super.onPostExecute(wasSynced);
			}
		}.call(syncParams, transition.getAppraisal());
	}

	@Override
	public boolean enableHomeIconActionBack() {

		return true;
	}

	/**
	 * Sends an evaluation of the appraisal with the given advertised and retail prices,
	 * recondition value and comments; the response only reaches the base class.
	 */
	public void evaluateAppraisal(AppraisalVehicle v, int advertisedPrice, int retailPrice,
	                              int reconValue, String comments) {

		new EvaluateAppraisalTask() {

			@Override
			protected void onPostExecute(Boolean responseReceived) {

				super.onPostExecute(responseReceived);
			}
		}.call(v, advertisedPrice, retailPrice, reconValue, comments);
	}

	public AppraisalTransition getTransition() {

		return transition;
	}

	/**
	 * Removes the locally stored MMR valuation keyed by the current appraisal's eid.
	 */
	private void deleteMMRValuation() {

		(Repository.getInstance(LocalVehicleRepository.class, this))
				.deleteMMRValuationForVehicle(getTrueTargetApp().getCurrentAppraisal().getEid());
	}
}
