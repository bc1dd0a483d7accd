/*
 * Shows a list dialog of the form's voices, using one adapter. When the dialog is dismissed, the
 * change listener is notified only if the adapter reports that it was modified.
 */
package com.privebex.android.truetarget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.privebex.android.truetarget.adapter.DescriptionStyleListAdapter;
import com.privebex.android.truetarget.domain.autoink.AutoInkForm;

import java.util.Collections;

public class DescriptionStyleDialog {

    public static AlertDialog show(Context context, AutoInkForm autoInkForm, OnChangeListener changeListener) {

        // The form's voice list is sorted in place, so its order stays sorted after the dialog
        // closes.
        Collections.sort(autoInkForm.getAutoInkVoices());
        
        final DescriptionStyleListAdapter adapter = new DescriptionStyleListAdapter(context, autoInkForm, autoInkForm.getAutoInkVoices());
       
        AlertDialog dialog = new AlertDialog.Builder(context)
            .setTitle("Select a Style")
            .setAdapter(adapter, null)
            .create();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A dialog closed without any modification calls nothing.
                if (adapter.isModified()) {
                    changeListener.onChange();
                }
            }
        });

        dialog.show();

        return dialog;
    }

}
