/*
 * Single callback passing a swipe layout as an untyped Object.
 */
package com.privebex.android.helper;

public interface OnSwipeLayoutAction
{
	void onCloseAll(Object swipeLayout);
}
