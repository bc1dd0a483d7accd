/*
 * Shows the ACV tracker records for the current appraisal vehicle, with region and trim pickers
 * that filter the list and a button that fetches a PDF report. Each resume runs a sync task, and
 * on success it fills the summary, regions and trims, which ends in filterList. The selected
 * region and trim live in currentRegion and currentTrim, which filterList and the report request
 * read. The report runs as two chained tasks, URL fetch then save, and on success opens the PDF
 * viewer. The current vehicle is cast to AppraisalVehicle throughout, so it must be one.
 */
package com.privebex.android.truetarget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.LoadingDialog;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.truetarget.adapter.AcvListAdapter;
import com.privebex.android.truetarget.domain.ACVItem;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.task.GetAcvTrackerReportPDFURLTask;
import com.privebex.android.truetarget.task.SavePDFTask;
import com.privebex.android.truetarget.task.SyncACVTrackerTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.truetarget.web.WebServiceResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ACVSummaryActivity extends OnlineListActivity  {


    private static final String TAG = ACVSummaryActivity.class.getSimpleName();
    private LoadingDialog loading;
    private TrueTargetApplication app;
    private Button getReportButton;
    private String currentRegion;
    /**
     * Loaded from the canada_regions array on each successful sync. Its first entry matches every
     * item in filterList and is the fallback region in getRegionForVehicle.
     */
    private List<String> regions;
    private String currentTrim;
    /**
     * Trims offered by the vehicle after a sync; the first one is the default when the vehicle has
     * no trim.
     */
    private List<String> trims;

    public static final String ACV_DETAIL_SERVICE = "acvtracker";


    private ViewHolder ui;
    private Vehicle vehicle;

    private ListView acvList;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_acv_detail_activity);

        app = getTrueTargetApp();
        vehicle = app.getCurrentVehicle();
        ui = new ViewHolder(findViewById(android.R.id.content));
        acvList = (ListView) findViewById(android.R.id.list);

        acvList.addHeaderView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.acv_list_header, null, false));

        // The permission check decides whether tapping the thumbnail opens the photo gallery or
        // does nothing.
        UserPermissionHelper userPermissionHelper = new UserPermissionHelper(getUser_2(), vehicle, dealerHelper.getDealer(vehicle.getDealerEid()));
        View vehicleThumbnail = ui.getView(R.id.vehicle_thumbnail);

        if (userPermissionHelper.userCanModifyMedia(this, app.isInAppraisal())) {
            vehicleThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ACVSummaryActivity.this, PhotoGalleryActivity.class);
                    // request code of the photo gallery
                    ACVSummaryActivity.this.startActivityForResult(intent, 18);
                }
            });
        } else {
            vehicleThumbnail.setOnClickListener(null);
        }

        ui.getVehicleHeaderView(R.id.acvheader).setVehicle(vehicle);
        loading = new LoadingDialog(this);

        context = this;
        // Starts from the vehicle's own trim; displayTrims replaces it with the first trim when it
        // is null or empty.
        String trim = vehicle.getTrim();
        currentTrim = trim;

        View buttonsView = View.inflate(this, R.layout.layout_cancel_next_buttons, null);
        ViewHolder buttons = new ViewHolder(buttonsView);
        getReportButton = buttons.getButton(R.id.next_button);
        getReportButton.setText(R.string.GET_REPORT);
        buttons.getButton(R.id.cancel_button).setVisibility(View.GONE);
        // The report button is placed in the list footer and the paired cancel button is hidden.
        acvList.addFooterView(buttonsView);
        getReportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The report is requested only while a network connection is present.
                boolean isNetworkConnected = isNetworkConnectedAndNotify();
                if (isNetworkConnected) {
                    getAcvTrackerReportPDF();
                }
            }
        });
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_acv_detail_activity, null);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume syncs without clearing the sync date; only a region change forces a cleared
        // date.
        syncACVTracker(false);
        vehicle = app.getCurrentVehicle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // photo gallery result
            case 18:
                // On a successful return from the gallery the header is redrawn from the stored
                // vehicle.
                if (resultCode == RESULT_OK) {
                    ui.getVehicleHeaderView(R.id.acvheader).setVehicle(this.vehicle);
                }
                break;
        }
    }

    @Override
    protected TrueTargetApplication getTrueTargetApp() {
        return (TrueTargetApplication) getApplication();
    }

    /**
     * Passing true nulls the vehicle's ACV detail sync date before the call. The progress layout
     * is shown before the task runs and hidden when it finishes or is cancelled.
     */
    private void syncACVTracker(boolean clearSyncDate) {
        if (clearSyncDate) {
            vehicle.setACVDetailSyncDate(null);
        }

        SyncACVTrackerTask task = new SyncACVTrackerTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startProgressIndicator();

            }

            @Override
            protected void onPostExecute(Boolean trackerResponse) {
                super.onPostExecute(trackerResponse);
                // Nothing is redrawn on a false result, so the previous list and pickers stay on
                // screen.
                if (trackerResponse) {
                    // The order matters: displayACVSummary loads regions and trims, which
                    // displayRegions and displayTrims then read.
                    displayACVSummary();
                    displayRegions();
                    displayTrims();
                }
                stopProgressIndicator();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                stopProgressIndicator();
            }
        };
        task.call(ACV_DETAIL_SERVICE, vehicle);
    }

    private void startProgressIndicator() {
        ui.getView(R.id.acvProgressLayout).setVisibility(View.VISIBLE);
    }

    private void stopProgressIndicator() {
        ui.getView(R.id.acvProgressLayout).setVisibility(View.GONE);
    }

    private void displayTotalRecordsCount(int totalCount) {
        ui.getTextView(R.id.total_records).setText(String.format(getString(R.string.total_records_format), totalCount));
    }

    /**
     * Shows every detail item and the vehicle's total ACV count. displayTrims runs afterwards on a
     * successful sync and replaces both with the filtered list and its size.
     */
    void displayACVSummary() {
        int totalCount = ((AppraisalVehicle) vehicle).getACVCount();
        displayTotalRecordsCount(totalCount);
        List<ACVItem> acvList = ((AppraisalVehicle) vehicle).getAcvDetailList();
        trims = ((AppraisalVehicle) vehicle).getTrims();
        regions = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.canada_regions)));

        MergeAdapter adapter = new MergeAdapter();
        if (acvList != null) {
            adapter.addAdapter(new AcvListAdapter(this, acvList));
        }
        setListAdapter(adapter);
    }


    /**
     * Fills the region picker with the vehicle's saved region, or the fallback from
     * getRegionForVehicle.
     */
    private void displayRegions() {

        View regionSelectView = ui.getView(R.id.acv_region_select);
        final TextView regionLabel = (TextView) regionSelectView.findViewById(R.id.label);
        regionLabel.setText(R.string.region);
        final TextView regionValue = (TextView) regionSelectView.findViewById(R.id.value);
        String region = getRegionForVehicle(vehicle);
        currentRegion = region;
        regionValue.setText(region);

        regionValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (regions != null) {
                    CharSequence[] regionsArray = new CharSequence[regions.size()];
                    // Fills regionsArray and gets the index of the region currently shown, or 0 if
                    // none matches.
                    final int selectedItem = findSelectedItemIndex(regions, regionsArray, regionValue);
                    AlertDialog.Builder regionsBuilder = new AlertDialog.Builder(ACVSummaryActivity.this);
                    regionsBuilder.setTitle(R.string.select_region);
                    regionsBuilder.setSingleChoiceItems(regionsArray, selectedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int idx) {
                            // only require revalidation if the region changed
                            if (idx != selectedItem) {
                                // The new region is saved on the vehicle and a fresh sync is
                                // started with the date cleared. The current data is filtered at
                                // once; the sync redraws everything again when it succeeds.
                                currentRegion = regions.get(idx);
                                ((AppraisalVehicle) vehicle).setACVRegion(currentRegion);
                                syncACVTracker(true);
                                regionValue.setText(currentRegion);
                                filterList();
                            }
                            dialogInterface.dismiss();
                        }
                    });
                    final AlertDialog dialog = regionsBuilder.create();
                    dialog.show();

                }

            }
        });
    }

    /**
     * Sets up the trim picker and applies the current region/trim filter as the initial list.
     */
    private void displayTrims() {
        final TextView trimLabel = (TextView) ui.getView(R.id.acv_trim_select).findViewById(R.id.label);
        trimLabel.setText(R.string.trim);

        View trimSelectView = ui.getView(R.id.acv_trim_select);
        final TextView trimValue = (TextView) trimSelectView.findViewById(R.id.value);

        // Example: with an empty vehicle trim and trims ["All", "LX"], currentTrim becomes "All".
        if ((this.currentTrim == null || this.currentTrim.isEmpty()) && trims != null && !trims.isEmpty() && trims.get(0) != null) {
            this.currentTrim = trims.get(0);
        }

        // Default display
        filterList();

        trimValue.setText(currentTrim);
        trimSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trims != null) {
                    CharSequence[] items = new CharSequence[trims.size()];
                    final int selectedItem = findSelectedItemIndex(trims, items, trimValue);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ACVSummaryActivity.this);
                    builder.setTitle(R.string.choose_trim);
                    builder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int idx) {
                            // only require revalidaton if the trim is changed
                            if (idx != selectedItem) {
                                // A trim change only re-filters the data already loaded; no new
                                // sync is started.
                                currentTrim = trims.get(idx);
                                trimValue.setText(currentTrim);
                                filterList();
                            }
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }

        });
    }
    /**
     * An item is kept when the trim matches the item's trim ignoring case, or equals the localized
     * "all" string, and the region is the first region or equals the item's state name. Example:
     * trim "LX" with the first region selected keeps every LX item from any state. A null
     * currentTrim keeps nothing.
     */
    private void filterList() {
        List<ACVItem> acvList = ((AppraisalVehicle) vehicle).getAcvDetailList();
        if (acvList == null) {
            acvList = new ArrayList<ACVItem>();
        }
        MergeAdapter adapter = new MergeAdapter();
        List<ACVItem> acvFilterList = new ArrayList<ACVItem>(acvList.size());
        boolean includeItem;
        for (ACVItem acvItem : acvList) {
            includeItem = currentTrim != null && (currentTrim.equalsIgnoreCase(getString(R.string.all)) || (acvItem.getTrim() != null && acvItem.getTrim().equalsIgnoreCase(currentTrim)));
            if (includeItem) {
                // regions must already be loaded here, since its first entry is read for every
                // item that passes the trim test.
                includeItem = (this.currentRegion != null && currentRegion.equalsIgnoreCase(regions.get(0))) || (acvItem.getStateName() != null &&  acvItem.getStateName().equalsIgnoreCase(currentRegion));
            }
            if (includeItem) {
                acvFilterList.add(acvItem);
            }
        }

        adapter.addAdapter(new AcvListAdapter(this, acvFilterList));
        setListAdapter(adapter);
        // The total label then shows the filtered count rather than the vehicle's overall ACV
        // count.
        displayTotalRecordsCount(acvFilterList.size());
    }

    /**
     * Copies sourceList into dest, which must be at least as long, and returns the index of the
     * last entry equal to the TextView's text ignoring case. It returns 0 when nothing matches, so
     * the dialog then pre-selects the first entry.
     */
    private int findSelectedItemIndex(List<String> sourceList, CharSequence[] dest, TextView source) {
        int i = 0;
        int returnValue = -1;
        for (String aString : sourceList) {
            dest[i] = aString;
            if (aString.equalsIgnoreCase(String.valueOf(source.getText()))) {
                returnValue = i;
            }
            i++;
        }
        if (returnValue == -1 ) {
            returnValue = 0;
        }
        return returnValue;
    }

    /**
     * The loading dialog stays up across both tasks and is dismissed only when the save task
     * finishes or is cancelled. The URL request carries the vehicle's eid with the selected region
     * and trim.
     */
    public void getAcvTrackerReportPDF() {
        loading.showDialog();
        GetAcvTrackerReportPDFURLTask task = new GetAcvTrackerReportPDFURLTask() {
            @Override
            protected void onPostExecute(WebServiceResponse webServiceResponse) {
                super.onPostExecute(webServiceResponse);
                saveAndLaunchPDFActivity(webServiceResponse);
            }
        };
        task.call(vehicle.getEid(), currentRegion, currentTrim);
    }

    /**
     * Saves the PDF from the response, then opens the viewer on the file name "report.pdf"; a
     * failed save shows an error alert instead.
     */
    private void saveAndLaunchPDFActivity(WebServiceResponse response) {
        final SavePDFTask task = new SavePDFTask() {
            @Override
            protected void onPostExecute(Boolean pdfSaved) {
                super.onPostExecute(pdfSaved);
                loading.dismissDialog();
                if (pdfSaved) {
                    Intent pdfIntent = new Intent(ACVSummaryActivity.this, PDFViewActivity.class);
                    pdfIntent.putExtra("pdffile", "report.pdf");
                    pdfIntent.putExtra("title", getString(R.string.tabs_appraisals));
                    startActivity(pdfIntent);
                } else {
                    Alerts.showErrorAlert(getString(R.string.unable_to_view_pdf_file), ACVSummaryActivity.this);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                loading.dismissDialog();
            }
        };
        task.call(response);
    }

    @Override
    protected void handleBackPressed() {
        // Back and up navigation both close the screen with RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        handleBackPressed();
        return true;
    }

    /**
     * Returns the region saved on the vehicle, else the first loaded region, else a single space
     * when regions is not loaded yet.
     */
    private String getRegionForVehicle(Vehicle vehicle) {
        String region = ((AppraisalVehicle) vehicle).getACVRegion();
        if (region == null) {
            if (regions != null) {
                return regions.get(0);
            } else {
                return " ";
            }
        } else {
            return region;
        }
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }

    @Override
    protected int getSupportLayoutResourceId() {
        return android.R.id.list;
    }

}
