/*
 * Fetches a remote sell list for a query, query type and season. It then looks up the local
 * inventory vehicles matching each item's stock number and loads their media lists. The task
 * returns nothing, so its output is left in the protected sellList and sellInvList fields, which
 * doInBackground fills on the background thread.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.SellItem;
import com.privebex.android.truetarget.repository.LocalMediaRepository;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteBuySellRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.ArrayList;
import java.util.List;

public class SellListTask extends BackgroundAsyncTask<String, Void, Void> {

    private RemoteBuySellRepository remoteBuySellRepository;
    private LocalVehicleRepository localVehicleRepository;
    private LocalMediaRepository localMediaRepository;
    /**
     * Raw list from the remote repository; it is null when the remote call returns null.
     */
    protected List<SellItem> sellList;
    /**
     * Local vehicles found for the sell items, appended in sell-list order; a stock number listed
     * twice adds its vehicles twice.
     */
    protected List<InventoryVehicle> sellInvList;

    public SellListTask() {
        TAG = "SellListTask";
    }

    /**
     * The arguments go to execute in the same order that doInBackground reads them, from params[0]
     * to params[2].
     */
    public void call(String query, String queryType, String season) {
        execute(query, queryType, season);
    }

    @Override
    protected Void doInBackground(String... params) {
        Log.v(TAG, "doInBackground");
        String query = params[0];
        String queryType = params[1];
        String season = params[2];

        sellList = getRemoteBuySellRepository().getSellList(query, queryType, season);
        // Created before the null check, so sellInvList is an empty list rather than null when the
        // remote list is missing.
        sellInvList = new ArrayList<>(10);

        if(sellList == null) {
            return null;
        }

        for(SellItem sellItem : sellList) {
            // Null items and items without a stock number are skipped instead of queried.
            if(sellItem != null && sellItem.getStock_number() != null) {
                getInventoryItem(sellItem.getStock_number());
            }
        }
        return null;
    }

    /**
     * Adds every local match for the stock number to sellInvList and loads the media list of each
     * one; a null or empty lookup adds nothing.
     */
    private void getInventoryItem(String stockNumber) {
        List<InventoryVehicle> vehicleList = getLocalVehicleRepository().getInventoryVehicleByStockNumber(stockNumber);
        if (vehicleList != null && vehicleList.size()>0) {
            sellInvList.addAll(vehicleList);
            for(InventoryVehicle vehicle : vehicleList) {
                getLocalMediaRepository().getMediaList(vehicle);
            }
        }
    }

    protected RemoteBuySellRepository getRemoteBuySellRepository() {
        if(remoteBuySellRepository == null) {
            remoteBuySellRepository = Repository.getInstance(RemoteBuySellRepository.class, TrueTargetApplication.getContext());
        }
        return remoteBuySellRepository;
    }

    protected LocalVehicleRepository getLocalVehicleRepository() {
        if(localVehicleRepository == null) {
            localVehicleRepository = Repository.getInstance(LocalVehicleRepository.class, TrueTargetApplication.getContext());
        }
        return localVehicleRepository;
    }

    protected  LocalMediaRepository getLocalMediaRepository() {
        if(localMediaRepository == null) {
            localMediaRepository = Repository.getInstance(LocalMediaRepository.class, TrueTargetApplication.getContext());
        }
        return localMediaRepository;
    }
}
