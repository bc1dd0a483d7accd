/*
 * A no-argument callback that is invoked when some value has changed.
 */
package com.privebex.android.truetarget.domain;

public interface OnValueChangedListener{

	public void onValueChanged();

}
