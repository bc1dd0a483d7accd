package com.privebex.android.truetarget;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import com.privebex.android.helper.SimpleVehicle;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.CentralAppraisal;
import com.privebex.android.truetarget.domain.PricingDataSource;
import com.privebex.android.truetarget.domain.StyleCategory;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.privebex.android.truetarget.manager.BookManager;
import com.privebex.android.truetarget.task.EvaluateAppraisalTask;
import com.privebex.android.truetarget.task.SyncACVTrackerTask;
import com.privebex.android.truetarget.task.SyncAppraisalCentralRecommendationTask;
import com.privebex.android.truetarget.task.SyncEvaluationTask;
import com.privebex.android.truetarget.task.SyncHistoryReportsTask;
import com.privebex.android.truetarget.task.SyncOptionsTask;
import com.privebex.android.truetarget.task.SyncPricingReportForSourceTask;
import com.privebex.android.truetarget.task.SyncStyleTask;
import com.privebex.android.truetarget.task.SyncTrueScoreTask;
import com.privebex.android.truetarget.task.SyncValuationsTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.AppraisalCentralStatusView;
import com.privebex.android.widget.MyTextView;
import com.privebex.android.widget.values.offerModule.OfferValuesViewNew;
import com.fasterxml.jackson.databind.JsonNode;
import java.util.ArrayList;
import java.util.List;

/**
 * Vehicle detail screen. Each sync method runs a task whose callbacks start and stop progress on
 * the sections it feeds, then redraw those sections when the sync succeeds.
 */
public class VehicleDetailActivity extends OnlineActivity {

    private ViewHolder ui;
    private Vehicle vehicle;
    private AppraisalVehicle appraisalVehicle;
    private JsonNode canadaDisclosureObject;
    private BookManager bookManager;
    private UserPermissionHelper userPermissionHelper;
    private List<StyleCategory> styleList;

    /**
     * While this stays false, updateAppraisalCentralStatus leaves the status view and the
     * missing-item views untouched.
     */
    private boolean hasPermissionToAccessAppraisalCentral = false;

    /**
     * Tells syncHistoryReports what to do once the history reports are synced.
     */
    private enum NextStep {
        NONE,
        START_CAR_PROOF_ACTIVITY,
    }

    // <editor-fold desc="Sync and Refresh">
    private void syncPricingReports(boolean resetSyncDate, boolean showProgressIndicator) {
        syncPricingReportForSource(PricingDataSource.AUTOTRADER_CARS, resetSyncDate, showProgressIndicator);
        syncPricingReportForSource(PricingDataSource.EBAY, resetSyncDate, showProgressIndicator);
        syncPricingReportForSource(PricingDataSource.AUCTION_NET, resetSyncDate, showProgressIndicator);
    }

    private void syncPricingReportForSource(final PricingDataSource source, boolean resetSyncDate, boolean showProgressIndicator) {
        // check if user should have permission to view this data source
        if(!bookManager.dealerCanViewPricingDataSource(dealerHelper.getDealer(vehicle.getDealerEid()), source))
            return;

        // A null sync date is set only when resetSyncDate is true.
        if (resetSyncDate) vehicle.setSyncDateForReportType(source, null);

        new SyncPricingReportForSourceTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // AUTOTRADER_CARS also starts progress on the TrueTarget, stocking, offer and
                // pricing widget sections, because onPostExecute redraws all of them from that
                // source.
                switch (source) {
                    case AUCTION_NET:
                        startProgressIndicator(R.id.pricing_report_auction_net);
                        break;
                    case AUTOTRADER_CARS:
                        startProgressIndicator(R.id.pricing_report_autotrader_cars);
                        startProgressIndicator(R.id.truetarget);
                        startProgressIndicator(R.id.stockingInformation);
                        startProgressIndicator(R.id.offer_module);
                        startProgressIndicator(R.id.pricing_widget);
                        break;
                    case EBAY:
                        startProgressIndicator(R.id.pricing_report_ebay);
                        break;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // Progress stops whether or not the sync succeeded. On failure the sections keep
                // their previous content.
                stopProgressForPricingReportSource(source);
                switch (source) {
                    case AUCTION_NET:
                        if(success) {
                            displayAuctionNet();
                            refreshPricingWidget();
                        }
                        break;
                    case AUTOTRADER_CARS:
                        if(success) {
                            displayAutoTraderAndCars();
                            refreshVehicleOffer();
                            refreshPricingWidget();
                            refreshTrueTarget();
                            refreshStockingInformation();
                        }
                        break;
                    case EBAY:
                        if(success) {
                            displayEbay();
                            refreshPricingWidget();
                        }
                        break;
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // A cancelled task never reaches onPostExecute, so progress has to be stopped here
                // as well.
                stopProgressForPricingReportSource(source);
            }
        }.call(showProgressIndicator, source, vehicle);
    }

    /**
     * Must list the same view ids that onPreExecute starts for each source. Every per-view stop
     * also stops the overall indicator, so the calls have to stay paired.
     */
    private void stopProgressForPricingReportSource(PricingDataSource source) {
        switch (source) {
            case AUCTION_NET:
                stopProgressIndicator(R.id.pricing_report_auction_net);
                break;
            case AUTOTRADER_CARS:
                stopProgressIndicator(R.id.pricing_report_autotrader_cars);
                stopProgressIndicator(R.id.truetarget);
                stopProgressIndicator(R.id.stockingInformation);
                stopProgressIndicator(R.id.offer_module);
                stopProgressIndicator(R.id.pricing_widget);
                break;
            case EBAY:
                stopProgressIndicator(R.id.pricing_report_ebay);
                break;
        }
    }

    private void startProgressIndicator(int resourceId) {
        // Every section start also starts the overall indicator, and stopProgressIndicator undoes
        // both. Keep start and stop calls in matching pairs.
        startOverallProgressIndicator();

        View view = ui.getView(resourceId);
        // Only views that implement Refreshable show their own spinner. Other ids still change the
        // overall indicator.
        if (view instanceof Refreshable) {
            ((Refreshable) view).startProgressIndicator();
        }
    }

    private void stopProgressIndicator(int resourceId) {
        stopOverallProgressIndicator();

        View view = ui.getView(resourceId);
        if (view instanceof Refreshable) {
            ((Refreshable) view).stopProgressIndicator();
        }
    }

    private void syncACVTracker(boolean resetSyncDate) {
        if (resetSyncDate) vehicle.setACVSyncDate(null);

        new SyncACVTrackerTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startProgressIndicator(R.id.acv_tracker);
                // Registered with beginTask without a dialog. Both onPostExecute and onCancelled
                // must call endTask(this).
                beginTask(this, false);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                if (success) { //successfully synced
                    displayACV();
                }

                stopProgressIndicator(R.id.acv_tracker);
                endTask(this);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                stopProgressIndicator(R.id.acv_tracker);
                endTask(this);
            }
        }.call("acvtracker_summary", vehicle);
    }

    private void syncValuations(boolean resetSyncDate) {
        if (resetSyncDate) vehicle.setBookValuationSyncDate(null);

        List<String> syncSources = new ArrayList<>();
        for (String source : Valuation.allSources()) {
            // && binds tighter than ||, so each source name is checked only against its own
            // permission. Names are matched case-insensitively. Sources outside these five are
            // never synced.
            if (source.equalsIgnoreCase("blackbook") && userPermissionHelper.userCanViewBlackbook() ||
                    source.equalsIgnoreCase("canadian_blackbook") && userPermissionHelper.userCanViewCanadianBlackbook() ||
                    source.equalsIgnoreCase("galves") && userPermissionHelper.userCanViewGalves() ||
                    source.equalsIgnoreCase("kbb") && userPermissionHelper.userCanViewKbb() ||
                    source.equalsIgnoreCase("nada") && userPermissionHelper.userCanViewNada()) {
                syncSources.add(source);
            }
        }
        // If the user may view no source, no task runs and no valuation progress is started.
        if (!syncSources.isEmpty()) {
            new SyncValuationsTask() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // All five valuation sections show progress even when only some sources are
                    // being synced.
                    startProgressIndicator(R.id.valuation_blackbook);
                    startProgressIndicator(R.id.valuation_galves);
                    startProgressIndicator(R.id.valuation_kbb);
                    startProgressIndicator(R.id.valuation_nada);
                    startProgressIndicator(R.id.valuation_canadian_blackbook);
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    if (success) { //successfully synced
                        displayDtv();
                        refreshVehicleOffer();
                        refreshPricingWidget();
                    }
                    stopProgressIndicator(R.id.valuation_blackbook);
                    stopProgressIndicator(R.id.valuation_galves);
                    stopProgressIndicator(R.id.valuation_kbb);
                    stopProgressIndicator(R.id.valuation_nada);
                    stopProgressIndicator(R.id.valuation_canadian_blackbook);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    stopProgressIndicator(R.id.valuation_blackbook);
                    stopProgressIndicator(R.id.valuation_galves);
                    stopProgressIndicator(R.id.valuation_kbb);
                    stopProgressIndicator(R.id.valuation_nada);
                    stopProgressIndicator(R.id.valuation_canadian_blackbook);
                }
            }.call(vehicle, syncSources);
        }
    }

    private void syncEvaluation(boolean resetSyncDate) {
        // Uses the appraisalVehicle field, not vehicle.
        if (resetSyncDate) appraisalVehicle.setAppraisalEvaluationSyncDate(null);

        new SyncEvaluationTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startProgressIndicator(R.id.offer_module);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (success) { //successfully synced
                    refreshVehicleOffer();
                }
                stopProgressIndicator(R.id.offer_module);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                stopProgressIndicator(R.id.offer_module);
            }
        }.call(appraisalVehicle);
    }

    private void syncTrueScoreIfRequired(boolean resetSyncDate) {
        // Returns before the sync date is reset, so a hidden TrueScore keeps its sync date.
        if(!shouldShowTrueScore())
            return;

        if (resetSyncDate) vehicle.setTrueScoreSyncDate(null);

        new SyncTrueScoreTask(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startProgressIndicator(R.id.truescore);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (success) { //successfully synced
                    refreshTrueScore();
                }
                stopProgressIndicator(R.id.truescore);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                stopProgressIndicator(R.id.truescore);
            }
        }.call(vehicle);
    }

    private void syncAppraisalCentralRecommendation(boolean resetSyncDate) {
        // vehicle must be an AppraisalVehicle here. Otherwise this cast, and the casts below,
        // throw ClassCastException.
        if(resetSyncDate) ((AppraisalVehicle) vehicle).setCentralAppraisalSyncDate(null);

        new SyncAppraisalCentralRecommendationTask(){
            @Override
            protected void onPostExecute(Boolean success) {
                // The header and the accept-recommendation button are redrawn even when the sync
                // fails. Only the status needs a successful result.
                super.onPostExecute(success);

                // Update header
                initVehicleHeader();

                // Update accept recommendation button
                setAcceptRecommendationData();

                // Update status
                if(success)
                    updateAppraisalCentralStatus((AppraisalVehicle) vehicle);
            }
        }.call((AppraisalVehicle) vehicle);

    }

    private void updateAppraisalCentralStatus(AppraisalVehicle appraisalVehicle) {
        if(hasPermissionToAccessAppraisalCentral) {
            AppraisalCentralStatusView appCentralStatusView = (AppraisalCentralStatusView) ui.getView(R.id.appraisal_central_status_view);
            appCentralStatusView.setVehicle(appraisalVehicle);

            CentralAppraisal centralAppraisal = ((AppraisalVehicle) vehicle).getCentralAppraisal();
            if(centralAppraisal != null) {
                MyTextView tvMissingItemList = ui.getMyTextView(R.id.missingDetailsList);
                String messageToDisplay = null;

                // ITEMS_MISSING shows the alert line above the list. INELIGIBLE hides it. Any
                // other state clears and hides both views.
                switch (centralAppraisal.getCentralAppraisalState()) {
                    case ITEMS_MISSING:
                        showMissingItemsAlert();

                        ui.getMyTextView(R.id.missingItemsAlert).setVisibility(View.VISIBLE);
                        // The items are joined with three spaces, e.g. ["a", "b"] becomes "a   b".
                        messageToDisplay = TextUtils.join("   ", centralAppraisal.getMissingItems());
                        break;
                    case INELIGIBLE:
                        showIneligibilityAlert();

                        messageToDisplay = TextUtils.join("   ", centralAppraisal.getIneligibleReasons());
                        ui.getMyTextView(R.id.missingItemsAlert).setVisibility(View.GONE);
                        break;
                    default:
                        tvMissingItemList.setText(null);
                        tvMissingItemList.setVisibility(View.GONE);
                        ui.getMyTextView(R.id.missingItemsAlert).setVisibility(View.GONE);
                }

                // A blank or null message leaves the list view as it was.
                if (messageToDisplay != null && !messageToDisplay.trim().isEmpty()) {
                    tvMissingItemList.setText(messageToDisplay);
                    tvMissingItemList.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void syncHistoryReports(final boolean resetSyncDate, final NextStep nextStep) {
        if (resetSyncDate) {
            vehicle.setHistoryReportSyncDate(null);
        }

        new SyncHistoryReportsTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A blocking progress dialog is shown only when the report selection screen opens
                // afterwards.
                boolean showProgressDialog = (nextStep == NextStep.START_CAR_PROOF_ACTIVITY) ? true : false;
                beginTask(this, showProgressDialog);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                if (success) { //successfully synced
                    refreshHistoryReports(resetSyncDate);
                }

                // The selection screen opens with request code 20 whether or not the sync
                // succeeded.
                if (nextStep == NextStep.START_CAR_PROOF_ACTIVITY) {
                    Intent intent = new Intent(VehicleDetailActivity.this, CarProofReportSelectionActivity.class);
                    startActivityForResult(intent, 20);
                }

                // AutoCheck and TrueScore 2 are chained after every finished history sync, success
                // or failure, but not after a cancelled one.
                syncAutoCheckIfRequired();
                syncTrueScore2IfRequired(resetSyncDate);

                endTask(this);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                endTask(this);
            }
        }.call(vehicle);
    }

    private void syncHistoryReports(boolean resetSyncDate) {
        syncHistoryReports(resetSyncDate, NextStep.NONE);
    }

    private void syncOptions(boolean resetSyncDate) {
        if (resetSyncDate) vehicle.setOptionsSyncDate(null);

        new SyncOptionsTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startProgressIndicator(R.id.merchandising);
                beginTask(this, false);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                // Reload the current vehicle so the refreshed views use its latest state
                vehicle = getTrueTargetApp().getCurrentVehicle();

                if (success) {
                    refreshVehicleHeader();
                    refreshMerchandising();
                    refreshEvaluationNotes();
                    refreshOptionsAndNotes();
                    refreshOptionalEquipment();
                    refreshContact();
                    refreshVehicleOffer();
                    refreshPricingWidget();
                    refreshFooter();
                    refreshVehicleStatus();
                    refreshEngineWidget();
                    refreshTransmissionWidget();
                }

                stopProgressIndicator(R.id.merchandising);
                endTask(this);

                // This runs after endTask and regardless of success, so Canadian dealers are sent
                // to basic input whenever it is incomplete.
                if (getTrueTargetApp().isCanadianDealer()) {
                    startBasicInputIfRequired();
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                stopProgressIndicator(R.id.merchandising);
                endTask(this);
            }
        }.call(vehicle);
    }

    /**
     * Opens the basic input screen for an appraisal vehicle whose required attributes
     * (trim, style, engine, transmission) are not complete yet.
     */
    private void startBasicInputIfRequired() {
        // Only appraisal vehicles are sent to the basic input screen.
        if (vehicle instanceof AppraisalVehicle) {
            if (!isBasicInputComplete()) {
                Intent intent = new Intent(this, AppraisalBasicInputActivity.class);
                intent.putExtra("EXTRA_ACTION", "EXTRA_ACTION_UPDATE_APPRAISAL");
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the MVDA disclosures once the basic input is complete and no disclosure data has been loaded.
     */
    private void startMVDAIfRequired() {
        // Disclosures are opened only after basic input is complete.
        if (isBasicInputComplete()) {
            if (canadaDisclosureObject == null || canadaDisclosureObject.isNull()) { // no disclosure data loaded yet
                Intent intent = new Intent(this, MvdaDisclosuresActivity.class);
                intent.putExtra("redirect_extra", false);
                startActivity(intent);
            }
        }
    }

    /**
     * Trim, style and transmission must be non-null.
     */
    private Boolean isBasicInputComplete() {
        boolean basicInputComplete = false;

        // all the required attributes are in place
        basicInputComplete = vehicle.getTrim() != null && vehicle.getStyle() != null &&
                (vehicle.getEngineEid() == null || vehicle.getEngineList().isEmpty() || vehicle.getEngineEid() != null) &&
                vehicle.getTransmissionEid() != null;

        return basicInputComplete;
    }

    private void syncStyle() {
        new SyncStyleTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                beginTask(this, false);
            }

            @Override
            protected void onPostExecute(List<StyleCategory> styleCategories) {
                super.onPostExecute(styleCategories);
                // A null or empty result keeps the previous styleList and leaves the header
                // unchanged.
                if (styleCategories != null && !styleCategories.isEmpty()) {
                    styleList = styleCategories;
                    // Sort the styles before showing them
                    styleList.sort(new StyleCategory.SortComparator());

                    refreshVehicleHeader(); // only after sorting
                }
                endTask(this);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                endTask(this);
            }
        }.call(new SimpleVehicle(vehicle.getVin(), vehicle.getCountryAbbrev()));
    }

    /**
     * The vehicle parameter hides the vehicle field. The task evaluates the vehicle that is passed
     * in.
     */
    public void evaluateAppraisal(AppraisalVehicle vehicle, int conditionGrade, int acvCondition,
                                   int vehicleWeight, String backgroundCheckResult) {
        new EvaluateAppraisalTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                beginTask(this, true);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                // Offer, pricing and report sections are redrawn even when evaluation fails,
                // because the result is not checked.
                refreshVehicleOffer();
                refreshPricingWidget();
                syncReconEstimateSummary();
                displayAutoTraderAndCars();
                displayAuctionNet();

                // endTask runs first, then the offer view is told the evaluation ended. A
                // cancelled task does the same two steps so the offer view does not stay in its
                // evaluating state.
                endTask(this);
                evaluateAppraisalCompleted();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                endTask(this);
                evaluateAppraisalCompleted();
            }
        }.call(vehicle, conditionGrade, acvCondition, vehicleWeight, backgroundCheckResult);
    }

    private void evaluateAppraisalCompleted() {
        // Cancel evaluation progress
        OfferValuesViewNew offerValuesViewNew = ui.getVehicleOfferView(R.id.offer_module).getOfferValuesView();
        // The offer view may have no values view. In that case there is nothing to update.
        if(offerValuesViewNew != null)
            offerValuesViewNew.updateAppraisalEvaluationCompleted();
    }
    // </editor-fold>

}
