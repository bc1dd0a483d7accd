package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Built from JSON, and keys not declared here are ignored. Each damage item stays null when its
 * key is absent. Java serialization of this class needs every non-null ConditionReportItem to be
 * Serializable, otherwise writing it throws NotSerializableException.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConditionReportResult implements Serializable {

    /**
     * Last edited
     */
    @JsonProperty("last_edited")
    private String lastEdited;

    /**
     * Type
     */
    @JsonProperty("type")
    private String type;

    /**
     * User Id
     */
    @JsonProperty("user_eid")
    private String userEid;

    /**
     * Wheel damage
     */
    @JsonProperty("wheel_damage")
    private ConditionReportItem wheelDamage;

    /**
     * Frame Damage
     */
    @JsonProperty("frame_damage")
    private ConditionReportItem frameDamage;

    /**
     * Glass Damage
     */
    @JsonProperty("glass_damage")
    private ConditionReportItem glassDamage;

    /**
     * Needs tires
     */
    @JsonProperty("needs_tires")
    private ConditionReportItem needsTires;

    /**
     * Mech damage
     */
    @JsonProperty("mech_damage")
    private ConditionReportItem mechDamage;

    /**
     * Previous paint
     */
    @JsonProperty("previous_paint")
    private ConditionReportItem previousPaint;

    /**
     * Condition notes
     */
    @JsonProperty("condition_notes")
    private String conditionNotes;

    /**
     * @return the mechDamage
     */
    public ConditionReportItem getMechDamage() {
        return mechDamage;
    }

    /**
     * @param mechDamage the mechDamage to set
     */
    public void setMechDamage(ConditionReportItem mechDamage) {
        this.mechDamage = mechDamage;
    }

    /**
     * @return the previousPaint
     */
    public ConditionReportItem getPreviousPaint() {
        return previousPaint;
    }

    /**
     * @param previousPaint the previousPaint to set
     */
    public void setPreviousPaint(ConditionReportItem previousPaint) {
        this.previousPaint = previousPaint;
    }

    /**
     * @return the needsTires
     */
    public ConditionReportItem getNeedsTires() {
        return needsTires;
    }

    /**
     * @param needsTires the needsTires to set
     */
    public void setNeedsTires(ConditionReportItem needsTires) {
        this.needsTires = needsTires;
    }

    /**
     * @return the wheelDamage
     */
    public ConditionReportItem getWheelDamage() {
        return wheelDamage;
    }

    /**
     * @param wheelDamage the wheelDamage to set
     */
    public void setWheelDamage(ConditionReportItem wheelDamage) {
        this.wheelDamage = wheelDamage;
    }

    /**
     * @return the lastEdited
     */
    public String getLastEdited() {
        // Holds the raw last_edited string. No date parsing happens here, so format checks fall to
        // the caller.
        return lastEdited;
    }

    /**
     * @param lastEdited the lastEdited to set
     */
    public void setLastEdited(String lastEdited) {
        this.lastEdited = lastEdited;
    }

    /**
     * @return the frameDamage
     */
    public ConditionReportItem getFrameDamage() {
        return frameDamage;
    }

    /**
     * @param frameDamage the frameDamage to set
     */
    public void setFrameDamage(ConditionReportItem frameDamage) {
        this.frameDamage = frameDamage;
    }

    /**
     * @return the conditionNotes
     */
    public String getConditionNotes() {
        // Free text from condition_notes, null when the key is absent.
        return conditionNotes;
    }

    /**
     * @param conditionNotes the conditionNotes to set
     */
    public void setConditionNotes(String conditionNotes) {
        this.conditionNotes = conditionNotes;
    }

    /**
     * @return the type
     */
    public String getType() {
        // Raw type string, not mapped to an enum, so any value the server sends is kept.
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the userEid
     */
    public String getUserEid() {
        return userEid;
    }

    /**
     * @param userEid the userEid to set
     */
    public void setUserEid(String userEid) {
        this.userEid = userEid;
    }

    /**
     * @return the glassDamage
     */
    public ConditionReportItem getGlassDamage() {
        return glassDamage;
    }

    /**
     * @param glassDamage the glassDamage to set
     */
    public void setGlassDamage(ConditionReportItem glassDamage) {
        this.glassDamage = glassDamage;
    }
}
