/*
 * Shows a list dialog in which features are toggled in two sections, "Detected Features" (the
 * form's activated triggers) and "Additional Features" (its selectable triggers). Each section has
 * its own adapter, and a MergeAdapter joins them under header views. When the dialog closes,
 * onChange fires once if either adapter reports a modification.
 */
package com.privebex.android.truetarget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.commonsware.cwac.merge.MergeAdapter;
import com.privebex.android.truetarget.adapter.DescriptionFeatureAdapter;
import com.privebex.android.truetarget.domain.autoink.AutoInkForm;
import com.privebex.android.widget.SectionHeaderView;

import java.util.Collections;

public class DescriptionFeatureDialog {

    public static AlertDialog show(Context context, AutoInkForm autoInkForm, OnChangeListener changeListener) {
        // Sorting happens in place on the form's own list, before the adapter is built, so the
        // form's stored order changes too.
        Collections.sort(autoInkForm.getSelectableTriggerList());
        
        final DescriptionFeatureAdapter activeTriggersAdapater = new DescriptionFeatureAdapter(context, autoInkForm, autoInkForm.getActivatedTriggerList());
        final DescriptionFeatureAdapter selectableTriggersAdapater = new DescriptionFeatureAdapter(context, autoInkForm, autoInkForm.getSelectableTriggerList());
        
        MergeAdapter detectedFeatures = new MergeAdapter();
        detectedFeatures.addView(new SectionHeaderView(context, "Detected Features"));
        detectedFeatures.addAdapter(activeTriggersAdapater);
        detectedFeatures.addView(new SectionHeaderView(context, "Additional Features"));
        detectedFeatures.addAdapter(selectableTriggersAdapater);
        
        AlertDialog dialog = new AlertDialog.Builder(context)
            .setTitle("Select a Feature")
            .setAdapter(detectedFeatures, null)
            .create();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Changes are reported only when the dialog is dismissed, not per tap.
                if (activeTriggersAdapater.isModified() || selectableTriggersAdapater.isModified()) {
                    changeListener.onChange();
                }
            }
        });

        dialog.show();

        return dialog;
    }

}
