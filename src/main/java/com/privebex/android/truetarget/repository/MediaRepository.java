/*
 * Declares media operations for a vehicle, each returning a boolean: fetching a media list for an
 * ordinary or an auction vehicle, and adding or deleting one Media item.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.Vehicle;

public interface MediaRepository {

    boolean getMediaList(Vehicle vehicle);

    boolean getMediaList(AuctionVehicle vehicle);

    boolean addMedia(Media media);

    boolean deleteMedia(Media media);

}
