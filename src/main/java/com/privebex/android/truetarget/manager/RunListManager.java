/*
 * Runs two background requests and hands each result to one listener registered for that request
 * type: looking up a run-list vehicle by stock number, and exporting a vehicle to an auction. Each
 * request subclasses its task and overrides onPostExecute. That override passes the result through
 * a private method to the listener kept in a lazily created holder. A result that arrives while no
 * listener is set is dropped.
 */
package com.privebex.android.truetarget.manager;

import android.app.Activity;
import android.content.Context;

import com.privebex.android.helper.DealerHelper;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.RunListVehicle;
import com.privebex.android.truetarget.task.ExportAuctionVehicleTask;
import com.privebex.android.truetarget.task.GetRunListVehicleTask;

public class RunListManager {

    private static final String TAG = "RunListManager";

    /**
     * Cast from the constructor's Context, so the manager must be built with an Activity or the
     * cast throws.
     */
    private Activity activity;
    private DealerHelper dealerHelper;

    // Listener holders, created lazily
    OnFoundRunListVehicleListenerInfo mFoundRunListVehicleResponseListenerInfo;
    OnCreateAuctionListenerInfo mCreateAuctionResponseListenerInfo;

    public interface OnFoundRunListVehicleResponseListener {
        void OnFoundRunListVehicleResponse(RunListVehicle runListVehicle);
    }

    public interface OnCreateAuctionResponseListener {
        void onCreateAuctionResponse(AuctionVehicle auctionVehicle);
    }


    public RunListManager(Context context) {
        activity = (Activity) context;
        dealerHelper = new DealerHelper(context);
    }

    public void searchRunListVehicle(String stockNumber) {
        // The dealer comes from the stored new-appraisal dealer setting, not from the caller.
        String dealerId = dealerHelper.getNewAppraisalDealerSetting();

        GetRunListVehicleTask getRunListVehicleTask = new GetRunListVehicleTask() {
            @Override
            protected void onPostExecute(RunListVehicle runListVehicle) {
                super.onPostExecute(runListVehicle);
                // A response without a vehicle is reported as null, so listeners see a single
                // not-found case.
                if (runListVehicle == null || runListVehicle.getVehicle() == null) {
                    didFindRunListVehicle(null);
                } else {
                    didFindRunListVehicle(runListVehicle);
                }
            }
        };
        // Returns before the lookup finishes; the listener is called later from onPostExecute.
        getRunListVehicleTask.call(dealerId, stockNumber, null);
    }

    private void didFindRunListVehicle(RunListVehicle runListVehicle) {
        // The getter creates the holder even if no listener was ever set, so the check has to be
        // on the listener inside it.
        if (getOnFoundRunListVehicleResponseListener().mOnFoundRunListVehicleResponseListener != null) {
            getOnFoundRunListVehicleResponseListener().mOnFoundRunListVehicleResponseListener.OnFoundRunListVehicleResponse(runListVehicle);
        }
    }

    /**
     * Lazy getter: after the first call it returns the same holder, so a listener set once applies
     * to every later search.
     */
    OnFoundRunListVehicleListenerInfo getOnFoundRunListVehicleResponseListener() {
        if (mFoundRunListVehicleResponseListenerInfo != null) {
            return mFoundRunListVehicleResponseListenerInfo;
        }
        mFoundRunListVehicleResponseListenerInfo = new OnFoundRunListVehicleListenerInfo();
        return mFoundRunListVehicleResponseListenerInfo;
    }

    /**
     * Replaces any earlier listener; passing null stops delivery.
     */
    public void setOnFoundRunListVehicleResponseListener(OnFoundRunListVehicleResponseListener mOnFoundRunListVehicleResponseListener) {
        getOnFoundRunListVehicleResponseListener().mOnFoundRunListVehicleResponseListener = mOnFoundRunListVehicleResponseListener;
    }


    // ++ ADD TO AUCTION BLOCK ////////////////////////////////////////////////////////////////////////////////
    public void addAuctionVehicle(AuctionVehicle auctionVehicle) {
        ExportAuctionVehicleTask exportAuctionVehicleTask = new ExportAuctionVehicleTask() {
            @Override
            protected void onPostExecute(AuctionVehicle result) {
                super.onPostExecute(result);
                // Unlike the run-list search, the result is forwarded unchanged, null included.
                didCreateAuction(result);
            }
        };
        exportAuctionVehicleTask.call(auctionVehicle);
    }

    private void didCreateAuction(AuctionVehicle auctionVehicle) {
        if (getCreateAuctionResponseListener().mCreateAuctionResponseListener != null) {
            getCreateAuctionResponseListener().mCreateAuctionResponseListener.onCreateAuctionResponse(auctionVehicle);
        }
    }

    OnCreateAuctionListenerInfo getCreateAuctionResponseListener() {
        if (mCreateAuctionResponseListenerInfo != null) {
            return mCreateAuctionResponseListenerInfo;
        }
        mCreateAuctionResponseListenerInfo = new OnCreateAuctionListenerInfo();
        return mCreateAuctionResponseListenerInfo;
    }

    /**
     * Same holder pattern as the run-list listener: it keeps one listener at a time.
     */
    public void setCreateAuctionResponseListener(OnCreateAuctionResponseListener mOnCreateAuctionResponseListener) {
        getCreateAuctionResponseListener().mCreateAuctionResponseListener= mOnCreateAuctionResponseListener;
    }

    // -- ADD TO AUCTION BLOCK



    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // LISTENER HOLDER CLASSES
    static class OnFoundRunListVehicleListenerInfo {
        /**
         * Holds at most one listener; the enclosing class reads and writes this private field
         * directly.
         */
        private OnFoundRunListVehicleResponseListener mOnFoundRunListVehicleResponseListener;
    }

    static class OnCreateAuctionListenerInfo {
        private OnCreateAuctionResponseListener mCreateAuctionResponseListener;
    }
}
