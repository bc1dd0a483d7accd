/*
 * Jackson fills eid, "dealer_eid" and name for each salesperson, and the database layer keeps them
 * in the salesperson table with id as the local primary key.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One entry of "dealer_salespeople", stored by eid and looked up by dealer eid.
 */
@Table("salesperson")
@JsonIgnoreProperties(ignoreUnknown = true)
public class SalesPerson implements Serializable {

    @PrimaryKey
    private Long id;

    /**
     * As the sync key, eid is what a synced row is matched on.
     */
    @SyncKey
    private String eid;

    /**
     * Used by the lookup by dealer; this class has no getter for it.
     */
    @JsonProperty("dealer_eid")
    private String dealerEid;

    private String name;

    public String getEid() {
        return eid;
    }

    public String getName() {
        return name;
    }
}
