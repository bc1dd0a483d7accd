/*
 * Subclasses supply their items through getItems and set a type value. The base holds the owner
 * ids and the table mapping, and it returns empty HTML unless a subclass overrides it.
 */
package com.privebex.android.truetarget.domain.history;

import android.content.Context;

import com.privebex.android.database.annotation.ForeignKey;
import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.VendorDataSource;

import java.io.Serializable;
import java.util.List;

/**
 * Base of the vehicle history reports, all stored in one table and told apart by type (the report
 * class's simple name). A report belongs either to a vehicle or to an auction vehicle; the other
 * owner id stays 0 so that both ids can serve as sync keys (a null sync key never matches).
 */
@Table("history_report")
public abstract class HistoryReport implements VendorDataSource, Serializable {

    @PrimaryKey
    private Long id;

    /**
     * Foreign key to the owning vehicle; a report that belongs to an auction vehicle keeps the
     * default 0 here.
     */
    @ForeignKey
    @SyncKey
    private Long vehicleId = 0L;

    @SyncKey
    private Long physicalAuctionId = 0L;

    /**
     * Protected so each subclass sets it, and it must hold the subclass's simple name for stored
     * rows to be told apart.
     */
    @SyncKey
    protected String type;

    public abstract List<? extends HistoryReportItem> getItems();

    /**
     * Set only the owner that applies and leave the other at 0. Passing null replaces the 0
     * default, and a null sync key never matches.
     */
    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setPhysicalAuctionId(Long physicalAuctionId) {
        this.physicalAuctionId = physicalAuctionId;
    }

    /**
     * Reports without an HTML form of their own render as empty text.
     */
    @Override
    public String toSimpleHtml(Context context, Vehicle vehicle) {
        return "";
    }

    /**
     * Gives the same empty-text default as toSimpleHtml, here for the full HTML form.
     */
    @Override
    public String toHtml(Context context, Vehicle vehicle) {
        return "";
    }
}
