/*
 * Renders an array of typed settings options as list rows, picking the control from each option's
 * value type. String options show their value as text. Boolean options show a switch that writes
 * changes straight back into the option. Void options appear as link-colored labels.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.Option;

public class SettingsAdapter extends ArrayAdapter<Option<?>> {
  private Context context;

  public SettingsAdapter(Context context, Option<?>[] options) {
    super(context, R.layout.settings_item, options);
    this.context = context;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // A new row is inflated on every call instead of reusing convertView, so colors and
    // visibilities set here never carry over from another option.
    View rowView = View.inflate(context, R.layout.settings_item, null);
    final Option opt = getItem(position);
    TextView labelView = rowView.findViewById(R.id.setting_label);
    labelView.setText(opt.getLabel());
    // Types are compared by class identity, so only options typed exactly String, Boolean or Void
    // get a control; any other type shows just its label.
    if (opt.getType() == String.class) {
      TextView textView = rowView.findViewById(R.id.setting_text);
      textView.setText(String.valueOf(opt.getValue()));
      textView.setVisibility(View.VISIBLE);
      if (opt.getLabel().equals(context.getResources().getString(R.string.dealer_sync))) {
        labelView.setTextColor(context.getResources().getColor(R.color.ds_link_color));
      }
    } else if (opt.getType() == Boolean.class) {
      Switch switchView = rowView.findViewById(R.id.setting_switch);
      Boolean value = (Boolean) opt.getValue();
      // A null Boolean value shows as unchecked.
      switchView.setChecked(value != null && value);
      switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // Writes into the same Option object the adapter holds, so the new value is visible to
          // whoever owns the options array.
          opt.setValue(isChecked);
        }
      });
      switchView.setVisibility(View.VISIBLE);
    } else if (opt.getType() == Void.class || opt.getLabel().equals(context.getResources().getString(R.string.dealer_sync))) {
      // Void options are link-colored, except the one labelled as managing favorite auctions,
      // which keeps the layout's default color.
      if (!opt.getLabel().equals(context.getResources().getString(R.string.manage_favorite_auctions))) {
        labelView.setTextColor(context.getResources().getColor(R.color.ds_link_color));
      }
    }
    return rowView;
  }
}
