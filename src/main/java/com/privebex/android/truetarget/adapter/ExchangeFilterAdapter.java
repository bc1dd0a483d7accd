/*
 * Lists the exchange filter options and persists the user's filter choices in a per-user
 * SharedPreferences file. The Distance option opens ListSelectionActivity for result and shows the
 * saved distance label. The other options get a switch whose state is read from and written back
 * to a boolean preference. Distance labels use kilometres when the current dealer's country equals
 * the R.string.can string, and miles otherwise.
 */
package com.privebex.android.truetarget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.privebex.android.truetarget.ListSelectionActivity;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.TrueTargetApplication;

import java.util.ArrayList;

public class ExchangeFilterAdapter extends ArrayAdapter<String> {

    private Context context;
    /**
     * Rebuilt on every getView; the click listener reads the field, so it sends whatever array was
     * built most recently.
     */
    private String[] distanceLabels;
    /**
     * Reassigned on every getView, from a file named "SettingsActivity" plus the user's eid.
     * setPreference writes to whichever file was loaded last.
     */
    private SharedPreferences userSettingPrefs;
    private String fullDistanceUnit;
    private String abbreviatedDistanceUnit;

    public ExchangeFilterAdapter(Context context, ArrayList<String> filters) {
        super(context, R.layout.exchange_filter_item, filters);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so no listener or
        // visibility state carries over between options.
        View r = View.inflate(context, R.layout.exchange_filter_item, null);

        TrueTargetApplication appContext = (TrueTargetApplication) context.getApplicationContext();
        userSettingPrefs = context.getSharedPreferences("SettingsActivity" + appContext.getUser_2().getEid(), Context.MODE_PRIVATE);
        final String option = getItem(position);
        TextView filterTextView = (TextView) r.findViewById(R.id.filter_label);
        filterTextView.setText(option);

        fullDistanceUnit = context.getString(R.string.miles);
        abbreviatedDistanceUnit = context.getString(R.string.miles);
        // Both units default to the miles string, so the abbreviated unit equals the full one
        // unless the country check switches them to kilometres and km.
        if (appContext.hasUser() && appContext.getUser_2().getCurrentlySelectedDealer().getDealerCountry().equals(context.getString(R.string.can))) {
            fullDistanceUnit = context.getString(R.string.kilometers);
            abbreviatedDistanceUnit = context.getString(R.string.km);
        }


        distanceLabels = new String[] {
                context.getString(R.string.fifty) + " " + abbreviatedDistanceUnit,
                context.getString(R.string.one_hundred) + " " + abbreviatedDistanceUnit,
                context.getString(R.string.three_hundred) + " " + abbreviatedDistanceUnit,
                context.getString(R.string.five_hundred) + " " + abbreviatedDistanceUnit,
                context.getString(R.string.all) + " " + fullDistanceUnit
        };

        // With nothing saved, the shown and preselected distance is "All" plus the full unit name.
        final String selectedDistance = userSettingPrefs.getString("exchange.buyer.filters",  context.getString(R.string.all) + " " + fullDistanceUnit);
        // Only the option that matches the distance string, ignoring case, gets the selection row;
        // every other option gets a switch.
        boolean distanceFilter = option.equalsIgnoreCase(context.getString(R.string.distance));
        boolean filterPref = false;
        if (distanceFilter) {
            TextView selection = (TextView) r.findViewById(R.id.filter_text);
            r.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = new Intent(context, ListSelectionActivity.class);
                    // The picker receives the label array, the current selection and header texts.
                    // The context must be an Activity for the cast below, and the result comes
                    // back under request code 24.
                    intent.putExtra("EXTRA_ARRAY_VALUES", distanceLabels);
                    intent.putExtra("EXTRA_SELECTED_VALUE",selectedDistance);
                    intent.putExtra("EXTRA_HEADER", context.getString(R.string.distance));
                    intent.putExtra("EXTRA_SUB_HEADER", context.getString(R.string.set_distance_within) + " " + fullDistanceUnit + " " + context.getString(R.string.of_your_dealership));
                    intent.putExtra("title",context.getString(R.string.tabs_exchange));
                    ((Activity) context).startActivityForResult(intent, 24);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            selection.setVisibility(View.VISIBLE);
            selection.setText(selectedDistance);
        } else {
            Switch filterSwitch = (Switch) r.findViewById(R.id.filter_switch);
            filterSwitch.setVisibility(View.VISIBLE);

            // An option that matches none of these keys shows an unchecked switch.
            if (option.equalsIgnoreCase(context.getString(R.string.wish_list_matches))) {
                filterPref = userSettingPrefs.getBoolean("exchange.wishlist.matches", false);
            } else if (option.equalsIgnoreCase(context.getString(R.string.offers_pending))) {
                filterPref = userSettingPrefs.getBoolean("exchange.offers.pending.filter", false);
            } else if (option.equalsIgnoreCase(context.getString(R.string.counter_offers))) {
                filterPref = userSettingPrefs.getBoolean("exchange.counter.offers.filter", false);
            } else if (option.equalsIgnoreCase(context.getString(R.string.offers_rejected))) {
                filterPref = userSettingPrefs.getBoolean("exchange.offers.rejected.filter", false);
            }

            filterSwitch.setChecked(filterPref);

            filterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String pref = "";
                    // The key is derived again from the option text, the same way as above. An
                    // unmatched option leaves it empty, and setPreference then writes nothing.
                    if (option.equalsIgnoreCase(context.getString(R.string.wish_list_matches))) {
                        pref = "exchange.wishlist.matches";
                    } else if (option.equalsIgnoreCase(context.getString(R.string.offers_pending))) {
                        pref = "exchange.offers.pending.filter";
                    } else if (option.equalsIgnoreCase(context.getString(R.string.counter_offers))) {
                        pref = "exchange.counter.offers.filter";
                    } else if (option.equalsIgnoreCase(context.getString(R.string.offers_rejected))) {
                        pref = "exchange.offers.rejected.filter";
                    }

                    setPreference(pref, isChecked);
                }
            });
        }

        return r;
    }

    private void setPreference(String key, boolean value) {
        // apply() saves asynchronously, and an empty or null key is skipped.
        if (key != null && !key.isEmpty()) {
            userSettingPrefs.edit().putBoolean(key, value).apply();
        }
    }
}
