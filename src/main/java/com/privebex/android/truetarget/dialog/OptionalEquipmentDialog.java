/*
 * Shows a vehicle's optional equipment in a dialog, grouped into sections by header. Items are
 * bucketed by header in a TreeMap, so sections appear in natural string order of their headers.
 * Each section gets a capitalized header view and its own list adapter, and a MergeAdapter joins
 * them. On dismiss, the listener fires once if any section adapter reports a modification. With no
 * equipment, a dialog showing only the title is displayed.
 */
package com.privebex.android.truetarget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.commonsware.cwac.merge.MergeAdapter;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.truetarget.adapter.OptionalEquipmentListAdapter;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.options.OptionalEquipment;
import com.privebex.android.widget.ListViewHeaderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OptionalEquipmentDialog {

    public static AlertDialog show(Context context, Vehicle vehicle, OnChangeListener changeListener) {

        AlertDialog dialog = null;

        // A null or empty list leads to a dialog with no list and no dismiss listener, so onChange
        // can never fire from it.
        if ((vehicle.getOptionalEquipmentList() == null) || (vehicle.getOptionalEquipmentList().size() <= 0)) {
            dialog = new AlertDialog.Builder(context)
                .setTitle("Optional Equipment")
                .create();

            dialog.show();
        } else {

            // TreeMap keys are ordered case-sensitively, so "Audio" sorts before "audio", which
            // sorts after "Wheels".
            Map<String, List<OptionalEquipment>> sections = new TreeMap<String, List<OptionalEquipment>>();
            for (OptionalEquipment optionalEquipment : vehicle.getOptionalEquipmentList()) {
                // Items without a header are dropped here and never appear in any section.
                if (optionalEquipment.getHeader() == null) {
                    continue;
                }
                List<OptionalEquipment> sectionList = sections.get(optionalEquipment.getHeader());
                if (sectionList == null) {
                    sectionList = new ArrayList<OptionalEquipment>();
                    sections.put(optionalEquipment.getHeader(), sectionList);
                }
                sectionList.add(optionalEquipment);
            }

            // The adapters are kept so the dismiss listener can ask each one whether it was
            // modified.
            final List<OptionalEquipmentListAdapter> groupAdapters = new ArrayList<OptionalEquipmentListAdapter>(sections.size());

            MergeAdapter optionalEquipmentAdapter = new MergeAdapter();
            for (Map.Entry<String, List<OptionalEquipment>> entry : sections.entrySet()) {
                String headerTitle = StringFormatHelper.capitalize(entry.getKey());
                // Each section's list is sorted with the equipment comparator before its adapter
                // sees it.
                Collections.sort(entry.getValue(), new OptionalEquipment.SortComparator());
                ListViewHeaderView sectionView = new ListViewHeaderView(context, headerTitle);
                optionalEquipmentAdapter.addView(sectionView);
                OptionalEquipmentListAdapter groupAdapter = new OptionalEquipmentListAdapter(context, vehicle, entry.getValue());
                optionalEquipmentAdapter.addAdapter(groupAdapter);
                groupAdapters.add(groupAdapter);
            }

            dialog = new AlertDialog.Builder(context)
                .setTitle("Optional Equipment")
                .setAdapter(optionalEquipmentAdapter, null)
                .create();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    for (OptionalEquipmentListAdapter groupAdapter : groupAdapters) {
                        if (groupAdapter.isModified()) {
                            changeListener.onChange();
                            // The break stops after the first modified section, so onChange runs
                            // at most once per dismiss.
                            break;
                        }
                    }
                }
            });

            dialog.show();
        }



        // Both branches assign and show the dialog before it is returned, so the caller receives a
        // dialog that is already showing.
        return dialog;
    }

}
