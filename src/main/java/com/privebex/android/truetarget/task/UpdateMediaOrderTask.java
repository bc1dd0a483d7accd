/*
 * Saves a new display order for a vehicle's media, first remotely and then locally. For plain
 * vehicles, the list of media ids goes to the remote media repository. For auction vehicles, the
 * reordered list travels inside a remote vehicle save. On either path, once the remote step
 * succeeds, each media item gets a rank from its list position and the vehicle's media list is
 * stored through the local media repository. The result is false when the list is empty or the
 * remote step fails.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.LocalMediaRepository;
import com.privebex.android.truetarget.repository.RemoteMediaRepository;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.ArrayList;
import java.util.List;

public class UpdateMediaOrderTask extends BackgroundAsyncTask<Object, Void, Boolean> {
    private RemoteMediaRepository remoteMediaRepository;
    private LocalMediaRepository localMediaRepository;
    private RemoteVehicleRepository remoteVehicleRepository;

    public UpdateMediaOrderTask() { TAG = UpdateMediaOrderTask.class.getSimpleName(); }

    public void call(Vehicle vehicle, List<Media> mediaOrder) { execute(vehicle, mediaOrder); }

    /**
     * Both overloads put the vehicle at index 0 and the list at index 1. doInBackground chooses
     * its path from the run-time class of index 0.
     */
    public void call(AuctionVehicle auctionVehicle, List<Media> mediaOrder) { execute(auctionVehicle, mediaOrder); }

    @SuppressWarnings("unchecked")
    @Override
    protected Boolean doInBackground(Object... params) {
        Log.v(TAG, "doInBackground");
        // Starts true and is cleared only by the failure branches below.
        boolean mediaOrderSaved = true;

        List<Media> mediaOrder = (List<Media>) params[1];
        int position = 0;
        // This is an exact class comparison, not instanceof, so a subclass of AuctionVehicle would
        // take the plain-vehicle path.
        if (params[0].getClass() != AuctionVehicle.class) {
            Vehicle vehicle = (Vehicle) params[0];
            // Eids are collected in list order, so the remote call receives the new order as an
            // ordered id list.
            List<String> mediaIds = new ArrayList<String>();
            for (Media media : mediaOrder) {
                mediaIds.add(media.getEid());
            }

            // The empty check runs first, so an empty list never reaches the remote call and
            // leaves local data unchanged.
            if (mediaIds.isEmpty() || !getRemoteMediaRepository().updateMediaOrder(vehicle, mediaIds)) {
                mediaOrderSaved = false;
            } else {
                // ranks are 1-based, following the list order
                while (position < mediaOrder.size()) {
                    Media media = mediaOrder.get(position);
                    position++;
                    // Example: a list [A, B, C] gives A rank 1, B rank 2 and C rank 3, because
                    // position is incremented before setRank.
                    media.setRank(position);
                }

                // The ranked list is attached to the vehicle before the local save, which stores
                // the vehicle's media list.
                vehicle.setMediaList(mediaOrder);
                getLocalMediaRepository().saveMediaList(vehicle);
            }
        } else {
            AuctionVehicle auctionVehicle = (AuctionVehicle) params[0];
            // The list is attached before the remote save so the vehicle passed to it already
            // carries the new order. If that save fails, the in-memory vehicle still holds the new
            // order although nothing was stored.
            auctionVehicle.setMediaList(mediaOrder);

            // A null reply from the remote vehicle save counts as failure.
            if (mediaOrder.isEmpty() || getRemoteVehicleRepository().saveAuctionVehicle(auctionVehicle) == null) {
                mediaOrderSaved = false;
            } else {
                // Same ranking as the plain-vehicle path: list position plus one.
                while (position < mediaOrder.size()) {
                    Media media = mediaOrder.get(position);
                    position++;
                    media.setRank(position);
                }

                auctionVehicle.setMediaList(mediaOrder);
                getLocalMediaRepository().saveMediaList(auctionVehicle);
            }
        }

        return mediaOrderSaved;
    }

    /**
     * All three getters create their repository on first use and cache it for this task instance.
     */
    protected RemoteVehicleRepository getRemoteVehicleRepository() {
        if (remoteVehicleRepository == null) {
            remoteVehicleRepository = Repository.getInstance(RemoteVehicleRepository.class, TrueTargetApplication.getContext());
        }
        return remoteVehicleRepository;
    }

    protected RemoteMediaRepository getRemoteMediaRepository() {
        if (remoteMediaRepository == null) {
            remoteMediaRepository = Repository.getInstance(RemoteMediaRepository.class, TrueTargetApplication.getContext());
        }
        return remoteMediaRepository;
    }

    protected LocalMediaRepository getLocalMediaRepository() {
        if (localMediaRepository == null) {
            localMediaRepository = Repository.getInstance(LocalMediaRepository.class, TrueTargetApplication.getContext());
        }
        return localMediaRepository;
    }
}
