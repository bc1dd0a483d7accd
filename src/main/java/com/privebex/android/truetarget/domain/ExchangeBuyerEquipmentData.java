/*
 * Groups data for one exchange listing parsed from JSON: dealer address, vehicle details,
 * condition report and group naming, with unknown keys ignored. The group name getter picks
 * between the raw name and a display name.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExchangeBuyerEquipmentData implements Serializable {

    @JsonProperty("dealer_address")
    protected ExchangeDealerAddress dealer_address;

    @JsonProperty("vehicle")
    protected ExchangeBuyerVehicleDetailsData vehicle;

    @JsonProperty("group_name")
    protected String group_name;

    @JsonProperty("group_display_type")
    protected String group_display_type;

    /**
     * Used instead of group_name by getGroup_name whenever it holds non-whitespace text.
     */
    @JsonProperty("group_display_name")
    protected String groupDisplayName;

    @JsonProperty("condition_report")
    protected ExchangeVehicleConditionReport condition_report;

    /**
     * Has no annotation, so Jackson can bind it only through getIn_live_event and
     * setIn_live_event, which map to the in_live_event key.
     */
    protected String in_live_event;

    public String getIn_live_event() {
        return in_live_event;
    }

    public void setIn_live_event(String in_live_event) {
        this.in_live_event = in_live_event;
    }

    /**
     * Prefers the display name when it holds non-whitespace text, otherwise returns group_name.
     * For example, a display name of "  " with group_name "East" gives "East".
     */
    public String getGroup_name() {
        return groupDisplayName != null && !groupDisplayName.trim().isEmpty() ? groupDisplayName : group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setGroupDisplayName(String groupDisplayName) {
        this.groupDisplayName = groupDisplayName;
    }

    public String getGroup_display_type() {
        return group_display_type;
    }

    public void setGroup_display_type(String group_display_type) {
        this.group_display_type = group_display_type;
    }

    public ExchangeVehicleConditionReport getCondition_report() {
        return condition_report;
    }

    public void setCondition_report(ExchangeVehicleConditionReport condition_report) {
        this.condition_report = condition_report;
    }

    public ExchangeDealerAddress getDealer_address() {
        return dealer_address;
    }

    public void setDealer_address(ExchangeDealerAddress dealer_address) {
        this.dealer_address = dealer_address;
    }

    public ExchangeBuyerVehicleDetailsData getVehicle() {
        return vehicle;
    }

    public void setVehicle(ExchangeBuyerVehicleDetailsData vehicle) {
        this.vehicle = vehicle;
    }
}
