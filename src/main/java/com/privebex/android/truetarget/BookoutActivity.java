/*
 * Shows a vehicle's valuation from each available book source as expandable groups of drivetrain,
 * engine, transmission and option adjustments, and saves each source's bookout status through a
 * background task. onCreate keeps only the requested sources that have a valuation on the vehicle.
 * onResume then rebuilds everything through getValuations, which fills the shared BookValues
 * holder and binds it to a BookoutAdapter. Prices are kept as a base price with the selected
 * adjustments removed, so totals can be recomputed as selections change. The save action starts
 * one task per savable source and closes the screen when the last of them reports back.
 */
package com.privebex.android.truetarget;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;

import com.commonsware.cwac.merge.MergeAdapter;
import com.privebex.android.helper.NumberParser;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.truetarget.adapter.BookOptionAdjustmentAdapter;
import com.privebex.android.truetarget.adapter.BookoutAdapter;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.book.dtv.BookDriveTrain;
import com.privebex.android.truetarget.domain.book.dtv.BookOption;
import com.privebex.android.truetarget.domain.book.dtv.BookOptionAdjustmentDTV;
import com.privebex.android.truetarget.domain.book.dtv.BookOptionEngines;
import com.privebex.android.truetarget.domain.book.dtv.BookTransmission;
import com.privebex.android.truetarget.domain.book.dtv.BookValuationPageDTV;
import com.privebex.android.truetarget.domain.book.dtv.BookValue;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.privebex.android.truetarget.task.BookOutDTVTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.ImageViewTarget;
import com.privebex.android.widget.MyTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Displays all valuation sources with their respective option adjustments
 * (drivetrains, engines, transmissions and options) in an expandable list and
 * saves the bookout status of each source.
 */
public class BookoutActivity extends OnlineActivity {

    private static final String TAG = "BookOutActivity";
    /**
     * Static so that the static refreshAdapter can reach the list without an activity instance; it
     * is set on each getValuations run.
     */
    private static ExpandableListView bookListview;

    /**
     * Re-read from the application in onResume, so every rebuild uses the app's current vehicle.
     */
    private Vehicle vehicle;
    /**
     * Shared per-source state that getValuations fills and BookoutAdapter reads.
     */
    private BookValues bookValues;
    /**
     * Base price of the last source getValuations processed: its total minus its selected
     * adjustments, or 0.0 when the total is "n/a".
     */
    private Double originalPrice;
    /**
     * Holds the valuation's total string until a recalculation replaces it with a Double string
     * such as "25000.0".
     */
    private String totalPrice;
    /**
     * Booked flag of the last source processed; "1" means booked out.
     */
    private String bookoutValue;
    /**
     * Lower-cased name of a selected valuation page, used as a prefix filter on book value types;
     * null matches every type.
     */
    private String userSelectedValueType;
    /**
     * One intent reused across setResult(String) calls, so extras from several sources build up on
     * it.
     */
    private Intent resultIntent;
    private ViewHolder ui;

    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookout_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.custom_toolbar));
        enableActionBarHomeArrow();
        ui = new ViewHolder(findViewById(android.R.id.content));

        vehicle = getTrueTargetApp().getCurrentVehicle();
        ui.getVehicleHeaderView(R.id.bookout_header).setVehicle(vehicle);
        // Runs after the header has its vehicle, because it looks up the thumbnail view inside
        // that header.
        setThumbnail();

        resultIntent = new Intent();
        bookValues = new BookValues();

        ArrayList<String> bookSources = getIntent().getStringArrayListExtra("available_sources");
        // Leaves bookSources null when the extra is missing or empty.
        validateBooks(bookSources);
        // Created before onResume first calls getValuations, which appends one flag per source
        // with adjustments.
        bookValues.bookedOut = new ArrayList<>();

        // The menu provider is what wires up the save action.
        handleMenuCreation();
    }

    @Override
    protected View inflateBinding(LayoutInflater layoutInflater) {
        // Inflates the same layout that onCreate sets, without a parent view.
        return layoutInflater.inflate(R.layout.bookout_layout, null);
    }

    /**
     * Copies a source into bookSources only when the vehicle has a valuation for it, keeping the
     * incoming order.
     */
    private void validateBooks(ArrayList<String> sources) {
        if (sources != null && sources.size() > 0) {
            bookValues.bookSources = new ArrayList<>();
            for (String source : sources) {
                if (vehicle.getValuation(source) != null) {
                    bookValues.bookSources.add(source);
                }
            }
        }
    }

    /**
     * Shows the first media item or a camera icon in the header thumbnail, and opens the photo
     * gallery on tap when allowed.
     */
    private void setThumbnail() {
        Vehicle vehicle = getTrueTargetApp().getCurrentVehicle();
        ImageViewTarget view = ui.getVehicleHeaderView(R.id.bookout_header).findViewById(R.id.vehicle_thumbnail);
        // The view is found before this check, so a null vehicle leaves the thumbnail as the
        // layout defines it.
        if (vehicle == null) return;

        if (vehicle.getMediaList() == null || vehicle.getMediaList().isEmpty()) {
            view.setImageResource(R.drawable.camera_header_icon_active);
        } else {
            ((Media) vehicle.getMediaList().get(0)).render(view, 95);
        }

        UserPermissionHelper permissionHelper = new UserPermissionHelper(getUser_2(), vehicle,
                dealerHelper.getDealer(vehicle.getDealerEid()));
        boolean hasMedia = vehicle.getMediaList() != null && !vehicle.getMediaList().isEmpty();
        // The thumbnail stays tappable when the user may edit media or when photos already exist
        // to view.
        if (permissionHelper.userCanModifyMedia(this, getTrueTargetApp().isInAppraisal()) || hasMedia) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent photoIntent = new Intent(BookoutActivity.this, PhotoGalleryActivity.class);
                    // Request code 18 is matched in onActivityResult to redraw the thumbnail after
                    // the gallery returns.
                    startActivityForResult(photoIntent, 18);
                }
            });
        } else {
            // This replaces any image set above, so a user without edit rights and no media sees
            // the inactive icon.
            view.setImageResource(R.drawable.camera_header_icon_inactive);
            view.setOnClickListener(null);
        }
    }

    public void handleMenuCreation() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                // The menu is inflated through the activity's inflater, not the one passed in.
                getMenuInflater().inflate(R.menu.action_bar_save, menu);
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_save) {
                    // Starts one async save per source; each task's onPostExecute decides when the
                    // screen closes.
                    for (String source : bookValues.bookSources) {
                        Map<String, List<BookOptionAdjustmentDTV>> options = bookValues.bookAndAdjustments.get(source);
                        Valuation valuation = vehicle.getValuation(source);
                        // Uses the same filter as getLastBookToSave, so the source that triggers
                        // closing is always among those saved here.
                        if (valuation != null && !valuation.isMissingStyle()) {
                            // Resends the valuation's current booked flag; options is null for a
                            // source whose valuation gave no adjustment sections, because
                            // getValuations stores only non-empty maps.
                            saveBookOutStatus(source, options, isBookedOut(valuation.getBooked()) ? "1" : "0", false);
                        }
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPrepareMenu(Menu menu) {

            }

            @Override
            public void onMenuClosed(Menu menu) {

            }
        };
        addMenuProvider(menuProvider);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow takes the same exit as back.
        handleBackPressed();
        return true;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    /**
     * Returns the adjustment value of the first book value matching the user selected value type, or "0".
     *
     * @param isKbb          - whether the source is KBB
     * @param bookValuesList - a List of bookValues from a source
     * @param isSelected     - whether the option is selected
     * @param isStandard     - whether the option is standard
     */
    private String getAdjustmentValue(boolean isKbb, List<BookValue> bookValuesList, boolean isSelected, boolean isStandard) {
        // A null or empty list, or one with no matching type, falls through to "0".
        if (bookValuesList != null && !bookValuesList.isEmpty()) {
            for (BookValue bookValue : bookValuesList) {
                // Only the first matching entry counts; later entries of the same type are
                // ignored.
                if (isUserSelectedValueType(bookValue)) {
                    String value = getBookValue(bookValue, isKbb, isStandard, isSelected);
                    return value;
                }
            }
        }
        return "0";
    }

    /**
     * Checks whether the book value type matches the user selected value type; "whsale" is treated as "wholesale".
     */
    private boolean isUserSelectedValueType(BookValue bookValue) {
        // With no selected page, the first book value in the list is taken.
        if (userSelectedValueType == null) return true;
        if (userSelectedValueType.equalsIgnoreCase("whsale")) {
            // Rewrites the field itself, so later calls compare against "wholesale" directly.
            userSelectedValueType = "wholesale";
        }
        // Prefix match on the lower-cased type, e.g. selection "wholesale" matches a type
        // "Wholesale Average" but not "Retail".
        return bookValue.getValueType().toLowerCase().startsWith(userSelectedValueType);
    }

    /**
     * Returns the base value, or for a standard, unselected KBB option the unselected value without its sign.
     */
    private String getBookValue(BookValue bookValue, boolean isKbb, boolean isStandard, boolean isSelected) {
        String value = bookValue.getBaseValue();
        // For a standard KBB option that is not selected, the unselected value is used with its
        // minus stripped, e.g. "-750" becomes "750".
        if (isKbb && isStandard && !isSelected) {
            value = bookValue.getBaseValueIfNotSelected().replace("-", "");
        }
        // A missing base value counts as "0".
        return (value == null ? "0" : value);
    }

    /**
     * Returns the names of all selected adjustments.
     */
    private Set<String> getSelectedEquipmentAndOptions(Map<String, List<BookOptionAdjustmentDTV>> desBookOptMap) {
        // A set, so adjustments that share a name across sections appear once.
        Set<String> equipmentAndOptionsNameSet = new HashSet<>();
        for (Map.Entry<String, List<BookOptionAdjustmentDTV>> entry : desBookOptMap.entrySet()) {
            for (BookOptionAdjustmentDTV bookAdjOption : entry.getValue()) {
                if (bookAdjOption.isSelected())
                    equipmentAndOptionsNameSet.add(bookAdjOption.getName());
            }
        }
        return equipmentAndOptionsNameSet;
    }

    /**
     * Sets the total price to the original price plus the selected adjustments.
     */
    public void calculateTotalPrice(Map<String, List<BookOptionAdjustmentDTV>> desBookOptMap) {
        // When there is no positive base price (e.g. the total was "n/a"), totalPrice keeps its
        // earlier value.
        if (originalPrice > 0) {
            // E.g. base 24000.0 with selected adjustments "1500" and "-500" gives 25000.0, stored
            // as "25000.0".
            Double newTotalPrice = getTotalOptionsPrice(desBookOptMap) + originalPrice;
            setTotalPrice(newTotalPrice.toString());
        }
    }

    public Double getTotalOptionsPrice(Map<String, List<BookOptionAdjustmentDTV>> desBookOptMap) {
        Double optPrice = 0.0;
        // Walks every section; only selected entries add to the sum, each value parsed by
        // NumberParser.
        for (Map.Entry<String, List<BookOptionAdjustmentDTV>> entry : desBookOptMap.entrySet()) {
            for (BookOptionAdjustmentDTV desBookOpt : entry.getValue()) {
                if (desBookOpt.isSelected())
                    optPrice = optPrice + (NumberParser.parseDouble(desBookOpt.getValue()));
            }
        }
        return optPrice;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 18:
                // The gallery may have changed the photos, so the header thumbnail is rebuilt.
                if (resultCode == RESULT_OK) setThumbnail();
                break;
            case 14:
                if (resultCode == RESULT_OK) {
                    // Result code OK for request 14 restarts the activity with its original
                    // intent, so onCreate and onResume rebuild all sources.
                    refreshAdapter();
                    finish();
                    startActivity(getIntent());
                }
                break;
        }
        // Runs for every request code, so the list redraws whenever any started activity returns.
        if (bookListview != null) refreshAdapter();
    }

    @Override
    protected void handleBackPressed() {
        // RESULT_OK is an int, so this is Activity.setResult(int), not setResult(String) below,
        // and resultIntent is not attached.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed before rebuilding in case another screen changed the app's current vehicle.
        vehicle = getTrueTargetApp().getCurrentVehicle();
        getValuations();
    }

    /**
     * Builds the option adjustment lists and list adapters for each book source and
     * shows them in the expandable list.
     */
    private void getValuations() {
        // Runs on each onResume, putting fresh maps and adapters under each source key and
        // appending to bookedOut.
        for (String source : bookValues.bookSources) {
            Map<String, List<BookOptionAdjustmentDTV>> desBookOptMap = new LinkedHashMap<>();
            boolean isKbb = false;
            // isKbb only changes the value chosen for standard, unselected options in
            // getBookValue.
            if (source != null) {
                if (Valuation.isKbb(source)) isKbb = true;
            }

            Valuation valuation = vehicle.getValuation(source);
            if (valuation != null) {
                // These fields are overwritten for each source, so after the loop they hold the
                // last source's values.
                totalPrice = valuation.getTotalPrice();
                bookoutValue = valuation.getBooked();

                BookValuationPageDTV valuationPage = valuation.getSelectedPage(new Prefs(this).getPreferences());
                // Only set when a page is selected, so a source without one reuses the type from
                // an earlier source or from a prior run.
                if (valuationPage != null) userSelectedValueType = valuationPage.getName().toLowerCase();
                List<BookOptionAdjustmentDTV> bookAdjustments;
                List<BookDriveTrain> driveTrainAdjustmentList = valuation.getDrivetrains();
                bookAdjustments = new ArrayList<>();
                if (driveTrainAdjustmentList != null && !driveTrainAdjustmentList.isEmpty()) {
                    for (BookDriveTrain bookOptionAdjustment : driveTrainAdjustmentList) {
                        BookOptionAdjustmentDTV driveTrainAdjustmentDTV = new BookOptionAdjustmentDTV();
                        driveTrainAdjustmentDTV.setName(bookOptionAdjustment.getName());
                        driveTrainAdjustmentDTV.setOptionsName("Drivetrain");
                        // With a single drivetrain there is no alternative, so it is shown
                        // disabled.
                        driveTrainAdjustmentDTV.setEnabled(driveTrainAdjustmentList.size() > 1 ? true : false);
                        driveTrainAdjustmentDTV.setSelected(Boolean.parseBoolean(bookOptionAdjustment.getIsSelected()));
                        driveTrainAdjustmentDTV.setVehicleBookKey(bookOptionAdjustment.getVehicleBookKey());

                        boolean isDefaultEquip = Boolean.valueOf(bookOptionAdjustment.getIsDefaultEquipment());
                        boolean isStandard = Boolean.valueOf(bookOptionAdjustment.getIsStandard());
                        // A lone drivetrain is treated as included even when it is not flagged
                        // default and standard.
                        driveTrainAdjustmentDTV.setIncluded((isDefaultEquip && isStandard) || driveTrainAdjustmentList.size() == 1);
                        // Uses the selection just set above, so the DTV must be marked selected
                        // before its value is looked up.
                        driveTrainAdjustmentDTV.setValue(getAdjustmentValue(isKbb, bookOptionAdjustment.getBookValues(), driveTrainAdjustmentDTV.isSelected(), isStandard));
                        bookAdjustments.add(driveTrainAdjustmentDTV);
                    }
                    // A LinkedHashMap, so sections appear as Drivetrain, Engine, Transmission,
                    // Options in the list and merge adapter.
                    desBookOptMap.put("Drivetrain", bookAdjustments);
                }

                List<BookOptionEngines> enginesList = valuation.getEngines();
                bookAdjustments = new ArrayList<>();
                if (enginesList != null && !enginesList.isEmpty()) {
                    for (BookOptionEngines bookOptionAdjustment : enginesList) {
                        BookOptionAdjustmentDTV optionAdjustmentDTV = new BookOptionAdjustmentDTV();
                        optionAdjustmentDTV.setName(bookOptionAdjustment.getName());
                        optionAdjustmentDTV.setOptionsName("Engine");
                        optionAdjustmentDTV.setSelected(Boolean.parseBoolean(bookOptionAdjustment.getIsSelected()));
                        optionAdjustmentDTV.setEnabled(enginesList.size() > 1 ? true : false);
                        optionAdjustmentDTV.setVehicleBookKey(bookOptionAdjustment.getVehicleBookKey());
                        // Engines carry conflicting options so choosing one can affect others;
                        // drivetrains and transmissions do not set them.
                        optionAdjustmentDTV.setConflictingOptions((ArrayList) bookOptionAdjustment.getConflictingOptions());
                        boolean isDefaultEquip = Boolean.valueOf(bookOptionAdjustment.getIsDefaultEquipment());
                        boolean isStandard = Boolean.valueOf(bookOptionAdjustment.getIsStandard());
                        optionAdjustmentDTV.setIncluded((isDefaultEquip && isStandard) || enginesList.size() == 1);
                        optionAdjustmentDTV.setValue(getAdjustmentValue(isKbb, bookOptionAdjustment.getBookValues(), optionAdjustmentDTV.isSelected(), isStandard));
                        bookAdjustments.add(optionAdjustmentDTV);
                    }
                    desBookOptMap.put("Engine", bookAdjustments);
                }

                List<BookTransmission> transmissionList = valuation.getTransmissions();
                bookAdjustments = new ArrayList<>();
                if (transmissionList != null && !transmissionList.isEmpty()) {
                    for (BookTransmission bookOptionAdjustment : transmissionList) {
                        BookOptionAdjustmentDTV transmissionDTV = new BookOptionAdjustmentDTV();
                        transmissionDTV.setName(bookOptionAdjustment.getName());
                        transmissionDTV.setOptionsName("Transmission");
                        transmissionDTV.setEnabled(transmissionList.size() > 1 ? true : false);
                        transmissionDTV.setSelected(Boolean.parseBoolean(bookOptionAdjustment.getIsSelected()));
                        transmissionDTV.setVehicleBookKey(bookOptionAdjustment.getVehicleBookKey());

                        boolean isDefaultEquip = Boolean.valueOf(bookOptionAdjustment.getIsDefaultEquipment());
                        boolean isStandard = Boolean.valueOf(bookOptionAdjustment.getIsStandard());
                        transmissionDTV.setIncluded((isDefaultEquip && isStandard) || transmissionList.size() == 1);
                        transmissionDTV.setValue(getAdjustmentValue(isKbb, bookOptionAdjustment.getBookValues(), transmissionDTV.isSelected(), isStandard));
                        bookAdjustments.add(transmissionDTV);
                    }
                    desBookOptMap.put("Transmission", bookAdjustments);
                }

                List<BookOption> bookOptionsList = valuation.getOptions();
                bookAdjustments = new ArrayList<>();
                BookOptionAdjustmentDTV options;
                if (bookOptionsList != null && !bookOptionsList.isEmpty()) {
                    for (BookOption option : bookOptionsList) {
                        options = new BookOptionAdjustmentDTV();
                        options.setName(option.getName());
                        options.setOptionsName("OPTIONS");
                        // Unlike the single-choice sections, an option's enabled state comes from
                        // the book data, not from the list size.
                        options.setEnabled(Boolean.parseBoolean(option.getIsEnabled()));
                        options.setSelected(Boolean.parseBoolean(option.getIsSelected()));
                        options.setVehicleBookKey(option.getVehicleBookKey());
                        options.setConflictingOptions((ArrayList) option.getConflictingOptions());
                        options.setRequiredByOptions(option.getRequiredByOptions());
                        options.setRequiredOptions(option.getRequiredOptions());

                        boolean isDefaultEquip = Boolean.valueOf(option.getIsDefaultEquipment());
                        boolean isStandard = Boolean.valueOf(option.getIsStandard());
                        // An option is never treated as included just because it is the only one.
                        options.setIncluded((isDefaultEquip && isStandard));
                        options.setValue(getAdjustmentValue(isKbb, option.getBookValues(), options.isSelected(), isStandard));
                        bookAdjustments.add(options);
                    }
                    desBookOptMap.put("Options", bookAdjustments);
                }

                // A source with no adjustment sections gets no map, adapter or bookedOut entry.
                if (desBookOptMap.size() > 0) {
                    MergeAdapter mergeAdapter = new MergeAdapter();
                    // E.g. total "25000" with selected adjustments summing 1000.0 gives base
                    // 24000.0; then calculateTotalPrice sets totalPrice back to "25000.0".
                    if (!totalPrice.equalsIgnoreCase("n/a")) {
                        // original price = total price without the selected adjustments
                        originalPrice = NumberParser.parseDouble(totalPrice);
                        originalPrice = originalPrice - getTotalOptionsPrice(desBookOptMap);
                    } else {
                        originalPrice = 0.0;
                    }
                    // Recomputes the total from the base, normalising totalPrice to a Double
                    // string when the base is positive.
                    calculateTotalPrice(desBookOptMap);

                    for (Map.Entry<String, List<BookOptionAdjustmentDTV>> entry : desBookOptMap.entrySet()) {
                        MyTextView myTextView = new MyTextView(this);
                        myTextView.setTextAppearance(this, R.style.Roboto_medium);
                        // Each section gets an upper-cased header view, e.g. "DRIVETRAIN",
                        // followed by the adapter for its rows.
                        myTextView.setText(entry.getKey().toUpperCase());
                        myTextView.setTextColor(Color.BLACK);
                        myTextView.setPadding(30, 20, 0, 10);
                        mergeAdapter.addView(myTextView);
                        List<BookOptionAdjustmentDTV> val = entry.getValue();
                        // Each row adapter is told its source so its rows belong to the right
                        // book.
                        mergeAdapter.addAdapter(new BookOptionAdjustmentAdapter(this, val, source));
                    }
                    // Keyed by source, so the adapter built for a source replaces the one from the
                    // previous run.
                    bookValues.bookAndAdjustments.put(source, desBookOptMap);
                    bookValues.sourceAndAdapter.put(source, mergeAdapter);
                    // bookedOut gets one entry per source with adjustments, appended in the same
                    // loop order as the maps above.
                    if (isBookedOut(bookoutValue))   // current vehicle status
                        bookValues.bookedOut.add(true);
                    else
                        bookValues.bookedOut.add(false);

                    getSelectedEquipmentAndOptions(desBookOptMap);
                }
            }
        }
        // BookoutAdapter reads the shared BookValues, so later changes to the DTVs show up after
        // refreshAdapter.
        BookoutAdapter adapter = new BookoutAdapter(this, bookValues, vehicle);   // adapter has refs to the merge adapters
        bookListview = findViewById(R.id.book_list);
        bookListview.setAdapter(adapter);
        // A null group indicator removes the default expand/collapse arrow from the groups.
        bookListview.setGroupIndicator(null);
    }

    private boolean isBookedOut(String boolValue) {
        // Only "1" counts as booked out; null, "0" or any other text is false.
        if (boolValue == null) return false;
        if (boolValue.equalsIgnoreCase("1")) return true;
        return false;
    }

    /**
     * @param source
     * @param desBookOptMap
     * @param booked
     */
    public void saveBookOutStatus(final String source, final Map<String, List<BookOptionAdjustmentDTV>> desBookOptMap,
                                  final String booked, final boolean saveOptionsAndBookout) {
        // Starts a BookOutDTVTask for one source; saveOptionsAndBookout picks a bookout/unbook
        // progress text and a restart on success, while the plain save closes the activity after
        // the last source returns.
        new BookOutDTVTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The combined mode says whether it books or unbooks, based on booked being "1".
                if (saveOptionsAndBookout) {
                    showOnlineProgressDialog(getString(booked.equalsIgnoreCase("1") ? R.string.bookout_title :
                            R.string.bookout_unbook) + " " + getString(R.string.bookout_progress));
                } else {
                    showOnlineProgressDialog(R.string.bookout_saving);
                }

            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // A successful combined save reloads this screen through the same intent.
                if (saveOptionsAndBookout && success) {
                    dismissOnlineProgressDialog();
                    finish();
                    startActivity(getIntent());
                } else { // allow loop of option save, finishing after the last book
                    // Matches regardless of success, so a failed save of the last source still
                    // closes the screen with RESULT_OK.
                    if (source.equalsIgnoreCase(getLastBookToSave())) {
                        dismissOnlineProgressDialog();
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // Cancellation only removes the dialog; the activity stays open.
                dismissOnlineProgressDialog();
            }
        }.call(source, desBookOptMap, booked, vehicle);
    }

    private String getLastBookToSave() {
        // Scans from the end, so the last source with a valuation that is not missing its style is
        // returned.
        for (int i = bookValues.bookSources.size() - 1; i >= 0; i--) {
            Valuation valuation = vehicle.getValuation(bookValues.bookSources.get(i));
            if (valuation != null && !valuation.isMissingStyle()) {
                return bookValues.bookSources.get(i);
            }
        }
        // Null when no source qualifies, in which case no save task is started from the menu.
        return null;
    }

    @Override
    protected void onDestroy() {
        // Removes any progress dialog still showing before the activity is torn down.
        dismissOnlineProgressDialog();
        super.onDestroy();
    }

    public void calculateSubOptionsPrice(List<BookOptionAdjustmentDTV> desBookOptList) {
        // Like calculateTotalPrice, but adds only the given list's selected values to the stored
        // base price.
        if (originalPrice > 0) {
            Double newTotalPrice = getSubOptionsPrice(desBookOptList) + originalPrice;
            setTotalPrice(newTotalPrice.toString());
        }
    }

    public Double getSubOptionsPrice(List<BookOptionAdjustmentDTV> optionsList) {
        Double optPrice = 0.0;
        // Only selected entries count; values are parsed by NumberParser.
        for (BookOptionAdjustmentDTV desBookOpt : optionsList) {
            if (desBookOpt.isSelected())
                optPrice = optPrice + (NumberParser.parseDouble(desBookOpt.getValue()));
        }
        return optPrice;
    }

    public static void refreshAdapter() {
        // Does nothing before the first getValuations run has set the list and its adapter.
        if (bookListview != null && bookListview.getExpandableListAdapter() != null) {
            ((BookoutAdapter) bookListview.getExpandableListAdapter()).notifyDataSetChanged();
        }
    }

    public void setResult(String source) {
        // Maps each known source key, case-sensitively, to its own extra name; an unknown key adds
        // no extra.
        if (source.equals("blackbook"))
            resultIntent.putExtra("bb_source", source);
        if (source.equals("kbb"))
            resultIntent.putExtra("kbb_source", source);
        if (source.equals("galves"))
            resultIntent.putExtra("galves_source", source);
        if (source.equals("nada"))
            resultIntent.putExtra("nada_source", source);
        if (source.equals("canadian_blackbook"))
            resultIntent.putExtra("canadian_bb", source);
        // Sets the shared intent, so the result includes every source passed here so far.
        this.setResult(RESULT_OK, resultIntent);
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }

    /**
     * Holder shared by the activity and BookoutAdapter; both maps keep the order in which sources
     * were processed.
     */
    public static class BookValues implements Serializable {
        public Map<String, MergeAdapter> sourceAndAdapter = new LinkedHashMap<>();
        public Map<String, Map<String, List<BookOptionAdjustmentDTV>>> bookAndAdjustments = new LinkedHashMap<>();
        /**
         * Filtered source list from onCreate; its order drives getValuations, saving and
         * getLastBookToSave.
         */
        public ArrayList<String> bookSources;
        /**
         * One flag per source with adjustments, in processing order, so its indexes follow the
         * stored maps rather than bookSources.
         */
        public ArrayList<Boolean> bookedOut;
    }
}
