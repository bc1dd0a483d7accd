/*
 * Stores a batch of media items locally, stamping each with the vehicle EID and auction flag, then
 * enqueues one upload job. call() packs its three arguments into an Object array in a fixed order,
 * and doInBackground unpacks them by index, so the two must stay in step. All the work runs on the
 * base class's background executor.
 */
package com.privebex.android.truetarget.task;

import android.content.Intent;
import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.repository.LocalMediaRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.service.UploadService;

import java.util.List;

public class AddMediaListTask extends BackgroundAsyncTask<Object, Void, Void> {
    private LocalMediaRepository localMediaRepository;

    public AddMediaListTask() {
        TAG = "AddMediaListTask";
    }

    public void call(String vehicleEid, List<Media> mediaList, boolean isAuctionVehicle) {
        execute(vehicleEid, mediaList, isAuctionVehicle);
    }

    @Override
    protected Void doInBackground(Object... params) {
        Log.v(TAG, "doInBackground");
        String vehicleEid = (String)params[0];
        List<Media> mediaList = (List<Media>)params[1];
        // This is an unboxing cast: call() passes a primitive boolean, which is autoboxed to
        // Boolean in the varargs array.
        boolean isAuctionVehicle = (boolean)params[2];
        // Each item is changed in place before it is stored. An empty list stores nothing but
        // still enqueues the upload service once.
        for (Media media : mediaList) {
            media.setVehicleEid(vehicleEid);
            media.setIsAuctionVehicle(isAuctionVehicle);
            getLocalMediaRepository().addMedia(media);
        }

        // enqueue work just once after we have processed our collection
        Intent intent = new Intent();
        UploadService.enqueueWork(TrueTargetApplication.getContext(), intent);

        return null;
    }

    /**
     * The repository is fetched on first use and cached in the field, so every item in the loop
     * shares one instance.
     */
    protected LocalMediaRepository getLocalMediaRepository() {
        if (localMediaRepository == null) {
            localMediaRepository = Repository.getInstance(LocalMediaRepository.class, TrueTargetApplication.getContext());
        }
        return localMediaRepository;
    }
}
