/*
 * Groups the MMR value items of one region with their count, and builds the list of trim names
 * that a style can be chosen from.
 */
package com.privebex.android.truetarget.domain.mmr;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MMRRegionValues implements Serializable {
    @JsonProperty("region")
    private String region;

    /**
     * count comes from the JSON and is not checked against the size of valueList.
     */
    @JsonProperty("count")
    private int count;

    @JsonProperty("items")
    private List<MMRValueItem> valueList;

    public MMRRegionValues() {}

    public MMRRegionValues(String region, int count, List<MMRValueItem> valueList) {
        this.region = region;
        this.count = count;
        this.valueList = valueList;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<MMRValueItem> getValueList() {
        return valueList;
    }

    public void setValueList(List<MMRValueItem> valueList) {
        this.valueList = valueList;
    }

    /**
     * Copies each item's trim into an array in list order, keeping duplicates and nulls as they
     * are; valueList must be non-null. Positions line up with valueList, so index i of the result
     * names item i.
     */
    public String[] getStyleOptions() {
        List<String> trimNames = new ArrayList<String>();
        for(MMRValueItem valueItem : getValueList()) {
            trimNames.add(valueItem.getTrim());
        }
        String[] out = new String[trimNames.size()];
        for(int i=0; i< trimNames.size(); i++) {
            out[i] = trimNames.get(i);
        }
        return out;
    }
}
