/*
 * Merges vehicle relationship data from a remote call into the locally stored valuation of a
 * dealer's inventory item. call builds the request from the dealer and a result list, then passes
 * the dealer, the request and a fixed endpoint path as untyped arguments. doInBackground therefore
 * depends on that exact order and those types. It loads the local valuation, fetches the remote
 * one, copies relations across by result name, saves the merged valuation and returns it.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.helper.iimHelper.BuySell2Helper;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.iim.BuySell2Valuation;
import com.privebex.android.truetarget.domain.iim.IIMResult;
import com.privebex.android.truetarget.domain.iim.IIMVehicleRelationRequest;
import com.privebex.android.truetarget.repository.LocalIIMRepository;
import com.privebex.android.truetarget.repository.RemoteIIMRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.List;

public class SyncIIMVehicleRelationshipsTask extends BackgroundAsyncTask<Object, Void, BuySell2Valuation> {

    private RemoteIIMRepository remoteIIMRepository;
    private LocalIIMRepository localIIMRepository;

    public SyncIIMVehicleRelationshipsTask() {
        TAG = "SyncIIMVehicleRelationshipsTask";
    }

    /**
     * The argument order must match the casts in doInBackground: the Dealer at index 0, the
     * request at 1 and the path string at 2.
     */
    public void call(Dealer vehicle , List<IIMResult> results) {
        execute(vehicle, BuySell2Helper.getBuySell2VehicleRelationshipsRequest(vehicle, results), "vehicle/relationships");
    }

    @Override
    protected BuySell2Valuation doInBackground(Object... values) {
        Log.v(TAG, "doInBackground");


        Dealer vehicle = (Dealer)values[0];
        IIMVehicleRelationRequest request = (IIMVehicleRelationRequest)values[1];
        String URL = (String)values[2];

        // The local valuation is keyed by the dealer's inventory id and the type of the request's
        // context.
        BuySell2Valuation localBuySell2 = getLocalIIMRepository().getBuySell2Valuation(vehicle.getInventoryId(), request.getContext().getType());
        BuySell2Valuation remoteBuySell2 = getRemoteIIMRepository().getBuySell2Data(request, URL);

        // When the remote call returns null, nothing is saved and the local valuation is returned
        // unmerged.
        if(remoteBuySell2 != null)
        {
            for(int idx = 0; idx < localBuySell2.getResults().size(); idx++)
            {
                // Results are matched by name, and a local result with no remote match keeps its
                // existing relations. For example, if the local results are A and B and the remote
                // holds only B, only B's relations are replaced.
                IIMResult remoteResult = remoteBuySell2.getVehicleRelationByName(localBuySell2.getResults().get(idx).getName());
                if(remoteResult != null)
                    localBuySell2.getResults().get(idx).setVehicleRelations(remoteResult.getVehicleRelations());
            }

            // The save happens once, after every local result has been visited.
            getLocalIIMRepository().saveBuySell2Data(localBuySell2);
        }

        return localBuySell2;
    }

    protected LocalIIMRepository getLocalIIMRepository() {
        if (localIIMRepository == null) {
            localIIMRepository = Repository.getInstance(LocalIIMRepository.class, TrueTargetApplication.getContext());
        }
        return localIIMRepository;
    }

    protected RemoteIIMRepository getRemoteIIMRepository() {
        if (remoteIIMRepository == null) {
            remoteIIMRepository = Repository.getInstance(RemoteIIMRepository.class, TrueTargetApplication.getContext());
        }
        return remoteIIMRepository;
    }

}
