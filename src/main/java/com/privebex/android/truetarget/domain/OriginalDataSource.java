/*
 * Jackson fills eid, name and "time_period" from the server, and the database layer stores each
 * row in original_data_source with id as the local primary key.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Book data source, looked up by eid or by name and time period.
 */
@Table("original_data_source")
@JsonIgnoreProperties(ignoreUnknown = true)
public class OriginalDataSource implements Serializable {

    @PrimaryKey
    private Long id;

    /**
     * As the sync key, eid is what a synced row is matched on.
     */
    @SyncKey
    private String eid;

    private String name;

    /**
     * Kept for the name-and-period lookup; this class has no getter for it.
     */
    @JsonProperty("time_period")
    private String timePeriod;

    public String getEid() {
        return eid;
    }

    public String getName() {
        return name;
    }
}
