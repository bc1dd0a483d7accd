/*
 * Shows an AutoCheck history report summary and lets the user run the report when none exists. The
 * subject is either an auction vehicle passed in the intent or the application's current vehicle.
 * onCreate attaches the intent's report to that vehicle, wires the run and details buttons, and
 * calls refresh to switch between summary views and the run view. Auction vehicles run through
 * RunAutoCheckWithVinTask and others through RunAutoCheckTask; both show a progress dialog and
 * then refresh. In auction mode the activity registers on the application's event bus. When a sync
 * completes, it reloads the vehicle from local storage and refreshes.
 */
package com.privebex.android.truetarget;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privebex.android.helper.Alerts;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.history.AutoCheckHistoryReport;
import com.privebex.android.truetarget.repository.LocalHistoryReportRepository;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.service.ServiceEvent;
import com.privebex.android.truetarget.task.RunAutoCheckTask;
import com.privebex.android.truetarget.task.RunAutoCheckWithVinTask;
import com.privebex.android.truetarget.web.WebService;
import com.squareup.otto.Subscribe;

import java.util.List;

public class OtherHistoryReportsActivity extends OnlineActivity {

    public final String TAG = OtherHistoryReportsActivity.class.getSimpleName();

    /**
     * If an error message contains either of these substrings, showSyncError replaces it with the
     * autocheck_error string.
     */
    private static final String FORBIDDEN_ERROR_TAG = "Forbidden";
    private static final String FORBIDDEN_HTML_STATUS_CODE = "403";

    /**
     * Only one of these is used: auctionVehicle when the intent carries an auction object, and
     * vehicle otherwise.
     */
    private AuctionVehicle auctionVehicle;
    private Vehicle vehicle;
    private View runView;
    private View detailView;
    private TextView sumVal, sumType, simVehScore, vehAge, vehOwners, reportedAccidents;
    private RunAutoCheckTask runAutoCheckTask;
    /**
     * Read from the intent; they describe a background AutoCheck sync that was already running or
     * failed before this screen opened.
     */
    private boolean asyncRunning;
    private boolean asyncError;
    /**
     * Created only when the screen opens during a running sync, and made non-cancelable.
     * getMessage dismisses it on the completion event.
     */
    ProgressDialog syncDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.other_history_reports);

        // The report extra may be absent. It is attached to whichever vehicle this screen uses,
        // and refresh then decides from it which views show.
        AutoCheckHistoryReport report = (AutoCheckHistoryReport) getIntent().getSerializableExtra("autocheck_report");
        auctionVehicle = (AuctionVehicle) getIntent().getSerializableExtra("auction_object");
        if (auctionVehicle != null) {
            auctionVehicle.setAutoCheckReport(report);
            asyncRunning = getIntent().getBooleanExtra("autocheck_syc_running", false);
            asyncError = getIntent().getBooleanExtra("autocheck_syc_error", false);

            // A running sync takes precedence over an error flag. The error alert uses the auction
            // vehicle's stored response message.
            if (asyncRunning) {
                syncDialog = new ProgressDialog(this);
                syncDialog.setMessage(getString(R.string.running_autocheck));
                syncDialog.setCancelable(false);
                syncDialog.show();
            } else if (asyncError) {
                showSyncError(auctionVehicle.getAutoCheckResponseMessage());
            }
            vehicle = null;
        } else {
            auctionVehicle = null;
            vehicle = getTrueTargetApp().getCurrentVehicle();
            vehicle.setAutoCheckReport(report);
        }

        sumVal = (TextView) findViewById(R.id.scoreAutocheck);
        sumType = (TextView) findViewById(R.id.scoreDescription);

        runView = findViewById(R.id.autoCheckRunView);
        runView.setVisibility(View.GONE);
        Button runBtn = (Button) findViewById(R.id.autoCheckRunBtn);
        runBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a network connection, an alert is shown instead of starting the report.
                if (!getTrueTargetApp().isNetworkConnected()) {
                    Alerts.showNoNetworkConnectionAlert(OtherHistoryReportsActivity.this, true);
                } else {
                    runAutoCheckReport();
                }
            }
        });

        detailView = findViewById(R.id.autoCheckDetailView);
        simVehScore = (TextView) findViewById(R.id.similarPriced);
        vehAge = (TextView) findViewById(R.id.vehAge);
        vehOwners = (TextView) findViewById(R.id.calcedOwners);
        reportedAccidents = (TextView) findViewById(R.id.vehRep);

        Button detailsBtn = (Button) findViewById(R.id.autoCheckBtn);
        detailsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(OtherHistoryReportsActivity.this, InternalBrowserActivity.class);
                intent.putExtra(InternalBrowserActivity.EXTRA_TITLE, "AutoCheck Report");
                // Details opens the report URI, appended to WebService.URL_HOST, in the internal
                // browser. The button sits in detailView, which refresh shows only when a report
                // exists.
                AutoCheckHistoryReport report = auctionVehicle != null ? auctionVehicle.getAutoCheckReport() : vehicle.getAutoCheckReport();
                String url = WebService.URL_HOST + report.getUri();
                intent.putExtra(InternalBrowserActivity.EXTRA_URL, url);
                startActivity(intent);
            }
        });

        refresh();

        // Bus registration happens only in auction mode and is undone in onDestroy, so a sync that
        // ends while this screen is paused still closes its dialog. Register and unregister
        // failures are logged and swallowed.
        if (auctionVehicle != null) {
            try {
                TrueTargetApplication ttApplication = (TrueTargetApplication) getApplication();
                ttApplication.getEventBus().register(this);
            } catch (Exception e) {
                Log.e(TAG, "OTTO Bus Exception" + e.toString());
            }
        }
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        return inflater.inflate(R.layout.other_history_reports, null);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The slide transition is applied on every resume, not just the first start.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Uses the same condition as registration. auctionVehicle is only ever replaced by a
        // non-null reload, so an activity that registered also unregisters.
        if (auctionVehicle != null) {
            try {
                TrueTargetApplication ttApplication = (TrueTargetApplication) getApplication();
                ttApplication.getEventBus().unregister(this);
            } catch (Exception e) {
                Log.e(TAG, "OTTO Bus Exception" + e.toString());
            }
        }

    }

    /**
     * Reads the report from the auction vehicle first, then from the current vehicle. With a
     * report, the summary and detail views show and the run view hides; without one, the reverse.
     */
    private void refresh() {
        AutoCheckHistoryReport report = null;
        if (auctionVehicle != null) {
            report = auctionVehicle.getAutoCheckReport();
        } else if (vehicle != null) {
            report = vehicle.getAutoCheckReport();
        }
        if (report != null) {

            sumVal.setText(report.getSummaryValue());
            sumType.setText(report.getSummaryType());
            // For a low end of 700 and a high end of 900 this reads "Similar Vehicles Score: 700 -
            // 900". %d needs integer values from the report getters.
            simVehScore.setText(String.format("Similar Vehicles Score: %d - %d", report.getLowEndScore(), report.getHighEndScore()));
            vehAge.setText(String.format("%d Year(s)", report.getAge()));
            vehOwners.setText(String.valueOf(report.getOwnerCount()));
            reportedAccidents.setText(String.valueOf(report.getAccidentCount()));

            sumVal.setVisibility(View.VISIBLE);
            sumType.setVisibility(View.VISIBLE);
            runView.setVisibility(View.GONE);
            detailView.setVisibility(View.VISIBLE);
        } else {
            sumVal.setVisibility(View.GONE);
            sumType.setVisibility(View.GONE);
            runView.setVisibility(View.VISIBLE);
            detailView.setVisibility(View.GONE);
        }
    }

    private void runAutoCheckReport() {

        if (auctionVehicle != null) {
            new RunAutoCheckWithVinTask() {
                ProgressDialog dialog = new ProgressDialog(OtherHistoryReportsActivity.this);

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog.setMessage(getString(R.string.running_autocheck));
                    dialog.show();
                }

                @Override
                protected void onPostExecute(List<AutoCheckHistoryReport> autoCheckHistoryReport) {
                    super.onPostExecute(autoCheckHistoryReport);
                    refresh();
                    dialog.dismiss();
                    // A non-empty result whose first element is null counts as a failure and shows
                    // the auction vehicle's response message. A null or empty list shows no alert.
                    if (autoCheckHistoryReport != null &&
                            autoCheckHistoryReport.size() != 0 &&
                            autoCheckHistoryReport.get(0) == null) {
                        showSyncError(auctionVehicle.getAutoCheckResponseMessage());
                    }
                }
            }.call(auctionVehicle);
        } else {
            // This task is kept in a field, unlike the auction task, which is created and called
            // inline.
            runAutoCheckTask = new RunAutoCheckTask() {
                ProgressDialog dialog = new ProgressDialog(OtherHistoryReportsActivity.this);

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog.setMessage(getString(R.string.running_autocheck));
                    dialog.show();
                }

                @Override
                protected void onPostExecute(List<AutoCheckHistoryReport> autoCheckHistoryReport) {
                    super.onPostExecute(autoCheckHistoryReport);
                    refresh();
                    dialog.dismiss();
                    if (autoCheckHistoryReport != null &&
                            autoCheckHistoryReport.size() != 0 &&
                            autoCheckHistoryReport.get(0) == null) {
                        // The error text comes from the current vehicle's stored response message,
                        // passed through showSyncError.
                        showSyncError(vehicle.getAutoCheckResponseMessage());
                    }
                }
            };
            runAutoCheckTask.call(vehicle);
        }

    }

    /**
     * Receives events only while registered on the bus, which happens only in auction mode. Events
     * with any other target are ignored.
     */
    @Subscribe
    public void getMessage(ServiceEvent report) {

        if (report.getTarget().equals("autocheck_syc_complete")) {
            if (syncDialog != null && syncDialog.isShowing()) {
                syncDialog.dismiss();
            }
            LocalVehicleRepository vehicleRepository = (LocalVehicleRepository) Repository.getInstance(LocalVehicleRepository.class, this);
            // Reloads the auction vehicle from local storage by VIN and dealer. If none is stored,
            // the current auctionVehicle is kept and refresh shows its report or the run button.
            AuctionVehicle reloaded = vehicleRepository.getAuctionVehicleByVinAndDealer(auctionVehicle.getVin(), auctionVehicle.getDealerEid());
            if (reloaded != null) {
                auctionVehicle = reloaded;
                LocalHistoryReportRepository historyReportRepository = (LocalHistoryReportRepository) Repository.getInstance(LocalHistoryReportRepository.class, this);
                // The value returned by the history repository is not used here. The following
                // check reads whatever report and message the reloaded vehicle holds afterwards,
                // and alerts only when there is a message but no report.
                historyReportRepository.getAutoCheckReport(auctionVehicle);
                if (auctionVehicle.getAutoCheckResponseMessage() != null) {
                    if (auctionVehicle.getAutoCheckReport() == null) {
                        showSyncError(auctionVehicle.getAutoCheckResponseMessage());
                    }
                }
            }
            refresh();
        }

    }

    /**
     * For example, "HTTP 403 Forbidden" becomes the autocheck_error string, and a null or empty
     * message becomes the unable_to_retieve_autocheck_report string. Any other text is shown as it
     * is.
     */
    private void showSyncError(String errorMsg){
        if(errorMsg != null && errorMsg.length() > 0){
            if(errorMsg.contains(FORBIDDEN_ERROR_TAG) || errorMsg.contains(FORBIDDEN_HTML_STATUS_CODE)){
                errorMsg = getString(R.string.autocheck_error);
            }
        }else{
            errorMsg = getString(R.string.unable_to_retieve_autocheck_report);
        }
        Alerts.showErrorAlert(errorMsg, this);
    }

    @Override
    public boolean enableHomeIconActionBack() { return true; }

}
