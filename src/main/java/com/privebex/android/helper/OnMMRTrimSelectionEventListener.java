/*
 * Single callback reporting a chosen trim as year and name strings.
 */
package com.privebex.android.helper;

public interface OnMMRTrimSelectionEventListener
{
		void trimSelected(String year, String trimName);
}
