/*
 * Holds one buy/sell valuation record, stored in the buy_sell_valuation table and filled from JSON
 * whose results array becomes a list of IIMResult entries. Callers check freshness with isExpired,
 * which asks DateUtils whether syncDate falls on today. vehicleRelationsNotSynced reports whether
 * the first result still lacks its parent relations, and getVehicleRelationByName picks one result
 * by its name.
 */
package com.privebex.android.truetarget.domain.iim;

import com.privebex.android.database.annotation.ForeignKey;
import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.privebex.android.helper.DateUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Table(value = "buy_sell_valuation")
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuySell2Valuation implements Serializable {

    @PrimaryKey
    private Long id;

    /**
     * dealerInvId, dealerEid and type are the three fields marked as sync keys, and dealerInvId is
     * also the foreign key.
     */
    @ForeignKey
    @SyncKey
    private String dealerInvId;

    @SyncKey
    private String dealerEid;

    @JsonProperty("results")
    private List<IIMResult> results;

    private Date syncDate;

    @SyncKey
    private String type;

    public List<IIMResult> getResults() {
        return results;
    }

    public void setResults(List<IIMResult> results) {
        this.results = results;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDealerInvId() {
        return dealerInvId;
    }

    public void setDealerInvId(String dealerInvId) {
        this.dealerInvId = dealerInvId;
    }

    public String getDealerEid() {
        return dealerEid;
    }

    public void setDealerEid(String dealerEid) {
        this.dealerEid = dealerEid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(Date syncDate) {
        this.syncDate = syncDate;
    }

    public boolean isExpired() {
        return !DateUtils.isToday(syncDate);
    }

    /**
     * Looks only at the first result. It is true when results is null or empty, or when the first
     * entry's relation list is null or empty, and later entries are not checked.
     */
    public boolean vehicleRelationsNotSynced() {
        if(results != null && results.size() > 0) {
            return results.get(0).getVehicleRelations() == null || results.get(0).getVehicleRelations().size() <= 0;
        }
        return true;
    }

    /**
     * Returns the first result whose name equals the argument, or null if none does; results must
     * be set before calling, since the loop reads it directly.
     */
    public IIMResult getVehicleRelationByName(String name) {
        for(IIMResult result : results) {
            if(result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }
}
