/*
 * Shows an auction vehicle and lets the user edit its style, exterior color, mileage and prices
 * before moving it to appraisals. When the per-user inventory setting is on, the user also enters
 * a stock number, an inventory status and a condition. Each edit is written into the shared
 * auctionVehicle and sent at once through ExportAuctionVehicleTask. Price edits happen in
 * AuctionPricingWidgetActivity and come back through onActivityResult. The confirm button returns
 * the choices to the caller as result extras keyed by MoveAuctionVehicleService constants.
 * onCreate must load the vehicle and the color list before init(), because the header, the
 * listeners and the dialogs all read those fields.
 */
package com.privebex.android.truetarget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.helper.StringPatternUtils;
import com.privebex.android.helper.Utils;
import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.InventoryStatus;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.StyleCategory;
import com.privebex.android.truetarget.domain.VehicleCondition;
import com.privebex.android.truetarget.domain.options.VehicleGenericColor;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.repository.db.DbStyleRepository;
import com.privebex.android.truetarget.repository.db.DbVehicleGenericColorRepository;
import com.privebex.android.truetarget.service.MoveAuctionVehicleService;
import com.privebex.android.truetarget.task.ExportAuctionVehicleTask;
import com.privebex.android.truetarget.task.SyncMediaCollectionTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.MyTextView;

import java.util.ArrayList;
import java.util.List;

public class MoveToAppraisalActivity extends OnlineActivity {
	/**
	 * Vehicle received from the launching intent; every dialog and result handler changes this one
	 * instance and then exports it.
	 */
	private AuctionVehicle auctionVehicle;
	private MyTextView stockNumberTV;
	/**
	 * Condition id sent back to the caller; it is set only when the inventory cards are shown, so
	 * otherwise it stays null.
	 */
	private String condition;
	/**
	 * Inventory status id sent back to the caller; it stays 0 when the status card is hidden.
	 */
	private int status;
	private com.privebex.android.widget.ImageViewTarget thumbnail;
	private static final String TAG = "MoveToAppraisalActivity";
	private ViewHolder ui;
	private Context context;
	/**
	 * Styles decoded from the VIN on the most recent style tap; the dialog's click callback reads
	 * the chosen item from this list.
	 */
	private List<StyleCategory> styleList;
	/**
	 * Generic colors loaded once in onCreate; the header color name and the color picker are both
	 * built from this list.
	 */
	private List<VehicleGenericColor> vehicleGenericColors;

	@Override
	protected View inflateBinding(LayoutInflater inflater) {
		return inflater.inflate(R.layout.move_to_appraisal_view, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.move_to_appraisal_view);
		Toolbar toolbar = findViewById(R.id.custom_toolbar);
		setSupportActionBar(toolbar);
		enableActionBarHomeArrow();
		context = this;

		setActionBarTitle("Auction");
		// The holder wraps the content root, so the later ui lookups search the whole layout set
		// just above.
		ui = new ViewHolder(findViewById(android.R.id.content));
		auctionVehicle = (AuctionVehicle) getIntent().getSerializableExtra("auction_object");
		// Without a vehicle every init step would dereference null, so the screen closes before
		// anything is built.
		if (auctionVehicle == null) {
			Log.e(TAG, "Auction vehicle is null");
			finish();
			return;
		}
		
		DbVehicleGenericColorRepository colorRepository = new DbVehicleGenericColorRepository(context);
		this.vehicleGenericColors = colorRepository.getGenericColors();
		
		// The media sync starts before init(); its completion callback redraws the thumbnail
		// field, which init() assigns on the following lines.
		if (!isLogoutTriggered()) {
			syncMedia();
		}
		init();
	}

	@Override
	public boolean enableHomeIconActionBack() {
		return true;
	}

	/**
	 * Header first, so that the thumbnail and stock views exist before later steps use them; the
	 * stock, status and condition steps each hide their own card when inventory adding is off.
	 */
	private void init() {
		initVehicleHeader();
		initDealerName();
		initStockNumberSelection();
		initStatus();
		initCondition();
		initPricingWidget();
		initAppraisalsButton();
	}

	private void syncMedia() {
		new SyncMediaCollectionTask() {
			@Override
			protected void onPostExecute(Boolean ret) {
				super.onPostExecute(ret);
				// Only a successful sync redraws the thumbnail, because the vehicle's media list
				// may have changed.
				if (ret) refreshThumbnail();
			}
		}.call(auctionVehicle);
	}

	private void initVehicleHeader() {
		com.privebex.android.widget.VehicleHeaderView vchv = (com.privebex.android.widget.VehicleHeaderView) ui.getVehicleHeaderView(R.id.vehicle_header_view);
		vchv.setAuctionVehicle(auctionVehicle);
		
		// Thumbnail
		thumbnail = vchv.findViewById(R.id.vehicle_thumbnail);
		refreshThumbnail();
		// Clearing the listener makes the header thumbnail inert on this screen.
		thumbnail.setOnClickListener(null);

		MyTextView styleLabel = (MyTextView) vchv.findViewById(R.id.vehicleHeaderStyle);
		styleLabel.setTextColor(Utils.getColor(context, R.color.offer_label_background));
		styleLabel.setOnClickListener(getStyleOnClickListener());
		
		// The odometer, color and style rows become tappable here: the odometer opens the number
		// dialog, the color opens the picker and the style opens the VIN-decoded style list.
		updateMileageHeader();

		ui.getView(R.id.auctionVehicleHeaderOdometer).setOnClickListener(getOdometerOnClickListener());
		
		setLabelAndValue(R.id.auctionVehicleHeaderColor, getString(R.string.COLOR), getAuctionVehiclesColorName());		
		
		// Hide the stock number
		ui.getView(R.id.vehicleHeaderOdometerOrStockNumber).setVisibility(View.GONE);
		ui.getView(R.id.auctionVehicleHeaderColor).setOnClickListener(getColorOnClickListener());
	}

	private void initStockNumberSelection() {
		View stockNumber_cv = findViewById(R.id.stock_number_cv);
		stockNumberTV = (MyTextView) stockNumber_cv.findViewById(R.id.stockNumberValue);
		if (!shouldAddToInventory()) {
			stockNumber_cv.setVisibility(View.GONE);
			return;
		}
		String vin = auctionVehicle.getVin();
		// The stock number defaults to the last eight VIN characters, e.g. a 17-character VIN
		// gives substring(9), characters 9 to 16; a VIN shorter than eight is used whole, and a
		// null VIN gives an empty field.
		if (vin != null && vin.length() >= 8)
			vin = vin.substring(vin.length() - 8);
		stockNumberTV.setText(vin != null ? vin : "");		
		
		stockNumberTV.setOnClickListener(new View.OnClickListener() {
			// One Dialog per listener, reused on every tap; setContentView below inflates fresh
			// views each time, so earlier listeners are not kept.
			Dialog dialog = new Dialog(MoveToAppraisalActivity.this);
			
			@Override
			public void onClick(View v) {
				if (!isNetworkConnectedAndNotify())
					return;			
				
				dialog.setContentView(R.layout.text_entry_dialog);
				final EditText tiv = (EditText) dialog.findViewById(R.id.text_entry_dialog_value);
				final Button save = (Button) dialog.findViewById(R.id.save);
				Button cancel = (Button) dialog.findViewById(R.id.cancel);
				dialog.setTitle("Stock Number");
				// append places the cursor after the current stock number rather than selecting
				// it.
				tiv.append(stockNumberTV.getText());
				
				tiv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (dialog.getWindow() != null) {
							dialog.getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}
					}
				});
				
				tiv.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable text) {
						// Save is turned off while the field is empty, so an empty stock number
						// cannot be confirmed this way.
						if (text == null || text.toString().equals("") || text.toString().length() <= 0) {
							save.setClickable(false);
							save.setActivated(false);
							save.setEnabled(false);
						} else {
							save.setClickable(true);
							save.setActivated(true);
							save.setEnabled(true);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
				});
				
				save.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The text is upper-cased before validation and storage, so "ab12" is
						// checked and shown as "AB12"; invalid input leaves the dialog open with
						// no message.
						if (tiv.getText().length() > 0 && StringPatternUtils.isStockValid(tiv.getText().toString().toUpperCase())) {
							stockNumberTV.setText(tiv.getText().toString().toUpperCase());
							dialog.dismiss();
						}
					};
				});
				
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}

	private void initStatus() {
		View status_cv = findViewById(R.id.status_cv);
		Spinner spinnerStatus = status_cv.findViewById(R.id.spinner_status);
		if (!shouldAddToInventory()) {
			status_cv.setVisibility(View.GONE);
			return;
		}
		ArrayAdapter adapterStatus = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
				InventoryStatus.nameIds());
		adapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerStatus.setAdapter(adapterStatus);
		// The spinner starts on position 1 and status is set to the matching id, so a user who
		// never touches the spinner sends ids()[1].
		spinnerStatus.setSelection(1);
		status = InventoryStatus.ids()[1];
		spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The spinner position is turned into an id lookup by subtracting one; when the
				// lookup finds nothing, status keeps its previous value.
				InventoryStatus is = InventoryStatus.getValueOfId(pos - 1);
				if (is != null)
					status = is.getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void initCondition() {
		View condition_cv = findViewById(R.id.condition_cv);
		RadioGroup radioGroupCondition = condition_cv.findViewById(R.id.condition_group);
		if (!shouldAddToInventory()) {
			condition_cv.setVisibility(View.GONE);
			return;
		}
		RadioButton condition_active = (RadioButton) findViewById(R.id.condition_active);
		condition_active.setChecked(true);
		// The "active" radio button is checked by default and maps to USED; the listener below
		// maps any other checked button to CPOE.
		condition = VehicleCondition.USED.id();

		radioGroupCondition.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.condition_active) {
					condition = VehicleCondition.USED.id();
					return;
				}
				condition = VehicleCondition.CPOE.id();

			}
		});
	}

	private void initPricingWidget() {
		// Re-run after each pricing result, so the widget is rebound to the updated vehicle and
		// the click listeners are set again.
		ui.getPricingWidgetView(R.id.pricing_widget).setVisibility(View.VISIBLE);
		ui.getPricingWidgetView(R.id.pricing_widget).setAuctionVehicle(auctionVehicle);
    	ui.getMyTextView(R.id.advertisedPriceValue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoveToAppraisalActivity.this, AuctionPricingWidgetActivity.class);
				intent.putExtra("type", "advertised");
				intent.putExtra("auction_vehicle", auctionVehicle);
				// The four price fields all use request code 17 and differ only in the "type"
				// extra; onActivityResult reads every price back whichever field was tapped.
				startActivityForResult(intent, 17);
			}
		});
    	ui.getMyTextView(R.id.retailPriceValue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoveToAppraisalActivity.this, AuctionPricingWidgetActivity.class);
				intent.putExtra("type", "retail");
				intent.putExtra("auction_vehicle", auctionVehicle);
				startActivityForResult(intent, 17);
			}
		});
    	ui.getMyTextView(R.id.costValue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoveToAppraisalActivity.this, AuctionPricingWidgetActivity.class);
				intent.putExtra("type", "cost");
				intent.putExtra("auction_vehicle", auctionVehicle);
				startActivityForResult(intent, 17);
			}
		});
    	ui.getMyTextView(R.id.profitValue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoveToAppraisalActivity.this, AuctionPricingWidgetActivity.class);
				intent.putExtra("type", "profit");
				intent.putExtra("auction_vehicle", auctionVehicle);
				startActivityForResult(intent, 17);
			}
		});
	}

	private void initAppraisalsButton() {
		ui.getButton(R.id.addToAppraisalsButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Moving needs a network connection; when there is none, the notify call informs
				// the user and nothing is sent.
				if (!isNetworkConnectedAndNotify())
					return;				
				moveAuctionVehicle();
			}
		});
	}

	private void refreshPricingWidget() {
		initPricingWidget();
	}

	public void refreshVehicleHeader() {
		ui.getVehicleHeaderView(R.id.vehicle_header_view).setAuctionVehicle(auctionVehicle);
		updateMileageHeader();
		setLabelAndValue(R.id.auctionVehicleHeaderColor, getString(R.string.COLOR), getAuctionVehiclesColorName());
	}
	
	private void updateMileageHeader() {
		// Mileage is formatted without a unit and " mi" is appended, e.g. "%s mi" with the
		// helper's string for the current mileage.
		setLabelAndValue(R.id.auctionVehicleHeaderOdometer, getString(R.string.ODOMETER), String.format("%s mi", StringFormatHelper.formatMileageWithoutUnit(auctionVehicle.getMileage())));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A canceled pricing screen leaves the vehicle unchanged; on OK all four prices are
		// overwritten from the extras, with getInt giving 0 for any missing key.
		if (requestCode == 17 && resultCode == RESULT_OK) {
			int profit = data.getExtras().getInt("profit");
			int acv = data.getExtras().getInt("cost");
			int curEvalPrice = data.getExtras().getInt("curEvalPrice");
			int retailPrice = data.getExtras().getInt("retailPrice");
			auctionVehicle.setRetailPrice(retailPrice);
			auctionVehicle.setCost(acv);
			auctionVehicle.setProfit(profit);
			// The "curEvalPrice" extra becomes the advertised price.
			auctionVehicle.setAdvertisedPrice(curEvalPrice);
			// The vehicle is exported before the header and pricing widget are redrawn from the
			// same updated object.
			saveVehicle();
			refreshVehicleHeader();
			refreshPricingWidget();
		}

	}

	private void saveVehicle() {
		new ExportAuctionVehicleTask() {}.call(auctionVehicle);
	}

	private View.OnClickListener getOdometerOnClickListener() {
		return getNumberEntryDialog(VehicleDetailActivity.NUMBER_ENTRY_TYPE.MILEAGE);
	}

	private View.OnClickListener getColorOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isNetworkConnectedAndNotify()) return;
				
				// With no colors loaded, an alert is shown instead of an empty picker.
				if (vehicleGenericColors == null || vehicleGenericColors.size() <= 0) {
					Alerts.showAlert(0, R.string.no_color_info, context);
					return;
				}
				
				final CharSequence[] colors = new CharSequence[vehicleGenericColors.size()];
				// The array is filled inside findSelectedColorIndex; -1 means the current color is
				// not in the list, so no item is preselected.
				int selectedIndex = findSelectedColorIndex(colors);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.choose_color);
				builder.setSingleChoiceItems(colors, selectedIndex, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Tapping the already-selected color only closes the dialog; a new color
						// updates the header, exports the vehicle and drops the stored MMR
						// valuation.
						if (item != selectedIndex) {
							VehicleGenericColor vgc = vehicleGenericColors.get(item);
							auctionVehicle.setGenericExteriorColorEid(vgc.getEid());
							setLabelAndValue(R.id.auctionVehicleHeaderColor, getString(R.string.COLOR), getAuctionVehiclesColorName());
							saveVehicle();
							deleteMMRValuation();
						}
						dialog.dismiss();
					}
				});
				AlertDialog chooseColorDialog = builder.create();
				chooseColorDialog.show();
			}
		};
	}

	private View.OnClickListener getStyleOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DbStyleRepository styleRepository = new DbStyleRepository(MoveToAppraisalActivity.this);
				// The VIN is decoded on each tap, so the list reflects the local style data at
				// that moment.
				styleList = styleRepository.decodeVin(auctionVehicle.getVin(), "USA", false);
				
				if (styleList == null || styleList.size() < 0) {
					// Fallback of a single entry labeled with the vehicle's current style, so the
					// dialog can still show something.
					styleList = new ArrayList<StyleCategory>(1);
					StyleCategory defaultStyle = new StyleCategory();
					defaultStyle.setLabel(auctionVehicle.getStyle());
					styleList.add(defaultStyle);
				}
				
				if (styleList != null && styleList.size() > 0) {
					final CharSequence[] options = new CharSequence[styleList.size()];
					final int selectedOption = findSelectedStyleIndex(styleList, options);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(MoveToAppraisalActivity.this);
					builder.setTitle(R.string.choose_style);
					builder.setSingleChoiceItems(options, selectedOption, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// As with colors, only a different choice changes style and VIN style
							// eid, exports, and redraws the header.
							if (item != selectedOption) {
									StyleCategory sh = styleList.get(item);
									auctionVehicle.setStyle(sh.getLabel());
									auctionVehicle.setVinStyleEid(sh.getEid());
									saveVehicle(); 
									ui.getVehicleHeaderView(R.id.vehicle_header_view).setAuctionVehicle(auctionVehicle);
								}
							dialog.dismiss();
						}
					});
					
					AlertDialog chooseStyleDialog = builder.create();
					chooseStyleDialog.show();
				} else {
					Alerts.showAlert(0, R.string.no_style_info, MoveToAppraisalActivity.this);
				}
			}
		};
	}

	/**
	 * Fills sArray with the labels in list order and returns the index of the last label that
	 * matches the vehicle's style ignoring case, or -1 when none matches.
	 */
	private int findSelectedStyleIndex(List<StyleCategory> styleList, CharSequence[] sArray) {
		int i = 0;
		int selectedOption = -1;
		for (StyleCategory s : styleList) {
			sArray[i] = s.getLabel();
			if (s.getLabel().equalsIgnoreCase(auctionVehicle.getStyle()))
				selectedOption = i;
			i++;
		}
		return selectedOption;
	}

	private String getAuctionVehiclesColorName() {
		if (vehicleGenericColors != null && vehicleGenericColors.size() > 0) {
			for (VehicleGenericColor vgc : vehicleGenericColors) {
				// Looks up the generic color whose eid matches the vehicle's; returns null when
				// the list is empty or nothing matches, and setLabelAndValue then shows the color
				// placeholder.
				if (vgc.getEid().equals(auctionVehicle.getGenericExteriorColorEid())) {
					return vgc.getValue();
				}
			}
		}
		return null;
	}
	
	/**
	 * cArray must have the size of vehicleGenericColors; each entry is filled with a color value,
	 * and the index of the last value that matches the current color name ignoring case is
	 * returned.
	 */
	private int findSelectedColorIndex(CharSequence[] cArray) {
		int i = 0;
		int selectedOption = -1;
		for (VehicleGenericColor c : vehicleGenericColors) {
			cArray[i] = c.getValue();
			if (c.getValue().equalsIgnoreCase(getAuctionVehiclesColorName())) {
				selectedOption = i;
			}
			i++;
		}
		return selectedOption;
	}

	private View.OnClickListener getNumberEntryDialog(final VehicleDetailActivity.NUMBER_ENTRY_TYPE type) {
		return new View.OnClickListener() {
			// Like the stock dialog, one Dialog is kept per listener and refilled with a new
			// layout on each tap.
			final Dialog dialog = new Dialog(MoveToAppraisalActivity.this);

			@Override
			public void onClick(View v) {
				if (!isNetworkConnectedAndNotify())
					return;

				dialog.setContentView(R.layout.number_entry_dialog);
				final EditText tiv = (EditText) dialog.findViewById(R.id.number_entry_dialog_value);
				final Button save = (Button) dialog.findViewById(R.id.save);
				Button cancel = (Button) dialog.findViewById(R.id.cancel);
				String title;
				String text;
				switch (type) {
				case MILEAGE:
					title = getString(R.string.odometer);
					text = String.valueOf(auctionVehicle.getMileage());
					tiv.addTextChangedListener(new TextWatcher() {
						@Override
						public void afterTextChanged(Editable text) {}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

						@Override
						public void onTextChanged(CharSequence text, int start, int before, int count) {
							// Save stays disabled and greyed while the field is empty and becomes
							// enabled with link color once a digit is typed.
							if (text.length() == 0) {
								save.setEnabled(false);
								save.setTextColor(Utils.getColor(context, R.color.greyed_out_text));
								return;
							}

							save.setEnabled(true);
							save.setTextColor(Utils.getColor(context, R.color.ds_link_color));
						}
					});
					// The digit count is capped by a resource integer, which keeps the entry
					// within the length that numeric_mileage_length defines.
					int numericLength = context.getResources().getInteger(R.integer.numeric_mileage_length);
					tiv.setFilters(new InputFilter[] { new InputFilter.LengthFilter(numericLength) });
					break;
				default:
					title = "";
					text = "";
					break;
				}
				dialog.setTitle(title);

				// A mileage of 0 is set and fully selected so the first keystroke replaces it; any
				// other value is appended with the cursor at its end.
				if (Integer.valueOf(text) == 0) {
					tiv.setText(text);
					tiv.selectAll();
				} else {
					tiv.append(text);
				}

				tiv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (dialog.getWindow() != null)
							dialog.getWindow()
									.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				});

				save.setOnClickListener(getSaveMileageClickListener(dialog));
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		};
	}

	private View.OnClickListener getSaveMileageClickListener(final Dialog dialog) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, but its views are still read afterwards to get
				// the entered text.
				dialog.dismiss();

				EditText editText = (EditText) dialog.findViewById(R.id.number_entry_dialog_value);
				String textFieldValue = Utils.getEditTextString(editText);
				// Empty text is stored as 0 mileage; otherwise the digits are parsed, e.g. "45210"
				// becomes 45210.
				auctionVehicle.setMileage(textFieldValue.equals("") ? 0 : Integer.parseInt(textFieldValue));

				saveVehicle();
				updateMileageHeader();
				// A mileage change, like a color change, removes the stored MMR valuation for this
				// vehicle.
				deleteMMRValuation();
			}
		};
	}

	/**
	 * Fills a header row with a label on a left-rounded colored background and a value; when the
	 * value is null or empty, the label decides which placeholder is shown.
	 */
	private void setLabelAndValue(int id, String label, String value) {
		View view = ui.getView(id);
		TextView labelTV = (TextView) view.findViewById(R.id.label);
		TextView valueTV = (TextView) view.findViewById(R.id.value);
		labelTV.setText(label);
		GradientDrawable shapeDrawable = ViewUtils.getLeftRoundedRectangle(getApplicationContext());
		shapeDrawable.setColor(ViewUtils.getColor(getApplicationContext(), R.color.offer_label_background));
		labelTV.setBackground(shapeDrawable);
		if (value != null && !value.equals("")) {
			valueTV.setText(value);
		} else if (label.equalsIgnoreCase(getString(R.string.STYLE))) {
			valueTV.setText(R.string.please_select_a_style);
		} else if (label.equalsIgnoreCase(getString(R.string.COLOR))) {
			valueTV.setText(R.string.select_vehicle_color);
		} else if (label.equalsIgnoreCase(getString(R.string.ODOMETER))) {
			// For any other label with no value, the value text is left as it was.
			valueTV.setText(R.string.please_enter_odometer_reading);
		}
	}

	private void refreshThumbnail() {
		List<Media> mediaList = auctionVehicle.getMediaList();
		if (mediaList != null && mediaList.size() > 0) {
			// The first media item is drawn as the thumbnail; with no media, the inactive camera
			// icon is shown.
			mediaList.get(0).render(thumbnail, 95);
		} else {
			thumbnail.setImageResource(R.drawable.camera_header_icon_inactive);
		}
	}
	
	private void initDealerName() {
		ui.getMyTextView(R.id.vdp_dealer_name).setVisibility(View.VISIBLE);
		// The dealer line is made visible before the lookup, so it keeps its layout text when no
		// dealer matches.
		if (this.getDealer(auctionVehicle.getDealerEid()) != null) 
			ui.getMyTextView(R.id.vdp_dealer_name).setText(getResources().getString(R.string.dealer) + ": "
				+ this.getDealer(auctionVehicle.getDealerEid()).getName());
	}
	
	private void moveAuctionVehicle() {
		String stockNumber = (String) stockNumberTV.getText();
		String msg = "";
		if (shouldAddToInventory()) {
			// The condition check runs second, so when both fields are missing the condition
			// message is the one shown.
			if (stockNumber == null || stockNumber.length() == 0) {
				msg = "Please add a stock number";
			}
			if (condition == null || condition.length() == 0) {
				msg = "Please pick a condition";
			}
		}
		// Any missing value shows an alert and keeps the screen open; the OK button only closes
		// the alert.
		if (msg.length() > 0) {
			new AlertDialog.Builder(context).setTitle("Missing Values").setMessage(msg)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setIcon(android.R.drawable.ic_dialog_alert).show();
			return;
		}
		Intent data = new Intent();
		// The caller gets the inventory flag together with the stock number, status and condition;
		// when the flag is off these carry the text view's content, status 0 and a null condition.
		data.putExtra(MoveAuctionVehicleService.VALUE_MOVE_TO_INVENTORY, shouldAddToInventory());
		data.putExtra(MoveAuctionVehicleService.VALUE_STOCK_NUMBER, stockNumber);
		data.putExtra(MoveAuctionVehicleService.VALUE_STATUS, status);
		data.putExtra(MoveAuctionVehicleService.VALUE_CONDITION, condition);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void handleBackPressed() {
		// Backing out returns RESULT_CANCELED, so the caller gets none of the move extras.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	private boolean shouldAddToInventory() {
		// Reads a per-user preferences file and key, both suffixed with the user's eid, and
		// defaults to false; this flag decides card visibility, validation and the
		// move-to-inventory extra.
		return getSharedPreferences("SettingsActivity" + getUser_2().getEid(), MODE_PRIVATE).getBoolean(
				"automatically.add.to.inventory" + getUser_2().getEid(), false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void deleteMMRValuation() {
		// Deletes the locally stored MMR valuation keyed by this vehicle's eid.
		Repository.getInstance(LocalVehicleRepository.class, this).deleteMMRValuationForVehicle(auctionVehicle.getEid());
	}
}
