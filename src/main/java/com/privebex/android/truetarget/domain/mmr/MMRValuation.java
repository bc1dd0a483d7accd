/*
 * A valuation is stored in the mmr_valuation table and holds region-by-region MMR value lists plus
 * the configuration that picks among them. Selection runs in three steps: getSelectedRegion picks
 * the region list, getBestMatchValueIndex picks an item inside it by configured trim or best-match
 * flag, and getBestMatchValues returns that item. toHtml and toSimpleHtml feed that item into a
 * TemplateBuilder template and return an empty string when no item can be chosen.
 */
package com.privebex.android.truetarget.domain.mmr;

import android.content.Context;

import com.privebex.android.database.annotation.ForeignKey;
import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.privebex.android.helper.DateUtils;
import com.privebex.android.helper.TemplateBuilder;
import com.privebex.android.truetarget.R;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@Table(value = "mmr_valuation")
@JsonIgnoreProperties(ignoreUnknown = true)
public class MMRValuation implements Serializable {

    @PrimaryKey
    private Long id;

    @ForeignKey
    @SyncKey
    private String vehicleEid;

    private Date syncDate;

    @JsonProperty("valuations")
    private List<MMRRegionValues> mmrRegionValuesList;

    @JsonProperty("config")
    private MMRConfiguration configuration;

    /**
     * The three JSON keys trade_eid, vehicle_eid and physical_auction_vehicle_eid all write
     * vehicleEid. A payload with more than one of them keeps the value that was applied last.
     */
    @JsonProperty("trade_eid")
    public void setAppraisalEid(String vehicleEid) {
        this.vehicleEid = vehicleEid;
    }

    @JsonProperty("vehicle_eid")
    public void setInventoryEid(String vehicleEid) {
        this.vehicleEid = vehicleEid;
    }

    @JsonProperty("physical_auction_vehicle_eid")
    public void setPhysicalAuctionEid(String vehicleEid) {
        this.vehicleEid = vehicleEid;
    }

    public MMRValuation() {

    }

    public MMRValuation(List<MMRRegionValues> mmrRegionValuesList) {
        this.mmrRegionValuesList = mmrRegionValuesList;
    }

    public List<MMRRegionValues> getMmrRegionValuesList() {
        return mmrRegionValuesList;
    }

    public void setMmrRegionValuesList(List<MMRRegionValues> mmrRegionValuesList) {
        this.mmrRegionValuesList = mmrRegionValuesList;
    }

    public String getVehicleEid() {
        return vehicleEid;
    }

    public void setVehicleEid(String vehicleEid) {
        this.vehicleEid = vehicleEid;
    }

    public Date getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(Date syncDate) {
        this.syncDate = syncDate;
    }

    public MMRConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(MMRConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Fresh when syncDate is set and DateUtils does not report it as a day old.
     */
    public boolean isSynced() {
        return syncDate != null && !DateUtils.isDayAgo(syncDate);
    }

    public MMRValueItem getBestMatchValues() {
        int index = getBestMatchValueIndex();
        if(hasValidValues() && index != -1) {
            return getSelectedRegion().getValueList().get(index);
        }
        return null;
    }

    /**
     * With a configured trim, it takes the first item whose trim equals that trim; otherwise it
     * takes the first item flagged as best match. It falls back to 0 when nothing matches, so -1
     * comes back only when there are no valid values. For example, trims LX and EX give 1 with
     * configured trim EX and 0 with trim SE.
     */
    public int getBestMatchValueIndex() {
        int out = -1;
        if(hasValidValues()) {
            MMRRegionValues selectedRegionValues = getSelectedRegion();
            if(getConfiguration() != null && getConfiguration().getTrim() != null) {
                for(MMRValueItem valueItem : selectedRegionValues.getValueList()) {
                    if(valueItem.getTrim().equals(getConfiguration().getTrim())) {
                        out = selectedRegionValues.getValueList().indexOf(valueItem);
                        break;
                    }
                }
            }
            else {
                for(MMRValueItem valueItem : selectedRegionValues.getValueList()) {
                    if(valueItem.isBestMatch()) {
                        out = selectedRegionValues.getValueList().indexOf(valueItem);
                        break;
                    }
                }
            }
            if(out == -1) out = 0;
        }
        return out;
    }

    /**
     * A single region list is returned whatever its region. With several, a configured region must
     * match exactly; without one, the first region other than NA wins, so NA followed by NE gives
     * NE. The result is null for a null or empty list or when nothing matches.
     */
    public MMRRegionValues getSelectedRegion() {
        if(getMmrRegionValuesList() != null) {
            if(getMmrRegionValuesList().size() == 1) {
                return getMmrRegionValuesList().get(0);
            }
            else {
                for(MMRRegionValues regionValues : getMmrRegionValuesList()) {
                    if(configuration != null && configuration.getRegion() != null) {
                        if(configuration.getRegion().equals(regionValues.getRegion())) {
                            return regionValues;
                        }
                    }
                    else if(!regionValues.getRegion().equals("NA")) return regionValues;
                }
            }
        }
        return null;
    }

    /**
     * True when a region is selected and its value list is non-empty; getBestMatchValueIndex and
     * getBestMatchValues both check this before indexing.
     */
    public boolean hasValidValues() {
        return getSelectedRegion() != null && getSelectedRegion().getValueList() != null &&
                getSelectedRegion().getValueList().size() > 0;
    }

    /**
     * Passes the prices as a list of two maps, each with type and value keys, so the template can
     * loop over them. The adjusted wholesale average comes first, then the wholesale range.
     */
    public String toSimpleHtml(Context context) {
        MMRValueItem bestMatcheValues = getBestMatchValues();
        if(bestMatcheValues != null) {
            List<HashMap<String, Object>> prices = new ArrayList<HashMap<String, Object>>(2);
            HashMap<String, Object> adjusted = new HashMap<String, Object>();
            adjusted.put("type", context.getString(R.string.adjusted_price));
            adjusted.put("value", bestMatcheValues.getAdjustedWholesale().getAverage());
            prices.add(adjusted);

            HashMap<String, Object> typical = new HashMap<String, Object>();
            typical.put("type", context.getString(R.string.typical_range));
            typical.put("value", bestMatcheValues.getWholesale().getRange());
            prices.add(typical);

            CharSequence productFormat = new TemplateBuilder(context, "mmr_book_valuation_msg_simple")
                    .put("title", context.getString(R.string.Manheim))
                    .put("ymm", bestMatcheValues.getMMRVehicleDescription())
                    .put("prices", prices)
                    .build().toString();
            return productFormat.toString();
        }
        else return "";
    }

    /**
     * Same content as toSimpleHtml, but the adjusted average and the range go in as separate keys
     * of the fuller template.
     */
    public String toHtml(Context context) {
        MMRValueItem bestMatcheValues = getBestMatchValues();
        if(bestMatcheValues != null) {
            CharSequence productFormat = new TemplateBuilder(context, "mmr_book_valuation_msg")
                    .put("title", context.getString(R.string.Manheim))
                    .put("ymm", bestMatcheValues.getMMRVehicleDescription())
                    .put("adjusted", bestMatcheValues.getAdjustedWholesale().getAverage())
                    .put("range", bestMatcheValues.getWholesale().getRange())
                    .build().toString();
            return productFormat.toString();
        }
        else return "";
    }
}
