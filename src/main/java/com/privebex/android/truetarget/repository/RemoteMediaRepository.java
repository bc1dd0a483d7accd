/*
 * Adds remote-only media calls: reordering a vehicle's media by a list of ids, a batch call taking
 * a set of VINs and a map of String to id lists, and reserving a given quantity of new media ids.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.Vehicle;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface RemoteMediaRepository extends MediaRepository {

    boolean updateMediaOrder(Vehicle vehicle, List<String> mediaIds);

    boolean getMediaForVehicles(Set<String> vins, Map<String, List<String>> data);

    Set<String> reserveNewMediaIDs(int qty);
}
