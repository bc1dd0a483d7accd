/*
 * Holds one condition report as Jackson reads it: an edit time, the vehicle and user identifiers,
 * a type, and a set of damage, paint, tire and title entries. Every field except last_edited is a
 * String taken as sent, so yes/no answers, counts and the highest offer all need parsing before
 * they are used in logic or math. Keys with no matching field are dropped, so a missing entry
 * reads as null, or as 0 for last_edited. The class holds no logic beyond its getters and setters.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExchangeVehicleConditionReport implements Serializable {

    /**
     * last_edited is the only primitive, a long, so a report without that key shows 0, which can't
     * be told apart from a real zero. This class does not fix its unit.
     */
    @JsonProperty("last_edited")
    protected long last_edited;

    @JsonProperty("eid_type")
    protected String eid_type;

    @JsonProperty("frame_damage")
    protected String frame_damage;

    @JsonProperty("previous_paint")
    protected String previous_paint;

    @JsonProperty("vehicle_eid")
    protected String vehicle_eid;

    @JsonProperty("type")
    protected String type;

    /**
     * highest_offer is a String, so comparing offers means parsing them first. Comparing the raw
     * strings orders them as text, where "900" sorts after "1000".
     */
    @JsonProperty("highest_offer")
    protected String highest_offer;

    @JsonProperty("tires_match")
    protected String tires_match;

    @JsonProperty("user_eid")
    protected String user_eid;

    @JsonProperty("wheel_damage")
    protected String wheel_damage;

    @JsonProperty("glass_damage")
    protected String glass_damage;

    /**
     * num_tires_needed is also a String, so a count such as "2" must be parsed. Integer.parseInt
     * throws on a null or non-numeric value.
     */
    @JsonProperty("num_tires_needed")
    protected String num_tires_needed;

    @JsonProperty("mech_damage")
    protected String mech_damage;

    /**
     * title_status is a direct key on the report here, whereas ExchangeBuyerVehicleDetailsData
     * keeps it inside vehicle_attributes.
     */
    @JsonProperty("title_status")
    protected String title_status;


    public String getTitle_status() {
        return title_status;
    }

    public void setTitle_status(String title_status) {
        this.title_status = title_status;
    }

    public String getMech_damage() {
        return mech_damage;
    }

    public void setMech_damage(String mech_damage) {
        this.mech_damage = mech_damage;
    }

    public String getHighest_offer() {
        return highest_offer;
    }

    public void setHighest_offer(String highest_offer) {
        this.highest_offer = highest_offer;
    }

    public String getEid_type() {
        return eid_type;
    }

    public void setEid_type(String eid_type) {
        this.eid_type = eid_type;
    }

    public String getPrevious_paint() {
        return previous_paint;
    }

    public void setPrevious_paint(String previous_paint) {
        this.previous_paint = previous_paint;
    }

    public String getVehicle_eid() {
        return vehicle_eid;
    }

    public void setVehicle_eid(String vehicle_eid) {
        this.vehicle_eid = vehicle_eid;
    }

    public String getTires_match() {
        return tires_match;
    }

    public void setTires_match(String tires_match) {
        this.tires_match = tires_match;
    }

    public String getWheel_damage() {
        return wheel_damage;
    }

    public void setWheel_damage(String wheel_damage) {
        this.wheel_damage = wheel_damage;
    }

    public long getLast_edited() {
        return last_edited;
    }

    public void setLast_edited(long last_edited) {
        this.last_edited = last_edited;
    }

    public String getFrame_damage() {
        return frame_damage;
    }

    public void setFrame_damage(String frame_damage) {
        this.frame_damage = frame_damage;
    }

    public String getUser_eid() {
        return user_eid;
    }

    public void setUser_eid(String user_eid) {
        this.user_eid = user_eid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGlass_damage() {
        return glass_damage;
    }

    public void setGlass_damage(String glass_damage) {
        this.glass_damage = glass_damage;
    }

    public String getNum_tires_needed() {
        return num_tires_needed;
    }

    public void setNum_tires_needed(String num_tires_needed) {
        this.num_tires_needed = num_tires_needed;
    }

}
