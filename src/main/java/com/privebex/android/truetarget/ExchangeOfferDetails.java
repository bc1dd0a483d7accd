/*
 * Shows one buyer's offer on a vehicle and lets the seller counter, reject or accept it. onCreate
 * reads the offer from intent extras, loads the vehicle from the local database, wires the three
 * buttons and, if the vehicle exists, starts a media sync that later refreshes the thumbnail. Each
 * button opens a confirmation alert held in the shared customAlert field. Its positive button
 * starts the matching send task and shows the loading dialog. Every task's onPostExecute calls
 * restartExchange, whatever the result. The counter path passes its amount through the static
 * counterAmount, written by the input dialog and read by postCounter.
 */
package com.privebex.android.truetarget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.LoadingDialog;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.db.DbMediaRepository;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;
import com.privebex.android.truetarget.task.SendSellerAcceptOfferTask;
import com.privebex.android.truetarget.task.SendSellerCounterOfferTask;
import com.privebex.android.truetarget.task.SendSellerRejectOfferTask;
import com.privebex.android.truetarget.task.SyncMediaCollectionTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.MyTextView;
import com.privebex.android.widget.RoundedImageView;

import java.util.List;

public class ExchangeOfferDetails extends OnlineActivity {
  
  public final String TAG = "ExchangeOfferDetails";
  
  /**
   * Filled from intent extras in onCreate, and left null when the activity starts without extras,
   * because onCreate returns early.
   */
  String hostAuctionId, vehicleEid, buyerDealershipName, offerId;
  /**
   * Loaded by vehicleEid from the local repository; null when no such vehicle is stored, in which
   * case onCreate skips the media sync.
   */
  Vehicle currentVehicle;
  String buyerDealerEid;
  String buyerUserEid;
  
  Context context;
  ViewHolder ui;

  /**
   * Kept as a string because the extra is read with getInt and concatenated with "", e.g. 15000
   * becomes "15000"; a missing extra gives getInt's default, so the string is "0".
   */
  private String offerAmount;

  /**
   * A single field shared by all three confirmation alerts; each button click replaces it, and the
   * alert's listeners act on whatever alert the field holds when they run.
   */
  private AlertDialog customAlert;
  /**
   * Static, so its value is shared by every instance; the counter input dialog sets it once the
   * value passes validation, and postCounter reads it.
   */
  private static String counterAmount;
  private LoadingDialog loadingDialog;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.setContentView(R.layout.exchange_detail);

    ui = new ViewHolder(findViewById(android.R.id.content));
    
    loadingDialog = new LoadingDialog(this);
    
    // Kept so the anonymous listeners can pass the activity wherever a Context is needed.
    context = this;

    // Without extras the layout is shown, but no offer data is filled in and initButtons is never
    // reached, so the buttons do nothing.
    if (getIntent() == null || getIntent().getExtras() == null) {
      return;
    }
    Bundle bundle = getIntent().getExtras();
    hostAuctionId = bundle.getString("host_auction_id");
    offerId = bundle.getString("offer_id");
    offerAmount = bundle.getInt("offer_amount") + "";
    buyerDealershipName = bundle.getString("buyer_dealership_name");
    vehicleEid = bundle.getString("vehicle_eid");
    buyerDealerEid = bundle.getString("webservice_dealer_eid");
    buyerUserEid = bundle.getString("buyer_user_eid");
    
    MyTextView dealerName = (MyTextView) findViewById(R.id.dealer_name);
    dealerName.setText(buyerDealershipName);
    
    MyTextView offerAmt = (MyTextView) findViewById(R.id.offer_amount);
    offerAmt.setText(StringFormatHelper.formatPriceWithNAForZero(offerAmount));
    
    // The vehicle has to be loaded before syncMedia runs, because syncMedia dereferences
    // currentVehicle.
    getVehicleDetails(vehicleEid);
    initButtons();

    if (currentVehicle != null) {
      syncMedia(false);
    }
  }
  
  @Override
  protected View inflateBinding(LayoutInflater inflater) {
    return inflater.inflate(R.layout.exchange_detail, null);
  }

  /**
   * Called from each send task's onPostExecute, whatever the result. CLEAR_TOP with SINGLE_TOP
   * removes the activities above an existing ExchangeActivity, including this one, and hands that
   * instance the intent instead of creating a new one.
   */
  private void restartExchange() {
    Intent intent = new Intent(getApplicationContext(), ExchangeActivity.class);
    intent.putExtra("REDIRECT", true);
    intent.putExtra("SHOW_SELL", true);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
  }

/**
 * Each button follows the same pattern: confirm in a non-cancelable custom alert, then on "yes"
 * post the action and show the loading dialog. Counter adds an input dialog before the
 * confirmation.
 */
private void initButtons() {
	MyTextView counter = (MyTextView) findViewById(R.id.counter_button);
	MyTextView reject = (MyTextView) findViewById(R.id.reject_button);
	MyTextView accept = (MyTextView) findViewById(R.id.accept_button);
	
	counter.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A full-screen dialog with a semi-transparent background, with the soft keyboard
			// forced visible so the amount can be typed at once.
			final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.semi_transparent)));
			dialog.setContentView(R.layout.counter_offer_layout);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			dialog.show();
			
			final EditText counterText = (EditText)dialog.findViewById(R.id.editText);
			counterText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            // Accepts the IME search or done action, or a hardware Enter key-down. Any
		            // other action returns false and is left to the editor's default handling.
		            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
		                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
		            	Log.v(TAG, "===done clicked===" + counterText.getText());
		            	
		            	counterAmount = counterText.getText().toString();
		            	
		            	// An empty value or one of zero or less shows an alert and keeps the
		            	// dialog open; returning true consumes the action. For example, "0" is
		            	// refused and "2500" goes on to confirmation.
		            	if (counterAmount.equals("") || Integer.parseInt(counterAmount) <= 0) {
		            		Alerts.showAlert(null, getString(R.string.valid_counter_offer), context);
		            		return true;
		            	}
		        		
		            	// The input dialog is closed before the confirmation opens, so choosing
		            	// "no" later means tapping counter again to re-enter the amount.
		            	dialog.dismiss();
		            	
		            	customAlert = Alerts.getCustomAlert(context);
		        		customAlert.setCancelable(false);
		        		
		        		((TextView) customAlert.findViewById(R.id.alert_text)).setText(String.format(getString(R.string.counter_amount), 
		        				StringFormatHelper.formatPriceWithNAForZero(counterAmount)));
		        		((Button) customAlert.findViewById(R.id.custom_alert_positive_btn)).setText(R.string.yes);
		        		
		        		customAlert.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(new View.OnClickListener() {
		        			@Override
		        			public void onClick(View v) {
		        				// postCounter reads counterAmount at this moment. The loading
		        				// dialog is shown while the task runs, and the task's completion
		        				// then navigates away through restartExchange.
		        				postCounter();
		        				customAlert.dismiss();
		        				loadingDialog.showDialog();
		        			}
		        		});
		        		customAlert.findViewById(R.id.custom_alert_negative_btn).setOnClickListener(new View.OnClickListener() {
		        			@Override
		        			public void onClick(View v) {
		        				customAlert.dismiss();
		        			}
		        		});
		            	
		                return true;
		            }
		            return false;
		        }
		    });
		}
	});
	
	// Reject and accept confirm against the original offerAmount, not any counter amount.
	reject.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			customAlert = Alerts.getCustomAlert(context);
    		customAlert.setCancelable(false);
    		
    		((TextView) customAlert.findViewById(R.id.alert_text)).setText(String.format(getString(R.string.reject_amount), 
    				StringFormatHelper.formatPriceWithNAForZero(offerAmount)));
    		((Button) customAlert.findViewById(R.id.custom_alert_positive_btn)).setText(R.string.yes);
    		
    		customAlert.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				postReject();
    				customAlert.dismiss();
    				loadingDialog.showDialog();
    			}
    		});
    		customAlert.findViewById(R.id.custom_alert_negative_btn).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				customAlert.dismiss();
    			}
    		});
	}
	});
	
	accept.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			customAlert = Alerts.getCustomAlert(context);
    		customAlert.setCancelable(false);
    		
    		((TextView) customAlert.findViewById(R.id.alert_text)).setText(String.format(getString(R.string.accept_amount), 
    				StringFormatHelper.formatPriceWithNAForZero(offerAmount)));
    		((Button) customAlert.findViewById(R.id.custom_alert_positive_btn)).setText(R.string.yes);
    		
    		customAlert.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				postAccept();
    				customAlert.dismiss();
    				loadingDialog.showDialog();
    			}
    		});
    		customAlert.findViewById(R.id.custom_alert_negative_btn).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				customAlert.dismiss();
    			}
    		});
	}
	});
}

	/**
	 * Sets the header from the stored vehicle. Whenever there is no vehicle, or it has no media,
	 * the thumbnail gets the inactive camera icon, which refreshThumbnail may replace after a
	 * successful sync.
	 */
	private void getVehicleDetails(String vehicleEid) {
		DbVehicleRepository vdRepo = new DbVehicleRepository(this);		
		currentVehicle = vdRepo.getInventoryVehicleByEid(vehicleEid);
		if (currentVehicle != null) {
			ui.getVehicleHeaderView(R.id.vehicle_header_view).setVehicle(currentVehicle);
		}
		
		if (currentVehicle == null || currentVehicle.getMediaList() == null || currentVehicle.getMediaList().size() == 0) {
			ui.getImageViewTarget(R.id.vehicle_thumbnail).setImageResource(R.drawable.camera_header_icon_inactive);
		}
	}


  /**
   * Needs a non-null currentVehicle, because the seller's dealer eid comes from it; the buyer's
   * dealer and user eids come from the extras.
   */
  private void postCounter() {
	  new SendSellerCounterOfferTask() {
			@Override
			protected void onPostExecute(Boolean result) {
	          super.onPostExecute(result);
				restartExchange();
			}
	  }.call(offerId, hostAuctionId, vehicleEid, counterAmount,
			  currentVehicle.getDealerEid(), buyerDealerEid, buyerUserEid);
  }
  
  /**
   * Reject and accept send only the offer, auction and vehicle ids.
   */
  private void postReject() {
	  new SendSellerRejectOfferTask() {
			@Override
			protected void onPostExecute(Boolean result) {
	          super.onPostExecute(result);
				restartExchange();
			}
	  }.call(offerId, hostAuctionId, vehicleEid);
  }
  
  private void postAccept() {
	  new SendSellerAcceptOfferTask() {
			@Override
			protected void onPostExecute(Boolean result) {
	          super.onPostExecute(result);
				restartExchange();
			}
	  }.call(offerId, hostAuctionId, vehicleEid);
  }
  
	/* 
	 * Handle back button from actionbar
	 */
	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation just finishes this activity and returns to whatever is below it; returning
		// true marks the event as handled.
		finish();
		
		return true;
	}

	@Override
	public boolean enableHomeIconActionBack() {
		return true;
	}

	/**
	 * Skips syncing entirely while any local media for this vehicle is still waiting to upload.
	 * forceReload clears the vehicle's media sync date before the task runs; onCreate passes
	 * false.
	 */
	private void syncMedia(boolean forceReload) {
		DbMediaRepository mediaRepo = new DbMediaRepository(context);
		List<Media> mediaNotInS3 = mediaRepo.getLocalMediaToUploadForVehicle(currentVehicle.getEid());

		// Only sync when no local media is waiting for upload
		if (mediaNotInS3.size() == 0) {
			if (forceReload) {
				currentVehicle.setMediaSyncDate(null);
			}

			new SyncMediaCollectionTask() {
				@Override
				protected void onPostExecute(Boolean success) {
					super.onPostExecute(success);
					if (success) {
						refreshThumbnail();
					}
				}
			}.call(currentVehicle);
		}
	}
	
	/**
	 * Renders only the first media item into the thumbnail, with the argument 95. With no media
	 * the placeholder icon set in getVehicleDetails stays.
	 */
	private void refreshThumbnail() {
		RoundedImageView thumbnailView = (RoundedImageView) ui.getView(R.id.vehicle_thumbnail);
		List<Media> mediaList = currentVehicle.getMediaList();
		
		if (mediaList != null && mediaList.size() > 0) {
			mediaList.get(0).render(thumbnailView, 95);
		}
	}
  
}
