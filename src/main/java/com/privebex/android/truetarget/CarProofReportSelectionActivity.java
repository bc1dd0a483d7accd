/*
 * Lists one row per report type for the current vehicle, each row showing either a prompt or a
 * check mark and chevron depending on whether a stored report of that type has a valid URL. Rows
 * are matched to reports by comparing the report's type string with the enum constant's toString.
 * Tapping a row first checks the network; then a valid URL opens in the in-app browser, while a
 * report without one is requested through RunCarProofTask. The task's callbacks toggle that row's
 * spinner and icons, and afterwards they look the report up again in the vehicle's list to decide
 * the row's state. Back and up both finish with RESULT_OK.
 */
package com.privebex.android.truetarget;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privebex.android.helper.Alerts;
import com.privebex.android.truetarget.domain.CarProofReportType;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.history.CarProofHistoryReport;
import com.privebex.android.truetarget.task.RunCarProofTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.util.List;

public class CarProofReportSelectionActivity extends OnlineActivity {

    private static final String TAG = CarProofReportSelectionActivity.class.getSimpleName();

    /**
     * Set in onCreate. getReport searches this vehicle's report list on every call, so each lookup
     * reflects what the list holds at that moment.
     */
    private Vehicle vehicle;



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout view = (LinearLayout) View.inflate(this, R.layout.carproof_report_type_selection, null);
        setContentView(view);

        vehicle = getTrueTargetApp().getCurrentVehicle();
        
        // One row per enum constant, in declaration order; the tag lets a row be matched to its
        // type later.
        for (CarProofReportType reportType : CarProofReportType.values()) {
            CarProofHistoryReport carProofHistoryReport = getReport(reportType);
            View reportItemView = View.inflate(this, R.layout.layout_car_proof_report_item, null);
            reportItemView.setTag(reportType);
            view.addView(reportItemView);

            ViewHolder viewHolder = new ViewHolder(reportItemView);
            viewHolder.getTextView(R.id.label).setText(reportType.getCarProofReportLabel());
            TextView promptTextView = viewHolder.getTextView(R.id.prompt);
            ImageView checkMarkImageView = viewHolder.getImageView(R.id.car_proof_check_image);
            ImageView reportAvailableImageView = viewHolder.getImageView(R.id.car_proof_right_chevron);
            ProgressBar progressBar = viewHolder.getProgressBar(R.id.car_proof_progress_indicator);

            // The spinner is shown only while a request for that row is running.
            progressBar.setVisibility(View.GONE);

            // The prompt shows when there is no report, no URL, or a URL that fails the check.
            // INVISIBLE rather than GONE keeps each row's layout the same in both states.
            if (carProofHistoryReport == null || carProofHistoryReport.getUrl() == null || !URLUtil.isValidUrl(carProofHistoryReport.getUrl())) {
                // url not yet available
                promptTextView.setVisibility(View.VISIBLE);
                checkMarkImageView.setVisibility(View.INVISIBLE);
                reportAvailableImageView.setVisibility(View.INVISIBLE);
            } else {
                promptTextView.setVisibility(View.INVISIBLE);
                checkMarkImageView.setVisibility(View.VISIBLE);
                reportAvailableImageView.setVisibility(View.VISIBLE);
            }

            reportItemView.setOnClickListener(getCarProofOnClickListener(reportType));
        }
    }

    @Override
    protected View inflateBinding(final LayoutInflater inflater) {
        return inflater.inflate(R.layout.carproof_report_type_selection, null);
    }

    /**
     * Linear scan that returns the first report whose type string equals the constant's toString,
     * so among duplicates the earliest wins; returns null when none match.
     */
    private CarProofHistoryReport getReport(final CarProofReportType reportType) {
        for (CarProofHistoryReport report : vehicle.getCarProofReportList()) {
            if (report.getReportType().equals(reportType.toString())) {
                return report;
            }
        }

        return null;
    }

    private View.OnClickListener getCarProofOnClickListener(final CarProofReportType reportType) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!isNetworkConnectedAndNotify()) {
                    return;
                }


                CarProofHistoryReport report = getReport(reportType);
                // A type with no stored report does nothing on tap; only reports already in the
                // list are browsed or requested.
                if (report != null) {
                    if (URLUtil.isValidUrl(report.getUrl())) {
                        // url already available
                        browseReport(report.getUrl());
                    } else {
                        // some reports are not yet ready
                        runCarProofReport(v, reportType);
                    }
                }
            }
        };
    }

    private void runCarProofReport(View view, CarProofReportType reportType) {
        // Reads the vehicle from the application object again rather than from the field.
        Vehicle vehicle = ((TrueTargetApplication) this.getApplicationContext()).getCurrentVehicle();
        new RunCarProofTask() {
            // These initializers run when the anonymous task is built, so the views are taken from
            // the tapped row before call starts the work.
            final ViewHolder viewHolder = new ViewHolder(view);
            final TextView promptTextView = viewHolder.getTextView(R.id.prompt);
            final ImageView checkMarkImageView = viewHolder.getImageView(R.id.car_proof_check_image);
            final ImageView reportAvailableImageView = viewHolder.getImageView(R.id.car_proof_right_chevron);
            final ProgressBar progressBar = viewHolder.getProgressBar(R.id.car_proof_progress_indicator);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // All icons are hidden while the spinner shows, so the row reads as busy.
                promptTextView.setVisibility(View.INVISIBLE);
                checkMarkImageView.setVisibility(View.INVISIBLE);
                reportAvailableImageView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(final List<CarProofHistoryReport> carProofHistoryReports) {
                super.onPostExecute(carProofHistoryReports);

                progressBar.setVisibility(View.GONE);

                // Checks the URL of the report looked up afresh in the vehicle's list, not the
                // list passed to this callback.
                if (URLUtil.isValidUrl(CarProofReportSelectionActivity.this.getReport(reportType).getUrl())) {
                    promptTextView.setVisibility(View.INVISIBLE);
                    checkMarkImageView.setVisibility(View.VISIBLE);
                    reportAvailableImageView.setVisibility(View.VISIBLE);
                } else {
                    // The message is built from the report label and the URL value as currently
                    // stored.
                    String errorMsg = String.format(getString(R.string.car_proof_report_is_not_available_format), reportType.getCarProofReportLabel(), CarProofReportSelectionActivity.this.getReport(reportType).getUrl());
                    Alerts.showErrorAlert(errorMsg, CarProofReportSelectionActivity.this);

                    promptTextView.setVisibility(View.VISIBLE);
                    checkMarkImageView.setVisibility(View.INVISIBLE);
                    reportAvailableImageView.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            protected void onCancelled() {
                super.onCancelled();

                // On cancel only the spinner is hidden; the icons stay as onPreExecute left them.
                progressBar.setVisibility(View.GONE);
            }
        }.call(reportType, vehicle);
    }

    private void browseReport(String url) {
        Intent intent = new Intent(this, InternalBrowserActivity.class);
        // The in-app browser receives a fixed title and the report URL.
        intent.putExtra(InternalBrowserActivity.EXTRA_TITLE, getString(R.string.CARPROOF_REPORT));
        intent.putExtra(InternalBrowserActivity.EXTRA_URL, url);
        startActivity(intent);
    }

    @Override
    protected void handleBackPressed() {
        // The caller always gets RESULT_OK when the user leaves, whether or not any report was
        // fetched.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        handleBackPressed();
        return true;
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }

}
