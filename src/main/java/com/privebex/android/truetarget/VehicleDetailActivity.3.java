package com.privebex.android.truetarget;

import DTVinScanner.DTVinScannerUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privebex.android.BookSettingsHelper;
import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.CentralAppraisalHelper;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.helper.StringPatternUtils;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.helper.VehicleHelper;
import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.CentralAppraisal;
import com.privebex.android.truetarget.domain.CentralAppraisalState;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.PricingDataSource;
import com.privebex.android.truetarget.domain.ReorderValuationBookSourcesList;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.VehicleSyncParam;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.privebex.android.truetarget.domain.carfax.CarfaxAuth;
import com.privebex.android.truetarget.repository.LocalACVTrackerRepository;
import com.privebex.android.truetarget.repository.LocalHistoryReportRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.repository.db.DbStyleRepository;
import com.privebex.android.truetarget.task.AcceptAppraisalCentralRecommendationTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.CarfaxHeaderView;
import com.privebex.android.widget.MyCustomButton;
import com.privebex.android.widget.MyTextView;
import com.privebex.android.widget.values.ACVTrackerValues.ACVTrackerView;
import com.privebex.android.widget.values.valuation.ValuationView;
import com.fasterxml.jackson.databind.JsonNode;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Shows one vehicle, either an appraisal or an inventory unit: header, valuations, pricing
 * reports, history reports and central appraisal results.
 */
public class VehicleDetailActivity extends OnlineActivity {

    /**
     * ARGB opaque white, used for label and value text on a warning background.
     */
    private static final int HEADER_LABEL_ERROR_COLOR = 0xffffffff;
    private Vehicle vehicle;
    private InventoryVehicle inventoryVehicle;
    private boolean isAppraisal;
    private ViewHolder ui;
    private UserPermissionHelper userPermissionHelper;
    private VehicleHelper vehicleHelper;
    private BookSettingsHelper bookSettingsHelper;
    private JsonNode canadaDisclosureObject;
    private Context context;
    private boolean hasPermissionToAccessAppraisalCentral = false;

    /**
     * Fills the header and its slider. Missing style, odometer or stock number is shown with
     * warning styling.
     */
    private void refreshVehicleHeader() {
        ui.getVehicleHeaderView(R.id.vehicle_header_view).setVehicle(vehicle, isAppraisal, false);
        if (isAppraisal) {
            ui.getVehicleHeaderView(R.id.vehicle_header_view).setCentralAppraisal(vehicle);
        } else {
            ui.getView(R.id.appraisal_central_status_view).setVisibility(View.GONE);
        }

        // This must stay after the isAppraisal branch, so the status view is hidden even when
        // setCentralAppraisal showed it.
        if (!hasPermissionToAccessAppraisalCentral) {
            ui.getView(R.id.appraisal_central_status_view).setVisibility(View.GONE);
        }

        View countryFlag = ui.getImageView(R.id.countryFlag);

        if (getTrueTargetApp().isCanadianDealer()) {
            countryFlag.setVisibility(View.VISIBLE);
            ui.getVehicleHeaderView(R.id.vehicle_header_view).setCountryFlag(vehicle);
            countryFlag.setOnClickListener(getCountrySelectionOnClickListener());
        } else {
            countryFlag.setVisibility(View.GONE);
        }

        // Populate vehicle header slider
        setLabelAndValue(R.id.vehicleHeaderSliderColor, getString(R.string.COLOR), vehicle.getColor());
        setLabelAndValue(R.id.vehicleHeaderSliderStyle, getString(R.string.STYLE), vehicle.getStyle() == null ? getVehicleStyle() : vehicle.getStyle());
        setLabelAndValue(R.id.vehicleHeaderSliderOdometer, getString(R.string.ODOMETER), StringFormatHelper.formatMileageWithoutUnit(vehicle.getMileage()));

        // The warning follows the vehicle's own style, so it still shows when the value above was
        // filled from getVehicleStyle().
        updateLabelAndValueStyle(R.id.vehicleHeaderSliderStyle, vehicle.getStyle() == null || vehicle.getStyle().isEmpty(), false);
        updateLabelAndValueStyle(R.id.vehicleHeaderSliderColor, false, false);
        // A null formatted mileage marks the odometer as missing.
        updateLabelAndValueStyle(R.id.vehicleHeaderSliderOdometer, StringFormatHelper.formatMileageWithoutUnit(vehicle.getMileage()) == null, false);

        if (inventoryVehicle != null) {
            ui.getView(R.id.vehicleHeaderSliderStockNumber).setVisibility(View.VISIBLE);
            // While the slider is visible the stock number is shown there, so the combined header
            // field is cleared.
            if (ui.getView(R.id.vehicleHeaderSlider).getVisibility() == View.VISIBLE) {
                ui.getTextView(R.id.vehicleHeaderOdometerOrStockNumber).setText(null);
            }
            setLabelAndValue(R.id.vehicleHeaderSliderStockNumber, getString(R.string.STOCK_NUMBER), inventoryVehicle.getStockNumber());
            updateLabelAndValueStyle(R.id.vehicleHeaderSliderStockNumber, TextUtils.isEmpty(inventoryVehicle.getStockNumber()), false);
        }

    }

    private View.OnClickListener getCountrySelectionOnClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                //Return if the device has no network connection
                if (!isNetworkConnectedAndNotify()) return;

                // The target is the opposite of the vehicle's current country.
                String country = getTrueTargetApp().isCanadianVehicle(vehicle) ? "USA" : "CAN";

                //Check if style exists in selected country
                if (hasStylesForVehicle(vehicle, country)) {

                    final AlertDialog dialog = Alerts.getCustomAlert(context);
                    // The user must pick OK or Cancel; back and outside taps do not close the
                    // dialog.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    final TextView countryChangeAlert = (TextView) dialog
                            .findViewById(R.id.alert_text);
                    countryChangeAlert
                            .setText(getTrueTargetApp().isCanadianVehicle(vehicle)
                                    ? getString(R.string.change_to_us)
                                    : getString(R.string.change_to_canada));

                    Button ok = (Button) dialog
                            .findViewById(R.id.custom_alert_positive_btn);
                    ok.setText(context.getString(R.string.ok));
                    dialog.findViewById(R.id.custom_alert_positive_btn)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The target country is read back from the alert text set
                                    // above, not from the vehicle. The text must match
                                    // R.string.change_to_us exactly (ignoring case), or the
                                    // vehicle is set to "CAN".
                                    if (countryChangeAlert.getText().toString().equalsIgnoreCase(context.getString(R.string.change_to_us))) {
                                        vehicle.setCountryAbbrev("USA");
                                    } else {
                                        vehicle.setCountryAbbrev("CAN");
                                    }
                                    ui.getVehicleHeaderView(R.id.vehicle_header_view).updateFlag(vehicle);
                                    dialog.dismiss();

                                    // Only the country field is synced. Appraisals then reopen
                                    // basic input in update mode so values can be redone for the
                                    // new country.
                                    saveVehicle(EnumSet.of(VehicleSyncParam.COUNTRY_ABBREV));

                                    if (vehicle instanceof AppraisalVehicle) {
                                        Intent intent = new Intent(VehicleDetailActivity.this, AppraisalBasicInputActivity.class);
                                        // Disclosures travel as a JSON string and are added only
                                        // once loaded.
                                        if (canadaDisclosureObject != null) {
                                            intent.putExtra("canadaDisclosures", canadaDisclosureObject.toString());
                                        }
                                        intent.putExtra("EXTRA_ACTION", "EXTRA_ACTION_UPDATE_APPRAISAL");
                                        startActivity(intent);
                                    }

                                }
                            });
                    Button cancel = (Button) dialog
                            .findViewById(R.id.custom_alert_negative_btn);
                    cancel.setText(context.getString(R.string.cancel));
                    dialog.findViewById(R.id.custom_alert_negative_btn)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    Object[] formatArgs = new Object[1];
                    // The message names the country the vehicle could not be moved to.
                    formatArgs[0] = getTrueTargetApp().isCanadianVehicle(vehicle) ? getString(R.string.united_states) : getString(R.string.canada);
                    Alerts.showAlert(null,
                            String.format(getString(R.string.unable_to_change_vehicle_country_message_format), formatArgs),
                            context);
                }
            }
        };
    }

    private boolean hasStylesForVehicle(Vehicle vehicle, String country) {
        if (vehicle.getVin() != null) {
            // A change is offered only if the VIN decodes to at least one style in the target
            // country. Without a VIN it never is.
            return !new DbStyleRepository(this).decodeVin(vehicle.getVin(), country).isEmpty();
        }
        return false;
    }

    private void updateLabelAndValueStyle(int labelAndValueViewId, boolean showWarning, boolean showIcon) {
        View labelAndValueView = ui.getView(labelAndValueViewId);
        TextView label = (TextView) labelAndValueView.findViewById(R.id.label);
        TextView value = (TextView) labelAndValueView.findViewById(R.id.value);
        ImageView img = (ImageView) labelAndValueView.findViewById(R.id.icon);
        if (showWarning) {
            // The odometer warning uses its own background and orange icon. Other fields get white
            // text on the warning background.
            if (labelAndValueViewId == R.id.vehicleHeaderSliderOdometer) {
                labelAndValueView.setBackgroundResource(R.drawable.header_slider_label_error);
                img.setImageDrawable(Utils.getDrawable(context, R.drawable.orange_alert));
            } else {
                label.setTextColor(HEADER_LABEL_ERROR_COLOR);
                value.setTextColor(HEADER_LABEL_ERROR_COLOR);
                img.setImageDrawable(Utils.getDrawable(context, R.drawable.white_alert_icon));
                labelAndValueView.setBackgroundResource(R.drawable.style_bg_selector_warning);
            }
        } else {
            // Without a warning, only the odometer and stock number labels get the rounded label
            // background.
            if (labelAndValueViewId == R.id.vehicleHeaderSliderOdometer || labelAndValueViewId == R.id.vehicleHeaderSliderStockNumber) {
                GradientDrawable bgShape = ViewUtils.getLeftRoundedRectangle(context);
                bgShape.setColor(ViewUtils.getColor(context, R.color.offer_label_background));
                label.setBackground(bgShape);
            }
        }
        // Every call in this class passes showIcon false, so the icon is always hidden from here.
        if (!isAppraisal || !showIcon) {
            img.setVisibility(View.GONE);
        }
    }

    private void displayAutoTraderAndCars() {
        if (vehicleHelper.shouldShowAutoTraderAndCars()) {
            ui.getPricingReportView(R.id.pricing_report_autotrader_cars).setVisibility(View.VISIBLE);
            ui.getPricingReportView(R.id.pricing_report_autotrader_cars).setPricingReport(vehicle, PricingDataSource.AUTOTRADER_CARS);

            // TrueTarget and, for appraisals, the offer module are attached as perspectives on
            // this report.
            if (vehicleHelper.shouldShowTrueTarget()) {
                ui.getPricingReportView(R.id.pricing_report_autotrader_cars).addPerspective(ui.getTrueTargetView(R.id.truetarget));
            }
            if (isAppraisal) {
                ui.getPricingReportView(R.id.pricing_report_autotrader_cars).addPerspective(ui.getVehicleOfferView(R.id.offer_module));
            }
        } else {
            ui.getPricingReportView(R.id.pricing_report_autotrader_cars).setVisibility(View.GONE);
        }
    }

    private void displayACV() {
        if (userPermissionHelper.userCanAccessAppraisalAdvanced()) {
            ui.getACVTrackerView(R.id.acv_tracker).setACVReport(vehicle);
        }
    }

    private void displayEbay() {
        if (vehicleHelper.shouldShowEbay()) {
            ui.getPricingReportView(R.id.pricing_report_ebay).setPricingReport(vehicle, PricingDataSource.EBAY);
        }
    }

    private void displayDtv() {
        // Without any book access, no valuation view is touched and nothing is ordered.
        if (!hasAccessToAtLeastOneBook()) {
            return;
        }
        ArrayList<String> available_books = new ArrayList<>();
        for (String source : Valuation.allSources()) {
            ValuationView vvish = displayDtv(source);
            // A null view means the source is not one of the five handled names, and only books
            // actually shown are passed on for ordering.
            if (vvish != null && vvish.getVisibility() == View.VISIBLE) {
                available_books.add(source);
            }
        }
        available_books = reorderBookOut(available_books);
        displayBookout(available_books);
    }

    private void setAcceptRecommendationData() {
        if (vehicle instanceof AppraisalVehicle) {
            CentralAppraisal appraisal = ((AppraisalVehicle) vehicle).getCentralAppraisal();
            // The panel is shown only for a COMPLETE appraisal with a response date. For
            // non-appraisal vehicles it is left untouched.
            if (appraisal != null && appraisal.getCentralAppraisalState() == CentralAppraisalState.COMPLETE && appraisal.getRecommendationResponseDate() != null) {
                findViewById(R.id.appraisal_accept_recommendation_transfer_layout).setVisibility(View.VISIBLE);

                ((MyTextView) findViewById(R.id.recommended_offer)).setText(getResources().getString(R.string.recommended_offer) + " " + StringFormatHelper.formatPriceWithNAForZero(appraisal.getPrice()));

                MyTextView recommendationNotes = (MyTextView) findViewById(R.id.recommendation_notes);
                if (appraisal.getRecommendationNotes() != null && !appraisal.getRecommendationNotes().isEmpty()) {
                    String notesTag = getResources().getString(R.string.recommendation_notes);
                    String rNotes = appraisal.getRecommendationNotes();
                    SpannableString ss = new SpannableString(notesTag + " " + rNotes);
                    // Only the tag prefix is bold; the space and the notes keep normal weight.
                    ss.setSpan(new StyleSpan(Typeface.BOLD), 0, notesTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    recommendationNotes.setText(ss);
                } else {
                    recommendationNotes.setVisibility(View.GONE);
                }

                String centralAppraiserTag = getResources().getString(R.string.central_appraiser);
                // The nickname is preferred; the username is the fallback when the nickname is
                // null or empty.
                String rAppraiser = (appraisal.getAppraiserNickname() != null && !appraisal.getAppraiserNickname().isEmpty()) ? appraisal.getAppraiserNickname() : appraisal.getAppraiserUsername();
                SpannableString ss = new SpannableString(centralAppraiserTag + " " + rAppraiser);
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, centralAppraiserTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((MyTextView) findViewById(R.id.central_appraiser)).setText(ss);

                ((MyTextView) findViewById(R.id.appraisal_time)).setText(minutesFromSeconds(appraisal.getAppraisalTurnaroundTime()) + " " + getResources().getString(R.string.minutes));

                // The transfer line is hidden when there is no transfer store.
                if (appraisal.getTransferStore() != null && !appraisal.getTransferStore().isEmpty()) {
                    ((MyTextView) findViewById(R.id.recommended_transfer)).setText(getResources().getString(R.string.recommended_transfer) + " " + appraisal.getTransferStore());
                } else {
                    findViewById(R.id.recommended_transfer).setVisibility(View.GONE);
                }

                if (CentralAppraisalHelper.shouldDisplayAcceptRecommendationTransferButton(appraisal)) {
                    findViewById(R.id.appraisal_accept_recommendation_transfer_button).setVisibility(View.VISIBLE);
                    findViewById(R.id.appraisal_accept_recommendation_transfer_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isNetworkConnectedAndNotify()) {
                                // The button is made unclickable and relabelled so the task starts
                                // only once. Nothing here re-enables it, and onPostExecute hides
                                // it whatever the result.
                                findViewById(R.id.appraisal_accept_recommendation_transfer_button).setClickable(false);
                                ((MyCustomButton) findViewById(R.id.appraisal_accept_recommendation_transfer_button)).setText(getResources().getString(R.string.processing));
                                acceptAppraisalRecommendation();
                            }
                        }
                    });
                } else {
                    findViewById(R.id.appraisal_accept_recommendation_transfer_button).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.appraisal_accept_recommendation_transfer_layout).setVisibility(View.GONE);
            }
        }
    }

    private void acceptAppraisalRecommendation() {
        AcceptAppraisalCentralRecommendationTask acceptAppraisalCentralRecommendation = new AcceptAppraisalCentralRecommendationTask() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                VehicleDetailActivity.this.findViewById(R.id.appraisal_accept_recommendation_transfer_button).setVisibility(View.GONE);
                Alerts.showAlert(VehicleDetailActivity.this.getResources().getString(R.string.recommended_transfer), result, VehicleDetailActivity.this);
            }
        };
        // This is reached only from the button set up inside the AppraisalVehicle check, so the
        // cast holds.
        acceptAppraisalCentralRecommendation.call((AppraisalVehicle) vehicle);
    }

    private String minutesFromSeconds(int seconds) {
        // Integer division truncates, e.g. 119 seconds gives "1" and 59 gives "0".
        return String.valueOf(seconds / 60);
    }

    /**
     * Orders available books by the dealer country's preferred list.
     */
    private ArrayList<String> reorderBookOut(ArrayList<String> available_books) {
        ArrayList<String> book_out = new ArrayList<>();
        List<ReorderValuationBookSourcesList> bookOutList = ReorderValuationBookSourcesList.getBooksObjectsInOrder(dealerHelper.getDealerCountry());
        for (int i = 0; i < bookOutList.size(); i++) {
            for (int j = 0; j < available_books.size(); j++) {
                // The first ten characters of each ordered name are dropped before comparing, so a
                // name shorter than ten characters throws StringIndexOutOfBoundsException. The
                // result follows the dealer-country order, and available books absent from that
                // list are left out.
                if (bookOutList.get(i).getName().substring(10).equalsIgnoreCase(available_books.get(j))) {
                    book_out.add(available_books.get(j));
                }
            }
        }
        return book_out;
    }

    /**
     * Picks the view and permission for a book source, sets visibility from access and book
     * settings, and returns the view, or null for an unknown source.
     */
    private ValuationView displayDtv(String source) {
        ValuationView valuationView = null;
        boolean hasAccessToBook = false;

        if (source.equalsIgnoreCase("blackbook")) {
            valuationView = ui.getValuationView(R.id.valuation_blackbook);
            hasAccessToBook = userPermissionHelper.userCanViewBlackbook();
        } else if (source.equalsIgnoreCase("nada")) {
            valuationView = ui.getValuationView(R.id.valuation_nada);
            hasAccessToBook = userPermissionHelper.userCanViewNada();
        } else if (source.equalsIgnoreCase("kbb")) {
            valuationView = ui.getValuationView(R.id.valuation_kbb);
            hasAccessToBook = userPermissionHelper.userCanViewKbb();
        } else if (source.equalsIgnoreCase("galves")) {
            valuationView = ui.getValuationView(R.id.valuation_galves);
            hasAccessToBook = userPermissionHelper.userCanViewGalves();
        } else if (source.equalsIgnoreCase("canadian_blackbook")) {
            valuationView = ui.getValuationView(R.id.valuation_canadian_blackbook);
            hasAccessToBook = userPermissionHelper.userCanViewCanadianBlackbook();
        }

        if (valuationView != null) {
            if (hasAccessToBook) {
                if (bookSettingsHelper.isSelectedInBooksSettings(source)) {
                    valuationView.setVisibility(View.VISIBLE);
                } else {
                    valuationView.setVisibility(View.GONE);
                }
                // The valuation is loaded whenever the user has access, even when the book is
                // deselected in settings and the view stays hidden.
                valuationView.setValuation(vehicle, source);

            } else {
                valuationView.setVisibility(View.GONE);
            }
        }

        return valuationView;
    }

    private void displayAuctionNet() {
        if (vehicleHelper.shouldShowAuctionNet()) {
            ui.getPricingReportView(R.id.pricing_report_auction_net).setVisibility(View.VISIBLE);
            ui.getPricingReportView(R.id.pricing_report_auction_net).setPricingReport(vehicle, PricingDataSource.AUCTION_NET);
        } else {
            ui.getPricingReportView(R.id.pricing_report_auction_net).setVisibility(View.GONE);
        }
    }

    private void initHistoryReports() {
        LocalHistoryReportRepository repository = Repository.getInstance(LocalHistoryReportRepository.class, this);
        repository.getHistoryReports(vehicle);
        initCarfax();
        initRecallLookup();
        initCarProof();
    }

    @Override
    protected void postCarfaxLogin(CarfaxAuth carfaxAuth) {
        super.postCarfaxLogin(carfaxAuth);
        initCarfax();
    }

    @Override
    protected void postCarfaxLogout() {
        initCarfax();
    }

    private boolean displayHistoryReportsSection() {
        // AutoCheck permission gates the section for both appraisals and inventory.
        if (!userPermissionHelper.userCanRunAutoCheck()) {
            return false;
        }
        if (isAppraisal) {
            // Appraisals with a partial VIN get no history section. A null VIN passes this check.
            if (vehicle.getVin() != null && StringPatternUtils.isVinPartial(vehicle.getVin())) {
                return false;
            }
            return userPermissionHelper.userCanAccessAppraisalAdvanced();
        } else {
            return true;
        }
    }

    private void initACVList() {
        ACVTrackerView acvTrackerView = ui.getACVTrackerView(R.id.acv_tracker);

        // The ACV list is shown only for appraisals of a Canadian dealer with advanced access.
        if (isAppraisal && getTrueTargetApp().isCanadianDealer()
                && userPermissionHelper.userCanAccessAppraisalAdvanced()) {
            acvTrackerView.setVisibility(View.VISIBLE);
            LocalACVTrackerRepository repository = Repository.getInstance(LocalACVTrackerRepository.class, this);
            repository.getACVTrackerList(vehicle, "acvtracker_summary");
        } else {
            acvTrackerView.setVisibility(View.GONE);
        }
    }

    private void initCarfax() {
        CarfaxHeaderView carfaxHeaderView = (CarfaxHeaderView) ui.getView(R.id.carfaxHeader);

        if (carfaxHeaderView != null) {
            if (vehicle.getVin() != null && userPermissionHelper.userCanSeeCarfax(isAppraisal)) {
                // The new integration takes priority over hybrid. Both use the same call,
                // differing only in the last flag.
                if (isCarfaxNewIntegrationEnabled()) {
                    carfaxHeaderView.setNewCarfax(getCarfaxAuthData(), vehicle.getDealerEid(), getDealerEid(), vehicle.getVin(), false);
                } else if (isHybridCarfax) {
                    carfaxHeaderView.setNewCarfax(getCarfaxAuthData(), vehicle.getDealerEid(), getDealerEid(), vehicle.getVin(), true);
                } else {
                    carfaxHeaderView.setLegacyCarfax(DTVinScannerUtils.hasFullVin(vehicle.getVin()), vehicle.getCarfaxReport());
                    // In legacy mode, when the dealer allows auto purchase and no report exists, a
                    // click on the header is simulated. This method runs again after Carfax login
                    // and logout, so the click can fire each time.
                    if (dealerHelper.isCarfaxAutoPurchaseAvailableForDealer(vehicle.getDealerEid()) && vehicle.getCarfaxReport() == null) {
                        carfaxHeaderView.findViewById(R.id.carfax_header_container).callOnClick();
                    }
                }
            } else {
                carfaxHeaderView.setVisibility(View.GONE);
            }
        }
    }

}
