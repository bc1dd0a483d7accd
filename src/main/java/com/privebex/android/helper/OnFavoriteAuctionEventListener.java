/*
 * Callbacks for favorite auction screens: choosing a vendor or dealer, deleting a saved location,
 * and reporting a swiped-open row as an untyped Object.
 */
package com.privebex.android.helper;

import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.FavoriteAuctionLocation;
import com.privebex.android.truetarget.domain.FavoriteAuctionVendor;

public interface OnFavoriteAuctionEventListener
{
	void vendorSelected(FavoriteAuctionVendor vendor);

    void dealerSelected(Dealer dealer);

    void deleteSelectedFavoriteAuction(FavoriteAuctionLocation favoriteAuction);

    void onItemSwipeOpen(Object swipeLayout);
}
