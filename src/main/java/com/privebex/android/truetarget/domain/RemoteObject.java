/*
 * Subclasses inherit eid, the "date_created" and "date_updated" timestamps and the isValid check,
 * so every remote entity is identified and dated the same way. The fields are protected so that
 * subclasses can set them directly.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.database.annotation.SyncKey;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of the objects the server identifies by eid. The eid is the sync key of every stored
 * subclass, so a synced row is matched on _eid.
 */
public abstract class RemoteObject implements Serializable {

    @SyncKey
    protected String eid;

    @JsonProperty("date_created")
    protected Date dateCreated;

    @JsonProperty("date_updated")
    protected Date dateUpdated;

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(Date dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    /**
     * Needs a non-blank eid.
     */
    public boolean isValid() {
        // Because of trim, an eid of only spaces is invalid, while one with text around spaces,
        // such as " ab", passes. A null eid fails before trim is ever called.
        return eid != null && eid.trim().length() > 0;
    }
}
