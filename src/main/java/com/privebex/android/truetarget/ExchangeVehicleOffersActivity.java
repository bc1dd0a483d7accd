/*
 * Lists the buyer offers for one vehicle, passed in as serialized ExchangeSellOffers, and opens
 * ExchangeOfferDetails for the offer tapped. When there is exactly one offer and details_redirect
 * is not false, the details screen opens straight from onCreate. When that details activity
 * returns with the same request code, this one finishes too, so the user doesn't land on a
 * one-item list.
 */
package com.privebex.android.truetarget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.privebex.android.truetarget.adapter.ExchangeOfferItemAdapter;
import com.privebex.android.truetarget.domain.ExchangeSellOffers;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.OfferItem;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;
import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ExchangeVehicleOffersActivity extends OnlineListActivity {
	
	public final String TAG = "ExchangeVehicleOffersActivity";
	
	ExchangeSellOffers validExchangeSellOffers;
	/**
	 * The request code used for every details launch and matched in onActivityResult.
	 */
	private int requestCode = 1;
	
	String vehicleEid;
	String hostAuctionId;
	Context context;
	/**
	 * Defaults to true; getDataFromBundle overwrites it with the extra, which also defaults to
	 * true when absent.
	 */
	private boolean detailsRedirect = true;
	ViewHolder ui;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.exchange_offers_list);
		
		ui = new ViewHolder(findViewById(android.R.id.content));
		
		context = this;
		
		// Without extras, nothing is loaded and the list stays empty.
		if (getIntent() == null || getIntent().getExtras() == null) {
			return;
		}
		
		getDataFromBundle();
		
		getVehicleDetails(vehicleEid);
		displayList();
		
		// Exactly one offer opens its details at once; with zero or several, the user picks from
		// the list.
		if ((validExchangeSellOffers.getOfferItemsList().size() == 1) && detailsRedirect) {
			startOfferDetails((OfferItem) validExchangeSellOffers.getOfferItemsList().get(0));
		}
	}
	
	@Override
	protected View inflateBinding(LayoutInflater inflater) {
		return inflater.inflate(R.layout.exchange_offers_list, null);
	}
	
	private void getDataFromBundle() {
		Bundle bundle = getIntent().getExtras();
		validExchangeSellOffers = (ExchangeSellOffers) bundle.getSerializable("offers");
		vehicleEid = bundle.getString("vehicle_eid");
		detailsRedirect = bundle.getBoolean("details_redirect", true);
		
		if (validExchangeSellOffers != null) {
			// The auction id comes from the offers object, not from its own extra, and is
			// forwarded to each details launch.
			hostAuctionId = validExchangeSellOffers.getHostAuctionId();
		}
	}
	
	private void getVehicleDetails(String vehicleEid) {
		DbVehicleRepository vdRepo = new DbVehicleRepository(this);		
		InventoryVehicle veh = vdRepo.getInventoryVehicleByEid(vehicleEid);
		if (veh != null) {
			ui.getVehicleHeaderView(R.id.vehicle_header_view).setVehicle(veh);
		}
	}

	private void displayList() {
        // The capacity of 3 is only an initial size; every offer item is copied and cast to
        // OfferItem.
        List<OfferItem> list = new ArrayList<OfferItem>(3);
        // A MergeAdapter wrapping one adapter; onListItemClick reads items back through the list's
        // adapter, so the positions match this single section.
        MergeAdapter adapter = new MergeAdapter();

        for (int i = 0; i < validExchangeSellOffers.getOfferItemsList().size(); i++) {
			list.add((OfferItem) validExchangeSellOffers.getOfferItemsList().get(i));
		}        	
        
        ExchangeOfferItemAdapter<OfferItem> vehicleAdapter = new ExchangeOfferItemAdapter<OfferItem>(this, list);
        adapter.addAdapter(vehicleAdapter);
        this.setListAdapter(adapter);
	}	
	
	  /*
	   * click on list item
	   */
	  @Override
	  protected void onListItemClick(ListView l, View v, int position, long id) {
	    OfferItem item = (OfferItem) l.getAdapter().getItem(position);
	    startOfferDetails(item);
	  }
	  
	  private void startOfferDetails(OfferItem offerItem) {

		  	Intent intent = new Intent(this, ExchangeOfferDetails.class);
			// CLEAR_TOP with NEW_TASK is combined with startActivityForResult, so that this screen
			// can react when the details screen returns.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("vehicle_eid", vehicleEid);
			intent.putExtra("buyer_dealership_name", offerItem.getDealerName());
			intent.putExtra("host_auction_id", hostAuctionId);
			intent.putExtra("offer_id", offerItem.getOfferId());
			// ExchangeOfferDetails reads this extra with getInt.
			intent.putExtra("offer_amount", offerItem.getOfferPrice());
			intent.putExtra("webservice_dealer_eid", offerItem.getBuyerDealerEid());
			intent.putExtra("buyer_user_eid", offerItem.getBuyerUserEid());
			
			startActivityForResult(intent, requestCode);
	  }
	  
		/* 
		 * Handle back button from actionbar
		 */
		@Override
		public boolean onSupportNavigateUp() {
			finish();
			return true;
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Finishes only when the list has a single offer, whatever the result code, so multi-offer
		// lists stay open after a details screen returns.
		if ((requestCode == this.requestCode) && validExchangeSellOffers.getOfferItemsList().size() == 1) {
			finish();
		}
	}

	@Override
	public boolean enableHomeIconActionBack() {
		return true;
	}
	
	@Override
	protected int getSupportLayoutResourceId() {
		// ListView
		return android.R.id.list;
	}
	
}
