/*
 * Declares wish list operations: the style set for a VIN, a dealer's wish list items, and create,
 * update and delete calls. Create and update build an item from name, VIN, mileage and related
 * fields, and delete identifies an item by wishListId and dealerEid.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.WishListItem;
import com.privebex.android.truetarget.domain.WishListStyleSet;

import java.util.ArrayList;

/**
 * Repository interface for wish list operations.
 */
public interface WishListRepository {

	public WishListStyleSet getVinStyleSet(String vehicleVIN);

	public ArrayList<WishListItem> getWishList(String dealerEId);

	public WishListItem createWishList(String name, String vin,
			String stockNumber, String mileage, String dealerEId);

	public WishListItem updateWishList(String name, String mileage,
			String wishListId, String vin, String dealerEId);

	public void deleteWishList(String wishListId, String dealerEid);

}
