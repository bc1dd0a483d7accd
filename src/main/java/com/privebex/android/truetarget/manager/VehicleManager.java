/*
 * Creates appraisals and inventory records for the calling screen and reports each result to one
 * registered listener per kind. createAppraisal runs the web request, the database save and the
 * history-report download on a worker thread, then posts to a Handler. Unless the activity is
 * finishing, that Handler makes a valid appraisal the application's current vehicle, sets its
 * country and odometer label, and passes the appraisal or null to the appraisal listener. The
 * appraisal field is shared between that thread and the Handler. createInventory forwards the task
 * response to the inventory listener, and getVehicleRecall opens a recall lookup for the current
 * vehicle.
 */
package com.privebex.android.truetarget.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.SimpleVehicle;
import com.privebex.android.truetarget.InternalBrowserActivity;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.SimpleVehicleResponse;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalType;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.StyleCategory;
import com.privebex.android.truetarget.domain.User;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.LocalHistoryReportRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;
import com.privebex.android.truetarget.repository.web.WebVehicleRepository;
import com.privebex.android.truetarget.task.CreateInventoryTask;

public class VehicleManager {
	private static final String TAG = "VehicleManager";

	private Activity activity;
	private DealerHelper mDealerHelper;
	/**
	 * Written by the worker thread in createAppraisal and read afterwards by its Handler; a second
	 * call before the first finishes replaces it.
	 */
	private AppraisalVehicle appraisal;
	private WebVehicleRepository webVehicleRepo;
	private DbVehicleRepository dbVehicleRepo;
	private TrueTargetApplication app;
	/**
	 * Created lazily by the getOn...ResponseListener methods, so the listener setters and the
	 * did... methods always get a holder.
	 */
	OnAddAppraisalListenerInfo mAddAppraisalResponseListenerInfo;
	OnAddInventoryListenerInfo mAddInventoryResponseListenerInfo;

	public VehicleManager(Context context) {
		// The cast throws ClassCastException unless the context is an Activity, which is later
		// needed for isFinishing and startActivity.
		this.activity = (Activity) context;
		this.mDealerHelper = new DealerHelper(activity);
		this.webVehicleRepo = new WebVehicleRepository(activity);
		this.dbVehicleRepo = new DbVehicleRepository(activity);
		this.app = (TrueTargetApplication) activity.getApplicationContext();
	}

	/**
	 * Same as the full overload with all four appraisal flags false.
	 */
	public void createAppraisal(StyleCategory style, String vin, int mileage) {
		createAppraisal(style, vin, mileage, false, false, false, false);
	}

	public void createAppraisal(final StyleCategory style,
			final String vin, final int mileage,
			final boolean isSightUnseen, final boolean isLeaseReturn,
			final boolean isRental, final boolean isRetailEligible) {
		final SharedPreferences prefs = Prefs.get(activity);
		// A Handler built with no Looper binds to the calling thread's looper, so createAppraisal
		// must run on a looper thread; handleMessage then runs back on that thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// When the activity is finishing, the result is dropped and no listener is called,
				// not even with null.
				if (!activity.isFinishing()) {
					if (appraisal != null && appraisal.isValid()) {
						app.setCurrentVehicle(appraisal);
						// Reads back the vehicle just stored so that country and odometer label
						// are set on the instance the application now holds.
						Vehicle vehicle = app.getCurrentVehicle();
						// The stored country preference wins; otherwise the selected dealer's
						// country, or "USA" when there is no user or dealer.
						String country = prefs.getString(
								"sync.selected_country",
								getSelectedDealerCountry());
						vehicle.setCountryAbbrev(country);
						// For example "CAN" or "can" gives "K", while "USA" or any other country
						// gives "Y".
						vehicle.setOdometerLabelType(country
								.equalsIgnoreCase("CAN") ? "K" : "Y");
						didCreateAppraisal(appraisal);
						
						// The timed analytics group starts only on success, after the listener has
						// returned.
						app.getAnalytics().timedTaskGroupStart("add_appraisal_task_group");
					} else {
						didCreateAppraisal(null);
					}
				}
			}
		};
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Uses the TRADE label when no type is stored, then maps the label back to an
				// AppraisalType for the request.
				String appraisalType = prefs.getString("sync.appraisal_type", AppraisalType.TRADE.getLabel());
				String dealerId = mDealerHelper.getNewAppraisalDealerSetting();
				appraisal = webVehicleRepo.createAppraisal(style, vin, mileage,
						AppraisalType.getValueOfLabel(appraisalType), dealerId,
						isSightUnseen, isLeaseReturn, isRental, isRetailEligible);
				
				if (appraisal != null && appraisal.isValid()) {
					// save the appraisal
					if (dbVehicleRepo.saveAppraisal(appraisal)) {
						// download, and save the history reports locally
	        			LocalHistoryReportRepository history = Repository.getInstance(LocalHistoryReportRepository.class, activity);
	        			// History reports are downloaded only when the database save returned
	        			// true; a failed save still leaves the appraisal valid for the Handler.
	        			history.saveHistoryReports(appraisal);
					}
				}
				
				// Sent on every path, so the Handler always decides between delivering the
				// appraisal and delivering null.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	public void createInventory(SimpleVehicle vehicle) {
		// The task's response, after the superclass onPostExecute, is passed unchanged to the
		// inventory listener.
		new CreateInventoryTask() {
			@Override
			protected void onPostExecute(SimpleVehicleResponse rsp) {
				super.onPostExecute(rsp);
				didCreateInventory(rsp);
			}
		}.call(vehicle);
	}
	
	/**
	 * A null argument tells the listener that creation failed; with no listener set the result is
	 * discarded.
	 */
	private void didCreateAppraisal(AppraisalVehicle appraisal) {
		OnAddAppraisalListenerInfo l = getOnAddAppraisalResponseListener();
		if (l.mAddAppraisalResponseListener != null) {
			l.mAddAppraisalResponseListener.onAddAppraisalResponse(appraisal);
		}
	}
	
	private void didCreateInventory(SimpleVehicleResponse response) {
		OnAddInventoryListenerInfo l = getOnAddInventoryResponseListener();
		if (l.mAddInventoryResponseListener != null) {
			l.mAddInventoryResponseListener.onAddInventoryResponse(response);
		}
	}

	/**
	 * Gets country of the selected dealer (if there is one)
	 *
	 * @return dealer country, or "USA" if no dealer is selected
	 */
	private String getSelectedDealerCountry() {
		User user = app.getUser_2();
		if (user != null) {
			Dealer dealer = user.getCurrentlySelectedDealer();
			if (dealer != null) {
				return dealer.getDealerCountry();
			}
		}
		return "USA";
	}

	/**
	 * Creates the holder on first use and returns the same instance afterwards.
	 */
	OnAddAppraisalListenerInfo getOnAddAppraisalResponseListener() {
		if (mAddAppraisalResponseListenerInfo != null) {
			return mAddAppraisalResponseListenerInfo;
		}
		mAddAppraisalResponseListenerInfo = new OnAddAppraisalListenerInfo();
		return mAddAppraisalResponseListenerInfo;
	}

	/**
	 * Sets callback for add appraisal response
	 *
	 * @param listener call when add appraisal is complete
	 */
	public void setAddAppraisalResponseListener(
			OnAddAppraisalResponseListener listener) {
		// Replaces any earlier listener, since the holder keeps only one; passing null stops
		// delivery.
		OnAddAppraisalListenerInfo l = getOnAddAppraisalResponseListener();
		l.mAddAppraisalResponseListener = listener;
	}
	
	/**
	 * Listener info for add appraisal response
	 */
	static class OnAddAppraisalListenerInfo {
		private OnAddAppraisalResponseListener mAddAppraisalResponseListener;
	}
	
	/**
	 * Interface for add appraisal response
	 */
	public interface OnAddAppraisalResponseListener {
		void onAddAppraisalResponse(AppraisalVehicle appraisal);
	}
	
	OnAddInventoryListenerInfo getOnAddInventoryResponseListener() {
		if (mAddInventoryResponseListenerInfo != null) {
			return mAddInventoryResponseListenerInfo;
		}
		mAddInventoryResponseListenerInfo = new OnAddInventoryListenerInfo();
		return mAddInventoryResponseListenerInfo;
	}

	/**
	 * Sets callback for add inventory response
	 *
	 * @param listener call when add inventory is complete
	 */
	public void setAddInventoryResponseListener(
			OnAddInventoryResponseListener listener) {
		OnAddInventoryListenerInfo l = getOnAddInventoryResponseListener();
		l.mAddInventoryResponseListener = listener;
	}
	
	/**
	 * Listener info for add inventory response
	 */
	static class OnAddInventoryListenerInfo {
		private OnAddInventoryResponseListener mAddInventoryResponseListener;
	}
	
	/**
	 * Interface for add inventory response
	 */
	public interface OnAddInventoryResponseListener {
		void onAddInventoryResponse(SimpleVehicleResponse response);
	}
	
	public void getVehicleRecall() {
		// The current vehicle's VIN is appended as the vin query parameter, and the page opens in
		// InternalBrowserActivity under the lookup_recall title.
		String url = "https://vinrcl.safercar.gov/vin/?vin="+app.getCurrentVehicle().getVin();
		Intent intent = new Intent(activity, InternalBrowserActivity.class);
		intent.putExtra(InternalBrowserActivity.EXTRA_TITLE, app.getString(R.string.lookup_recall));
		intent.putExtra(InternalBrowserActivity.EXTRA_URL, url);
		activity.startActivity(intent);
	}
}
