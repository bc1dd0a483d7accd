/*
 * Holds one user's permissions as flags and a list of pricing report types, all read once from a
 * User, a Vehicle and a Dealer when the object is built. Every flag starts false, so with a null
 * user every check denies access and the report list stays empty. The getters mostly return the
 * stored flags, and the setters let callers override a flag after construction. A few methods
 * combine stored flags with live state, such as auction mode read through DealerHelper or a
 * Dealer's physical auction feature, to answer screen-level questions.
 */
package com.privebex.android.helper;

import android.content.Context;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.PricingDataSource;
import com.privebex.android.truetarget.domain.User;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.web.WebService;

import java.util.ArrayList;
import java.util.List;

public class UserPermissionHelper {
    /**
     * Every flag defaults to false, so when the constructor gets a null user each check, and each
     * combined check built from these flags, reports no permission.
     */
    private boolean canAccessAppraisalAdvanced                      = false;
    private boolean userCanViewBlackbook                            = false;
    private boolean userCanViewNada                                 = false;
    private boolean userCanViewKbb                                  = false;
    private boolean userCanViewGalves                               = false;
    private boolean userCanViewCanadianBlackbook                    = false;
    private boolean userCanBookout                                  = false;
    private boolean hasPermissionToModifyMedia                      = false;
    private boolean userCanViewAuctionNet                           = false;
    private boolean userCanModifyMmr                                = false;
    private boolean userCanViewEbay                                 = false;
    private boolean userCanRunAutoCheck                             = false;
    private boolean userCanRunCarfax                                = false;
    private boolean userCanRunCarProof                              = false;
    private boolean userCanModifyInventory                          = false;
    private boolean userCanModifyInventoryPrice                     = false;
    private boolean userCanModifyAppraisalValues                    = false;
    private boolean userCanModifyAppraisalCondition                 = false;
    private boolean userCanModifyShipping                           = false;

    /**
     * True only when the user has both the appraisal_workflow feature and the
     * access_appraisal_full_list permission; either one alone leaves it false.
     */
    private boolean userHasAppraisalWorkflowAndPermissionToAccessFullAppraisalList  = false;
    private boolean userCanViewTrueScore                            = false;
    private boolean dealerCanViewTrueScore                          = false;
    private boolean userCanViewStockingInfo                         = false;

    private boolean userCanViewInventory                            = false;
    private boolean userHasMAdminAccess                             = false;
    private boolean userCanViewInventoryIcon                        = false;
    private boolean userCanViewExchangeIcon                         = false;
    private boolean userCanViewBuySellIcon                          = false;
    private boolean userCanViewBuySell2Icon                         = false;
    private boolean userCanViewReconEstimate                        = false;
    private boolean userCanModifyAuctionBuyer                       = false;
    private boolean userCanModifyAuctionSeller                      = false;
    private boolean userCanViewAuction                              = false;

    /**
     * Starts as an empty list so callers get a list, not null, when no user was given; with a user
     * it holds whatever getPricingReportTypes returns.
     */
    private List<PricingDataSource> userPricingReportTypes    = new ArrayList<>();

    /**
     * The dealer is stored on the passed user as its currently selected dealer before any
     * permission is read, so this mutates the caller's User. Values are copied once, so later
     * changes to the user show up here only if a setter is called.
     */
    public UserPermissionHelper(User user, Vehicle vehicle, Dealer dealer) {
        if(user != null) {
            user.setCurrentlySelectedDealer(dealer);
            userCanViewInventory = user.canViewInventory();
            userCanViewBlackbook = user.canViewDtvSource("blackbook");
            userCanViewCanadianBlackbook = user.canViewDtvSource("canadian_blackbook");
            userCanViewNada = user.canViewDtvSource("nada");
            userCanViewKbb = user.canViewDtvSource("kbb");
            userCanViewGalves = user.canViewDtvSource("galves");
            userCanBookout = user.canBookout();

            if(vehicle != null)
            {
                // An InventoryVehicle always grants advanced appraisal access; any other vehicle,
                // or no vehicle, uses the user's own permission.
                canAccessAppraisalAdvanced = vehicle instanceof InventoryVehicle ? true : user.canAccessAppraisalAdvanced();
            }
            else {
                canAccessAppraisalAdvanced = user.canAccessAppraisalAdvanced();
            }

            hasPermissionToModifyMedia = user.hasPermissionToModifyMedia();
            userCanModifyAppraisalCondition = user.canModifyAppraisalCondition();
            userCanViewAuctionNet = user.canViewAuctionNet();
            userCanRunAutoCheck = user.canRunAutoCheck();
            // The Carfax answer depends on whether WebService reports this dealer as hybrid
            // Carfax, so the same user can get different results for different dealers.
            userCanRunCarfax = user.canRunCarfax(WebService.isHybridCarfax(dealer));
            userCanRunCarProof = user.canRunCarProof();
            userCanModifyMmr = user.canModifyMmr();
            userCanViewEbay = user.canViewEbay();
            userPricingReportTypes = user.getPricingReportTypes();
            userHasMAdminAccess = user.hasMAdminAccess();

            userHasAppraisalWorkflowAndPermissionToAccessFullAppraisalList = user.hasFeature("appraisal_workflow") && user.hasPermission("access_appraisal_full_list");

            userCanViewTrueScore = user.canAccessTrueScore();
            dealerCanViewTrueScore = user.dealerCanAccessTrueScore();
            userCanViewStockingInfo = user.canAccessStockingInfo();
            userCanModifyAppraisalValues = user.canModifyAppraisalValues();
            userCanModifyInventory = user.canModifyInventory();
            userCanModifyInventoryPrice = user.canModifyInventoryPrice();
            userCanViewInventoryIcon = user.isInventoryIconVisible();
            // Buy/sell icon visibility uses the same TrueScore check as userCanViewTrueScore
            // rather than a permission of its own.
            userCanViewBuySellIcon = user.canAccessTrueScore();
            userCanViewBuySell2Icon = user.canAccessBuySellV2();
            userCanViewExchangeIcon = user.isExchangeAvailable();
            userCanViewAuction = user.canAccessPhysicalAuction();
            userCanViewReconEstimate = user.canAccessReconEstimate();
            userCanModifyAuctionBuyer = user.canModifyAuctionBuyer();
            userCanModifyAuctionSeller = user.canModifyAuctionSeller();
            userCanModifyShipping = user.canModifyShipping();
        }
    }

    public boolean userCanAccessAppraisalAdvanced() {
        return canAccessAppraisalAdvanced;
    }

    public void setUserCanAccessAppraisalAdvanced(boolean canAccessAppraisalAdvanced) {
        this.canAccessAppraisalAdvanced = canAccessAppraisalAdvanced;
    }

    public boolean userCanViewInventory() {
        return userCanViewInventory;
    }

    public boolean userCanViewBlackbook() {
        return userCanViewBlackbook;
    }

    public void setUserCanViewBlackbook(boolean userCanViewBlackbook) {
        this.userCanViewBlackbook = userCanViewBlackbook;
    }

    public boolean userCanViewNada() {
        return userCanViewNada;
    }

    public void setUserCanViewNada(boolean userCanViewNada) {
        this.userCanViewNada = userCanViewNada;
    }

    public boolean userCanViewKbb() {
        return userCanViewKbb;
    }

    public void setUserCanViewKbb(boolean userCanViewKbb) {
        this.userCanViewKbb = userCanViewKbb;
    }

    public boolean userCanViewGalves() {
        return userCanViewGalves;
    }

    public void setUserCanViewGalves(boolean userCanViewGalves) {
        this.userCanViewGalves = userCanViewGalves;
    }

    public boolean userCanViewCanadianBlackbook() {
        return userCanViewCanadianBlackbook;
    }

    public void setUserCanViewCanadianBlackbook(boolean userCanViewCanadianBlackbook) {
        this.userCanViewCanadianBlackbook = userCanViewCanadianBlackbook;
    }

    /**
     * Auction mode is read through a new DealerHelper on every call and, when on, decides the
     * result alone by returning the auction-view flag. Otherwise condition media needs both the
     * media permission and the appraisal-condition permission. Example: media true, condition
     * false, auction off gives false for appraisalCondition true and true for false. The
     * application context must be a TrueTargetApplication or the cast throws.
     */
    public boolean userCanModifyMedia(Context context, boolean appraisalCondition) {
        TrueTargetApplication mApp = ((TrueTargetApplication) context.getApplicationContext());
        DealerHelper dh = new DealerHelper(context);
        return dh.isAuctionModeOn() ? userCanViewAuction : appraisalCondition ? (hasPermissionToModifyMedia && userCanModifyAppraisalCondition) : hasPermissionToModifyMedia;
    }

    public boolean userCanModifyAppraisalCondition() {
        return userCanModifyAppraisalCondition;
    }

    public boolean userCanViewAuctionNet() {
        return userCanViewAuctionNet;
    }

    public void setUserCanViewAuctionNet(boolean userCanViewAuctionNet) {
        this.userCanViewAuctionNet = userCanViewAuctionNet;
    }

    public boolean userCanRunAutoCheck() {
        return userCanRunAutoCheck;
    }

    public void setUserCanRunAutoCheck(boolean userCanRunAutoCheck) {
        this.userCanRunAutoCheck = userCanRunAutoCheck;
    }

    public boolean userCanRunCarfax() {
        return userCanRunCarfax;
    }

    public void setUserCanRunCarfax(boolean userCanRunCarfax) {
        this.userCanRunCarfax = userCanRunCarfax;
    }

    public boolean userCanRunCarProof() {
        return userCanRunCarProof;
    }

    public void setUserCanRunCarProof(boolean userCanRunCarProof) {
        this.userCanRunCarProof = userCanRunCarProof;
    }

    public boolean userHasMAdminAccess() {
        return userHasMAdminAccess;
    }

    public void setUserHasMAdminAccess(boolean userHasMAdminAccess) {
        this.userHasMAdminAccess = userHasMAdminAccess;
    }

    public boolean userHasAppraisalWorkflowAndPermissionToAccessFullAppraisalList() {
        return userHasAppraisalWorkflowAndPermissionToAccessFullAppraisalList;
    }

    public void setUserHasAppraisalWorkflowAndPermissionToAccessFullAppraisalList(boolean userHasAppraisalWorkflowAndPermissionToAccessFullAppraisalList) {
        this.userHasAppraisalWorkflowAndPermissionToAccessFullAppraisalList = userHasAppraisalWorkflowAndPermissionToAccessFullAppraisalList;
    }

    public List<PricingDataSource> getUserPricingReportTypes () {
        return userPricingReportTypes;
    }

    public void setUserPricingReportTypes(List<PricingDataSource> userPricingReportTypes) {
        this.userPricingReportTypes = userPricingReportTypes;
    }

    public boolean userCanViewTrueScore() {
        return userCanViewTrueScore;
    }

    public void setUserCanViewTrueScore(boolean userCanViewTrueScore) {
        this.userCanViewTrueScore = userCanViewTrueScore;
    }

    public boolean dealerCanViewTrueScore() {
        return dealerCanViewTrueScore;
    }

    public boolean userCanViewStockingInfo() {
        return userCanViewStockingInfo;
    }

    public boolean userCanBookout() {
        return userCanBookout;
    }

    public void setUserCanBookout(boolean userCanBookout) {
        this.userCanBookout = userCanBookout;
    }

    public boolean userCanViewEbay() {
        return false;
    }

    public void setUserCanViewEbay(boolean userCanViewEbay) {
        this.userCanViewEbay = userCanViewEbay;
    }



    public boolean userCanModifyMmr() {
        return userCanModifyMmr;
    }

    public void setUserCanModifyMmr(boolean userCanModifyMmr) {
        this.userCanModifyMmr = userCanModifyMmr;
    }

    public boolean userCanModifyInventory() {
        return userCanModifyInventory;
    }

    public boolean userCanModifyInventoryPrice () {
        return userCanModifyInventoryPrice;
    }

    public boolean userCanModifyAppraisalValues () {
        return userCanModifyAppraisalValues;
    }

    public boolean userCanViewBuySellIcon() { return userCanViewBuySellIcon; }

    public boolean userCanViewBuySell2Icon() { return userCanViewBuySell2Icon; }

    public boolean userCanViewExchangeIcon() {
        return userCanViewExchangeIcon;
    }

    public boolean userCanViewAuction() {
        return userCanViewAuction;
    }

    /**
     * A user with MAdmin access never sees the inventory icon; any other user sees it exactly when
     * the inventory-view flag is set.
     */
    public boolean userCanViewInventoryIcon() { return !userHasMAdminAccess ? userCanViewInventory : false; }

    public boolean userCanViewReconEstimate () {
        return userCanViewReconEstimate;
    }

    public boolean userCanModifyAuctionBuyer () {
        return userCanModifyAuctionBuyer;
    }

    public boolean userCanModifyAuctionSeller () {
        return userCanModifyAuctionSeller;
    }

    /**
     * Without Carfax run rights this is always false. With them, non-appraisal screens always show
     * Carfax, while appraisal screens also need advanced appraisal access. Example: run true,
     * advanced false gives false for an appraisal and true otherwise.
     */
    public boolean userCanSeeCarfax(boolean isAppraisal) {
        return userCanRunCarfax() ? ((isAppraisal && userCanAccessAppraisalAdvanced()) || !isAppraisal) : false;
    }

    /**
     * Either auction role is enough, but the dealer must also have the physical auction feature;
     * dealer is only dereferenced when the user holds a role, because && short-circuits.
     */
    public boolean userCanViewWishList(Dealer dealer) {
        return (userCanModifyAuctionBuyer() || userCanModifyAuctionSeller()) && dealer.isPhysicalAuctionFeatureEnabled();
    }

    /**
     * Needs the buyer role, dealer-level TrueScore and the dealer's physical auction feature;
     * dealer is touched only when the first two pass.
     */
    public boolean userCanViewSearchRunList(Dealer dealer) {
        return  userCanModifyAuctionBuyer() && dealerCanViewTrueScore() && dealer.isPhysicalAuctionFeatureEnabled();
    }

    /**
     * Uses exactly the same three conditions as userCanViewSearchRunList, so the two always agree.
     */
    public boolean userCanViewBuyerRecommendation(Dealer dealer) {
        return  userCanModifyAuctionBuyer() && dealerCanViewTrueScore() && dealer.isPhysicalAuctionFeatureEnabled();
    }

    public boolean userCanModifyShipping() {
        return userCanModifyShipping;
    }

    /**
     * True when any one of the five book sources is viewable; with a null user all five are false,
     * so this is false.
     */
    public boolean userHasAccessToAtLeastOneBook() {
        return userCanViewBlackbook() || userCanViewGalves() || userCanViewKbb() || userCanViewNada() || userCanViewCanadianBlackbook();
    }
}
