/*
 * Shows the highlights of one CARFAX history report as a vertical list of rows, with a button that
 * opens the full report URL in an in-app browser. After init inflates the carfax_summary layout,
 * setCarfaxReport does all the work. It wires the button, then either rebuilds the rows from a
 * CarfaxAdapter or, for a null report, hides the list, button and disclaimer.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privebex.android.helper.Alerts;
import com.privebex.android.truetarget.InternalBrowserActivity;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.adapter.CarfaxAdapter;
import com.privebex.android.truetarget.domain.history.CarfaxHistoryReport;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class CarfaxSummaryView extends LinearLayout {
    private static final String TAG = CarfaxSummaryView.class.getName();

    private Context context;
    private ViewHolder ui;

    public CarfaxSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CarfaxSummaryView(Context context) {
        super(context);
        init(context);
    }

    public CarfaxSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.carfax_summary, this, true);
        ui = new ViewHolder(this);
    }

    /**
     * Safe to call more than once, because the rows are cleared before being rebuilt; each call
     * shows only the given report's highlights. The button listener is attached even for a null
     * report, while the button itself is hidden.
     */
    public void setCarfaxReport(final CarfaxHistoryReport carfaxReport) {
        final Context context = getContext();

        ui.getButton(R.id.carfaxViewFullButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check runs at tap time. A missing context, no network (an alert is shown),
                // or a report without a URL each end the tap without opening the browser.
                if (context == null || context.getApplicationContext() == null) {
                    return;
                }
                if (!((TrueTargetApplication) context.getApplicationContext()).isNetworkConnected()) {
                    Alerts.showNoNetworkConnectionAlert(context, false);
                    return;
                }
                if (carfaxReport == null || carfaxReport.getUrl() == null) {
                    return;
                }
                Intent intent = new Intent(context, InternalBrowserActivity.class);
                intent.putExtra(InternalBrowserActivity.EXTRA_TITLE, getContext().getString(R.string.CARFAX_REPORT));
                intent.putExtra(InternalBrowserActivity.EXTRA_URL, carfaxReport.getUrl());
                context.startActivity(intent);
            }
        });

        LinearLayout carfaxLinearLayout = ui.getLinearLayout(R.id.listCarfax);
        Button carfaxViewFullButton = ui.getButton(R.id.carfaxViewFullButton);
        TextView disclaimerText = ui.getTextView(R.id.disclaimerText);

        if (carfaxReport != null) {
            carfaxLinearLayout.setVisibility(View.VISIBLE);
            carfaxViewFullButton.setVisibility(View.VISIBLE);
            disclaimerText.setVisibility(View.VISIBLE);

            // The adapter only builds row views. Each row is made fresh with no recycled view and
            // added straight to the layout, and a null row is skipped.
            CarfaxAdapter carfaxAdapter = new CarfaxAdapter(getContext(), R.layout.carfax_item, carfaxReport.getHighlights());
            // Clearing first keeps rows from an earlier call from piling up under the new ones.
            carfaxLinearLayout.removeAllViews();
            for (int i = 0; i < carfaxAdapter.getCount(); i++) {
                View rowView = carfaxAdapter.getView(i, null, carfaxLinearLayout);
                if (rowView != null)
                    carfaxLinearLayout.addView(rowView);
            }
        } else {
            carfaxLinearLayout.setVisibility(View.GONE);
            carfaxViewFullButton.setVisibility(View.GONE);
            disclaimerText.setVisibility(View.GONE);
        }
    }
}
