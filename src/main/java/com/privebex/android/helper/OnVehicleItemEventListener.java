/*
 * Callbacks for vehicle list rows: deleting one or all selected vehicles, viewing details, photo
 * taps, swipe and row-check changes. Overloads take an AuctionVehicle or a Vehicle, and an untyped
 * swipe object or an Adapter.
 */
package com.privebex.android.helper;

import android.widget.Adapter;

import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Vehicle;

public interface OnVehicleItemEventListener
{
    void deleteSelectedVehicle(Vehicle vehicle);

    void onItemSwipeOpen(Object swipeLayout);

    void onItemSwipeOpen(Adapter viewAdapter);

    void viewVehicle(AuctionVehicle auctionVehicle);

    void viewVehicle(Vehicle vehicle);

	void onRowChecked(boolean empty);

	void deleteSelectedVehicles();

	void photoTap(Vehicle vehicle);
}
