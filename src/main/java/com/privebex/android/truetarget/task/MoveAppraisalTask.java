/*
 * Moves an appraisal into inventory on a background thread, after checking local inventory for
 * clashes. doInBackground first looks for a local inventory vehicle with the same stock number,
 * then one with the same VIN. A match returns a new result carrying only a duplicate message, and
 * the remote repository is never called. Otherwise the remote repository performs the move; if it
 * returns an inventory vehicle with no duplicate flags, the appraisal is linked to that vehicle's
 * eid and both are saved locally. The two repositories are fetched on first use and cached in
 * fields.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalTransition;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.MoveAppraisalToInventoryResult;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.List;

public class MoveAppraisalTask extends BackgroundAsyncTask<AppraisalTransition, Void, MoveAppraisalToInventoryResult>{

	private static final String DUPLICATE_STOCK_ERROR_MESSAGE = "Stock Number Already Exists";
	/*
	 * Repository used to retrieve data
	 */
	private RemoteVehicleRepository remoteVehicleRepository;

	/*
	 * Repository used to retrieve data
	 */
	private LocalVehicleRepository localVehicleRepository;

	/*
	 * Constructor
	 */
	public MoveAppraisalTask() {
		super();
		TAG = MoveAppraisalTask.class.getSimpleName();
	}

	/*
	 * Method called by caller to start the async task[UI Thread]
	 */
	@SuppressWarnings("unchecked")
	public void call(final AppraisalTransition transition) {
		this.execute(transition);
	}

	/*
	 * Perform work on a background thread
	 */
	@Override
	protected MoveAppraisalToInventoryResult doInBackground(final AppraisalTransition... params) {
		Log.v(TAG, "doInBackground");

		// Only the first transition is read; call always supplies exactly one.
		AppraisalTransition appraisalTransition = params[0];

		//Check for Duplicate Stock#
		MoveAppraisalToInventoryResult transitionResult = new MoveAppraisalToInventoryResult();
		// The stock number check comes first, so when both the stock number and the VIN clash,
		// only the stock message is set.
		if (isDuplicateStockNum(appraisalTransition)) {
			transitionResult.setDuplicateStockMessage(DUPLICATE_STOCK_ERROR_MESSAGE);
		}
		else if (isDuplicateVin(appraisalTransition)){
			transitionResult.setDuplicateVinMessage(String.format("Duplicate VIN [%s] in inventory.", appraisalTransition.getVin()));
		} else {
			//Move Appraisal
			transitionResult = getRemoteVehicleRepository().moveAppraisalToInventory(appraisalTransition);
			// The remote result replaces the locally built one and is returned as is, so the task
			// result can be null; in that case nothing is saved.
			if (transitionResult != null) {
				// Link the appraisal to the new inventory vehicle
				InventoryVehicle inventoryVehicle = transitionResult.getInventoryVehicle();
				// Duplicate flags set by the server also block the local save, so the local store
				// only gains a vehicle the move produced.
				if (inventoryVehicle != null && !transitionResult.isDuplicateVin() && !transitionResult.isDuplicateStock()) {

					AppraisalVehicle appraisalVehicle = appraisalTransition.getAppraisal();
					// The link is set before saveAppraisal, so the stored appraisal carries the
					// new inventory vehicle's eid.
					appraisalVehicle.setVehicleEid(inventoryVehicle.getEid());

					// Save Appraisal and Inventory
					getLocalVehicleRepository().saveAppraisal(appraisalVehicle);
					getLocalVehicleRepository().saveInventory(inventoryVehicle);
				}
			}
		}
		return transitionResult;
	}

	private boolean isDuplicateStockNum(AppraisalTransition appraisalTransition){
		// Any non-empty match list counts as a duplicate; a null or empty list means no clash.
		// isDuplicateVin below applies the same rule to the VIN.
		List<InventoryVehicle> list = getLocalVehicleRepository().getInventoryVehicleByStockNumber(appraisalTransition.getStockNumber());
		if (list == null || list.size() == 0) {
			return false;
		}

		return true;
	}

	private boolean isDuplicateVin(AppraisalTransition appraisalTransition){
		List<InventoryVehicle> list = getLocalVehicleRepository().getInventoryVehicleByVin(appraisalTransition.getVin());
		if (list == null || list.size() == 0) {
			return false;
		}

		return true;
	}

	/*
	 * Returns the repository used to retrieve vehicle data
	 */
	protected RemoteVehicleRepository getRemoteVehicleRepository() {
		if (remoteVehicleRepository == null) {
			remoteVehicleRepository = Repository.getInstance(RemoteVehicleRepository.class,
					TrueTargetApplication.getContext());
		}

		return remoteVehicleRepository;
	}

	/*
	 * Returns the repository used to retrieve vehicle data
	 */
	protected LocalVehicleRepository getLocalVehicleRepository() {
		if (localVehicleRepository == null) {
			localVehicleRepository = Repository.getInstance(LocalVehicleRepository.class,
					TrueTargetApplication.getContext());
		}

		return localVehicleRepository;
	}
}
