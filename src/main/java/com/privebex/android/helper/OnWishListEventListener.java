/*
 * Wish list callbacks: a swiped-open row, deleting an item, and selecting one with an extra
 * untyped entity.
 */
package com.privebex.android.helper;

import com.privebex.android.truetarget.domain.WishListItem;

public interface OnWishListEventListener
{
    void onWishListItemSwipeOpen(Object swipeLayout);

    void deleteWishList(WishListItem wishList);

	void onWishListItemSelected(WishListItem wishList, Object entity);
}
