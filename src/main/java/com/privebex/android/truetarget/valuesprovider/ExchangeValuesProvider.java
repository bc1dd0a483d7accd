/*
 * Builds one Android table view of exchange vehicle details. The section is picked by the title
 * string: condition answers, a description with optional extra rows, or a sorted list of optional
 * equipment names. The constructor only stores the inputs. Each getPage call rebuilds the table
 * from them through the private helpers, which turn missing or blank values into "Unknown" or "-
 * -". The showMore flag widens the description and equipment sections, and only one page is
 * exposed, with no page selection kept.
 */
package com.privebex.android.truetarget.valuesprovider;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.truetarget.domain.ExchangeBuyAuctionVehicleLocation;
import com.privebex.android.truetarget.domain.ExchangeBuyerEquipmentData;
import com.privebex.android.truetarget.domain.ExchangeBuyerVehicle;
import com.privebex.android.truetarget.domain.ExchangeVehicleConditionReport;
import com.privebex.android.truetarget.domain.options.VehicleColor;

import java.util.Arrays;

public class ExchangeValuesProvider extends BaseValuesProvider {
    /**
     * Placeholder returned by checkNull, checkLocation and getMilageWithUnit when a value cannot
     * be shown.
     */
    public static final String UNKNOWN = "Unknown";
    private String title;
    private ExchangeBuyerVehicle exchangeBuyerVehicle;
    private ExchangeBuyerEquipmentData exchangeBuyerEquipmentData;
    /**
     * When true, the description section adds colour, title, seller and location rows, and the
     * equipment section lists names past the first five.
     */
    private boolean showMore;

    public ExchangeValuesProvider(Context context, ExchangeBuyerEquipmentData exchangeBuyerEquipmentData, ExchangeBuyerVehicle exchangeBuyerVehicle, String title, boolean showMore) {
        super(context);
        this.exchangeBuyerVehicle = exchangeBuyerVehicle;
        this.exchangeBuyerEquipmentData = exchangeBuyerEquipmentData;
        this.title = title;
        this.showMore = showMore;
    }

    /**
     * Returns null when there is no exchange vehicle. Otherwise the rows depend on the exact,
     * case-sensitive title, so any other title yields an empty table.
     */
    private LinearLayout createExchangeTable() {
        if (exchangeBuyerVehicle != null) {
            LinearLayout exchangeTable = createEmptyTable();
            // The condition report is read before the title is checked, so the auction must be
            // present even for sections that do not use it.
            ExchangeVehicleConditionReport exchangeCondition = exchangeBuyerVehicle.getAuction().getCondition_report();
            String[] optional_equipments = null;
            if (exchangeBuyerEquipmentData != null && exchangeBuyerEquipmentData.getVehicle() != null) {
                // Sized to the equipment list so each name has a slot. It stays null when the
                // equipment data or its vehicle is missing, and is only used inside the branch
                // that checks the same condition.
                optional_equipments = new String[exchangeBuyerEquipmentData.getVehicle().getOptional_equipment().size()];
            }
            if (title.equals("condition")) {
                exchangeTable.addView(getTwoColumnRow(false, "Prior Paint Work", getConditionValue(exchangeCondition.getPrevious_paint())));
                exchangeTable.addView(getTwoColumnRow(false, "Structural Damage", getConditionValue(exchangeCondition.getFrame_damage())));
                exchangeTable.addView(getTwoColumnRow(false, "Glass Damage", getConditionValue(exchangeCondition.getGlass_damage())));
                exchangeTable.addView(getTwoColumnRow(false, "Known Mechanical Issues", getConditionValue(exchangeCondition.getMech_damage())));

                int neededTiresNum = 0;
                try {
                    // A value that does not parse as an integer, including null, throws
                    // NumberFormatException and leaves the count at 0, so the row reads No.
                    neededTiresNum = Integer.parseInt(exchangeCondition.getNum_tires_needed());
                } catch (NumberFormatException e) {
                    // Do nothing
                }
                // Example: "2" gives "Yes (2)"; "0" or a negative number gives "No".
                if (neededTiresNum > 0) {
                    exchangeTable.addView(getTwoColumnRow(false, "Needs Tires", "Yes (" + neededTiresNum + ")"));
                } else {
                    exchangeTable.addView(getTwoColumnRow(false, "Needs Tires", "No"));
                }

                exchangeTable.addView(getTwoColumnRow(false, "Wheel Damage", getConditionValue(exchangeCondition.getWheel_damage())));
            } else if (title.equals("description")) {
                // Both the equipment data and its vehicle are checked for null here.
                if (exchangeBuyerEquipmentData != null && exchangeBuyerEquipmentData.getVehicle() != null) {
                    exchangeTable.addView(getTwoColumnRow(false, "Engine", checkNull(exchangeBuyerEquipmentData.getVehicle().getEngine_name())));
                    exchangeTable.addView(getTwoColumnRow(false, "Cylinders", checkNull(exchangeBuyerEquipmentData.getVehicle().getCylinders())));
                    exchangeTable.addView(getTwoColumnRow(false, "Fuel Type", checkNull(exchangeBuyerEquipmentData.getVehicle().getFuel_type())));
                    exchangeTable.addView(getTwoColumnRow(false, "Odometer", getMilageWithUnit(exchangeBuyerEquipmentData.getVehicle().getMileage())));
                    VehicleColor vehicleExteriorColorList = exchangeBuyerEquipmentData.getVehicle().getExteriorColorList();
                    // The colour list is checked for null before its generic name is read. An
                    // absent list passes an empty string, which checkNull turns into Unknown.
                    exchangeTable.addView(getTwoColumnRow(false, "Exterior Color", checkNull(vehicleExteriorColorList != null ? exchangeBuyerEquipmentData.getVehicle().getExteriorColorList().getGenericName() : "")));
                    if (showMore) {
                        exchangeTable.addView(getTwoColumnRow(false, "OEM Exterior Color", checkNull(exchangeBuyerEquipmentData.getVehicle().getExteriorColorList() != null ? exchangeBuyerEquipmentData.getVehicle().getExteriorColorList().getFactoryName() : "")));
                        exchangeTable.addView(getTwoColumnRow(false, "Interior Color", checkNull(exchangeBuyerEquipmentData.getVehicle().getInteriorColorList() != null ? exchangeBuyerEquipmentData.getVehicle().getInteriorColorList().getGenericName() : "")));
                        exchangeTable.addView(getTwoColumnRow(false, "Interior Type", checkNull(exchangeBuyerEquipmentData.getVehicle().getSuper_generics() != null ? exchangeBuyerEquipmentData.getVehicle().getSuper_generics().getInterior_type() : "")));
                        exchangeTable.addView(getTwoColumnRow(false, "Title Status", checkNull(exchangeBuyerEquipmentData.getVehicle().getTitle() != null ? exchangeBuyerEquipmentData.getVehicle().getTitle().getStatus() : "")));
                        exchangeTable.addView(getTwoColumnRow(false, "Title Type", checkNull(exchangeBuyerEquipmentData.getVehicle().getTitle() != null ? exchangeBuyerEquipmentData.getVehicle().getTitle().getType() : "")));
                        exchangeTable.addView(getTwoColumnRow(false, "Seller", checkNull(exchangeBuyerEquipmentData.getVehicle().getDealership_name())));
                        exchangeTable.addView(getTwoColumnRow(false, "Location", checkLocation(exchangeBuyerEquipmentData.getVehicle().getVehicle_location())));
                    }
                } else {
                    exchangeTable.addView(getOneColumnRow("No description included"));
                }

            } else if (title.equals("optional Equipment")) {
                if(exchangeBuyerEquipmentData != null && exchangeBuyerEquipmentData.getVehicle() != null){
                    // After these loops the array holds every equipment name in natural String
                    // order. With an empty list the loops do not run and the array keeps length 0.
                    for (int i = 0; i < (exchangeBuyerEquipmentData.getVehicle().getOptional_equipment().size() > 5 ? 5 : exchangeBuyerEquipmentData.getVehicle().getOptional_equipment().size()); i++) {
                        for (int j = 0; j < exchangeBuyerEquipmentData.getVehicle().getOptional_equipment().size(); j++) {
                            optional_equipments[j] = exchangeBuyerEquipmentData.getVehicle().getOptional_equipment().get(j).getName();
                        }
                        Arrays.sort(optional_equipments);
                    }
                    // An empty list returns early with a single message row, so the showMore rows
                    // below are never reached.
                    if (optional_equipments.length == 0) {
                        exchangeTable.addView(getOneColumnRow("No optional equipment included"));
                        return exchangeTable;
                    }

                    // The first five sorted names are always listed. Example: eight names show
                    // five, or all eight with showMore.
                    for (int i = 0; i < (optional_equipments.length > 5 ? 5 : optional_equipments.length); i++) {
                        exchangeTable.addView(getOneColumnRow(optional_equipments[i]));
                    }

                    if(showMore){
                        // Starts at index 5 so names already added above are not repeated.
                        for (int i = 5; i < optional_equipments.length; i++) {
                            exchangeTable.addView(getOneColumnRow(optional_equipments[i]));
                        }
                    }
                }else{
                    exchangeTable.addView(getOneColumnRow("No optional equipment included"));
                }
            }

            return exchangeTable;
        }

        return null;
    }

    /**
     * Any non-null value other than "0" counts as Yes. Example: "0" gives No, "1" or "3" gives
     * Yes, and null gives "- -".
     */
    private String getConditionValue(String value){
        if (value != null) {
            return value.equals("0") ? "No" : "Yes";
        } else {
            return "- -";
        }
    }

    /**
     * The unit comes from the exchange vehicle's odometer label, compared case-insensitively.
     * Example: label "MI" gives the formatted number followed by " mi", and any label other than
     * mi or km gives Unknown.
     */
    private String getMilageWithUnit(int mileage){
        String value = UNKNOWN;
        if ("mi".equalsIgnoreCase(exchangeBuyerVehicle.getOdometer_type_label())) {
            value = String.format("%s mi", StringFormatHelper.formatMileageWithoutUnit(mileage));
        }
        else if ("km".equalsIgnoreCase(exchangeBuyerVehicle.getOdometer_type_label())) {
            value = String.format("%s km", StringFormatHelper.formatMileageWithoutUnit(mileage));
        }
        return value;
    }

    /**
     * Joins the auction location's city with the dealer address state abbreviation. Both present
     * gives "City, ST", city only gives the city, state only gives the abbreviation, and neither
     * gives Unknown. The dealer address is read without a null check, so the equipment data must
     * carry one.
     */
    private String checkLocation(ExchangeBuyAuctionVehicleLocation exchangeBuyAuctionLocal){
        if(exchangeBuyAuctionLocal == null){
            return UNKNOWN;
        }
        if (exchangeBuyAuctionLocal.getCity() != null && !exchangeBuyAuctionLocal.getCity().equals("")) {
            if (exchangeBuyerEquipmentData.getDealer_address().getState() == null
                    || exchangeBuyerEquipmentData.getDealer_address().getState().equals("")) {
                return exchangeBuyAuctionLocal.getCity();
            }
            return exchangeBuyAuctionLocal.getCity() + ", " + exchangeBuyerEquipmentData.getDealer_address().getState().getAbbrev();
        } else {
            if (exchangeBuyerEquipmentData.getDealer_address().getState() == null
                    || exchangeBuyerEquipmentData.getDealer_address().getState().equals("")) {
                return UNKNOWN;
            }
            return exchangeBuyerEquipmentData.getDealer_address().getState().getAbbrev();
        }
    }

    private String checkNull(String value){
        // Treats null and the empty string alike.
        return value == null || value.equals("") ? UNKNOWN : value;
    }

    @Override
    public View getPage(int position) {
        // The position is ignored because only one page exists; each call builds new views.
        return createExchangeTable();
    }

    @Override
    public int getCount() {
        return 1;
    }

    /**
     * No-op: with one page there is no selection to keep, and getSelectedPageIndex always reports
     * 0.
     */
    @Override
    public void setSelectedPageIndex(int position) {

    }

    @Override
    public int getSelectedPageIndex() {
        return 0;
    }
}
