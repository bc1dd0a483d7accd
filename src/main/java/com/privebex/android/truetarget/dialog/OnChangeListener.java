/*
 * Callback the dialogs call on dismiss after an edit.
 */
package com.privebex.android.truetarget.dialog;

public interface OnChangeListener {

    public void onChange();

}
