/*
 * Jackson fills each wish list entry from the server, mapping "notes" onto note and keeping
 * quantity and expires as text. The class offers only getters, so entries are read-only once
 * parsed.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.helper.StringFormatHelper;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of the dealer's wish list. The expiry arrives as MM/dd/yyyy text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WishListItem implements Serializable {

    @JsonProperty("eid")
    private String eid;

    @JsonProperty("vin_style_set_eid")
    private String vinStyleSetEid;

    @JsonProperty("description")
    private String description;

    @JsonProperty("expires")
    private String expires;

    /**
     * Kept as text; callers parse it when they need a number.
     */
    @JsonProperty("quantity")
    private String quantity;

    @JsonProperty("notes")
    private String note;

    @JsonProperty("user")
    private String user;

    public String getEid() {
        return eid;
    }

    public String getVinStyleSetEid() {
        return vinStyleSetEid;
    }

    public String getDescription() {
        return description;
    }

    public String getExpires() {
        return expires;
    }

    /**
     * The expiry parsed as MM/dd/yyyy; null when absent or unreadable.
     */
    public Date getExpiresDate() {
        // The null check skips parsing when no expiry was sent; otherwise StringFormatHelper does
        // the parsing, so the accepted format and what happens on failure are decided there.
        return expires == null ? null : StringFormatHelper.parseDateString(expires);
    }

    public String getQuantity() {
        return quantity;
    }

    public String getNote() {
        return note;
    }

    public String getUser() {
        return user;
    }
}
