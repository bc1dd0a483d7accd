/*
 * Holds one appraisal evaluation as a database row and a JSON object, linked to its vehicle by the
 * string vehicleEid. All prices are whole ints. getBidPrice derives a figure from two of them
 * instead of storing it. Unknown JSON keys are ignored. The remaining members are plain accessors.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.database.annotation.ForeignKey;
import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@Table("appraisal_evaluation")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppraisalEvaluation {

    /**
     * The local primary key is separate from the eid identifier.
     */
    @PrimaryKey
    private Long id;

    @JsonProperty("eid")
    private String eid;

    /**
     * Unlike other rows keyed by a numeric vehicle id, this row references its vehicle through the
     * string eid, and the eid is also its sync key.
     */
    @ForeignKey
    @SyncKey
    private String vehicleEid;

    /**
     * How createdDate is read from JSON depends on the ObjectMapper's date settings.
     */
    @JsonProperty("created_date")
    private Date createdDate;

    /**
     * The price fields are primitive ints, so a missing JSON key leaves 0.
     */
    @JsonProperty("appraised_price")
    private int appraisedPrice;

    @JsonProperty("recondition_value")
    private int reconditionValue;

    @JsonProperty("evaluated_value")
    private int evaluatedValue;

    @JsonProperty("selling_price")
    private int sellingPrice;

    @JsonProperty("retail_price")
    private int retailPrice;

    @JsonProperty("notes")
    private String notes;

    /**
     * The bid price is computed, not stored: an evaluated value of 15000 with a recondition value
     * of 2000 gives 13000. If reconditioning exceeds the evaluated value, the result is negative.
     */
    public int getBidPrice() {
        return evaluatedValue - reconditionValue;
    }

    public String getVehicleEid() {
        return vehicleEid;
    }

    public void setVehicleEid(String vehicleEid) {
        this.vehicleEid = vehicleEid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public int getAppraisedPrice() {
        return appraisedPrice;
    }

    public void setAppraisedPrice(int appraisedPrice) {
        this.appraisedPrice = appraisedPrice;
    }

    public int getReconditionValue() {
        return reconditionValue;
    }

    public void setReconditionValue(int reconditionValue) {
        this.reconditionValue = reconditionValue;
    }

    public int getEvaluatedValue() {
        return evaluatedValue;
    }

    public void setEvaluatedValue(int evaluatedValue) {
        this.evaluatedValue = evaluatedValue;
    }

    public int getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(int sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public int getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(int retailPrice) {
        this.retailPrice = retailPrice;
    }

    /**
     * Notes are kept as free text.
     */
    public void setNotes(String notes){
        this.notes = notes;
    }

    public String getNotes() {
        return this.notes;
    }
}
