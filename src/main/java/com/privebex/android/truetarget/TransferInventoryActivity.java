/*
 * Activity where a user moves one inventory vehicle from its current dealer to another dealer,
 * entering costs, notes and outbound and inbound statuses. onCreate reads the vehicle from the
 * launching intent and builds a permission helper. It then fills the status label arrays and calls
 * init, which sets up the header, the fee fields, a dealer picker that slides up from below the
 * screen, and the status radio groups. Picking a dealer stores newDealer and rewrites the "to"
 * line. The transfer button checks the entries, hands a transfer record to a background service,
 * deletes the vehicle locally and finishes with RESULT_OK.
 */
package com.privebex.android.truetarget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.OnEventListener;
import com.privebex.android.helper.OnItemEventListener;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.InventoryTransfer;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.repository.db.DbMediaRepository;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;
import com.privebex.android.truetarget.service.TransferInventoryService;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.DSEditTextView;
import com.privebex.android.widget.DSRadioButtonsView;
import com.privebex.android.widget.DSStaticTextPairView;
import com.privebex.android.widget.DSStaticTextView;
import com.privebex.android.widget.DSVehicleDetailsCellView;
import com.privebex.android.widget.GroupDealerRecyclerView;
import com.privebex.android.widget.TransferVehicleInformationView;

public class TransferInventoryActivity extends OnlineActivity {

    /**
     * Duration in milliseconds of both the slide-in and slide-out animations of the dealer picker.
     */
    private static final long k_dialog_animation_time = 200;
    /**
     * Intent extra key: onCreate reads the vehicle under it, and onTransferButtonClick passes the
     * vehicle to the service under the same literal string.
     */
    public static String INVENTORY_VEHICLE_VALUE = "INVENTORY_VEHICLE_VALUE";

    private Context mContext;

    private DSVehicleDetailsCellView dsVehicleDetailsCellView;
    private DSStaticTextPairView advertisedPriceDSTVP;
    private DSStaticTextPairView buyerFeeDSTVP;
    private DSStaticTextPairView sellerFeeDSTVP;
    private DSStaticTextPairView transferCostDSTVP;
    private DSStaticTextPairView transportFeeDSTVP;
    private DSEditTextView transferNotesDSTV;
    private ScrollView scrollView;
    private DSRadioButtonsView outboundRBV;
    private DSRadioButtonsView inboundRBV;
    private DSStaticTextView fromDealerTV;
    private DSStaticTextView toDealerTV;
    private RelativeLayout rootLayout;
    /**
     * True from showDealerSelectionView until hideDealerSelectionView; handleBackPressed uses it
     * to decide whether back closes the picker or the whole screen.
     */
    private boolean dealerSelectionViewShowing = false;
    /**
     * Both animators drive the picker's y property, so show and hide each cancel the opposite
     * animator before starting their own.
     */
    ObjectAnimator dealerViewInAnim;
    ObjectAnimator dealerViewOutAnim;
    private GroupDealerRecyclerView groupDealerRecyclerView;
    private TransferVehicleInformationView transferVehicleInformationView;

    private String textActive;
    private String textInProgress;
    private String textWholesale;
    /**
     * Index order matters, because onTransferButtonClick uses each radio group's selected id
     * directly as an index into these arrays.
     */
    private String[] outboundStatusArray;
    private String[] inboundStatusArray;

    /**
     * Set once from the intent; every later use dereferences it without a null check, so the
     * launching intent must carry the vehicle.
     */
    private InventoryVehicle inventoryVehicle = null;
    /**
     * Stays null until a dealer is picked in the picker; verifyEntryData refuses the transfer
     * while it is null or has an empty eid.
     */
    private Dealer newDealer = null;

    private UserPermissionHelper userPermissionHelper;

    private ViewHolder ui;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableActionBarHome(R.drawable.ic_action_close);
        setContentView(R.layout.transfer_inventory_view);
        mContext = this;

        ui = new ViewHolder(findViewById(android.R.id.content));

        inventoryVehicle = (InventoryVehicle) this.getIntent().getSerializableExtra(INVENTORY_VEHICLE_VALUE);

        // The helper is built from the user, the vehicle and the vehicle's current dealer; init
        // asks it whether the advertised price may be edited.
        userPermissionHelper = new UserPermissionHelper(getUser_2(), inventoryVehicle, dealerHelper.getDealer(inventoryVehicle.getDealerEid()));


        // setStringValues must run before init, because initStatus fills the radio groups from the
        // arrays built there.
        setStringValues();
        init();
    }

    @Override
    protected View inflateBinding(LayoutInflater inflate) {
        return inflate.inflate(R.layout.transfer_inventory_view, null);
    }

    private void setStringValues() {
        textActive = getString(R.string.transfer_text_active);
        textInProgress = getString(R.string.transfer_text_in_progress);
        textWholesale = getString(R.string.transfer_text_wholesale);

        // Outbound offers two choices and inbound three; initStatus passes 1 to both groups, which
        // here is wholesale for outbound and in progress for inbound.
        String[] outboundStatus = {textInProgress, textWholesale};
        outboundStatusArray = outboundStatus;

        String[] inboundStatus = {textActive, textInProgress, textWholesale};
        inboundStatusArray = inboundStatus;
    }

    private void init() {

        rootLayout = ui.getRelativeLayout(R.id.root_layout);
        scrollView = ui.getScrollView(R.id.scroll_view);

        advertisedPriceDSTVP = (DSStaticTextPairView) ui.getView(R.id.advertised_price_ds_tpv);
        buyerFeeDSTVP = (DSStaticTextPairView) ui.getView(R.id.buyer_fee_ds_tpv);
        sellerFeeDSTVP = (DSStaticTextPairView) ui.getView(R.id.seller_fee_ds_tpv);
        transferCostDSTVP = (DSStaticTextPairView) ui.getView(R.id.transfer_cost_ds_tpv);
        transportFeeDSTVP = (DSStaticTextPairView) ui.getView(R.id.transport_fee_ds_tpv);
        transferNotesDSTV = (DSEditTextView) ui.getView(R.id.notes_ds_et);
        transferVehicleInformationView = (TransferVehicleInformationView) ui.getView(R.id.transfer_info_view);

        // The price is shown as the raw String.valueOf of the selling price, and is read back
        // unformatted when the transfer is built.
        advertisedPriceDSTVP.setRightText(String.valueOf(inventoryVehicle.getPriceSelling()));

        if (!userPermissionHelper.userCanModifyInventoryPrice()) {
            advertisedPriceDSTVP.allowEditing(false);
        }

        initHeader();
        initDealerSelectionView();
        initFromDealerTV();
        initToDealerTV(getString(R.string.transfer_to_value));
        initStatus();
    }

    private void initHeader() {
        dsVehicleDetailsCellView = (DSVehicleDetailsCellView) ui.getView(R.id.vehicle_details_cell);

        // Third line of the header cell, after the built title and the VIN.
        String stockNumber = "Stock #: " +  inventoryVehicle.getStockNumber();
        dsVehicleDetailsCellView.setText(getTransferVehicleTitle(), inventoryVehicle.getVin(), stockNumber);

        loadThumbnail();
    }

    private void initDealerSelectionView() {
        groupDealerRecyclerView = new GroupDealerRecyclerView(mContext);
        groupDealerRecyclerView.setOnGroupSelectionListener(getOnGroupSelectionListener());
        groupDealerRecyclerView.setOnDealerSelectedListener(getOnDealerSelectionListener());
        groupDealerRecyclerView.setOnErrorListener(getOnCloseListener());
        // Groups are loaded for the vehicle's current dealer eid when the screen opens, even
        // though the picker stays hidden until requested.
        groupDealerRecyclerView.loadGroupList(inventoryVehicle.getDealerEid());
        rootLayout.addView(groupDealerRecyclerView);
        // Parks the picker at screen height, just below the visible area; the in-animation slides
        // it to y 0 and the out-animation returns it to screen height.
        groupDealerRecyclerView.setY(Utils.getScreenHeight(getWindowManager()));

        dealerViewInAnim = ObjectAnimator.ofFloat(groupDealerRecyclerView, "y", 0);
        dealerViewInAnim.setDuration(k_dialog_animation_time);
        dealerViewOutAnim = ObjectAnimator.ofFloat(groupDealerRecyclerView, "y", Utils.getScreenHeight(getWindowManager()));
        dealerViewOutAnim.setDuration(k_dialog_animation_time);

        transferVehicleInformationView.setVehicle(inventoryVehicle);
    }

    private void initFromDealerTV() {
        fromDealerTV = (DSStaticTextView) ui.getView(R.id.from_dealer_tv);
        DealerHelper dealerHelper = new DealerHelper(mContext);
        String fromDealerText= dealerHelper.getDealerNameFromEid(inventoryVehicle.getDealerEid());

        // The localized "from" key is prefixed to the dealer name found for the vehicle's current
        // dealer eid.
        fromDealerText = getString(R.string.transfer_from_key) + fromDealerText;

        fromDealerTV.getTextView().setText(fromDealerText);

    }

    /**
     * Called once from init with a placeholder value and again after each dealer pick; each call
     * fetches the view again, rebuilds the text and replaces the click listener.
     */
    private void initToDealerTV(String value) {
        toDealerTV = (DSStaticTextView) ui.getView(R.id.to_dealer_tv);

        String key = getString(R.string.transfer_to_key);

        // The key is black and the value gray. For example, with a key of length 4 and a value of
        // length 10, black covers characters 0 to 4 and gray covers 4 to 14, with end indexes
        // exclusive.
        Spannable spannableString = new SpannableString(key + value);
        int keyColor = Color.BLACK;
        spannableString.setSpan(new ForegroundColorSpan(keyColor), 0, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int valueColor = Color.GRAY;
        spannableString.setSpan(new ForegroundColorSpan(valueColor), key.length(), key.length() + value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        toDealerTV.getTextView().setText(spannableString, TextView.BufferType.SPANNABLE );

        toDealerTV.setOnTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDealerSelectionView();
            }
        });

    }

    private void initStatus() {
        outboundRBV = (DSRadioButtonsView) ui.getView(R.id.outbound_rbv);
        inboundRBV = (DSRadioButtonsView) ui.getView(R.id.inbound_rbv);

        outboundRBV.setRadioButtons(outboundStatusArray,null);
        outboundRBV.setSelectedRadioButton(1);
        inboundRBV.setRadioButtons(inboundStatusArray,null);
        inboundRBV.setSelectedRadioButton(1);
    }

    private void showDealerSelectionView() {
        // The picker opens only when the network is reported as connected; otherwise nothing on
        // this screen changes.
        if(isNetworkConnectedAndNotify()) {
            dealerSelectionViewShowing = true;
            setTitle(getString(R.string.select_group));
            groupDealerRecyclerView.showGroupList();
            // Cancelling a running hide first keeps the two animations from fighting over y.
            dealerViewOutAnim.cancel();
            dealerViewInAnim.start();
        }
    }

    private void hideDealerSelectionView() {
        dealerSelectionViewShowing = false;
        setTitle(getString(R.string.transfer_vehicle));
        dealerViewInAnim.cancel();
        dealerViewOutAnim.start();
    }

    private OnItemEventListener<Pair<String, String>> getOnGroupSelectionListener() {

        return new OnItemEventListener<Pair<String, String>>() {
            @Override
            public void onItemClick(View view, int id, Pair<String, String> group) {
                // Only the title changes here; the picker itself moves from the group list to the
                // dealer list.
                setTitle(getString(R.string.select_dealership));
            }

            @Override
            public boolean onItemLongClick(View view, int position, Pair<String, String> group) {
                return false;
            }
        };
    }

    private OnItemEventListener<Pair<String, String>> getOnDealerSelectionListener() {

        return new OnItemEventListener<Pair<String, String>>() {
            @Override
            public void onItemClick(View view, int id, Pair<String, String> dealer) {
                // The pair's first value is used as the dealer name and the second as the eid,
                // which verifyEntryData later checks and the transfer sends as the new dealer.
                newDealer = new Dealer();
                newDealer.setName(dealer.first);
                newDealer.setEid(dealer.second);
                hideDealerSelectionView();
                // The picker is closed before the "to" line is rewritten with the chosen name.
                initToDealerTV(newDealer.getName());
            }

            @Override
            public boolean onItemLongClick(View view, int position, Pair<String, String> dealer) {
                return false;
            }
        };
    }

    private OnEventListener<Object> getOnCloseListener() {
        return new OnEventListener<Object>() {
            @Override
            public void onEvent(Object e) {
                // Wired as the picker's error listener, so a load failure simply slides the picker
                // away.
                hideDealerSelectionView();
            }
        };
    }

    // Status codes: 1 = active, -1 = wholesale, 0 = in progress
    private int getStatusFromName(String name) {
        // Matching is case-insensitive against the localized labels, so any name that is neither
        // active nor wholesale, including the in-progress label, maps to 0.
        if(name.equalsIgnoreCase(textActive))
            return 1;
        else if (name.equalsIgnoreCase(textWholesale))
            return -1;
        return 0;
    }


    /**
     * Returns true only when a dealer with a nonempty eid is chosen and the transfer cost is not
     * 0. The dealer check runs first, so a missing dealer hides a zero cost until the dealer is
     * fixed. Each failure shows an alert and scrolls toward the field at fault.
     */
    private boolean verifyEntryData() {
        boolean valid = false;

        if(newDealer != null && !newDealer.getEid().isEmpty()) {

            if(transferCostDSTVP.getUnformattedRightText() == 0) {
                Alerts.showAlert("", getString(R.string.transfer_alert_cost_body), mContext);
                // Scrolls to the bottom of the form, then focuses the cost field.
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                // The soft keyboard is forced open only if the cost field actually took focus.
                if(transferCostDSTVP.getRightET().requestFocus())
                    ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                valid = true;
            }

        } else {
            Alerts.showAlert(getString(R.string.transfer_alert_dealer_title), getString(R.string.transfer_alert_dealer_body), mContext);
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        }

        return valid;
    }

    /**
     * Takes a View so it can serve as a click handler. Nothing is built or sent unless
     * verifyEntryData passes.
     */
    public void onTransferButtonClick(View v) {

        if(verifyEntryData()) {

            InventoryTransfer inventoryTransfer = new InventoryTransfer();

            inventoryTransfer.setInventoryEid(inventoryVehicle.getEid());
            inventoryTransfer.setUserEid(getUser_2().getEid());
            inventoryTransfer.setCurrentDealerEid(inventoryVehicle.getDealerEid());
            inventoryTransfer.setNewDealerEid(newDealer.getEid());

            // Example: outbound selected id 1 gives the wholesale label, which getStatusFromName
            // turns into -1.
            String outboundStatus = outboundStatusArray[outboundRBV.getSelectedId()];
            inventoryTransfer.setOutboundStatus(getStatusFromName(outboundStatus));

            String inboundStatus = inboundStatusArray[inboundRBV.getSelectedId()];
            inventoryTransfer.setInboundStatus(getStatusFromName(inboundStatus));

            // Each amount is read unformatted from its text pair view; the notes are taken as
            // plain text.
            inventoryTransfer.setAdvertisedPrice(advertisedPriceDSTVP.getUnformattedRightText());
            inventoryTransfer.setTransferCost(transferCostDSTVP.getUnformattedRightText());
            inventoryTransfer.setTransportationCost(transportFeeDSTVP.getUnformattedRightText());
            inventoryTransfer.setSellerFees(sellerFeeDSTVP.getUnformattedRightText());
            inventoryTransfer.setBuyerFees(buyerFeeDSTVP.getUnformattedRightText());
            inventoryTransfer.setTransferNotes(transferNotesDSTV.getText());

            Intent intent = new Intent(this, TransferInventoryService.class);
            intent.putExtra("INVENTORY_VEHICLE_VALUE", inventoryVehicle);
            intent.putExtra("INVENTORY_TRANSFER_VALUE", inventoryTransfer);
            // The service does the transfer away from this screen. The local inventory row is
            // deleted right after the service starts, without waiting for its outcome.
            this.startService(intent);

            DbVehicleRepository dbVehicleRepository = new DbVehicleRepository(this);
            dbVehicleRepository.deleteInventory(inventoryVehicle.getEid());

            returnWithResult(true);
        }
    }

    private void loadThumbnail() {
        // A placeholder icon is shown first and replaced only when a main media item is found.
        dsVehicleDetailsCellView.setImage(R.drawable.camera_header_icon_inactive);

        DbMediaRepository dbMediaRepository = new DbMediaRepository(mContext);
        // The return value is ignored; the call is relied on to attach media to the vehicle, whose
        // main media is read on the next line.
        dbMediaRepository.getMediaList(inventoryVehicle);
        if(inventoryVehicle.getMainMedia() != null)
            dsVehicleDetailsCellView.setImage(inventoryVehicle.getMainMedia().getLargestPhotoWidthURL());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up button goes through the same logic as the back button and always reports
        // the event as handled.
        handleBackPressed();
        return true;
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }

    @Override
    protected void handleBackPressed() {
        // Back first closes an open dealer picker; only when the picker is hidden does it cancel
        // the screen.
        if(dealerSelectionViewShowing)
            hideDealerSelectionView();
        else
            returnWithResult(false);
    }

    /**
     * The result intent carries no extras, so the caller can tell success from cancel only by the
     * result code.
     */
    private void returnWithResult(boolean result) {
        Intent intent = new Intent();
        if (result)
            setResult(Activity.RESULT_OK, intent);
        else
            setResult(Activity.RESULT_CANCELED, intent);
        finish();
        // The slide-out transition is set right after finish so the screen leaves downward while
        // the one below stays still.
        overridePendingTransition(R.anim.stationary, R.anim.slide_out_bottom);
    }

    /**
     * Null make, model or style become empty, but their separating spaces remain. For example,
     * year 2018, make Ford, a null model and style XLT give "2018 Ford  XLT", with two spaces.
     */
    private String getTransferVehicleTitle() {
        StringBuilder sb = new StringBuilder();
        sb.append(inventoryVehicle.getYear()).append(" ");
        sb.append(inventoryVehicle.getMake() == null ? "" : inventoryVehicle.getMake()).append(" ");
        sb.append(inventoryVehicle.getModel() == null ? "" : inventoryVehicle.getModel()).append(" ");
        sb.append(inventoryVehicle.getStyle() == null ? "" : inventoryVehicle.getStyle());
        return sb.toString();
    }
}
