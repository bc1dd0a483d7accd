/*
 * Builds the ordered menu entries for the current user and dealers; each entry's Id is what
 * SlidingMenuBuilderBase.onListItemClick switches on. The choice falls into three exclusive
 * branches: any dealer with basic inventory, then master view, then all other cases. The last two
 * branches split again on auction mode and the user's physical-auction access. Permission checks
 * go through DealerHelper and UserPermissionHelper, and a helper reads the selected dealer's
 * physical-auction feature flag.
 */
package com.privebex.android.truetarget.slider;

import android.app.Activity;

import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.truetarget.AddByVinActivity;
import com.privebex.android.truetarget.AppraisalListActivity;
import com.privebex.android.truetarget.AuctionListActivity;
import com.privebex.android.truetarget.BuySell2Activity;
import com.privebex.android.truetarget.BuySellActivity;
import com.privebex.android.truetarget.BuyerRecommendationsActivity;
import com.privebex.android.truetarget.ExchangeActivity;
import com.privebex.android.truetarget.InventoryActivity;
import com.privebex.android.truetarget.QuickAddActivity;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.SearchRunListActivity;
import com.privebex.android.truetarget.SlidingMenuListItem;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.WishListActivity;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.User;

import java.util.ArrayList;
import java.util.List;

/**
 * All the items in the sliding menu list
 * 
 */
public final class SlidingMenuList {

	/**
	 * Returns a new list on each call, with items in the order they are added. Several conditions
	 * call getUser_2() without a null check, so those paths need a user. Example: no
	 * basic-inventory dealer, no master view, auction mode off and a selected dealer without basic
	 * inventory give Ids 1, 2, 3, 4, 5, 6, 7, 9.
	 */
	public static List<SlidingMenuListItem> getSlidingMenu (Activity activity) {
		TrueTargetApplication app = (TrueTargetApplication) activity.getApplicationContext();
		DealerHelper dh = new DealerHelper(activity);

		List<SlidingMenuListItem> menu = new ArrayList<SlidingMenuListItem>();

		// Used only in the non-master auction-mode path below.
		UserPermissionHelper helper = new UserPermissionHelper(((TrueTargetApplication) activity.getApplication()).getUser_2(), null, dh.getNewAppraisalDealer());

		// Checked before master view and auction mode: basic-inventory setups get only Inventory,
		// plus Manual Entry outside master view.
		if (dh.isAnyDealerBasicInventory()) {
			menu.add(new SlidingMenuListItem(1, activity.getResources().getString(R.string.tabs_inventory), "@drawable/home_inventory_icon", InventoryActivity.class)); 
			if (!dh.isMasterView()) {
				menu.add(new SlidingMenuListItem(4, activity.getResources().getString(R.string.tabs_manual_entry), "@drawable/scanner_type_manual_entry", AddByVinActivity.class));
			}
		} else if (dh.isMasterView()) {

			// In master view, Inventory and Appraisals appear only with auction mode off.
			if (!dh.isAuctionModeOn()) {
				menu.add(new SlidingMenuListItem(1, activity.getResources().getString(R.string.tabs_inventory), "@drawable/home_inventory_icon", InventoryActivity.class));
				menu.add(new SlidingMenuListItem(2, activity.getResources().getString(R.string.tabs_appraisals), "@drawable/home_appr_icon", AppraisalListActivity.class));  
			}

			if (dh.isAuctionModeOn() && app.getUser_2().canAccessPhysicalAuction()) {
				menu.add(new SlidingMenuListItem(3, activity.getResources().getString(R.string.tabs_quick_add), "@drawable/scanner_type_quick_add", QuickAddActivity.class));
				menu.add(new SlidingMenuListItem(11, activity.getResources().getString(R.string.tabs_auction_vehicles), "@drawable/auction_list_icon", AuctionListActivity.class));
			}

			//this is only for non-basic inventory people
			if (app.getUser_2().canAccessPhysicalAuction() && !dh.isAnyDealerBasicInventory()) {
				// Item 9 has no icon or destination class, and SlidingMenuBuilderBase has no case
				// for Id 9, so a click on it does nothing there.
				menu.add(new SlidingMenuListItem(9, activity.getResources().getString(R.string.tabs_auction_mode),null, null));
			} 

		} else {

			// Auction mode outside master view gets different items in the nav bar.
			if (dh.isAuctionModeOn() && app.getUser_2().canAccessPhysicalAuction()) {
				// Ids 3 and 4 carry QuickAddActivity and AddByVinActivity, but
				// SlidingMenuBuilderBase handles them by calling startAppraisalCreation instead of
				// starting these classes.
				menu.add(new SlidingMenuListItem(3, activity.getResources().getString(R.string.tabs_quick_add), "@drawable/scanner_type_quick_add", QuickAddActivity.class));
				menu.add(new SlidingMenuListItem(4, activity.getResources().getString(R.string.tabs_manual_entry), "@drawable/scanner_type_manual_entry", AddByVinActivity.class));
				menu.add(new SlidingMenuListItem(11, activity.getResources().getString(R.string.tabs_auction_vehicles), "@drawable/auction_list_icon", AuctionListActivity.class));

				// The null check runs first, so the helper only receives a selected dealer.
				if (app.getUser_2().getCurrentlySelectedDealer() != null && helper.userCanViewWishList(app.getUser_2().getCurrentlySelectedDealer())) {
					menu.add(new SlidingMenuListItem(13, activity.getResources().getString(R.string.tabs_wish_list), "@drawable/home_wishlist", WishListActivity.class));
				}

				// Both items need auction-buyer modify rights and the dealer's physical-auction
				// feature. Beyond that, Id 12 needs the user's TrueScore right and Id 10 the
				// dealer's, each checked separately.
				if (helper.userCanModifyAuctionBuyer() && isPhysicalAuctionFeatureEnabled(app)) {
					if (helper.userCanViewTrueScore()) {
						menu.add(new SlidingMenuListItem(12, activity.getResources().getString(R.string.tabs_buyer_recommendations), "@drawable/ic_thumb_up", BuyerRecommendationsActivity.class));
					}
					if (helper.dealerCanViewTrueScore()) {
						menu.add(new SlidingMenuListItem(10, activity.getResources().getString(R.string.tabs_search_runlists), "@drawable/ic_magnify", SearchRunListActivity.class));
					}
				}	

				menu.add(new SlidingMenuListItem(9, activity.getResources().getString(R.string.tabs_auction_mode),null, null));
			} else { // We're not in auction mode, this is the same for everyone no matter what they are.
				menu.add(new SlidingMenuListItem(1, activity.getResources().getString(R.string.tabs_inventory), "@drawable/home_inventory_icon", InventoryActivity.class));
				menu.add(new SlidingMenuListItem(2, activity.getResources().getString(R.string.tabs_appraisals), "@drawable/home_appr_icon", AppraisalListActivity.class));
				menu.add(new SlidingMenuListItem(3, activity.getResources().getString(R.string.tabs_quick_add), "@drawable/scanner_type_quick_add", QuickAddActivity.class));
				menu.add(new SlidingMenuListItem(4, activity.getResources().getString(R.string.tabs_manual_entry), "@drawable/scanner_type_manual_entry", AddByVinActivity.class));
				
				// With no selected dealer, or a basic-inventory one, the list stops at Ids 1 to 4
				// with no auction-mode entry.
				if (app.getUser_2().getCurrentlySelectedDealer() != null && !app.getUser_2().getCurrentlySelectedDealer().isBasicInventory()) {
					menu.add(new SlidingMenuListItem(5, activity.getResources().getString(R.string.tabs_buy_sell), "@drawable/home_buy_sell_icon", BuySellActivity.class));
					menu.add(new SlidingMenuListItem(6, activity.getResources().getString(R.string.tabs_buy_sell_2), "@drawable/home_buy_sell_icon", BuySell2Activity.class));
					menu.add(new SlidingMenuListItem(7, activity.getResources().getString(R.string.tabs_exchange), "@drawable/home_exchange_icon", ExchangeActivity.class));

					menu.add(new SlidingMenuListItem(9, activity.getResources().getString(R.string.tabs_auction_mode),null, null));
				}
			}
			 

		}

		return menu;
	}
	
	/**
	 * Returns false when there is no user or no selected dealer, and otherwise that dealer's flag.
	 */
	private static boolean isPhysicalAuctionFeatureEnabled(TrueTargetApplication app) {
	   
      User user = app.getUser_2();
      boolean enabled = false;

      if (user != null) {
         Dealer dealer = user.getCurrentlySelectedDealer();
         if (dealer != null) {
            enabled = dealer.isPhysicalAuctionFeatureEnabled();
         }
      }
      
      return enabled;
	  
	}
	
}
