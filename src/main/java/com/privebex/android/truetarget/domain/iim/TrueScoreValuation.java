/*
 * Jackson parses only the "results" list, and the caller sets type, vehicleId, vehicleEid and
 * syncDate through the setters before the row is stored in true_score_valuation. vehicleId and
 * type together form the sync key, so each vehicle keeps one row per type.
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

@Table(value = "true_score_valuation")
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrueScoreValuation implements Serializable {

    @PrimaryKey
    private Long id;

    @ForeignKey
    @SyncKey
    private Long vehicleId;

    private String vehicleEid;

    @SyncKey
    private String type;

    @JsonProperty("results")
    private List<IIMResult> results;

    private Date syncDate;

    public List<IIMResult> getResults() {
        return results;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setVehicleEid(String vehicleEid) {
        this.vehicleEid = vehicleEid;
    }

    public void setSyncDate(Date syncDate) {
        this.syncDate = syncDate;
    }

    /**
     * Same rule as BuySell2Valuation: expired once syncDate is no longer today.
     */
    public boolean isExpired() {
        // Example: a row synced yesterday is expired today, while one synced earlier today is not.
        return !DateUtils.isToday(syncDate);
    }
}
