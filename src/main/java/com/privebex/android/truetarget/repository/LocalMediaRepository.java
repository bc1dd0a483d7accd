package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.Vehicle;

/**
 * Local media store. saveMediaList has overloads for Vehicle, Vehicle with a BuySell2 flag, and
 * AuctionVehicle. getMediaList reads only synced media.
 */
public interface LocalMediaRepository extends MediaRepository {

    /**
     * Updates a piece of media
     *
     * @param newImage
     */
    public boolean updateMedia(Media newImage);

    /**
     * Saves media to local store
     *
     * @param vehicle
     */
    public void saveMediaList(Vehicle vehicle);

    /**
     * Saves media to local store passing true for from buysell2
     *
     * @param vehicle
     * @param fromBuySell2
     */
    public void saveMediaList(Vehicle vehicle, boolean fromBuySell2);

    /**
     * Saves media to local store
     *
     * @param vehicle
     */
    public void saveMediaList(AuctionVehicle vehicle);

    /**
     * Deletes all local media files
     */
    public void deleteAllLocalMediaFiles();

    /**
     * Gets Synced media from local store
     *
     * @param vehicle
     */
    @Override
    public boolean getMediaList(AuctionVehicle vehicle);
}
