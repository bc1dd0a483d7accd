/*
 * A persistable record of moving one inventory item from its current dealer to a new dealer,
 * mapped to the inventory_transfer table. It has a local primary key, and the inventory identifier
 * serves as its sync key. The fields hold outbound and inbound status codes, the acting user,
 * several money amounts and free-text notes. Every accessor only reads or writes its own field,
 * and the id has no accessor in this class.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;

import java.io.Serializable;

@Table("inventory_transfer")
public class InventoryTransfer implements Serializable {

    /**
     * The local row key, recognised through the table-mapping annotation only; it is never read or
     * written by this class's own methods.
     */
    @PrimaryKey
    private Long id;


    /**
     * Annotated as the sync key, which is separate from the local primary key above. Two records
     * for the same inventory item therefore share this value even though their ids differ.
     */
    @SyncKey
    private String inventoryEid;

    private String currentDealerEid;

    private String newDealerEid;


    /**
     * Statuses are boxed Integers, so null means the status has not been set. This class gives no
     * meaning to any particular code.
     */
    private Integer outboundStatus;

    private Integer inboundStatus;

    private String userEid;

    /**
     * The money amounts are boxed Longs that stay null until set, so a caller that unboxes one
     * into a long must check for null first or it will get a NullPointerException.
     */
    private Long advertisedPrice;
    private Long transferCost;
    private Long transportationCost;

    private Long sellerFees;
    private Long buyerFees;

    /**
     * Free text, stored as given with no length or content checks.
     */
    private String transferNotes;

    public String getInventoryEid() {
        return inventoryEid;
    }

    public void setInventoryEid(String inventoryEid) {
        this.inventoryEid = inventoryEid;
    }

    public String getCurrentDealerEid() {
        return currentDealerEid;
    }

    public void setCurrentDealerEid(String currentDealerEid) {
        this.currentDealerEid = currentDealerEid;
    }

    public String getNewDealerEid() {
        return newDealerEid;
    }

    public void setNewDealerEid(String newDealerEid) {
        this.newDealerEid = newDealerEid;
    }

    public Integer getOutboundStatus() {
        return outboundStatus;
    }

    public void setOutboundStatus(Integer outboundStatus) {
        this.outboundStatus = outboundStatus;
    }

    public Integer getInboundStatus() {
        return inboundStatus;
    }

    public void setInboundStatus(Integer inboundStatus) {
        this.inboundStatus = inboundStatus;
    }

    public String getUserEid() {
        return userEid;
    }

    public void setUserEid(String userEid) {
        this.userEid = userEid;
    }

    public Long getAdvertisedPrice() {
        return advertisedPrice;
    }

    public void setAdvertisedPrice(Long advertisedPrice) {
        this.advertisedPrice = advertisedPrice;
    }

    public Long getTransferCost() {
        return transferCost;
    }

    public void setTransferCost(Long transferCost) {
        this.transferCost = transferCost;
    }

    public Long getTransportationCost() {
        return transportationCost;
    }

    public void setTransportationCost(Long transportationCost) {
        this.transportationCost = transportationCost;
    }

    public Long getSellerFees() {
        return sellerFees;
    }

    public void setSellerFees(Long sellerFees) {
        this.sellerFees = sellerFees;
    }

    public Long getBuyerFees() {
        return buyerFees;
    }

    public void setBuyerFees(Long buyerFees) {
        this.buyerFees = buyerFees;
    }

    public String getTransferNotes() {
        return transferNotes;
    }

    public void setTransferNotes(String transferNotes) {
        this.transferNotes = transferNotes;
    }
}
