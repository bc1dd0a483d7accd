/*
 * Shows a vehicle's offer figures (advertised price, appraisal, recon, total cost, profit), a
 * price rank and two target sliders, and keeps them consistent while the user edits them.
 * setVehicle seeds an OfferValuesManager with the vehicle's prices, then fills each row from the
 * manager's getters. Edits arrive from the value dialog (onDialogPositiveClick), the rank buttons
 * or the sliders. Each edit writes into the manager, redraws the rows that depend on it and asks
 * the host activity to re-evaluate the appraisal. Only one evaluation request is sent at a time:
 * the updateAppraisalInProgress gate stays closed until updateAppraisalEvaluationCompleted is
 * called.
 */
package com.privebex.android.widget.values.offerModule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.EstimateReconActivity;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.VehicleDetailActivity;
import com.privebex.android.truetarget.dialog.IAlertDialogClickListener;
import com.privebex.android.truetarget.dialog.VehicleOfferDialog;
import com.privebex.android.truetarget.domain.AppraisalEvaluation;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.EstimateReconSummary;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.manager.OfferValuesManager;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.google.android.material.slider.Slider;

import java.util.Locale;

public class OfferValuesViewNew extends LinearLayout implements IAlertDialogClickListener {

	/**
	 * The price-to-target slider spans 70 to 130 with 100 labelled in the middle; a value outside
	 * the span pins the thumb to the nearer end and adds "-" or "+" to that end's label.
	 */
	private static final int PTT_SLIDER_MAX = 130;
	private static final int PTT_SLIDER_MID = 100;
	private static final int PTT_SLIDER_MIN = 70;
	/**
	 * The cost-to-target slider spans 0 to 100 with 50 labelled in the middle, and is pinned the
	 * same way as the price-to-target slider.
	 */
	private static final int CTT_SLIDER_MAX = 100;
	private static final int CTT_SLIDER_MID = 50;
	private static final int CTT_SLIDER_MIN = 0;
	/**
	 * Milliseconds the evaluation gate stays closed after the no-target toast, so repeated slider
	 * releases within that time show only one toast.
	 */
	private static final int TOAST_DELAY = 3000;

	/**
	 * Registered in init; its callback asks the activity to sync the recon estimate summary, but
	 * only when the estimate screen returns RESULT_OK.
	 */
	private ActivityResultLauncher<Intent> estimateReconActivityResultLauncher;

	/**
	 * Holds the working offer numbers; the view writes each edit here first and reads every
	 * derived figure back from it before redrawing.
	 */
	private OfferValuesManager offerValuesManager;

	/**
	 * Names the field a change came from; it selects the dialog's label and initial value, the
	 * rows that redraw and the fields that get highlighted.
	 */
	public enum VEHICLE_OFFER_TYPE {
		ADVERTISED_PRICE,
		APPRAISED_PRICE,
		RECON_PRICE,
		TOTAL_COST,
		PROFIT,
		PRICE_TO_TARGET,
		COST_TO_TARGET,
		PRICE_RANK
	}

	/**
	 * Null until setVehicle runs with a vehicle; the click handlers and refresh paths read it
	 * without checking, so they must not fire before that.
	 */
	private AppraisalVehicle vehicle;
	/**
	 * Assigned only when the context's class is exactly VehicleDetailActivity; the == class test
	 * does not match a subclass.
	 */
	private VehicleDetailActivity activity;
	private Context context;
	private ViewHolder ui;

	/**
	 * Passed unchanged with every evaluation request; it stays "" when the vehicle has no
	 * evaluation.
	 */
	private String currentEvaluationNotes = "";
	/**
	 * Value views cached by setVehicle; updateHighlightedFields tints them, so they must be set
	 * before any evaluation is sent.
	 */
	private TextView textViewAdvertisedPrice, textViewAppraisedPrice, textViewRecon, textViewTotalCost, textViewProfit;
	private TextView textViewPriceRankValue, textViewPriceRankLabel;
	private Button buttonPriceRankUp, buttonPriceRankDown;
	/**
	 * Retail price taken once in setVehicle and sent with each evaluation request; edits made in
	 * this view do not change it.
	 */
	private int currentRetailPrice = 0;
	/**
	 * True from the moment an evaluation is sent until updateAppraisalEvaluationCompleted, or
	 * until the toast delay ends; while true, updateAppraisalEvaluation does nothing.
	 */
	private boolean updateAppraisalInProgress = false;

	/**
	 * All three constructors end in init, so inflation and launcher registration happen during
	 * construction.
	 */
	public OfferValuesViewNew(Context context) {
		super(context);
		init(context);
	}

	public OfferValuesViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OfferValuesViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Inflates the offer layout with attachToRoot true, so its rows become children of this
	 * LinearLayout, and wraps them in a ViewHolder for id lookups. The result launcher is
	 * registered here because the AndroidX result API requires registration before the owning
	 * activity reaches STARTED.
	 */
	private void init(Context context){
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.vehicle_offer, this, true);
		ui = new ViewHolder(this);

		// Exact class comparison, so the activity field is only set when the host is a
		// VehicleDetailActivity itself.
		if(context.getClass() == VehicleDetailActivity.class){
			activity = (VehicleDetailActivity) context;
		}

		offerValuesManager = new OfferValuesManager();

		estimateReconActivityResultLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
				result -> {
					if (result.getResultCode() == Activity.RESULT_OK) {
						activity.syncReconEstimateSummary();
					}
				});
	}

	/**
	 * Each row layout holds a child with id label and one with id value. Upper-casing uses
	 * Locale.ROOT, so the label does not change with the device language; for example, a Turkish
	 * locale would otherwise turn "i" into a dotted capital.
	 */
	private void setLabelAndValue(int layoutId, int labelResId, CharSequence value, boolean allCapsLabel){
		View parentLayout = ui.getView(layoutId);
		TextView label = parentLayout.findViewById(R.id.label);
		TextView valueText = parentLayout.findViewById(R.id.value);
		if (allCapsLabel) {
			label.setText(context.getString(labelResId).toUpperCase(Locale.ROOT));
		} else {
			label.setText(context.getString(labelResId));
		}
		valueText.setText(value);
	}

	/**
	 * A null vehicle hides the whole view. Otherwise the manager is seeded before any row is
	 * drawn, because every row, the price rank and both sliders read their figures back from the
	 * manager.
	 */
	public void setVehicle(Vehicle v){

		vehicle = (AppraisalVehicle) v;
		EstimateReconSummary estimateReconSummary = vehicle != null ? vehicle.getEstimateReconSummary() : null;

		if(vehicle != null) {
			this.setVisibility(VISIBLE);

			// Stays 0 for dealers with basic inventory enabled; a zero target later greys both
			// sliders and makes their edits show the no-target toast.
			int currentLocalRetailTargetPrice = 0;
			DealerHelper dealerHelper = new DealerHelper(context);
			// With basic inventory enabled the two extra target price rows are hidden and the
			// local retail target price is not filled in.
			if (dealerHelper.isBasicInventoryEnabledForDealer(v.getDealerEid())) {
				if(ui.getView(R.id.ebay_target_price) != null) {
					ui.getView(R.id.ebay_target_price).setVisibility(GONE);
				}
				if(ui.getView(R.id.cars_target_price) != null) {
					ui.getView(R.id.cars_target_price).setVisibility(GONE);
				}
			} else {
				// The target type is set before getCostToTargetPrice(1.0) is read; the same figure
				// is shown in the row and seeded into the manager as the current target.
				vehicle.setTargetType(1);
				currentLocalRetailTargetPrice = vehicle.getCostToTargetPrice(1.0);
				setLabelAndValue(R.id.local_retail_target_price_layout, R.string.local_retail_target_price, StringFormatHelper.formatPrice(vehicle.getCostToTargetPrice(1.0)), false);
			}

			currentRetailPrice = vehicle.getRetailPrice();

			// The arguments, in order, are selling price, bid price, recon price, evaluated price
			// and target price; the rows below read their values from the manager, not from the
			// vehicle.
			offerValuesManager.setVehicleOfferValues(
					vehicle.getSellingPrice(),
					vehicle.getBidPrice(context),
					vehicle.getReconditionPrice(context),
					vehicle.getEvaluatedPrice(),
					currentLocalRetailTargetPrice
			);

			// The value views are cached for click handling and for highlighting after an
			// evaluation.
			textViewAdvertisedPrice = ui.getView(R.id.advertised_price_layout).findViewById(R.id.value);
			textViewAppraisedPrice = ui.getView(R.id.appraised_price_layout).findViewById(R.id.value);
			textViewRecon = ui.getView(R.id.recon_layout).findViewById(R.id.value);
			TextView textViewEstimateRecon = ui.getView(R.id.estimate_recon_layout).findViewById(R.id.value);
			textViewTotalCost = ui.getView(R.id.total_cost_layout).findViewById(R.id.value);
			textViewProfit = ui.getView(R.id.profit_layout).findViewById(R.id.value);

			// The price rank header shows only a bold upper-cased label; its value text is left
			// empty.
			setTextViewBold(R.id.price_rank_header);
			setLabelAndValue(R.id.price_rank_header, R.string.price_rank, "", true);
			initPriceRank(vehicle);

			// Tapping a value opens the edit dialog for that field; a confirmed entry comes back
			// through onDialogPositiveClick.
			textViewAdvertisedPrice.setOnClickListener(numberInputClickListener(VEHICLE_OFFER_TYPE.ADVERTISED_PRICE));
			setLabelAndValue(R.id.advertised_price_layout, R.string.advertised_price, StringFormatHelper.formatPrice(offerValuesManager.getAdvertisedPrice()), true);

			textViewAppraisedPrice.setOnClickListener(numberInputClickListener(VEHICLE_OFFER_TYPE.APPRAISED_PRICE));
			setLabelAndValue(R.id.appraised_price_layout, R.string.appraisal_price, StringFormatHelper.formatPrice(offerValuesManager.getAppraisalPrice()), true);

			textViewRecon.setOnClickListener(numberInputClickListener(VEHICLE_OFFER_TYPE.RECON_PRICE));
			setLabelAndValue(R.id.recon_layout, R.string.recon, StringFormatHelper.formatPrice(offerValuesManager.getReconPrice()), true);

			// The estimate recon row is shown only if the activity allows it. A missing total
			// shows a single space. A present total must be an integer string, because
			// Integer.parseInt throws NumberFormatException otherwise.
			if(activity.userCanViewReconEstimate()) {
				if (estimateReconSummary == null || estimateReconSummary.getTotal() == null) {
					setLabelAndValue(R.id.estimate_recon_layout, R.string.estimate_recon, " ", true);
				} else {
					setLabelAndValue(R.id.estimate_recon_layout, R.string.estimate_recon, StringFormatHelper.formatPrice(Integer.parseInt(estimateReconSummary.getTotal())), true);
				}

				// Opens the estimate recon screen through the launcher; the refresh on return
				// happens in the callback registered in init.
				textViewEstimateRecon.setOnClickListener(v1 -> {
					Intent estimateReconActivity = new Intent(context, EstimateReconActivity.class);
					estimateReconActivityResultLauncher.launch(estimateReconActivity);
				});
			}else if(ui.getView(R.id.estimate_recon_layout) != null){
				// When the user may not view the recon estimate, the row is hidden entirely rather
				// than left blank.
				ui.getView(R.id.estimate_recon_layout).setVisibility(GONE);
			}

			textViewTotalCost.setOnClickListener(numberInputClickListener(VEHICLE_OFFER_TYPE.TOTAL_COST));
			setLabelAndValue(R.id.total_cost_layout, R.string.total_cost, StringFormatHelper.formatPrice(offerValuesManager.getTotalCost()), true);

			textViewProfit.setOnClickListener(numberInputClickListener(VEHICLE_OFFER_TYPE.PROFIT));
			setLabelAndValue(R.id.profit_layout, R.string.profit, StringFormatHelper.formatPrice(offerValuesManager.getProfit()), true);

			// Both sliders are set up after the manager is seeded, because they read the ratios
			// and the target price from it.
			initSliderLayout(VEHICLE_OFFER_TYPE.PRICE_TO_TARGET, R.id.price_to_target_slider_layout);
			initSliderLayout(VEHICLE_OFFER_TYPE.COST_TO_TARGET, R.id.cost_to_target_slider_layout);

			AppraisalEvaluation evaluation = vehicle.getEvaluation();
			if(evaluation != null){
				currentEvaluationNotes = evaluation.getNotes();
			}
		} else {
			this.setVisibility(GONE);
		}
	}

	/**
	 * Wires both rank buttons, seeds the manager with the vehicle's pricing report list and shows
	 * the initial rank. It passes false so the rank is not recomputed on first display.
	 */
	private void initPriceRank(AppraisalVehicle vehicle) {
		buttonPriceRankDown = ui.getView(R.id.price_rank_layout).findViewById(R.id.price_rank_down);
		buttonPriceRankDown.setOnClickListener((View v) -> onPriceRankDownButtonClicked());

		buttonPriceRankUp = ui.getView(R.id.price_rank_layout).findViewById(R.id.price_rank_up);
		buttonPriceRankUp.setOnClickListener(v -> onPriceRankUpButtonClicked());

		offerValuesManager.initPriceRank(vehicle.getPricingReportList());
		textViewPriceRankValue = ui.getView(R.id.price_rank_layout).findViewById(R.id.price_rank_text_value);
		textViewPriceRankLabel = ui.getView(R.id.price_rank_layout).findViewById(R.id.price_rank_text_label);
		textViewPriceRankValue.setOnClickListener(numberInputClickListener(VEHICLE_OFFER_TYPE.PRICE_RANK));
		updatePriceRankSection(false);
	}

	/**
	 * The manager moves the rank and sets a matching advertised price. That price goes through the
	 * normal advertised-price path with shouldRefreshPriceRank false, so the rank just chosen is
	 * not recomputed from the price it produced.
	 */
	private void onPriceRankUpButtonClicked() {
		offerValuesManager.handlePriceRankUpButtonClick();
		refreshVehicleOfferView(VEHICLE_OFFER_TYPE.ADVERTISED_PRICE, offerValuesManager.getAdvertisedPrice(), false);
	}

	private void onPriceRankDownButtonClicked() {
		offerValuesManager.handlePriceRankDownButtonClick();
		refreshVehicleOfferView(VEHICLE_OFFER_TYPE.ADVERTISED_PRICE, offerValuesManager.getAdvertisedPrice(), false);
	}

	/**
	 * Reached from the dialog through the PRICE_RANK case. The inner advertised-price refresh
	 * sends the evaluation and closes the gate, so the outer call's own
	 * updateAppraisalEvaluation(PRICE_RANK) is then dropped.
	 */
	private void onPriceRankChange(int newPriceRank) {
		offerValuesManager.handlePriceRankChange(newPriceRank);
		refreshVehicleOfferView(VEHICLE_OFFER_TYPE.ADVERTISED_PRICE, offerValuesManager.getAdvertisedPrice(), false);
	}

	/**
	 * True when the advertised price changed some other way (dialog entry or price slider), so the
	 * rank must be derived again from the new price before it is shown.
	 */
	private void updatePriceRankSection(boolean refreshCurrentlyLive) {
		if(refreshCurrentlyLive){ // don't refresh when this is first launched which is when this is false
			offerValuesManager.refreshPriceRank();
		}
		Pair<String, String> values = offerValuesManager.getPriceRankValueAndLabel(context);

		textViewPriceRankValue.setText(values.first);
		textViewPriceRankLabel.setText(values.second);
		togglePriceRankButtons(offerValuesManager.getPriceRankComparablesCount());
	}

	/**
	 * The rank runs from 0 to the comparables count. Down is off at 0, up is off at the count, and
	 * both are off when the count is 0. For example, with 5 comparables, rank 0 greys down and
	 * keeps up green, and rank 5 does the reverse.
	 */
	private void togglePriceRankButtons(int totalListingCount) {

		if (totalListingCount == 0) {
			buttonPriceRankDown.setEnabled(false);
			buttonPriceRankDown.setBackgroundTintList(ColorStateList.valueOf(ViewUtils.getColor(context, R.color.gray)));
			buttonPriceRankUp.setEnabled(false);
			buttonPriceRankUp.setBackgroundTintList(ColorStateList.valueOf(ViewUtils.getColor(context, R.color.gray)));
			return;
		}

		int currentPriceRank = offerValuesManager.getPriceRank();

		if (currentPriceRank == 0) {
			buttonPriceRankDown.setEnabled(false);
			buttonPriceRankDown.setBackgroundTintList(ColorStateList.valueOf(ViewUtils.getColor(context, R.color.gray)));
		} else {
			buttonPriceRankDown.setEnabled(true);
			buttonPriceRankDown.setBackgroundTintList(ColorStateList.valueOf(ViewUtils.getColor(context, R.color.ds_green_light)));
		}

		if (currentPriceRank == totalListingCount) {
			buttonPriceRankUp.setEnabled(false);
			buttonPriceRankUp.setBackgroundTintList(ColorStateList.valueOf(ViewUtils.getColor(context, R.color.gray)));
		} else {
			buttonPriceRankUp.setEnabled(true);
			buttonPriceRankUp.setBackgroundTintList(ColorStateList.valueOf(ViewUtils.getColor(context, R.color.ds_green_light)));
		}
	}
	/* PriceToTarget and CostToTarget Slider */
	private void initSliderLayout(VEHICLE_OFFER_TYPE type, int layout_id){
		// Sets up one slider row for the given type; the background for both header value fields
		// is applied on every call, so the order of the two calls does not matter.
		View parentLayout = ui.getView(layout_id);

		Slider slider = parentLayout.findViewById(R.id.slider);
		TextView sliderLow = parentLayout.findViewById(R.id.sliderLow);
		TextView sliderMid = parentLayout.findViewById(R.id.sliderMid);
		TextView sliderHigh = parentLayout.findViewById(R.id.sliderHigh);

		TextView ptt = ui.getView(R.id.price_to_target_header).findViewById(R.id.value);
		ptt.setBackgroundResource(R.drawable.value_field);

		TextView ctt = ui.getView(R.id.cost_to_target_header).findViewById(R.id.value);
		ctt.setBackgroundResource(R.drawable.value_field);

		String min = "";
		String max = "";
		String mid = "";
		float val = 0;
		if(type == VEHICLE_OFFER_TYPE.PRICE_TO_TARGET){
			val = offerValuesManager.getPriceToTarget();

			setTextViewBold(R.id.price_to_target_header);
			ptt.setOnClickListener(numberInputClickListener(VEHICLE_OFFER_TYPE.PRICE_TO_TARGET));

			setLabelAndValue(R.id.price_to_target_header, R.string.price_to_target, StringFormatHelper.formatSliderLabel(context, val), true);

			min = String.valueOf(PTT_SLIDER_MIN);
			max = String.valueOf(PTT_SLIDER_MAX);
			mid = String.valueOf(PTT_SLIDER_MID);
		}else{
			val = offerValuesManager.getCostToTarget();

			setTextViewBold(R.id.cost_to_target_header);
			ctt.setOnClickListener(numberInputClickListener(VEHICLE_OFFER_TYPE.COST_TO_TARGET));

			setLabelAndValue(R.id.cost_to_target_header, R.string.cost_to_target, StringFormatHelper.formatSliderLabel(context, val), true);

			min = String.valueOf(CTT_SLIDER_MIN);
			max = String.valueOf(CTT_SLIDER_MAX);
			mid = String.valueOf(CTT_SLIDER_MID);
		}

		// The min, max and mid strings come from the int constants above, so parsing them back
		// cannot fail.
		slider.setValueFrom(Float.parseFloat(min));
		slider.setValueTo(Float.parseFloat(max));
		slider.setLabelFormatter(Utils::convertFloatToIntegerString);
		// The evaluation is sent only when the finger lifts, not on every drag step, so one drag
		// gives one request.
		slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
			@Override
			public void onStartTrackingTouch(Slider s) {
			}

			@Override
			public void onStopTrackingTouch(Slider s) {
				updateAppraisalEvaluation(type);
			}
		});

		// Only set slider on change when a target price exists.
		if(offerValuesManager.getCurrentLocalRetailTargetPrice() > 0) {
			OfferValuesViewNew.VEHICLE_OFFER_TYPE finalType = type;
			// Only user moves recompute figures; the setValue calls below are programmatic, report
			// fromUser false, and so leave the manager untouched.
			slider.addOnChangeListener((Slider.OnChangeListener) (s, value, fromUser) -> {
				if(fromUser) {
					refreshVehicleOfferViewSliders(finalType, value);
				}
			});

			// Green tint marks a live slider; gray marks one whose drags change nothing because
			// there is no target price.
			slider.setTrackTintList(ColorStateList.valueOf(ViewUtils.getColor(context, R.color.ds_green_light)));
			slider.setThumbTintList(ColorStateList.valueOf(ViewUtils.getColor(context, R.color.ds_green_light)));
		} else {
			slider.setTrackTintList(ColorStateList.valueOf(Color.GRAY));
			slider.setThumbTintList(ColorStateList.valueOf(Color.GRAY));
		}

		// The Slider requires its value to lie between valueFrom and valueTo, so an out-of-range
		// ratio is pinned. For example, a price-to-target of 142.6 rounds to 143, sets the thumb
		// to 130 and shows "130+"; a cost-to-target of -4 sets 0 and shows "0-".
		int intMinPrice = Integer.parseInt(min);
		int intMaxPrice = Integer.parseInt(max);
		int intCurrentPrice = Math.round(val);

		String strMinPrice = String.valueOf(intMinPrice);
		String strMaxPrice = String.valueOf(intMaxPrice);
		if(intCurrentPrice < intMinPrice){
			slider.setValue(intMinPrice);
			strMinPrice += "-";
		}else if(intCurrentPrice > intMaxPrice) {
			slider.setValue(intMaxPrice);
			strMaxPrice += "+";
		}else{
			slider.setValue(intCurrentPrice);
		}

		sliderLow.setText(strMinPrice);
		sliderMid.setText(mid);
		sliderHigh.setText(strMaxPrice);
	}

	/**
	 * Builds the dialog's initial value per field. Prices and ratios fall back to "0" when not
	 * positive, while total cost and profit are shown as they are, even when negative. Because the
	 * value is read when tapped, it reflects the latest edits.
	 */
	private View.OnClickListener numberInputClickListener(VEHICLE_OFFER_TYPE type){
		OfferValuesViewNew ovvn = this;
		return v -> {
			String fieldValue = "0";
			String fieldType = "";

			switch(type){
				case ADVERTISED_PRICE:
					fieldType = context.getString(R.string.advertised_price);
					if(vehicle.getSellingPrice() > 0){
						fieldValue = String.valueOf(vehicle.getSellingPrice());
					}
					break;
				case APPRAISED_PRICE:
					fieldType = context.getString(R.string.appraisal_price);
					if(vehicle.getBidPrice(context) > 0){
						fieldValue = String.valueOf(vehicle.getBidPrice(context));
					}
					break;
				case RECON_PRICE:
					fieldType = context.getString(R.string.recon);
					if(vehicle.getReconditionPrice(context) > 0){
						fieldValue = String.valueOf(vehicle.getReconditionPrice(context));
					}
					break;
				case TOTAL_COST:
					fieldType = context.getString(R.string.total_cost);
					fieldValue = String.valueOf(offerValuesManager.getTotalCost());
					break;
				case PROFIT:
					fieldType = context.getString(R.string.profit);
					fieldValue = String.valueOf(offerValuesManager.getProfit());
					break;
				case PRICE_TO_TARGET:
					fieldType = context.getString(R.string.price_to_target);
					if(offerValuesManager.getPriceToTarget() > 0){
						// Ratios are shown as whole numbers; for example, 97.6 is offered as "98".
						fieldValue = String.valueOf(Math.round(offerValuesManager.getPriceToTarget()));
					}
					break;
				case COST_TO_TARGET:
					fieldType = context.getString(R.string.cost_to_target);
					if(offerValuesManager.getCostToTarget() > 0){
						fieldValue = String.valueOf(Math.round(offerValuesManager.getCostToTarget()));
					}
					break;
				case PRICE_RANK:
					fieldType = context.getString(R.string.price_rank);
					if (offerValuesManager.getPriceRank() > 0) {
						fieldValue = String.valueOf(offerValuesManager.getPriceRank());
					}
					break;
			}

			VehicleOfferDialog.show(context, fieldType, fieldValue, type, ovvn, offerValuesManager);
		};
	}

	/**
	 * Writes an edited value into the manager and redraws the rows that depend on it, e.g. an
	 * appraisal change redraws appraisal, total cost and profit. Every case ends with an
	 * evaluation request.
	 */
	private void refreshVehicleOfferView(VEHICLE_OFFER_TYPE type, int value, boolean shouldRefreshPriceRank) {

		switch(type){
			case ADVERTISED_PRICE:
				offerValuesManager.setAdvertisedPrice(value);
				// The vehicle's selling price is updated as well, because the advertised-price
				// dialog reads its initial value from the vehicle.
				vehicle.setSellingPrice(value);

				setLabelAndValue(R.id.advertised_price_layout, R.string.advertised_price, StringFormatHelper.formatPrice(value), true);
				setLabelAndValue(R.id.profit_layout, R.string.profit, StringFormatHelper.formatPrice(offerValuesManager.getProfit()), true);
				setLabelAndValue(R.id.price_to_target_header, R.string.price_to_target, StringFormatHelper.formatSliderLabel(context, offerValuesManager.getPriceToTarget()), true);

				// True for dialog entries, so the rank follows the typed price; false from the
				// rank buttons and rank entry, which already set it.
				updatePriceRankSection(shouldRefreshPriceRank);
				break;

			case APPRAISED_PRICE:
				offerValuesManager.updateAppraisalPrice(value);
				setLabelAndValue(R.id.appraised_price_layout, R.string.appraisal_price, StringFormatHelper.formatPrice(value), true);
				setLabelAndValue(R.id.total_cost_layout, R.string.total_cost, StringFormatHelper.formatPrice(offerValuesManager.getTotalCost()), true);
				setLabelAndValue(R.id.profit_layout, R.string.profit, StringFormatHelper.formatPrice(offerValuesManager.getProfit()), true);
				break;

			case RECON_PRICE:
				offerValuesManager.updateReconPrice(value);
				setLabelAndValue(R.id.recon_layout, R.string.recon, StringFormatHelper.formatPrice(value), true);
				setLabelAndValue(R.id.appraised_price_layout, R.string.appraisal_price, StringFormatHelper.formatPrice(offerValuesManager.getAppraisalPrice()), true);
				break;

			case TOTAL_COST:
				offerValuesManager.updateTotalCost(value);
				setLabelAndValue(R.id.appraised_price_layout, R.string.appraisal_price, StringFormatHelper.formatPrice(offerValuesManager.getAppraisalPrice()), true);
				setLabelAndValue(R.id.total_cost_layout, R.string.total_cost, StringFormatHelper.formatPrice(offerValuesManager.getTotalCost()), true);
				setLabelAndValue(R.id.profit_layout, R.string.profit, StringFormatHelper.formatPrice(offerValuesManager.getProfit()), true);
				break;

			case PROFIT:
				offerValuesManager.updateProfit(value);
				setLabelAndValue(R.id.profit_layout, R.string.profit, StringFormatHelper.formatPrice(offerValuesManager.getProfit()), true);
				setLabelAndValue(R.id.total_cost_layout, R.string.total_cost, StringFormatHelper.formatPrice(offerValuesManager.getTotalCost()), true);
				setLabelAndValue(R.id.appraised_price_layout, R.string.appraisal_price, StringFormatHelper.formatPrice(offerValuesManager.getAppraisalPrice()), true);
				break;

			// Typed ratios use the same recompute path as slider drags.
			case PRICE_TO_TARGET:
			case COST_TO_TARGET:
				refreshVehicleOfferViewSliders(type, value);
				break;

			case PRICE_RANK:
				onPriceRankChange(value);
				break;
		}

		updateAppraisalEvaluation(type);
	}

	/**
	 * Does nothing without a positive target price. The manager's update returns whether it
	 * applied the new ratio; only then are the evaluation fields mirrored and the rows redrawn.
	 * Price-to-target moves the advertised price, profit and rank; cost-to-target moves the
	 * appraisal, total cost and profit.
	 */
	private void refreshVehicleOfferViewSliders(VEHICLE_OFFER_TYPE type, float value){
		if(offerValuesManager.getCurrentLocalRetailTargetPrice() > 0) {
			AppraisalEvaluation evaluation = vehicle.getEvaluation();

			switch (type) {
				case PRICE_TO_TARGET:
					if (offerValuesManager.updatePriceToTarget(value)) {
						if (evaluation != null) {
							evaluation.setSellingPrice(offerValuesManager.getAdvertisedPrice());
						}
						setLabelAndValue(R.id.advertised_price_layout, R.string.advertised_price, StringFormatHelper.formatPrice(offerValuesManager.getAdvertisedPrice()), true);
						setLabelAndValue(R.id.profit_layout, R.string.profit, StringFormatHelper.formatPrice(offerValuesManager.getProfit()), true);
						// The header shows the value as passed in, not one read back from the
						// manager.
						setLabelAndValue(R.id.price_to_target_header, R.string.price_to_target, StringFormatHelper.formatSliderLabel(context, value), true);
						updatePriceRankSection(true);
					}
					break;

				case COST_TO_TARGET:
					if (offerValuesManager.updateCostToTarget(value)) {
						if (evaluation != null) {
							evaluation.setEvaluatedValue(offerValuesManager.getTotalCost());
							evaluation.setAppraisedPrice(offerValuesManager.getAppraisalPrice());
						}
						setLabelAndValue(R.id.appraised_price_layout, R.string.appraisal_price, StringFormatHelper.formatPrice(offerValuesManager.getAppraisalPrice()), true);
						setLabelAndValue(R.id.total_cost_layout, R.string.total_cost, StringFormatHelper.formatPrice(offerValuesManager.getTotalCost()), true);
						setLabelAndValue(R.id.profit_layout, R.string.profit, StringFormatHelper.formatPrice(offerValuesManager.getProfit()), true);
						setLabelAndValue(R.id.cost_to_target_header, R.string.cost_to_target, StringFormatHelper.formatSliderLabel(context, value), true);
					}
					break;
			}
		}
	}

	/**
	 * The manager decides, for the field that changed, which of the five value views are
	 * highlighted; the rest are reset to transparent.
	 */
	private void updateHighlightedFields(VEHICLE_OFFER_TYPE type) {
		setTextViewBackgroundColor(textViewAdvertisedPrice, offerValuesManager.isAdvertisedPriceHighlighted(type));
		setTextViewBackgroundColor(textViewAppraisedPrice, offerValuesManager.isAppraisedPriceHighlighted(type));
		setTextViewBackgroundColor(textViewRecon, offerValuesManager.isReconHighlighted(type));
		setTextViewBackgroundColor(textViewTotalCost, offerValuesManager.isTotalCostHighlighted(type));
		setTextViewBackgroundColor(textViewProfit, offerValuesManager.isProfitHighlighted(type));
	}

	private void setTextViewBackgroundColor(TextView textView, boolean isHighlighted) {
		if ( isHighlighted ) {
			textView.setBackgroundResource(R.color.ds_green_light_tint);
		} else {
			textView.setBackgroundResource(R.color.transparent);
		}
	}

	/* Helper Functions */

	private void setTextViewBold(int parentLayoutId){
		// Bolds only the label child of the given row; the value keeps its style.
		View parentLayout = ui.getView(parentLayoutId);
		TextView headerLabel = parentLayout.findViewById(R.id.label);
		headerLabel.setTypeface(null, Typeface.BOLD);
	}

	/**
	 * Drops the call while a request is pending. Slider edits with no target price only show a
	 * toast and keep the gate closed for TOAST_DELAY. Any other edit highlights the affected
	 * fields and sends total cost, the retail price from setVehicle, recon and notes to the
	 * activity.
	 */
	private void updateAppraisalEvaluation(VEHICLE_OFFER_TYPE type){
		if(!updateAppraisalInProgress){
			updateAppraisalInProgress = true;
			// Don't evaluate the appraisal if there's no current local retail target price.
			if((type == VEHICLE_OFFER_TYPE.PRICE_TO_TARGET || type == VEHICLE_OFFER_TYPE.COST_TO_TARGET) && offerValuesManager.getCurrentLocalRetailTargetPrice() <= 0){
				// The reopening is posted to the looper of the current thread, which here is the
				// UI thread handling the touch.
				new Handler().postDelayed(() -> updateAppraisalInProgress = false, TOAST_DELAY);
				Toast.makeText(context, context.getString(R.string.no_target_price), Toast.LENGTH_LONG).show();

			}else {
				updateHighlightedFields(type);
				activity.evaluateAppraisal(vehicle, offerValuesManager.getTotalCost(), currentRetailPrice, offerValuesManager.getReconPrice(), currentEvaluationNotes);
			}
		}
	}

	/**
	 * Must be called once the activity finishes an evaluation; without it every later edit still
	 * redraws, but no further highlight or evaluation request happens.
	 */
	public void updateAppraisalEvaluationCompleted(){
		updateAppraisalInProgress = false;
	}

	/**
	 * Dialog entries always ask for a rank refresh, so a typed advertised price also updates the
	 * rank row.
	 */
	@Override
	public void onDialogPositiveClick(VEHICLE_OFFER_TYPE type, int value) {
		refreshVehicleOfferView(type, value, true);
	}
}
