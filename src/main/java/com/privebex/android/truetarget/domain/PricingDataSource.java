/*
 * Lists the pricing sources, each with a display label, an API name and an eid, and maps a name or
 * an eid back to a constant by scanning values().
 */
package com.privebex.android.truetarget.domain;

import java.io.Serializable;
import java.util.EnumSet;

/**
 * Enumeration of the pricing data sources that the API can return.
 */
public enum PricingDataSource implements Serializable {
    AUCTION_NET("Auction Net", "auction_net", "121lPdvyjFndkRMZXxWgbQ"),
    AUTOTRADER_CARS("Auto Trader", "local_retail", "25KA2lEroeJjSfLEkkNltw"),
    EBAY("eBay National", "ebay_national", "39xodMoLuNdVbYQGQuxzrQ");
    
    private String name;
    private String eid;
    private String label;
    
    /**
     * Arguments come in label, name, eid order, which differs from the field declarations, so the
     * first string of each constant is its label.
     */
    PricingDataSource(String label, String name, String eid) {
        this.label = label;
        this.name = name;
        this.eid = eid;
    }
    public String getEid() {
        return this.eid;
    }
        
    
    public String getLabel() {
        return this.label;
    }
    
    public String getName() {
        return this.name;
    }
    
    /**
     * Returns null when nothing matches, including for a null eid, since equals(null) is false;
     * valueOfName behaves the same way for names.
     */
    public static PricingDataSource valueOfEid(String eid) {
        for (PricingDataSource v : values()) {
            if (v.eid.equals(eid)) {
                return v;
            }
        }

        return null;
    }
    
    public static PricingDataSource valueOfName(String name) {
        for (PricingDataSource v : values()) {
            if (v.name.equals(name)) {
                return v;
            }
        }

        return null;
    }
    /**
     * Builds a new EnumSet on each call, holding only AUCTION_NET.
     */
    public static EnumSet<PricingDataSource> wholesaleSet() {
        return EnumSet.of(AUCTION_NET);
    }

}
