/*
 * Carries one section of report data as read by Jackson. It holds three yes/no flags, a record
 * count, searchable text, icon text, an icon URL and a position. The field annotations name the
 * JSON keys directly, so "isOneOwner" binds to its field even though the accessors are named
 * oneOwner. Missing booleans stay false and missing ints stay 0, so they can't be told apart from
 * explicit values. Every field also has a setter, so instances can be built or changed in code.
 */
package com.privebex.android.truetarget.domain.carfax;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PillarData implements Serializable {
    @JsonProperty("isOneOwner")
    private boolean isOneOwner;
    @JsonProperty("hasAccidents")
    private boolean hasAccidents;
    @JsonProperty("isPersonalUse")
    private boolean isPersonalUse;
    @JsonProperty("recordCount")
    private int recordCount;
    @JsonProperty("searchableText")
    private String searchableText;
    @JsonProperty("iconUrl")
    private String iconUrl;
    @JsonProperty("iconText")
    private String iconText;
    @JsonProperty("position")
    private int position;

    public boolean isOneOwner() {
        return isOneOwner;
    }

    public void setOneOwner(boolean oneOwner) {
        isOneOwner = oneOwner;
    }

    public boolean isHasAccidents() {
        return hasAccidents;
    }

    public void setHasAccidents(boolean hasAccidents) {
        this.hasAccidents = hasAccidents;
    }

    public boolean isPersonalUse() {
        return isPersonalUse;
    }

    public void setPersonalUse(boolean personalUse) {
        isPersonalUse = personalUse;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public String getSearchableText() {
        return searchableText;
    }

    public void setSearchableText(String searchableText) {
        this.searchableText = searchableText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconText() {
        return iconText;
    }

    public void setIconText(String iconText) {
        this.iconText = iconText;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
