/*
 * Shows each AutoInkTrigger as a row with a name label and a checkbox, and keeps the checkbox in
 * step with the AutoInkForm's list of included feature names. A click on a checkbox adds or
 * removes that trigger's name in the form and raises a modified flag, which callers read through
 * isModified. Rows are reused through a ViewHolder stored as the view's tag.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.autoink.AutoInkForm;
import com.privebex.android.truetarget.domain.autoink.AutoInkTrigger;
import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.util.List;

public class DescriptionFeatureAdapter extends ArrayAdapter<AutoInkTrigger> {

	private List<AutoInkTrigger> featureList;
	/**
	 * Starts false and becomes true on any checkbox click, even one that leaves the form's list as
	 * it was; nothing here resets it.
	 */
	private boolean modified;
	private Context context;
	private AutoInkForm autoInkForm;

	public DescriptionFeatureAdapter(Context context, AutoInkForm form, List<AutoInkTrigger> featureList) {
		super(context, R.layout.description_feature_item, R.id.feature_label, featureList);
		this.context = context;
		this.autoInkForm = form;
		this.featureList = featureList;
		modified = false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String featureName = featureList.get(position).getName();
		View view;
		if (convertView == null) {
			view = View.inflate(context, R.layout.description_feature_item, null);
			ViewHolder holder = new ViewHolder(view);
			view.setTag(holder);

		} else {
			view = convertView;
		}

		ViewHolder holder = (ViewHolder) view.getTag();

		final CheckBox selectFeature = holder.getCheckBox(R.id.feature_select);
		final TextView label = holder.getMyTextView(R.id.feature_label);
		label.setText(featureName);
		// The listener is set again on every bind, so a recycled checkbox acts on this row's
		// featureName and not on the name it showed before.
		selectFeature.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is added only when the box is now checked and the name is not yet
				// included; in every other case removeIncludedFeature is called.
				if (selectFeature.isChecked() && !autoInkForm.getIncludedFeaturesList().contains(featureName)) {
					autoInkForm.addIncludedFeature(featureName);
					modified = true;
				} else {
					autoInkForm.removeIncludedFeature(featureName);
					modified = true;
				}

			}
		});
		// The checked state is taken from the form rather than from the recycled view. setChecked
		// does not fire the OnClickListener, so this does not change the form or the flag.
		if (autoInkForm.getIncludedFeaturesList().contains(featureName)) {
			selectFeature.setChecked(true);
		} else {
			selectFeature.setChecked(false);
		}
		return view;
	}

	public boolean isModified() {
		return modified;
	}

}
