package com.privebex.android.truetarget;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.helper.VehicleHelper;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.ConditionReportResult;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.ReorderValuationBookSourcesList;
import com.privebex.android.truetarget.domain.StyleCategory;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.VehicleSyncParam;
import com.privebex.android.truetarget.domain.options.VehicleEngine;
import com.privebex.android.truetarget.domain.options.VehicleTransmission;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.AppraisalCentralStatusView;
import com.privebex.android.widget.MyCustomButton;
import com.privebex.android.widget.MyTextView;
import com.privebex.android.widget.values.truetarget.TrueTargetView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class VehicleDetailActivity extends OnlineActivity {

	private boolean isAppraisal;
	private boolean hasPermissionToAccessAppraisalCentral = false;

	private UserPermissionHelper userPermissionHelper;

	private VehicleHelper vehicleHelper;

	private Context context;

	private ImageView headerSliderChevron;
	enum NUMBER_ENTRY_TYPE {ADVERTISED_PRICE, MILEAGE, RETAIL_PRICE};

	// Condition Report
	private ConditionReportResult conditionReport;

	/**
	 * Resource id of the last book view placed by setBooksOrderAndVisibility. 0 means the next
	 * book goes directly below bookout_button.
	 */
	private int prvResId = 0;

	private int numElementsRefreshing = 0;

	private View photosOfVehicle;

	private Vehicle vehicle;
	private AppraisalVehicle appraisalVehicle;
	private InventoryVehicle inventoryVehicle;

	private List<StyleCategory> styleList;

	private BroadcastReceiver networkConnectionReceiver;

	private ViewHolder ui;
	private static String pdfTitle;

	/**
	 * Shows the two condition-report buttons. The inventory-only container is made visible here,
	 * but is never hidden for appraisals. A null report counts as neither edited nor of type "CR",
	 * so it gets the "add" label and the seller-disclosure label.
	 */
	public void setConditionReportButtons(MyCustomButton crButton, MyCustomButton getCrButton, ConditionReportResult conditionReport) {
		if (!isAppraisal) {
			findViewById(R.id.inventory_condition_report_button_layout).setVisibility(View.VISIBLE);
		}

		this.conditionReport = conditionReport;

		crButton.setVisibility(View.VISIBLE);
		if (conditionReport != null && conditionReport.getLastEdited() != null) {
			crButton.setText(getResources().getString(R.string.appraisal_change_condition_report));
		} else {
			crButton.setText(getResources().getString(R.string.appraisal_add_condition_report));
		}

		getCrButton.setVisibility(View.VISIBLE);
		if(conditionReport != null && "CR".equals(conditionReport.getType())) {
			getCrButton.setText(getResources().getString(R.string.get_condition_report));
			// pdfTitle is static, so it is shared by every instance of this activity and holds
			// whatever the most recent call set.
			pdfTitle = getResources().getString(R.string.condition_report_title);
		} else {
			getCrButton.setText(getResources().getString(R.string.get_seller_disclosure));
			pdfTitle = getResources().getString(R.string.seller_disclosure_title);
		}
	}

	private void initEngineSelection() {
		if (isAppraisal && !getTrueTargetApp().isCanadianDealer()) {
			View engineSelectionButton = ui.getView(R.id.engine_selection_button);
			engineSelectionButton.setVisibility(View.VISIBLE);
			MyTextView engineDisplay = (MyTextView) engineSelectionButton.findViewById(R.id.value);
			engineDisplay.setContentDescription(getString(R.string.engines));

			ImageView chevron = (ImageView) engineSelectionButton.findViewById(R.id.chevron);
			String selectedValue = vehicle.getEngineEid() != null ? vehicle.getCurrentlySelectedEngineName() : null;
			setLabelAndValue(R.id.engine_selection_button, getString(R.string.engine), selectedValue);

			List<VehicleEngine> engineList = vehicle.getEngineList();
			// A single engine is shown by name with no chevron and no click listener. The label
			// set just above is overwritten even when an engine is already chosen. A null or empty
			// list leaves the label as set above and attaches no listener.
			if (vehicle.getEngineList() != null && vehicle.getEngineList().size() == 1) {
				setLabelAndValue(R.id.engine_selection_button, getString(R.string.engine), vehicle.getEngineList()
						.get(0).getName());
				chevron.setVisibility(View.GONE);
			} else if (vehicle.getEngineList() != null && vehicle.getEngineList().size() > 1) {
				chevron.setVisibility(View.VISIBLE);
				// Sorting here means the picker receives the names in VehicleEngine's natural
				// order, and the list position matches the name list built from it.
				Collections.sort(engineList);
				engineDisplay.setOnClickListener(getEngineOnClickListener(engineList, selectedValue));
			}

			// Before the text view has been laid out, getLineCount() returns 0, so the height is
			// only switched to WRAP_CONTENT once the value actually spans several lines.
			wrapEngineTextLayoutIfNeeded(engineSelectionButton);
		}
	}

	private void wrapEngineTextLayoutIfNeeded(View engineSelectionButton) {
		MyTextView engineDisplayTextView = (MyTextView) engineSelectionButton.findViewById(R.id.value);
		if (engineDisplayTextView.getLineCount() > 1) {
			engineSelectionButton.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}

	private void initTransmissionSelection() {
		if (isAppraisal && !getTrueTargetApp().isCanadianDealer()) {
			View transmissionSelectionButton = ui.getView(R.id.transmission_selection_button);
			transmissionSelectionButton.setVisibility(View.VISIBLE);
			MyTextView transmissionDisplay = (MyTextView) transmissionSelectionButton.findViewById(R.id.value);
			transmissionDisplay.setContentDescription(getString(R.string.transmissions));

			ImageView chevron = (ImageView) transmissionSelectionButton.findViewById(R.id.chevron);
			String selectedValue = vehicle.getTransmissionEid() != null ? vehicle
					.getCurrentlySelectedTransmissionName() : null;
			setLabelAndValue(R.id.transmission_selection_button, getString(R.string.transmission), selectedValue);

			List<VehicleTransmission> transmissionList = vehicle.getTransmissionList();
			// Unlike the engine picker, the single transmission is only preselected when none is
			// stored yet. With a stored id, a one-item list keeps the stored name and no listener
			// is set.
			if (vehicle.getTransmissionEid() == null
					&& ((vehicle.getTransmissionList() != null && vehicle.getTransmissionList().size() == 1))) {
				// Only one transmission available: preselect it
				setLabelAndValue(R.id.transmission_selection_button, getString(R.string.transmission), vehicle
						.getTransmissionList().get(0).getName());
				chevron.setVisibility(View.GONE);
			} else if (vehicle.getTransmissionList() != null && vehicle.getTransmissionList().size() > 1) {
				chevron.setVisibility(View.VISIBLE);
				Collections.sort(transmissionList);
				transmissionDisplay.setOnClickListener(getTransmissionOnClickListener(transmissionList, selectedValue));
			}
		}

	}


	private View.OnClickListener getEngineOnClickListener(final List<VehicleEngine> engineList, final String selectedValue) {

		return view -> {
            if (!isNetworkConnectedAndNotify())
                return;

            Intent intent = new Intent(VehicleDetailActivity.this, ListSelectionActivity.class);
            // The extra keys "EXTRA_LIST_VALUES", "title" and "EXTRA_SELECTED_VALUE" must match
            // what ListSelectionActivity reads. The selected value is left out entirely when
            // nothing is chosen.
            intent.putExtra("EXTRA_LIST_VALUES", getVehicleEngineNames(engineList));
            intent.putExtra("title", getString(R.string.engines));
            if (selectedValue != null) {
                intent.putExtra("EXTRA_SELECTED_VALUE", selectedValue);
            }
            // Request code 41 marks an engine result. It must stay distinct from 42
            // (transmission), 17 (pricing) and 18 (photo gallery).
            startActivityForResult(intent, 41);
        };
	}

	private View.OnClickListener getTransmissionOnClickListener(final List<VehicleTransmission> transmissionList, final String selectedValue) {

		return view -> {
            if (!isNetworkConnectedAndNotify())
                return;

            Intent intent = new Intent(VehicleDetailActivity.this, ListSelectionActivity.class);
            intent.putExtra("EXTRA_LIST_VALUES", getVehicleTransmissionNames(transmissionList));

            intent.putExtra("title", getString(R.string.transmissions));
            if (selectedValue != null) {
                intent.putExtra("EXTRA_SELECTED_VALUE", selectedValue);
            }
            startActivityForResult(intent, 42);
        };
	}

	private ArrayList<String> getVehicleEngineNames(List<VehicleEngine> vehicleEngineList) {
		ArrayList<String> engineNames = new ArrayList<String>();
		for (VehicleEngine engine : vehicleEngineList)
			engineNames.add(engine.getName());
		return engineNames;
	}

	private ArrayList<String> getVehicleTransmissionNames(List<VehicleTransmission> vehicleTransmissionList) {
		ArrayList<String> transmissionNames = new ArrayList<String>();
		for (VehicleTransmission transmission : vehicleTransmissionList)
			transmissionNames.add(transmission.getName());
		return transmissionNames;
	}

	/*
	 * Hide the books section when the user has access to no book
	 */
	private void initBooks() {
		// The bookout button is hidden together with the books, since it has nothing to book out
		// against.
		if (!hasAccessToAtLeastOneBook()) {
			ui.getValuationView(R.id.valuation_blackbook).setVisibility(View.GONE);
			ui.getValuationView(R.id.valuation_galves).setVisibility(View.GONE);
			ui.getValuationView(R.id.valuation_kbb).setVisibility(View.GONE);
			ui.getValuationView(R.id.valuation_nada).setVisibility(View.GONE);
			ui.getValuationView(R.id.valuation_canadian_blackbook).setVisibility(View.GONE);
			ui.getButton(R.id.bookout_button).setVisibility(View.GONE);
		}
	}

	private boolean hasAccessToAtLeastOneBook() {
		return userPermissionHelper.userHasAccessToAtLeastOneBook();
	}

	private void reorderBooks() {

		// Loads the saved book order for this user and dealer country from the
		// "BooksSelectionActivity" preferences. This happens before getBooksObjectsInOrder reads
		// it.
		ReorderValuationBookSourcesList.setBooksListInOrder(getSharedPreferences(
				"BooksSelectionActivity", Context.MODE_PRIVATE), getUser_2().getEid(),
				dealerHelper.getDealerCountry());

		List<ReorderValuationBookSourcesList> bookList = ReorderValuationBookSourcesList.getBooksObjectsInOrder(dealerHelper
				.getDealerCountry());

		for (int i = 0; i < bookList.size(); i++) {
			setBooksOrderAndVisibility(bookList.get(i).getName(), bookList.get(i).isSelected());
		}

		// Resets the chain so the next reorder starts again below bookout_button instead of below
		// the last book of this pass.
		prvResId = 0;

	}

	/**
	 * Each call places one book view below the one placed before it, building a vertical chain in
	 * call order. bookName must match a view id name in this package, because getIdentifier
	 * returns 0 when no resource has that name.
	 */
	private void setBooksOrderAndVisibility(String bookName, boolean isSelected) {

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		if (prvResId != 0) {
			params.addRule(RelativeLayout.BELOW, prvResId);
		} else {
			params.addRule(RelativeLayout.BELOW, R.id.bookout_button); // bookout_button is the First View
		}

		// Must be updated after the BELOW rule is built, so that the rule points at the previous
		// book and the next call points at this one.
		prvResId = getResources().getIdentifier(bookName, "id", getPackageName());
		findViewById(prvResId).setLayoutParams(params);

		// Unselected books are only ever set to GONE here. A book hidden on an earlier pass is not
		// made visible again by this method.
		if (!isSelected) {
			findViewById(prvResId).setVisibility(View.GONE);
		}
	}

	private void initAutoTrader() {
		if (vehicleHelper.shouldShowAutoTraderAndCars()) {
			ui.getPricingReportView(R.id.pricing_report_autotrader_cars).setVisibility(View.VISIBLE);
		}
		else
			ui.getPricingReportView(R.id.pricing_report_autotrader_cars).setVisibility(View.GONE);
	}

	private void initEbay() {
		if (vehicleHelper.shouldShowEbay())
			ui.getPricingReportView(R.id.pricing_report_ebay).setVisibility(View.VISIBLE);
		else
			ui.getPricingReportView(R.id.pricing_report_ebay).setVisibility(View.GONE);
	}

	private void initMmr() {
		if (vehicleHelper.shouldShowMMR()) {
			findViewById(R.id.pricing_report_mmr).setVisibility(View.VISIBLE);
		}
		else
			findViewById(R.id.pricing_report_mmr).setVisibility(View.GONE);
	}

	private void initAuctionNet() {
		if (vehicleHelper.shouldShowAuctionNet())
			ui.getPricingReportView(R.id.pricing_report_auction_net).setVisibility(View.VISIBLE);
		else
			ui.getPricingReportView(R.id.pricing_report_auction_net).setVisibility(View.GONE);
	}

	/*
	 * Refresh every section of the screen
	 */
	private void refresh() {
		refreshThumbnail();
		refreshVehicleHeader();

		refreshEngineWidget();
		refreshTransmissionWidget();

		refreshMerchandising();
		refreshPricingWidget();

		refreshTrueScore();
		refreshHistoryReports(false);
		refreshVehicleOffer();
		refreshEvaluationNotes();
		refreshOptionsAndNotes();
		refreshOptionalEquipment();

		refreshContact();
		refreshFooter();

		refreshVehicleStatus();

	}

	private void initMerchandising() {
		// Decided by the vehicle's runtime type, not by the isAppraisal flag.
		if (!(vehicle instanceof AppraisalVehicle)) {
			ui.getMerchandisingView(R.id.merchandising).setVisibility(View.VISIBLE);
			ui.getMerchandisingView(R.id.merchandising).setVehicle(vehicle);
		}
		else
			ui.getMerchandisingView(R.id.merchandising).setVisibility(View.GONE);
	}

	private void initVehicleOffer() {
			// The offer module is shown only for appraisals by users with advanced appraisal
			// access. Canadian dealers additionally lose the cars target price entry, which is
			// checked for null because the layout may not contain it.
			if (!isAppraisal) {
				ui.getVehicleOfferView(R.id.offer_module).setVisibility(View.GONE);
			} else if (userPermissionHelper.userCanAccessAppraisalAdvanced()) {
				ui.getVehicleOfferView(R.id.offer_module).setVisibility(View.VISIBLE);
				ui.getVehicleOfferView(R.id.offer_module).setVehicle(vehicle);

				if(getTrueTargetApp().isCanadianDealer() && ui.getView(R.id.cars_target_price) != null) {
					final View carsEntryContainer = ui.getView(R.id.cars_target_price);
					carsEntryContainer.setVisibility(View.GONE);
				}

			} else {
				ui.getVehicleOfferView(R.id.offer_module).setVisibility(View.GONE);
			}
    }

	/*
	 * Initialize the pricing widget
	 */
	private void initPricingWidget() {
		if (!isAppraisal) {
			ui.getPricingWidgetView(R.id.pricing_widget).setVisibility(View.VISIBLE);
			ui.getPricingWidgetView(R.id.pricing_widget).setVehicle(inventoryVehicle);
			// Price editing is wired up only for users allowed to modify the inventory price. The
			// type strings "percent", "advertised" and "retail" are passed unchanged to
			// PricingWidgetActivity.
			ui.getPricingWidgetView(R.id.pricing_widget).setVehicle(inventoryVehicle, userPermissionHelper.userCanModifyInventoryPrice());

			if(userPermissionHelper.userCanModifyInventoryPrice()) {
				ui.getMyTextView(R.id.percentOfTargetValue).setOnClickListener(getPricingOnClickListener("percent"));
				ui.getMyTextView(R.id.advertisedPriceValue).setOnClickListener(getPricingOnClickListener("advertised"));
				ui.getMyTextView(R.id.retailPriceValue).setOnClickListener(getPricingOnClickListener("retail"));
			}

		} else
			ui.getPricingWidgetView(R.id.pricing_widget).setVisibility(View.GONE);
	}

	private View.OnClickListener getPricingOnClickListener(final String editType) {

		return view -> {
			// Ignore taps while a section is still refreshing
			if (numElementsRefreshing > 0)
				return;

			Intent intent = new Intent(VehicleDetailActivity.this, PricingWidgetActivity.class);
			intent.putExtra("type", editType);
			// Request code 17 marks a pricing edit result.
			startActivityForResult(intent, 17);

		};
	}

	private void refreshMerchandising() {
		initMerchandising();
	}

	private void refreshVehicleOffer() {
		initVehicleOffer();
	}

	private void refreshPricingWidget() {
		initPricingWidget();
	}

	private void refreshEngineWidget() {
		initEngineSelection();
	}

	private void refreshTransmissionWidget() {
		initTransmissionSelection();
	}

	private void initTrueScore() {
		if (shouldShowTrueScore()) {
			displayTrueScore();
		} else {
			ui.getTrueScoreView(R.id.truescore).setVisibility(View.GONE);
		}
	}

	private void initTrueScore2() {
		if(shouldShowTrueScore2()) {
			ui.getTrueScore2View(R.id.true_score_2).setVisibility(View.VISIBLE);
		} else {
			ui.getTrueScore2View(R.id.true_score_2).setVisibility(View.GONE);
		}
	}

	private void initTrueTarget() {

		if (vehicleHelper.shouldShowTrueTarget()) {
			ui.getTrueTargetView(R.id.truetarget).setVisibility(View.VISIBLE);
			displayTrueTarget();
		} else {
			ui.getTrueTargetView(R.id.truetarget).setVisibility(View.GONE);
		}
	}

	private boolean isBasicInventoryEnabled() {
		return dealerHelper.isBasicInventoryEnabledForDealer(vehicle.getDealerEid());
	}

	/*
	 * Initialize the stocking information section
	 */
	private void initStockingInformation() {
		if (vehicleHelper.shouldShowStockingInformation()) {
			ui.getStockingView(R.id.stockingInformation).setVisibility(View.VISIBLE);
			// Only once all local retail pricing reports are synced
			if (vehicle.isLocalRetailPricingReportsSynced()) {
				ui.getStockingView(R.id.stockingInformation).setVehicle(vehicle);
			}
		}
		else
			ui.getStockingView(R.id.stockingInformation).setVisibility(View.GONE);
	}

	/*
	 * Display the vehicle's true score
	 */
	private void displayTrueScore() {
		ui.getTrueScoreView(R.id.truescore).setVisibility(View.VISIBLE);
		// The section is made visible even without a score. Data is bound only when a score
		// exists.
		if (vehicle.getTrueScore() != null)
			ui.getTrueScoreView(R.id.truescore).setVehicle(vehicle);
	}

	private void refreshTrueScore() {
		initTrueScore();
	}

	/*
	 * Display the vehicle's true target
	 */
	private void displayTrueTarget() {

		TrueTargetView trueTargetView = ui.getTrueTargetView(R.id.truetarget);
		trueTargetView.setVisibility(View.VISIBLE);

		if (vehicle.getAtCarsReport() != null)
			trueTargetView.setVehicle(vehicle);

		// The AutoTrader/Cars pricing report is attached to the target view only under the same
		// condition that shows that report.
		if (vehicleHelper.shouldShowAutoTraderAndCars()) {
			trueTargetView.addPerspective(ui.getPricingReportView(R.id.pricing_report_autotrader_cars));
		}
	}

	private void refreshTrueTarget() {
		initTrueTarget();
	}

	private void refreshStockingInformation() {
		initStockingInformation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// unregisterReceiver throws if the receiver is not currently registered. The error is
		// logged rather than allowed to crash onPause. The field is kept, so every later pause
		// tries again.
		if (networkConnectionReceiver != null) {
			try {
				unregisterReceiver(networkConnectionReceiver);
			} catch (Exception e) {
				Log.e("VehicleDetailActivity", "Exception: " + e);
			}
		}
	}

	private void initVehicleHeader() {

		if(isAppraisal && hasPermissionToAccessAppraisalCentral) {
			AppraisalCentralStatusView appraisalCentralStatusView = (AppraisalCentralStatusView) ui.getView(R.id.appraisal_central_status_view);
			appraisalCentralStatusView.setVehicle(appraisalVehicle);
		}

		// getMediaList() must not return null here. Photo taps are disabled only when the user
		// cannot edit media and there is nothing to view.
		boolean hasMedia = !vehicle.getMediaList().isEmpty();
		if (!userPermissionHelper.userCanModifyMedia(this, isAppraisal) && !hasMedia) {
			photosOfVehicle.setOnClickListener(null);
		} else {

			final View.OnClickListener photosOfVehicleOnClickListener = view -> startActivityForResult(new Intent(
                    VehicleDetailActivity.this, PhotoGalleryActivity.class), 18);

			photosOfVehicle.setOnClickListener(photosOfVehicleOnClickListener);
		}

		ui.getView(R.id.layout_vehicle_item_header).setOnClickListener(getHeaderSliderOnClickListener());

		headerSliderChevron.setOnClickListener(getHeaderSliderOnClickListener());

		ui.getView(R.id.vehicleHeaderSliderStyle).setOnClickListener(
				view -> {
					if (!isNetworkConnectedAndNotify())
						return;

					// Without a loaded style list, the vehicle's current style becomes the only
					// choice, so the dialog still opens. After this, only a non-null empty list
					// reaches the no-style alert.
					if (styleList == null) {
						// Fall back to the vehicle's current style as the only choice
						styleList = new ArrayList<StyleCategory>(1);
						StyleCategory sc = new StyleCategory();
						sc.setLabel(vehicle.getStyleDisplay());
						sc.setEid(vehicle.getStyleEid());
						styleList.add(sc);
					} else {
						styleList.size();
					}

					if (styleList != null && !styleList.isEmpty()) {

						CharSequence[] items = new CharSequence[styleList.size()];
						// Fills items with the style labels and returns the index of the current
						// style, which the dialog preselects.
						int selected = findSelectedStyleIndex(styleList, items);

						AlertDialog.Builder builder = new AlertDialog.Builder(VehicleDetailActivity.this);
						builder.setTitle(R.string.choose_style);
						builder.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								// Picking the already selected style only closes the dialog.
								if (item != selected) {
									StyleCategory newStyle = styleList.get(item);
									StyleCategory parent = newStyle.getParent();
									if (parent != null) {
										vehicle.setTrim(parent.getLabel());
									}
									vehicle.setStyle(newStyle.getLabel());
									vehicle.setVinStyleEid(newStyle.getEid());
									// The engine choice is cleared and synced together with the
									// new style, so an engine from the old style is not kept.
									vehicle.setEngineEid(null);
									saveVehicle(EnumSet.of(VehicleSyncParam.STYLE, VehicleSyncParam.ENGINE));
									// Rebuilds every section so engine, transmission and pricing
									// reflect the new style.
									refresh();
								}
								dialog.dismiss();
							}
						});
						AlertDialog styleAlert = builder.create();
						styleAlert.show();
					} else {
						Alerts.showAlert(0, R.string.no_style_info, VehicleDetailActivity.this);
					}
				});
		ui.getView(R.id.vehicleHeaderSliderStockNumber).setOnClickListener(getStockNumberEntryDialog());

		ui.getView(R.id.vehicleHeaderSliderOdometer).setOnClickListener(getNumberEntryDialog(
                NUMBER_ENTRY_TYPE.MILEAGE));

		ui.getView(R.id.vehicleHeaderSliderColor).setOnClickListener(getColorSelectionOnClickListener());

		refreshVehicleHeader();
	}

	/**
	 * Toggles the header slider based on its current visibility. The header and the chevron each
	 * get their own listener instance with identical behavior.
	 */
	private View.OnClickListener getHeaderSliderOnClickListener(){

		return view -> {
			View headerView = ui.getView(R.id.layout_vehicle_item_header);
			View vehicleHeaderStyleView = headerView.findViewById(R.id.vehicleHeaderStyle);
			View vehicleHeaderOdometerOrStockNumberView = headerView.findViewById(R.id.vehicleHeaderOdometerOrStockNumber);
			View vehicleHeaderVinView = headerView.findViewById(R.id.vehicleHeaderVin);
			TextView odometerOrStockNumberView = ui.getTextView(R.id.vehicleHeaderOdometerOrStockNumber);

			View headerSliderView = ui.getView(R.id.vehicleHeaderSlider);
			View headerSliderColorView = headerSliderView.findViewById(R.id.vehicleHeaderSliderColor);
			View headerSliderStyleView = headerSliderView.findViewById(R.id.vehicleHeaderSliderStyle);
			View headerSliderOdometerView = headerSliderView.findViewById(R.id.vehicleHeaderSliderOdometer);

			// This local shadows the field and reads the app's current mode instead.
			boolean isAppraisal = getTrueTargetApp().isInAppraisal();

			if (headerSliderView.getVisibility() == View.VISIBLE) {
				vehicleHeaderStyleView.setVisibility(View.VISIBLE);
				vehicleHeaderVinView.setVisibility(View.VISIBLE);
				if (isAppraisal) {
					vehicleHeaderOdometerOrStockNumberView.setVisibility(View.VISIBLE);
				} else {
					// Inventory mode folds the stock number and mileage into the collapsed header,
					// for example "Stock #123 | 45,000 mi". The cast requires an InventoryVehicle
					// whenever the app is not in appraisal mode.
					String stockNumber = String.format(getString(R.string.stock_number_format),
							((InventoryVehicle) vehicle).getStockNumberDisplay());
					String mileage = vehicle.getMileageDisplay();
					odometerOrStockNumberView.setText(stockNumber + " | " + mileage);
				}

				headerSliderColorView.setVisibility(View.GONE);
				headerSliderStyleView.setVisibility(View.GONE);
				headerSliderOdometerView.setVisibility(View.GONE);

				headerSliderView.setVisibility(View.GONE);
				headerSliderChevron.setImageDrawable(Utils.getDrawable(context, R.drawable.grey_arrow_down));
			} else {
				if (isAppraisal) {
					vehicleHeaderOdometerOrStockNumberView.setVisibility(View.GONE);
					if(hasPermissionToAccessAppraisalCentral) {
						// The Appraisal Central status is refreshed each time the slider opens,
						// and only for users with that permission.
						updateAppraisalCentralStatus((AppraisalVehicle) vehicle);
					}
				} else {
					// Cleared while expanded because the slider rows show the same values.
					odometerOrStockNumberView.setText(null);
				}
				headerSliderColorView.setVisibility(View.VISIBLE);
				if (!isAppraisal) {
					headerSliderStyleView.setVisibility(View.GONE);
				} else {
					headerSliderStyleView.setVisibility(View.VISIBLE);
				}

				headerSliderOdometerView.setVisibility(View.VISIBLE);
				headerSliderView.setVisibility(View.VISIBLE);
				headerSliderChevron.setImageDrawable(Utils.getDrawable(context, R.drawable.grey_arrow_up));
			}
		};
	}

	
}
