/*
 * Holds a recondition estimate bound from JSON by Jackson: addition and deduction item lists,
 * their maximums as strings, a note and a trade eid. toJson builds the outgoing form as text. It
 * takes the item lists from estimateItemsToJson, adds trade_eid and note, and parses the whole
 * under a recondition_estimate key into a JSONObject.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReconditionEstimate {
   
    @JsonProperty(value = "additions")
    private ArrayList<ReconditionEstimateItem> additions;
    
    @JsonProperty(value = "deductions")    
    private ArrayList<ReconditionEstimateItem> deductions;
    
    @JsonProperty(value = "maximum_deductions")
    private String maxDeductions;
    
    @JsonProperty(value = "maximum_additions")
    private String maxAdditions;
    
    @JsonProperty(value = "note")
    private String note;
    
    @JsonProperty(value = "trade_eid")
    private String tradeEid;

    public ArrayList<ReconditionEstimateItem> getAdditions() {
        return additions;
    }

    public void setAdditions(ArrayList<ReconditionEstimateItem> additions) {
        this.additions = additions;
    }

    public ArrayList<ReconditionEstimateItem> getDeductions() {
        return deductions;
    }

    public void setDeductions(ArrayList<ReconditionEstimateItem> deductions) {
        this.deductions = deductions;
    }

    public String getMaxDeductions() {
        return maxDeductions;
    }

    public void setMaxDeductions(String maxDeductions) {
        this.maxDeductions = maxDeductions;
    }

    public String getMaxAdditions() {
        return maxAdditions;
    }

    public void setMaxAdditions(String maxAdditions) {
        this.maxAdditions = maxAdditions;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTradeEid() {
        return tradeEid;
    }

    public void setTradeEid(String trade_eid) {
        this.tradeEid = trade_eid;
    }

    /**
     * Both lists must be non-null because they are iterated directly; an empty list contributes
     * nothing.
     */
    public String estimateItemsToJson(){
        ArrayList<ReconditionEstimateItem> deductions = this.getDeductions();
        ArrayList<ReconditionEstimateItem> additions = this.getAdditions();
        
        String fullJson = "";
        String json = "";
        
        // Each item is prefixed with a comma. For items A and B this gives ", A, B"; substring(1)
        // drops the first comma, and the block becomes "additions": [ A, B], with a trailing
        // comma.
        for (ReconditionEstimateItem item : additions) {
            json += ", " + item.toJson();
        }
        if (json.trim().length() > 0) {
            json = json.substring(1);  
            json = "\"additions\": [" + json + "],";
        }
        fullJson += json;
        json = "";
        // The deductions block gets no trailing comma, so when both lists have items, the
        // additions block's comma separates the two.
        for (ReconditionEstimateItem item : deductions) {
            json += ", " + item.toJson();
        }
        if (json.trim().length() > 0) {
            json = json.substring(1);                 
            json = "\"deductions\": [" + json + "]";
        }
        fullJson += json;

        return fullJson;
    }
    
    public JSONObject toJson(){
        // Normalize the separator between the item lists and the following fields
        String items = this.estimateItemsToJson();
        // Strips the trailing comma left when only additions exist, then adds exactly one back if
        // any items were written, so trade_eid follows a single separator; with no items at all,
        // trade_eid comes first.
        if (items.endsWith(",")) {
            items = items.substring(0, items.length() - 1);
        }
        if (items.length() > 0) {
            items += ",";
        }
        // JSONObject.quote escapes and quotes each string, and a null field is written as the JSON
        // literal null.
        String json = "{\"recondition_estimate\": {"
                + items +
                "\"trade_eid\": "
                + (this.getTradeEid() == null ? "null" : JSONObject.quote(this.getTradeEid())) +
                ", \"note\": "
                + (this.getNote() == null ? "null" : JSONObject.quote(this.getNote())) +
                "}}";
        // If the built text fails to parse, the stack trace is printed and an empty JSONObject is
        // returned instead of throwing.
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

}
