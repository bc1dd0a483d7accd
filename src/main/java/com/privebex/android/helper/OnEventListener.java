/*
 * Generic single-method callback delivering one value of type T.
 */
package com.privebex.android.helper;

public interface OnEventListener<T>
{
	public void onEvent(T object);
}
