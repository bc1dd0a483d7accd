/*
 * Extends the shared Vehicle model with appraisal data read from JSON (user, contact and
 * salesperson ids, appraisal kind, flags, prices and notes). It also carries transient working
 * state: an evaluation, ACV items, trims, a recommendation count and a central appraisal. The
 * price getters form a fallback chain in which an attached evaluation's values win; otherwise the
 * JSON fields or a dealer default are used. Attaching or clearing the evaluation therefore changes
 * what getBidPrice, getSellingPrice and the cost-to-target methods return. setCentralAppraisal
 * copies this vehicle's ids at call time, so those ids should be set first.
 */
package com.privebex.android.truetarget.domain;

import android.content.Context;

import com.privebex.android.database.annotation.Coalesce;
import com.privebex.android.helper.DealerHelper;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppraisalVehicle extends Vehicle implements Serializable {

    public static final String TAG = "AppraisalVehicle";
    /**
     * The constructor stores this into the inherited type field, so every instance built through
     * it reports the same string as the log tag.
     */
    public static final String TYPE = TAG;

    @JsonProperty("user_username")
    private String userUsername;

    @JsonProperty("user_eid")
    private String userEid;

    @JsonProperty("user_nickname")
    private String userNickname;

    @JsonProperty("salesperson_eid")
    private String salespersonEid;

    @JsonProperty("vehicle_eid")
    private String vehicleEid;

    @JsonProperty("created_by_user_eid")
    private String createdByUserEid;

    @JsonProperty("contact_eid")
    private String contactEid;

    private String contactNameLast;
    private String contactNameFirst;

    /**
     * The four flags are nullable Boolean so an absent key stays null; their is- getters turn null
     * into false.
     */
    @JsonProperty("rent_to_buy")
    private Boolean isRental;

    @JsonProperty("lease_return")
    private Boolean isLeaseReturn;

    @JsonProperty("sight_unseen")
    private Boolean isSightUnseen;

    @JsonProperty("retail_eligible")
    private Boolean isRetailEligible;

    @JsonProperty("trade_type_name")
    private AppraisalType appraisalType;

    @JsonProperty("selling_price")
    private Integer sellingPrice;

    private String notes;

    /**
     * Kept as the String from evaluated_value. getBidPrice parses it with Integer.parseInt, so a
     * value such as "12500.50" throws NumberFormatException there.
     */
    @JsonProperty("evaluated_value")
    private String appraisedPrice;

    @JsonProperty("region")
    private String acvRegion;

    @Coalesce
    protected Date centralAppraisalSyncDate;

    /**
     * Transient, so Java serialization skips these. A deserialized copy has no evaluation, lists
     * or central appraisal, a count of 0 and deleteInitiated false, and the price getters fall
     * back accordingly.
     */
    protected transient AppraisalEvaluation evaluation;
    protected transient List<ACVItem> acvDetailList;
    protected transient List<String> trims;
    protected transient int count;
    private transient boolean deleteInitiated;
    private transient CentralAppraisal centralAppraisal;

    /**
     * Only name_last and name_first are read, and each overwrites its field only when present, so
     * a partial map keeps the other name. A non-String value under either key throws
     * ClassCastException.
     */
    @JsonProperty("contact_object")
    public void setContactInfo(Map<String, Object> contactInfo) {
        if (contactInfo != null) {
            String lastName = (String) contactInfo.get("name_last");
            if (lastName != null) {
                contactNameLast = lastName;
            }
            String firstName = (String) contactInfo.get("name_first");
            if (firstName != null) {
                contactNameFirst = firstName;
            }
        }
    }

    public AppraisalVehicle() {
        super();
        this.type = TYPE;
    }

    public AppraisalEvaluation getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(AppraisalEvaluation evaluation) {
        this.evaluation = evaluation;
    }

    public List<ACVItem> getAcvDetailList() {
        return acvDetailList;
    }

    public void setAcvDetailList(List<ACVItem> acvDetailList) {
        this.acvDetailList = acvDetailList;
    }

    public List<String> getTrims() {
        return trims;
    }

    public void setTrims(List<String> trims) {
        this.trims = trims;
    }

    /**
     * If Appraisal recommendations is returned the number of recommendations
     * will be identified. This is not related to the number of vehicles returned.
     */
    public int getACVCount() {
        return count;
    }

    public void setACVCount(int count) {
        this.count = count;
    }

    public int getEvaluatedPrice() {
        return evaluation != null ? evaluation.getEvaluatedValue() : 0;
    }

    /**
     * Without an evaluation, this builds a DealerHelper from the context and reads the default
     * recondition value of the dealer found for getDealerEid().
     */
    public int getReconditionPrice(Context context) {
        if (evaluation != null) {
            return evaluation.getReconditionValue();
        }
        DealerHelper dealerHelper = new DealerHelper(context);
        return dealerHelper.getDealer(getDealerEid()).getDefaultReconditionValue();
    }

    /**
     * Falls back in order: the evaluation's bid, then appraisedPrice parsed as an int, then
     * evaluated minus recondition. The last branch runs only without an evaluation, so its
     * evaluated price is 0; with a dealer default of 500 the bid comes out as -500.
     */
    public int getBidPrice(Context context) {
        if (evaluation != null) {
            return evaluation.getBidPrice();
        }
        return appraisedPrice != null ? Integer.parseInt(appraisedPrice) : getEvaluatedPrice() - getReconditionPrice(context);
    }

    /**
     * An attached evaluation replaces the stored price even when its own value is null. Null then
     * becomes 0, so this never returns null.
     */
    public Integer getSellingPrice() {
        Integer price = sellingPrice;
        if (evaluation != null) {
            price = evaluation.getSellingPrice();
        }
        return price != null ? price.intValue() : 0;
    }

    public double getCostToTarget() {
        return getPriceCostToTarget(getEvaluatedPrice());
    }

    /**
     * Ratio of a price to the inherited target price: 18000 against a target of 20000 gives 0.9. A
     * target of 0 or less gives 0 instead of dividing.
     */
    public double getPriceCostToTarget(double price) {
        double targetPrice = getTargetPrice();
        return targetPrice > 0 ? (price / targetPrice) : 0;
    }

    /**
     * Inverse of getPriceCostToTarget, rounded to the nearest whole number: 0.9 with a target of
     * 20000 gives 18000.
     */
    public int getCostToTargetPrice(double costToTarget) {
        return (int) Math.round(getTargetPrice() * costToTarget);
    }

    public String getUserEid() {
        return userEid;
    }

    public void setUserEid(String userEid) {
        this.userEid = userEid;
    }

    public String getCreatedByUserEid() {
        return createdByUserEid;
    }

    public void setCreatedByUserEid(String createdByUserEid) {
        this.createdByUserEid = createdByUserEid;
    }

    public String getSalespersonEid() {
        return salespersonEid;
    }

    public void setSalespersonEid(String salespersonEid) {
        this.salespersonEid = salespersonEid;
    }

    public String getVehicleEid() {
        return vehicleEid;
    }

    public void setVehicleEid(String vehicleEid) {
        this.vehicleEid = vehicleEid;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public AppraisalType getAppraisalType() {
        return appraisalType;
    }

    public void setAppraisalType(AppraisalType appraisalType) {
        this.appraisalType = appraisalType;
    }

    /**
     * Writes through to the evaluation as well, so getSellingPrice returns the new value whether
     * or not an evaluation is attached.
     */
    public void setSellingPrice(Integer sellingPrice) {
        this.sellingPrice = sellingPrice;
        if (evaluation != null) {
            evaluation.setSellingPrice(sellingPrice);
        }
    }

    public String getContactEid() {
        return contactEid;
    }

    public void setContactEid(String contactEid) {
        this.contactEid = contactEid;
    }

    public String getContactNameLast() {
        return contactNameLast;
    }

    public void setContactNameLast(String contactNameLast) {
        this.contactNameLast = contactNameLast;
    }

    public String getContactNameFirst() {
        return contactNameFirst;
    }

    public void setContactNameFirst(String contactNameFirst) {
        this.contactNameFirst = contactNameFirst;
    }

    public String getUserUsername() {
        return userUsername;
    }

    public void setUserUsername(String userUsername) {
        this.userUsername = userUsername;
    }

    public boolean isDeleteInitiated() {
        return deleteInitiated;
    }

    public void setDeleteInitiated(boolean deleteInitiated) {
        this.deleteInitiated = deleteInitiated;
    }

    public void setAppraisedPrice(String appraisedPrice) {
        this.appraisedPrice = appraisedPrice;
    }

    public String getAppraisedPrice() {
        return appraisedPrice;
    }

    public void setACVRegion(String acvRegion) {
        this.acvRegion = acvRegion;
    }

    public String getACVRegion() {
        return acvRegion;
    }

    public CentralAppraisal getCentralAppraisal() {
        return centralAppraisal;
    }

    /**
     * A null argument is ignored and the previous central appraisal is kept. The ids are copied
     * once, so later changes to this vehicle's eid, dealer, creator or salesperson do not reach an
     * already attached central appraisal.
     */
    public void setCentralAppraisal(CentralAppraisal centralAppraisal) {
        if (centralAppraisal != null) {
            centralAppraisal.setVehicleEid(getEid());
            centralAppraisal.setDealerEid(getDealerEid());
            centralAppraisal.setCreatedByUserEid(getCreatedByUserEid());
            centralAppraisal.setSalespersonEid(getSalespersonEid());
            this.centralAppraisal = centralAppraisal;
        }
    }

    public boolean isCentralAppraisalSynced() {
        return syncHasNotExpired(centralAppraisalSyncDate);
    }

    public Date getCentralAppraisalSyncDate() {
        return centralAppraisalSyncDate;
    }

    public void setCentralAppraisalSyncDate(Date centralAppraisalSyncDate) {
        this.centralAppraisalSyncDate = centralAppraisalSyncDate;
    }

    public Boolean isSightUnseen() {
        return isSightUnseen != null ? isSightUnseen : Boolean.valueOf(false);
    }

    public void setSightUnseen(Boolean isSightUnseen) {
        this.isSightUnseen = isSightUnseen;
    }

    public Boolean isRental() {
        return isRental != null ? isRental : Boolean.valueOf(false);
    }

    public void setRental(Boolean isRental) {
        this.isRental = isRental;
    }

    public Boolean isLeaseReturn() {
        return isLeaseReturn != null ? isLeaseReturn : Boolean.valueOf(false);
    }

    public void setLeaseReturn(Boolean isLeaseReturn) {
        this.isLeaseReturn = isLeaseReturn;
    }

    public Boolean isRetailEligible() {
        return isRetailEligible != null ? isRetailEligible : Boolean.valueOf(false);
    }

    public void setRetailEligible(Boolean isRetailEligible) {
        this.isRetailEligible = isRetailEligible;
    }

    /**
     * Valid needs a non-blank eid and a non-zero year; an eid of only whitespace fails the trim
     * check.
     */
    @Override
    public boolean isValid() {
        return getEid() != null && getEid().trim().length() > 0 && getYear() != 0;
    }
}
