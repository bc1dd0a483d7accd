/*
 * Lists AutoInkVoice styles as rows with a radio button, and checks the row whose eid matches the
 * form's default voice. A tap anywhere on a row's layout makes that style the form's default, sets
 * the modified flag and redraws every row, so only one radio button stays checked. Both the click
 * check and the binding call equals on the default voice's eid.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.autoink.AutoInkForm;
import com.privebex.android.truetarget.domain.autoink.AutoInkVoice;
import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.util.List;

public class DescriptionStyleListAdapter extends ArrayAdapter<AutoInkVoice> {

	private List<AutoInkVoice> stylesList;
	/**
	 * Set only when a tap actually changes the default voice; a tap on the current default leaves
	 * it false.
	 */
	private boolean modified;
	private Context context;
	private AutoInkForm autoInkForm;

	public DescriptionStyleListAdapter(Context context, AutoInkForm autoInkForm, List<AutoInkVoice> stylesList) {
		super(context, R.layout.description_style_item, R.id.style_label, stylesList);
		this.context = context;
		this.autoInkForm = autoInkForm;
		this.stylesList = stylesList;
		modified = false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String eid = stylesList.get(position).getEid();
		final AutoInkVoice currentStyle = stylesList.get(position);
		View view;
		if (convertView == null) {
			view = View.inflate(context, R.layout.description_style_item, null);
			ViewHolder holder = new ViewHolder(view);
			view.setTag(holder);

		} else {
			view = convertView;
		}

		ViewHolder holder = (ViewHolder) view.getTag();

		TextView styleName = holder.getTextView(R.id.style_label);
		styleName.setText(stylesList.get(position).getName());

		final RadioButton radioButton = holder.getRadioButton(R.id.style_select);
		LinearLayout layout = holder.getLinearLayout(R.id.style_item_layout);
		// The click is handled on the whole row layout; the radio button gets no listener here,
		// and its state comes only from the check below.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The form must already hold a default voice with a non-null eid, because equals
				// is called on it both here and when the row is bound.
				if (!autoInkForm.getAutoInkDefaultVoices().getEid().equals(eid)) {
					autoInkForm.setAutoInkDefaultVoices(currentStyle);
					modified = true;
					// Every row is rebound, so the radio button of the old default is cleared.
					notifyDataSetChanged();
				}
			}
		});

		if (autoInkForm.getAutoInkDefaultVoices().getEid().equals(eid)) {//This is the default selected option
			radioButton.setChecked(true);
		} else {
			radioButton.setChecked(false);
		}
		return view;
	}

	public boolean isModified() {
		return modified;
	}

}
