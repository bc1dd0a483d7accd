/*
 * Shows a summary row for a vehicle on the exchange. A constructor inflates the row layout into
 * this view and wraps it in a ViewHolder, and setVehicle writes the title, the VIN and the number
 * of valid sell offers.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class ExchangeItemView extends LinearLayout {
	private Context context;
	private Vehicle vehicle;
	private ViewHolder ui;

	public ExchangeItemView(Context appContext) {
		super(appContext);
		init(appContext, null);
	}

	public ExchangeItemView(Context appContext, AttributeSet attrs) {
		super(appContext, attrs);
		init(appContext, attrs);
	}

	public ExchangeItemView(Context appContext, AttributeSet attrs, int defStyle) {
		super(appContext, attrs, defStyle);
		init(appContext, attrs);
	}

	private void init(Context appContext, AttributeSet attrs) {
		context = appContext;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_exchange_item, this, true);
		ui = new ViewHolder(this);
	}

	/**
	 * The vehicle's valid sell offers and their item list must be non-null, since the offer count
	 * reads the list size.
	 */
	public void setVehicle(Vehicle vhcl) {
		vehicle = vhcl;

		setMakeModelYear();
		setVin(vehicle);
		setOfferCount(vehicle);
	}

	private void setMakeModelYear() {
		ui.getTextView(R.id.exchangeYearMakeModel).setText(vehicle.getTitle());
	}
	
	private void setOfferCount(Vehicle v) {
		TextView offersCountTextView = ui.getTextView(R.id.offersCount);
		
		// Only a count of exactly one uses the singular, so zero shows as "0 Offers" and three as
		// "3 Offers".
		if(v.getValidExchangeSellOffers().getOfferItemsList().size() == 1){
			offersCountTextView.setText(v.getValidExchangeSellOffers().getOfferItemsList().size() + " Offer");

		}else{
			offersCountTextView.setText(v.getValidExchangeSellOffers().getOfferItemsList().size() + " Offers");
		}
	}

	private void setVin(Vehicle v) {
		// Prefixes the display form of the VIN with "VIN " and a space.
		ui.getTextView(R.id.exchangeVin).setText(String.format("VIN %s", v.getVinDisplay()));
	}

}
