/*
 * Swipe callback taking an integer direction and returning a boolean.
 */
package com.privebex.android.helper;

public interface OnSimpleGestureHandlerListener
{
	public boolean onSwipe(int direction);
}
