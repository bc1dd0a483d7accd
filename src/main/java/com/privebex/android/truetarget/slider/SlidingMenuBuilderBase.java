/*
 * Builds a SlidingMenu for an activity, fills it with a SlidingMenuListFragment that holds this
 * builder, and turns clicks on menu entries into navigation. createSlidingMenu must run first,
 * because it alone creates and attaches the menu. updateSlidingMenu keeps using that menu and only
 * swaps the stored activity, the flag and the fragment. For most Ids, a click either closes the
 * open menu when the current activity already is the target or starts the target with a slide
 * transition.
 */
package com.privebex.android.truetarget.slider;

import android.app.Activity;
import android.content.Intent;

import com.privebex.android.truetarget.AppraisalListActivity;
import com.privebex.android.truetarget.AuctionListActivity;
import com.privebex.android.truetarget.BuySell2Activity;
import com.privebex.android.truetarget.BuySellActivity;
import com.privebex.android.truetarget.BuyerRecommendationsActivity;
import com.privebex.android.truetarget.ExchangeActivity;
import com.privebex.android.truetarget.InventoryActivity;
import com.privebex.android.truetarget.OnlineActivity;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.SearchRunListActivity;
import com.privebex.android.truetarget.SettingsActivity;
import com.privebex.android.truetarget.SlidingMenuListItem;
import com.privebex.android.truetarget.WishListActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public abstract class SlidingMenuBuilderBase {
	/**
	 * Created only by createSlidingMenu with the flag true and null otherwise; onListItemClick
	 * reads it when the target is already on screen, so those clicks need a built menu.
	 */
	protected SlidingMenu menu = null;
	/**
	 * Replaced on every create or update call; it is the Intent origin and the object cast for Ids
	 * 3 and 4.
	 */
	protected Activity activity;

	private boolean showSlide = false;

	public void createSlidingMenu(Activity activity, boolean showSlideMenu)  {
		this.activity = activity;
		this.showSlide = showSlideMenu;

		if (showSlideMenu) {
			menu = new SlidingMenu(this.activity);

			menu.setTouchModeAbove(0);
			menu.setShadowWidthRes(R.dimen.sliding_menu_shadow_width);
			menu.setShadowDrawable(R.drawable.sliding_menu_shadow);
			menu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
			menu.setFadeDegree(0.35f);

			menu.attachToActivity(this.activity, 0);
			menu.setMenu(R.layout.sliding_menu_frame);

			SlidingMenuListFragment sliding_menu_frag = new SlidingMenuListFragment();
			sliding_menu_frag.setMenuBuilder(this);
			activity.getFragmentManager().beginTransaction()
			.replace(R.id.sliding_menu_frame, sliding_menu_frag).commit();

		}
		
	}
	
	/**
	 * Puts a fresh fragment holding this builder into the menu without building a new SlidingMenu,
	 * so it relies on an earlier createSlidingMenu call; with the flag false it leaves the old
	 * fragment and getSlidingMenu then returns null.
	 */
	public void updateSlidingMenu(Activity activity, boolean showSlideMenu)  {
		this.activity = activity;
		this.showSlide = showSlideMenu;
		
		if (showSlideMenu) {
			SlidingMenuListFragment sliding_menu_frag = new SlidingMenuListFragment();
			sliding_menu_frag.setMenuBuilder(this);
			activity.getFragmentManager().beginTransaction()
			.replace(R.id.sliding_menu_frame, sliding_menu_frag).commit();
		}
	}

	public SlidingMenu getSlidingMenu() {
		// Follows the latest flag, so after an update with false this returns null even when a
		// menu was built earlier.
		if (this.showSlide) {
			return menu;
		} else {
			return null;
		}
	}

	/**
	 * Id 9 and any Id without a case match nothing and do nothing here. When the current activity
	 * is already the target, the guarded toggle only closes an open menu instead of starting a
	 * second copy.
	 */
	public void onListItemClick(SlidingMenuListItem item) {
		switch (item.Id) {
		case 1:
			if (activity instanceof InventoryActivity) {
				if ( menu.isMenuShowing() ) {
					menu.toggle( true );
				}
			} else {
				startActivity(item.destinationClass);
			}
			break;
		case 2:
			if (activity instanceof AppraisalListActivity) {
				if ( menu.isMenuShowing() ) {
					menu.toggle( true );
				}
			} else {
				startActivity(item.destinationClass);
			}
			break;
		// Ids 3 and 4 call startAppraisalCreation with 1 or 2 instead of opening
		// item.destinationClass; the cast throws ClassCastException unless the current activity is
		// an OnlineActivity.
		case 3:
			((OnlineActivity) activity).startAppraisalCreation(1,activity);
			break;
		case 4:
			((OnlineActivity) activity).startAppraisalCreation(2,activity);

			break;		
		case 5: 
			if (activity instanceof BuySellActivity) {
				if ( menu.isMenuShowing() ) {
					menu.toggle( true );
				}
			} else {
				startActivity(item.destinationClass);	
			}

			break;	
		case 6: 
			if (activity instanceof BuySell2Activity) {
				if ( menu.isMenuShowing() ) {
					menu.toggle( true );
				}
			} else {
				startActivity(item.destinationClass);	
			}

			break;	

		case 7: 
			if (activity instanceof ExchangeActivity) {
				if ( menu.isMenuShowing() ) {
					menu.toggle( true );
				}
			} else {
				startActivity(item.destinationClass);	
			}

			break;	

		case 8: 
			if (activity instanceof SettingsActivity) {
				if ( menu.isMenuShowing() ) {
					menu.toggle( true );
				}
			} else {	
				// Settings is opened for a result with request code 7, so the calling activity
				// receives its result, unlike the other targets.
				Intent intent = new Intent(this.activity, item.destinationClass);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("sliding_animation", activity instanceof SettingsActivity);
				this.activity.startActivityForResult(intent, 7);
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			break;	
		case 10: 
			if (activity instanceof SearchRunListActivity) {
				if ( menu.isMenuShowing() ) {
					menu.toggle( true );
				}
			} else {
				startActivity(item.destinationClass);	
			}
			break;	
		case 11: 
			if (activity instanceof AuctionListActivity) {
				if ( menu.isMenuShowing() ) {
					menu.toggle( true );
				}
			} else {
				startActivity(item.destinationClass);	
			}
			break;	

		case 12: 
			if (activity instanceof BuyerRecommendationsActivity) {
				if ( menu.isMenuShowing() ) {
					menu.toggle( true );
				}
			} else {
				startActivity(item.destinationClass);	
			}
			
			break;	
		case 13: 
			if (activity instanceof WishListActivity) {
				if ( menu.isMenuShowing() ) {
					menu.toggle( true );
				}
			} else {
				startActivity(item.destinationClass);	
			}
			break;	
		}
	}


	/**
	 * CLEAR_TOP with SINGLE_TOP reuses an instance of the target already in the task, clearing the
	 * activities above it and delivering the intent to onNewIntent. The transition override
	 * follows the start call so that it applies to this launch.
	 */
	private void startActivity(Class c) {
		Intent intent = new Intent(this.activity, c);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

}
