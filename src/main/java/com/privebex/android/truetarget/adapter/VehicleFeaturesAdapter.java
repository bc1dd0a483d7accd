/*
 * Depends wholly on ArrayAdapter's default binding, which puts each feature string into the
 * feature_text view of the row layout given by the caller.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.privebex.android.truetarget.R;

import java.util.List;

/**
 * Lists the included description features, one per row, in the feature_text view of the row
 * layout.
 */
public class VehicleFeaturesAdapter extends ArrayAdapter<String> {

    public VehicleFeaturesAdapter(Context context, int resource, List<String> features) {
        super(context, resource, R.id.feature_text, features);
    }
}
