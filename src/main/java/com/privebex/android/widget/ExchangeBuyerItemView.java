/*
 * Fills one list row for a vehicle on the exchange. A constructor inflates the row layout into
 * this LinearLayout and wraps it in a ViewHolder. setVehicle then stores the vehicle, and
 * setValues copies its title, style, distance, odometer, fee, offer state, condition badges,
 * thumbnail and notification dot into the child views. Several branches set text or visibility
 * only in some cases, so a view keeps what it showed before when no branch matches.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.ExchangeBuyerVehicle;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class ExchangeBuyerItemView extends LinearLayout {
	private Context context;
	private ExchangeBuyerVehicle vehicle;
	private ViewHolder ui;
	
	public ExchangeBuyerItemView(Context appContext) {
		super(appContext);
		init(appContext, null);
	}
	
	public ExchangeBuyerItemView(Context appContext, AttributeSet attrs) {
		super(appContext, attrs);
		init(appContext, attrs);
	}
	
	public ExchangeBuyerItemView(Context appContext, AttributeSet attrs, int defStyle) {
		super(appContext, attrs, defStyle);
		init(appContext, attrs);
	}
	
	/**
	 * Every constructor ends here. Inflating with attachToRoot true adds the layout's views as
	 * children of this view, and the ViewHolder is created afterwards so it gets the populated
	 * view.
	 */
	private void init(Context appContext, AttributeSet attrs) {
		context = appContext;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_exchange_vehicle_item, this, true);
		ui = new ViewHolder(this);
	}
	
	/**
	 * Must be given a non-null vehicle before the row is shown. All values are copied into the
	 * views at once, so later changes to the object do not appear until this is called again.
	 */
	public void setVehicle(ExchangeBuyerVehicle vhcl) {
		vehicle = vhcl;
		
		setValues();
	}
	
	private void setValues() {
		ui.getTextView(R.id.vehicleYearMakeModel).setText(vehicle.getTitle());
		ui.getTextView(R.id.vehicleHeaderStyle).setText(vehicle.getStyle());
		
		TextView odometerReading = ui.getTextView(R.id.vehicleHeaderOdometer);
		TextView distance = ui.getTextView(R.id.vehicleHeaderDistance);
		// The unit label is matched to "mi" or "km" ignoring case; any other label leaves both the
		// distance and the odometer text untouched. The distance string is parsed as a double and
		// cast to int, which truncates, so "12.7" shows as 12; text that does not parse makes
		// parseDouble throw out of setVehicle.
		if("mi".equalsIgnoreCase(vehicle.getOdometer_type_label())) { //obtain mileage readings
			if(vehicle.getDealer().getDistance() != null)
				distance.setText(String.format(context.getString(R.string.distance_colon) + " %s " + context.getString(R.string.odometer_miles), 
						StringFormatHelper.formatMileageWithoutUnit((int)Double.parseDouble(vehicle.getDealer().getDistance().getMiles()))));
			else distance.setText(context.getString(R.string.distance_unknown));
			
			odometerReading.setText(String.format(context.getString(R.string.header_odometer_format) + " " + context.getString(R.string.odometer_miles),
					StringFormatHelper.formatMileageWithoutUnit(vehicle.getMileage())));
		} else if("km".equalsIgnoreCase(vehicle.getOdometer_type_label())) { //obtain kilometer readings
			if(vehicle.getDealer().getDistance() != null)
				distance.setText(String.format(context.getString(R.string.distance_colon) + " %s " + context.getString(R.string.odometer_kilometers), 
						StringFormatHelper.formatMileageWithoutUnit((int)Double.parseDouble(vehicle.getDealer().getDistance().getKilometers()))));
			else distance.setText(context.getString(R.string.distance_unknown));
			
			odometerReading.setText(String.format(context.getString(R.string.header_odometer_format) + " " + context.getString(R.string.odometer_kilometers),
					StringFormatHelper.formatMileageWithoutUnit(vehicle.getMileage())));
		}
		
		TextView buyerFee = ui.getTextView(R.id.vehicleHeaderBuyerFee);
		// A zero fee hides the label with GONE; a nonzero fee only sets the text and does not
		// change visibility.
		if (vehicle.getTrade_fee() != 0) {
			buyerFee.setText(StringFormatHelper.formatPriceWithNAForZero(vehicle.getTrade_fee()) + " " + context.getString(R.string.exchange_buyer_fee));
		} else {
			buyerFee.setVisibility(View.GONE);
		}

		TextView exchangeVeh = ui.getTextView(R.id.vehicleOfferCountered);
		// A counter offer shows only when one exists, there is no own offer and no bid was
		// rejected. Otherwise an own offer with a non-null price shows as pending; failing that,
		// the starting price and then the buy-now price are used if nonzero. With both at zero the
		// label is left unchanged.
		if (vehicle.getAuction().getOffer_data() != null && 
			vehicle.getAuction().getOffer_data().getCounter_offer() != null && 
			vehicle.getAuction().getOffer_data().getOffer() == null &&
			vehicle.getAuction().getRejected_bid() == null) {
			exchangeVeh.setText("Counter Offer: " + StringFormatHelper.formatPriceWithNAForZero(vehicle.getAuction().getOffer_data().getCounter_offer().getPrice()));
		} else if (vehicle.getAuction().getOffer_data() != null && vehicle.getAuction().getOffer_data().getOffer() != null && vehicle.getAuction().getOffer_data().getOffer().getPrice() != null) {
			exchangeVeh.setText(context.getString(R.string.exchange_offer_pending) + " " + StringFormatHelper.formatPriceWithNAForZero(vehicle.getAuction().getOffer_data().getOffer().getPrice()));			
		} else {
			if (vehicle.getAuction().getStart_now() != 0) {
				exchangeVeh.setText("Starting Price: " + StringFormatHelper.formatPrice(vehicle.getAuction().getStart_now()));				
			} else if (vehicle.getAuction().getBuy_now() != 0) {
				exchangeVeh.setText(context.getString(R.string.exchange_buy_now) + " " + StringFormatHelper.formatPrice(vehicle.getAuction().getBuy_now()));
			}
		}
		// The condition must be non-null and is compared exactly, case included; any value other
		// than the three listed leaves the cpo label as it was.
		if (vehicle.getCondition().equals("Used - CPO Eligible")) {
			ui.getTextView(R.id.cpo).setText(context.getString(R.string.exchange_cpoe));
		} else if (vehicle.getCondition().equals("Certified Preowned")) {
			ui.getTextView(R.id.cpo).setText(context.getString(R.string.exchange_cpo));
		} else if (vehicle.getCondition().equals("Preowned")) {
			ui.getTextView(R.id.cpo).setVisibility(View.GONE);
		}

		// The condition-report badge shows only when the report type equals the localized
		// exchange_cr string; a missing auction or report falls back to the other badge.
		if (vehicle.getAuction() != null && vehicle.getAuction().getCondition_report() != null && context.getString(R.string.exchange_cr).equals(vehicle.getAuction().getCondition_report().getType())) {
			ui.getTextView(R.id.sd).setBackgroundColor(getResources().getColor(R.color.exchange_cr_color));
			ui.getTextView(R.id.sd).setText(context.getString(R.string.exchange_cr));
		} else {
			ui.getTextView(R.id.sd).setBackgroundColor(getResources().getColor(R.color.exchange_sd_color));
			ui.getTextView(R.id.sd).setText(context.getString(R.string.exchange_sd));
		}
		
		if (vehicle.getWishlist() == 1) {
			ui.getImageView(R.id.wishlist).setVisibility(View.VISIBLE);
		} else {
			ui.getImageView(R.id.wishlist).setVisibility(View.GONE);
		}
		
		// Only the first media entry is rendered. A null or empty list, or a null first entry,
		// shows the inactive camera icon instead.
		ImageViewTarget targetView = ui.getImageViewTarget(R.id.vehicle_thumbnail);
        if (vehicle.getMedia() != null && vehicle.getMedia().size() > 0 && vehicle.getMedia().get(0) != null) {
            ((Media)(vehicle.getMedia().get(0))).render(targetView, 95);
        } else {
            targetView.setImageResource(R.drawable.camera_header_icon_inactive);
        }
		
		// The flag is read per vehicle under "exchange.notification" plus the eid, with true
		// passed as the default, so a vehicle with no stored flag shows the dot. INVISIBLE keeps
		// the dot's space in the row, unlike GONE.
		if(Prefs.get(context).getBoolean("exchange.notification"+vehicle.getEid(),true)){
			ui.getImageView(R.id.bluedot).setVisibility(View.VISIBLE);
		}else{
			ui.getImageView(R.id.bluedot).setVisibility(View.INVISIBLE);
		}
	}
}
