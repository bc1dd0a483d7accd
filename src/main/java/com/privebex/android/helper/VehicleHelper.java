/*
 * Decides which vehicle valuation and market panels a screen shows. Each decision combines the
 * dealer's basic-inventory flag, the app's appraisal mode, permissions from UserPermissionHelper,
 * a per-user preference and the books chosen in BookSettingsHelper. Both constructors first call
 * setUpVehicleHelper, which fills the app, helpers, user, preferences and dealer id. They then
 * build the UserPermissionHelper; the auction constructor passes a null vehicle. In appraisal mode
 * most checks also require advanced appraisal access, and most return false outright for
 * basic-inventory dealers.
 */
package com.privebex.android.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.privebex.android.BookSettingsHelper;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.User;
import com.privebex.android.truetarget.domain.Vehicle;

public class VehicleHelper {

    private DealerHelper dealerHelper;
    private BookSettingsHelper bookSettingsHelper;

    private TrueTargetApplication app;
    private User user;
    private UserPermissionHelper userPermissionHelper;
    private SharedPreferences settingsPrefs;
    private String dealerEid;

    /**
     * Read from the app in setUpVehicleHelper; it decides whether advanced appraisal access is
     * also required.
     */
    boolean isAppraisal;
    /**
     * Set true only by the auction constructor.
     */
    boolean isAuction;

    public VehicleHelper(Context context,
                         Vehicle vehicle) {
        // Must run first because app and dealerHelper are used on the following lines.
        setUpVehicleHelper(context, vehicle.getDealerEid());

        //Initialize appraisal mode for the app
        isAppraisal = app.isInAppraisal();

        //Initialize the userPermissionHelper with the user, vehicle, and dealer
        userPermissionHelper = new UserPermissionHelper(app.getUser_2(), vehicle, dealerHelper.getDealer(vehicle.getDealerEid()));
    }

    public VehicleHelper(Context context,
                         AuctionVehicle auctionVehicle) {
        setUpVehicleHelper(context, auctionVehicle.getDealerEid());

        //Initialize the app to auction helper
        isAuction = true;

        //Initialize the userPermissionHelper with the user and dealer
        userPermissionHelper = new UserPermissionHelper(app.getUser_2(), null, dealerHelper.getDealer(auctionVehicle.getDealerEid()));
    }

    public void setUpVehicleHelper(Context context,
                                   String dealerEid){
        app = (TrueTargetApplication)context.getApplicationContext();

        //Initialize appraisal mode for the app
        isAppraisal = app.isInAppraisal();

        dealerHelper = new DealerHelper(context);
        bookSettingsHelper = new BookSettingsHelper(context);

        // With no user, settingsPrefs stays null, and shouldShowTrueScore and
        // shouldShowStockingInformation read it, so they need a user to have been present here.
        if (app != null && app.getUser_2() != null) {
            user = app.getUser_2();
            // Preferences are kept in a separate file per user, keyed by the user's eid.
            settingsPrefs = context.getSharedPreferences("SettingsActivity" + user.getEid(), Context.MODE_PRIVATE);
        }

        this.dealerEid = dealerEid;
    }

    /**
     * With appraisal on, the condition reduces to advanced access granted and TrueScore not
     * viewable, and it is false outside appraisal. For example, advanced yes and TrueScore no
     * gives true, while TrueScore yes gives false, leaving TrueScore to be shown instead.
     */
    public boolean shouldShowTrueTarget(){
        if(isBasicInventoryEnabled())
            return false;

        return isAppraisal &&
                (!userPermissionHelper.userCanAccessAppraisalAdvanced() || !userPermissionHelper.userCanViewTrueScore()) &&
                (!isAppraisal || userPermissionHelper.userCanAccessAppraisalAdvanced());
    }

    public boolean shouldShowTrueScore(){
        // Defaults to shown; the same key is read for stocking information, so one preference
        // controls both panels.
        boolean defaultTrueSettings = settingsPrefs.getBoolean( "show.vehicle_performence" + app.getUser_2().getEid(), true );

        if(isBasicInventoryEnabled())
            return  false;

        // Appraisal mode also requires advanced appraisal access on top of the view permission and
        // preference.
        if(isAppraisal){
            return userPermissionHelper.userCanAccessAppraisalAdvanced() &&
                    userPermissionHelper.userCanViewTrueScore() &&
                    defaultTrueSettings;
        }else{
            return userPermissionHelper.userCanViewTrueScore() &&
                    defaultTrueSettings;
        }
    }

    public boolean shouldShowStockingInformation(){
        boolean defaultStockingVisibility = settingsPrefs.getBoolean( "show.vehicle_performence" + app.getUser_2().getEid(), true);

        if(isBasicInventoryEnabled())
            return  false;

        if(isAppraisal){
            return userPermissionHelper.userCanAccessAppraisalAdvanced() &&
                    userPermissionHelper.userCanViewStockingInfo() &&
                    defaultStockingVisibility;
        }else{
            return userPermissionHelper.userCanViewStockingInfo() &&
                    defaultStockingVisibility;
        }
    }

    /**
     * Shown when the autotrader book is selected, with advanced access also needed during
     * appraisal.
     */
    public boolean shouldShowAutoTraderAndCars(){
        if(isBasicInventoryEnabled())
            return  false;

        if(isAppraisal){
            return  userPermissionHelper.userCanAccessAppraisalAdvanced() &&
                    bookSettingsHelper.isSelectedInBooksSettings("autotrader");
        }else{
            return  bookSettingsHelper.isSelectedInBooksSettings("autotrader");
        }

    }

    /**
     * Unlike most checks here, this one and shouldShowAuctionNet do not consult the
     * basic-inventory flag.
     */
    public boolean shouldShowMMR(){
        if(isAppraisal){
            return  userPermissionHelper.userCanAccessAppraisalAdvanced() &&
                    userPermissionHelper.userCanModifyMmr() &&
                    bookSettingsHelper.isSelectedInBooksSettings("mmr");
        }else{
            return userPermissionHelper.userCanModifyMmr() &&
                    bookSettingsHelper.isSelectedInBooksSettings("mmr");
        }
    }

    public boolean shouldShowAuctionNet(){
        if(isAppraisal){
            return  userPermissionHelper.userCanAccessAppraisalAdvanced() &&
                    userPermissionHelper.userCanViewAuctionNet() &&
                    bookSettingsHelper.isSelectedInBooksSettings("auction_net");
        }else{
            return userPermissionHelper.userCanViewAuctionNet() &&
                    bookSettingsHelper.isSelectedInBooksSettings("auction_net");
        }
    }

    public boolean shouldShowEbay(){
        if(isBasicInventoryEnabled())
            return  false;

        if(isAppraisal){
            return userPermissionHelper.userCanAccessAppraisalAdvanced() &&
                    userPermissionHelper.userCanViewEbay() &&
                    bookSettingsHelper.isSelectedInBooksSettings("ebay");
        }else{
            return userPermissionHelper.userCanViewEbay() &&
                    bookSettingsHelper.isSelectedInBooksSettings("ebay");
        }
    }

    /**
     * Uses the dealer id stored by setUpVehicleHelper, so it needs a completed setup.
     */
    public boolean isBasicInventoryEnabled(){
        return dealerHelper.isBasicInventoryEnabledForDealer( dealerEid );
    }

    /**
     * True only when a user is present, the email is verified, the cell number passes
     * Utils.validatePhoneNumber and the nickname is valid.
     */
    private boolean isUserInformationValid() {
        if (user != null &&
                user.isEmailVerified() &&
                Utils.validatePhoneNumber(user.getCellphoneNumber()) &&
                user.isValidNickName()) {
            return true;
        } else {
            return false;
        }
    }

}
