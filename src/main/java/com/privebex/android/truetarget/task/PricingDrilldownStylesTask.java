package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.web.WebServiceResponse;

/**
 * Gets the pricing drill down styles on a background thread and returns the
 * WebServiceResponse from the remote vehicle repository.
 */
public class PricingDrilldownStylesTask extends BackgroundAsyncTask<Object, Void, WebServiceResponse> {

    /*
     * Repository used to retrieve data
     */
    private RemoteVehicleRepository remoteVehicleRepository;

    /*
     * Constructor
     */
    public PricingDrilldownStylesTask() {
        super();
        TAG = PricingDrilldownStylesTask.class.getSimpleName();
    }

    /*
     * Method called by caller to start the async task[UI Thread]
     */
    @SuppressWarnings("unchecked")
    public void call(final String mmtEid, final String modelName, final boolean includeResale, final boolean includePolk) {
        // Arguments are passed as Objects and cast back by position in doInBackground. Changing
        // this order means changing those casts.
        this.execute(mmtEid, modelName, includeResale, includePolk);
    }

    /*
     * Perform work on a background thread
     */
    @Override
    protected WebServiceResponse doInBackground(final Object... params) {
        Log.v(TAG, "doInBackground");
        String mmtEid = (String) params[0];
        String modelName = (String) params[1];
        // call() takes primitive booleans, so when started through call() these values are never
        // null and the unboxing cannot fail.
        boolean includeResale = (Boolean) params[2];
        boolean includePolk = (Boolean) params[3];
        return getRemoteVehicleRepository().getPricingDrilldownStyles(mmtEid, modelName, includeResale, includePolk);
    }

    /*
     * Returns the repository used to retrieve data
     */
    protected RemoteVehicleRepository getRemoteVehicleRepository() {
        if (remoteVehicleRepository == null) {
            remoteVehicleRepository = Repository.getInstance(RemoteVehicleRepository.class,
                    TrueTargetApplication.getContext());
        }

        return remoteVehicleRepository;
    }
}
