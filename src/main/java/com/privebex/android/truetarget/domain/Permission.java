/*
 * Holds the permission keys as string constants, all in lowercase, so they match the keys that
 * PermissionSet lowercases when it stores and looks them up.
 */
package com.privebex.android.truetarget.domain;

/**
 * These are the permissions from the TT server.
 */
public class Permission {
	public static final String AccessInventory = "access_inventory";
    public static final String ModifyInventory = "modify_inventory";
    public static final String ModifyInventoryPrice = "modify_inventory_price";
    public static final String AccessInventoryCost = "access_inventory_cost";
	public static final String ModifyShipping = "modify_shipping";
	public static final String AccessCarfax = "access_carfax";
	public static final String AccessAutocheck = "access_autocheck";
	public static final String AccessEbay = "access_ebay";
	/**
	 * AccessAuction maps to the buyer key access_auction_buyer, next to the separate buyer and
	 * seller modify keys below.
	 */
	public static final String AccessAuction = "access_auction_buyer";
	public static final String ModifyAuctionBuyer = "modify_auction_buyer";
	public static final String ModifyAuctionSeller = "modify_auction_seller";
	public static final String ModifyAuctionNetMobile = "modify_auction_net_mobile";
	public static final String ModifyBlackbookMobile = "modify_blackbook_mobile";
	public static final String ModifyKbbMobile = "modify_kbb_mobile";
	public static final String ModifyNadaMobile = "modify_nada_mobile";
	public static final String ModifyCanadianBlackbookMobile = "modify_canadian_blackbook_mobile";
	public static final String ModifyMMRMobile = "modify_mmr_mobile";
	public static final String ModifyGalvesMobile = "modify_galves_mobile";
	public static final String ModifyMedia = "modify_media";
    /**
     * The key is modify_trades, and code refers to it through the constant ModifyTades.
     */
    public static final String ModifyTades = "modify_trades";
    /**
     * The Java name differs from its key: a check against DeleteAppraisal tests for modify_hidden.
     */
    public static final String DeleteAppraisal = "modify_hidden";
    public static final String AccessMAdmin = "access_madmin";
    public static final String AccessAuctionNet = "access_auction_net";
    /**
     * These three access keys and ModifyAppraisalValue are the four that
     * PermissionSet.isAppraisalWorkflowPermission accepts; ModifyAppraisalCondition and
     * ModifyAppraisalAdvanced are not among them.
     */
    public static final String AccessAppraisalValue = "access_appraisal_value";
    public static final String AccessAppraisalFullList = "access_appraisal_full_list";
    public static final String AccessAppraisalAdvanced = "access_appraisal_advanced";
    public static final String ModifyAppraisalValue = "modify_appraisal_value";
    public static final String ModifyAppraisalCondition = "modify_appraisal_condition";
    public static final String ModifyAppraisalAdvanced = "modify_appraisal_advanced";
    public static final String AccessHistoricalData = "access_historical_data";
    public static final String AccessTrades = "access_trades";
    public static final String AccessMedia = "access_media";
    
}
