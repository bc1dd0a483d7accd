/*
 * Selection callback taking a position and its string value, returning boolean.
 */
package com.privebex.android.helper;

public interface OnRadioButtonSelectListener
{
	public boolean onItemSelected(int position, String value);
}
