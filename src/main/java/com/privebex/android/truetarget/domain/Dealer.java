/*
 * Maps one dealer record from server JSON, through Jackson, and from the local "dealer" table
 * keyed by id. Flat values bind straight to annotated fields. setAddress and setSettings walk
 * nested maps and copy selected leaves into plain fields. The query methods then derive account
 * presence, country codes and feature flags from those fields. The exchange buy list sync date is
 * set separately and only compared against the current day.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.Table;
import com.privebex.android.helper.DateUtils;
import com.privebex.android.helper.Utils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The table name and the PrimaryKey on id tie instances to local storage, while ignoreUnknown lets
 * the server send keys this class has no field for without failing the parse.
 */
@Table(value = "dealer")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Dealer extends RemoteObject {

    @PrimaryKey
    private Long id;

    @JsonProperty("dealership_name")
    private String name;

    @JsonProperty("auto_check")
    private String autoCheck;

    @JsonProperty("carfax_username")
    private String carfaxUsername;

    @JsonProperty("carfax_password")
    private String carfaxPassword;

    @JsonProperty("auction_net_region_eid")
    private String auctionNetRegionEid;

    @JsonProperty("black_book_state_name")
    private String blackBookStateName;

    @JsonProperty("nada_region_code")
    private String nadaRegionCode;

    @JsonProperty("default_recondition_value")
    private int defaultReconditionValue;

    /**
     * Starts as an empty list, so hasFeature answers false before any features arrive; setFeatures
     * replaces the list reference outright.
     */
    @JsonProperty("features")
    private List<String> features = new ArrayList<String>();

    /**
     * Can be filled either from the top-level zip_code key or from address.zip_code in setAddress;
     * Jackson applies properties in the order the JSON lists them, so whichever is applied last
     * wins.
     */
    @JsonProperty("zip_code")
    private String zipCode;

    /**
     * Takes only two leaves from the nested address object: country.abbrev becomes dealerCountry
     * and zip_code becomes zipCode. A null map or absent keys leave both fields as they were. The
     * casts require country to be a map and both leaves to be strings.
     */
    @JsonProperty("address")
    public void setAddress(Map<String, Object> address) {
            if (address != null) {
                if (address.get("country") != null) {
                    dealerCountry = (String) ((Map<String,Object>)address.get("country")).get("abbrev");
                }
                 // Needs both the key and a non-null value, so an explicit "zip_code": null inside
                 // address does not wipe a zip code already set.
                 if (address.containsKey("zip_code")) {
                     if( address.get("zip_code") != null)
                         zipCode = (String) address.get("zip_code");
                }
            }
    }

    /**
     * Filled by setSettings from settings.carproof.carproof_sid; hasCarProofAccount treats a null
     * or empty value as no account.
     */
    private String carProofSID;

    /**
     * Holds the country abbreviation from setAddress; both country getters substitute a default
     * when it is still null.
     */
    private String dealerCountry;

    /**
     * Set by setSettings to true exactly when settings.subfeatures.restricted has a non-null
     * "Appraisals" entry, whatever that entry contains.
     */
    private boolean isPremier;

    private String disclosureRegion;

    private String wbosPdfOptionChoice;

    private String defaultManheimRegion;

    private boolean isOnePriceRuleEnabled;

    private String masterBook;

    private String blackBookTimePeriod;

    /* Denotes the feature is available to the dealers
        1 - feature available for dealer
        0 - feature not available for dealer
    */
    private int isAppraisalCentralEnabled;

    /**
     * carfax auto purchase feature
     */
    private boolean autoPurchaseCarfax;

    /**
     * Autocheck auto purchase feature
     */
    private boolean autoPurchaseAutoCheck;

    /**
     *  To check the physical auction feature assigned is enabled.
     */
    private boolean physicalAuctionFeatureEnabled;

    /**
     * Feature flag to enable our new integration for carfax
     */
    private boolean carfaxNewIntegrationEnabled;

    /**
     * Bound from the "locked" key; stays false when the key is absent.
     */
    @JsonProperty("locked")
    private boolean locked;

    @JsonProperty("inv_id")
    private String inventoryId;

    /**
     * Integer flag read from restricted InventoryBasic.enabled; isBasicInventory treats only 1 as
     * enabled.
     */
    private int basicInventory;

    /**
     * Has no JSON binding here; it is set through its setter and read only by
     * isExchangeBuyListSynced.
     */
    private Date exchangeBuyListLastSyncDate;

    /**
     * Walks the nested settings map and guards each branch with null checks, so a missing section
     * leaves its fields untouched. The exceptions are isOnePriceRuleEnabled, autoPurchaseCarfax
     * and autoPurchaseAutoCheck, which are reset to false first and end up true only if this call
     * finds them on. Integer flags are read through Integer or int casts, so they must arrive as
     * JSON integers.
     */
    @JsonProperty("settings")
    public void setSettings(Map<String, Object> settings) {
        if (settings != null) {
            if (((Map<String, Object>) settings.get("carproof")) != null) {
                carProofSID = (String) ((Map<String, Object>) settings.get("carproof")).get("carproof_sid");
            }
            Map<String, Object> subFeatures = (Map<String, Object>) settings.get("subfeatures");
            if (subFeatures != null) {
                Map<String, Object> restrictedSubFeatures = (Map<String, Object>) subFeatures.get("restricted");
                if (restrictedSubFeatures != null) {
                    disclosureRegion = (String) restrictedSubFeatures.get("disclosure_pdf_options_choice");
                    // Only the presence of a non-null "Appraisals" value matters: {"Appraisals":
                    // {}} gives true, while a missing key or null gives false.
                    isPremier = (restrictedSubFeatures.get("Appraisals") != null);
                    wbosPdfOptionChoice = (String) restrictedSubFeatures.get("wbos_pdf_options_choice");
                    Map<String, Object> basicInventory = (Map<String, Object>) restrictedSubFeatures.get("InventoryBasic");
                    // An empty InventoryBasic map is skipped and the previous value kept; a
                    // non-empty one must carry an Integer "enabled".
                    if (basicInventory != null && !basicInventory.isEmpty()) {
                        this.basicInventory = (Integer) basicInventory.get("enabled");
                    }
                }
                Map<String, Object> appriasalWorkFlowValues = (Map<String, Object>) subFeatures.get("appraisal_workflow");
                if (appriasalWorkFlowValues != null) {
                    Map<String, Object> appraisalCentralMap = (Map<String, Object>) appriasalWorkFlowValues.get("appraisal_central");
                    if (appraisalCentralMap != null) {
                        // Copies the integer as is; isDealerAppraisalCentralEnabled later reports
                        // true only for 1.
                        isAppraisalCentralEnabled = (Integer) appraisalCentralMap.get("enabled");
                    }
                }
            }
            Map<String, Object> manheimMMRMap = (Map<String, Object>) settings.get("manheim_mmr");
            if (manheimMMRMap != null) {
                Map<String, Object> dealerRegionMap = (Map<String, Object>) manheimMMRMap.get("dealer_region");
                if (dealerRegionMap != null) {
                    defaultManheimRegion = (String) dealerRegionMap.get("name");
                }
            }
            Map<String, Object> priceSettings = (Map<String, Object>)settings.get("price_setting");
            // Reset before reading so a missing price_setting section yields false rather than a
            // value left from an earlier call.
            isOnePriceRuleEnabled = false;
            if( priceSettings != null){
                String onePriceRuleEnabled = (String) priceSettings.get("one_price_rule_enabled");
                // Only the exact string "1" enables it; "0", "true" or " 1" all leave it false.
                if( onePriceRuleEnabled != null && onePriceRuleEnabled.equals("1"))
                    isOnePriceRuleEnabled = true;
            }
            Map<String,Object> valuationBookMap = (Map<String,Object>)settings.get("valuation_book");
            if( valuationBookMap != null){
                masterBook = (String)valuationBookMap.get("master");
            }
            Map<String,Object> bookMap = (Map<String,Object>)settings.get("books");
            if( bookMap != null){
                Map<String,Object> blackBookMap = (Map<String,Object>)bookMap.get("blackbook");
                if( blackBookMap != null){
                    blackBookTimePeriod = (String)blackBookMap.get("time_period");
                }
            }
            Map<String,Object> carFaxMap = (Map<String,Object>)settings.get("carfax");
            autoPurchaseCarfax = false;
            /* Determine the carfax auto purchase feature value is enabled */
            if(carFaxMap != null && carFaxMap.containsKey("autopurchase")){
                // The value is unboxed from an Integer, and only 1 turns the flag on, so 0 or 2
                // leave it false.
                int autoPurchase = (int) carFaxMap.get("autopurchase");
                if(autoPurchase == 1){
                    autoPurchaseCarfax = true;
                }
            }
            autoPurchaseAutoCheck = false;
            /* Determine the Autocheck auto purchase feature value is enabled */
            if(settings.containsKey("autocheck_auto_purchase")){
                int autoCheckAuto = (int) settings.get("autocheck_auto_purchase");
                if(autoCheckAuto == 1){
                    autoPurchaseAutoCheck = true;
                }
            }

            Map<String, Object> groupTradeMap = (Map<String, Object>)settings.get("grouptrade");
            // The physicalauction entry is cast to a map, and the flag is only rewritten when that
            // map has an "enabled" key; otherwise the earlier value stays.
            if (groupTradeMap != null && groupTradeMap.containsKey("physicalauction")) {
                Map<String, Object> physicalAuctionMap = (Map<String, Object>) groupTradeMap.get("physicalauction");
                if (physicalAuctionMap.containsKey("enabled"))
                    physicalAuctionFeatureEnabled = Utils.isFeatureEnabled(physicalAuctionMap.get("enabled"));
            }

            Map<String, Object> carfaxNewIntegrationMap = (Map<String, Object>)settings.get("beta_engineering_only");
            // Both "enabled" and "show_carfax_report_new" must pass Utils.isFeatureEnabled; if the
            // beta_engineering_only section is absent, the earlier value stays.
            if(carfaxNewIntegrationMap != null ){
                carfaxNewIntegrationEnabled =    Utils.isFeatureEnabled(carfaxNewIntegrationMap.get("enabled")) &&
                                                    Utils.isFeatureEnabled(carfaxNewIntegrationMap.get("show_carfax_report_new"));
            }
        }

    }

    public boolean isAutopurchaseCarfax(){
        return autoPurchaseCarfax;
    }

    public boolean isAutoPurchaseAutoCheck(){
        return autoPurchaseAutoCheck;
    }

    public boolean isPhysicalAuctionFeatureEnabled(){
        return physicalAuctionFeatureEnabled;
    }

    public boolean isCarfaxNewIntegrationEnabled(){
        return carfaxNewIntegrationEnabled;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Returns the dealership name alone, which is null until a name is set.
        return name;
    }

    /**
     * Linear scan that ignores case, so with features ["VinScan"], hasFeature("vinscan") is true;
     * an empty list or a null argument gives false.
     */
    public boolean hasFeature(String feature) {
        for (String featureName : this.features) {
            if (featureName.equalsIgnoreCase(feature))
                return true;
        }

        return false;
    }

    public boolean hasAutoCheckAccount() {
        // Trims before measuring, so an autocheck value of "   " counts as no account.
        return autoCheck != null && autoCheck.trim().length()>0;
    }

    /**
     * Both username and password must be non-null and non-empty; unlike the autocheck check there
     * is no trim, so " " counts as present.
     */
    public boolean hasCarfaxAccount() {
        return carfaxUsername != null
                && carfaxUsername.length() > 0
                && carfaxPassword != null
                && carfaxPassword.length() > 0;
    }

    public boolean hasCarProofAccount()
    {
        return carProofSID != null && carProofSID.length() > 0;
    }

    public boolean isPremier() {
        return isPremier;
    }

    public void setIsPremier(boolean isPremier) {
        this.isPremier = isPremier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getAutoCheck() {
        return autoCheck;
    }

    public void setAutoCheck(String autoCheck) {
        this.autoCheck = autoCheck;
    }

    public String getCarfaxUsername() {
        return carfaxUsername;
    }

    public void setCarfaxUsername(String carfaxUsername) {
        this.carfaxUsername = carfaxUsername;
    }

    public String getCarfaxPassword() {
        return carfaxPassword;
    }

    public void setCarfaxPassword(String carfaxPassword) {
        this.carfaxPassword = carfaxPassword;
    }

    public String getAuctionNetRegionEid() {
        return auctionNetRegionEid;
    }

    public void setAuctionNetRegionEid(String auctionNetRegionEid) {
        this.auctionNetRegionEid = auctionNetRegionEid;
    }

    public String getBlackBookStateName() {
        return blackBookStateName;
    }

    public void setBlackBookStateName(String blackBookStateName) {
        this.blackBookStateName = blackBookStateName;
    }

    public String getNadaRegionCode() {
        return nadaRegionCode;
    }

    public void setNadaRegionCode(String nadaRegionCode) {
        this.nadaRegionCode = nadaRegionCode;
    }

    public int getDefaultReconditionValue() {
        return defaultReconditionValue;
    }

    public void setDefaultReconditionValue(int defaultReconditionValue) {
        this.defaultReconditionValue = defaultReconditionValue;
    }

    public List<String> getFeatures() {
        return features;
    }

    public void setFeatures(List<String> features) {
        this.features = features;
    }

    public String getDealerCountry() {
        // Falls back to "USA" when setAddress never supplied a country abbreviation.
        return dealerCountry != null ? dealerCountry : "USA";
    }

    /**
     * Reduces the stored value to two letters: null and "USA" give "US", and any other value gives
     * "CA", so "CAN" gives "CA" and so does "MEX".
     */
    public String getLocationDealerCountry() {
        String dealerCountry;
        if(this.dealerCountry == null){
            dealerCountry = "US";
        }else {
            dealerCountry = this.dealerCountry.equals("USA")?"US":"CA";
        }
        return dealerCountry;
    }

    public void setDealerCountry(String dealerCountry) {
        this.dealerCountry = dealerCountry;
    }

    public String getDisclosureRegion() {
        return disclosureRegion;
    }

    public void setDisclosureRegion(String disclosureRegion) {
        this.disclosureRegion = disclosureRegion;
    }

    public String getWbosPdfOptionChoice() {
        return wbosPdfOptionChoice;
    }

    public void setWbosPdfOptionChoice(String wbosPdfOptionChoice) {
        this.wbosPdfOptionChoice = wbosPdfOptionChoice;
    }

    /**
     * Returns a boxed Boolean that is true only when the stored integer is exactly 1.
     */
    public Boolean isDealerAppraisalCentralEnabled() {
        if (isAppraisalCentralEnabled == 1)
            return true;
        else
            return false;
    }

    public void setDealerAppraisalCentralEnabled(int enabled) {
        this.isAppraisalCentralEnabled = enabled;
    }

    public String getDefaultManheimRegion() {
        return defaultManheimRegion;
    }

    public boolean getIsOnePriceRuleEnabled() {
        return isOnePriceRuleEnabled;
    }

    public void setExchangeBuyListLastSyncDate(Date exchangeBuyListLastSyncDate) {
        this.exchangeBuyListLastSyncDate = exchangeBuyListLastSyncDate;
    }

    /**
     * False when no sync date was ever set; otherwise the result is whatever DateUtils.isToday
     * reports for that date.
     */
    public boolean isExchangeBuyListSynced() {
        boolean ret = false;
        if (this.exchangeBuyListLastSyncDate != null && DateUtils.isToday(this.exchangeBuyListLastSyncDate))
            ret = true;
        return ret;
    }

    public String getMasterBook() {
        return masterBook;
    }

    public String getBlackBookTimePeriod() {
        return blackBookTimePeriod;
    }
    public void setBlackBookTimePeriod(String blackBookTimePeriod){
        this.blackBookTimePeriod = blackBookTimePeriod;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getInventoryId() {
        return inventoryId;
    }

    public void setInventoryId(String inventoryId) {
        this.inventoryId = inventoryId;
    }

    public boolean isBasicInventory() {
        // 1 means basic inventory; 0, the default, and every other value mean not.
        return basicInventory == 1;
    }

    public void setBasicInventory(int basicInventory) {
        this.basicInventory = basicInventory;
    }
}
