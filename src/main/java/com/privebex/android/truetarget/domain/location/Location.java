/*
 * A location is stored in the location table and keyed for sync by zip. It carries its country,
 * the time it was last synced and a list of IIMContext entries. isExpired asks DateUtils whether
 * syncDate is today, and getMetroContext picks the metro-area context from the list.
 */
package com.privebex.android.truetarget.domain.location;

import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.privebex.android.helper.DateUtils;
import com.privebex.android.truetarget.domain.iim.IIMContext;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Table("location")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Location implements Serializable {

    @PrimaryKey
    private Long id;

    @SyncKey
    private String zip;

    private String country;

    private Date syncDate;

    List<IIMContext> contextList;

    public List<IIMContext> getContextList() {
        return contextList;
    }

    public void setContextList(List<IIMContext> contextList) {
        this.contextList = contextList;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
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
     * Returns the first context whose type equals metro_area, or null when none does. contextList
     * must be set, and each context's type must be non-null, before calling.
     */
    public IIMContext getMetroContext() {
        for(IIMContext context : contextList) {
            if(context.getType().equals("metro_area")) {
                return context;
            }
        }
        return null;
    }
}
