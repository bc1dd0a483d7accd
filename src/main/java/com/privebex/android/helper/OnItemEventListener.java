/*
 * Click and long-click callbacks with the view, position and item.
 */
package com.privebex.android.helper;

import android.view.View;

public interface OnItemEventListener<T>
{
	public void onItemClick(View view, int position, T object);
	public boolean onItemLongClick(View view, int position, T object);
}
