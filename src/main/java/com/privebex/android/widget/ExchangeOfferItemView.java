/*
 * Shows one offer in a list row. A constructor inflates the offer layout into this view and wraps
 * it in a ViewHolder, and setVehicle writes the offer price and dealer name taken from an
 * OfferItem.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.OfferItem;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class ExchangeOfferItemView extends LinearLayout {
	private Context context;
	private OfferItem vehicle;
	private ViewHolder ui;
	
	public ExchangeOfferItemView(Context appContext) {
		super(appContext);
		init(appContext, null);
	}
	
	public ExchangeOfferItemView(Context appContext, AttributeSet attrs) {
		super(appContext, attrs);
		init(appContext, attrs);
	}
	
	public ExchangeOfferItemView(Context appContext, AttributeSet attrs, int defStyle) {
		super(appContext, attrs, defStyle);
		init(appContext, attrs);
	}
	
	private void init(Context appContext, AttributeSet attrs) {
		context = appContext;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_exchange_offer_item, this, true);
		ui = new ViewHolder(this);
	}
	
	public void setVehicle(OfferItem vhcl) {
		vehicle = vhcl;
		
		// The price is passed through formatPriceWithNAForZero and prefixed with "Offer: ". The
		// two setters stay public, so callers can also set either label directly.
		setOffer("Offer: " + StringFormatHelper.formatPriceWithNAForZero(vehicle.getOfferPrice()));
		setExchangeDealerName(vehicle.getDealerName());
	}
	
	/**
	 * Takes any CharSequence, so styled text can be shown as the offer.
	 */
	public void setOffer(CharSequence offer) {
		ui.getTextView(R.id.exchangeOffer).setText(offer);
	}
	
	public void setExchangeDealerName(String dealerName) {
		ui.getTextView(R.id.exchangeDealerName).setText(dealerName);
	}
}
