/*
 * Transfers an inventory vehicle on a background thread: the single InventoryTransfer given to
 * call goes to a web vehicle repository, and that repository's Boolean becomes the task result.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.InventoryTransfer;
import com.privebex.android.truetarget.repository.web.WebVehicleRepository;

public class MoveInventoryVehicleTask extends BackgroundAsyncTask<InventoryTransfer, Void, Boolean> {

	/*
	 * Constructor
	 */
	public MoveInventoryVehicleTask() {
		super();
		TAG = MoveInventoryVehicleTask.class.getSimpleName();
	}
	
	/*
	 * Method called by caller to start the async task[UI Thread]
	 */
	@SuppressWarnings("unchecked")
	public void call(final InventoryTransfer transition) {
		this.execute(transition);
	}

	/*
	 * Perform work on a background thread
	 */
	@Override
	protected Boolean doInBackground(final InventoryTransfer... params) {
		Log.v(TAG, "doInBackground");
		
		InventoryTransfer inventoryTransfer = params[0];
	
		// A new WebVehicleRepository is built on each run instead of coming from
		// Repository.getInstance, so nothing is cached between runs.
		WebVehicleRepository repository = 
			new WebVehicleRepository(TrueTargetApplication.getContext());
		return repository.moveInventoryVehicle(inventoryTransfer);
	}
}
