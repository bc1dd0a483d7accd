/*
 * Caches the MMR option lists (colors, countries and a grade range) in the mmr_options table.
 * isSynced treats the cache as fresh when syncDate is set and DateUtils does not report it as a
 * week old. The country lookups scan the list in order, and the grade helpers walk the range in
 * tenths from its min to its max.
 */
package com.privebex.android.truetarget.domain.mmr;

import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.privebex.android.helper.DateUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table("mmr_options")
@JsonIgnoreProperties(ignoreUnknown = true)
public class MMROptions implements Serializable {

    @PrimaryKey
    @SyncKey
    private Long id;

    @JsonProperty("color")
    private List<String> colors;

    @JsonProperty("country")
    private List<MMRCountry> mmrCountries;

    @JsonProperty("grade")
    private MMRGradeRange mmrGradeRange;

    private Date syncDate;

    public List<String> getColors() {
        return colors;
    }

    public void setColors(List<String> colors) {
        this.colors = colors;
    }

    public List<MMRCountry> getMmrCountries() {
        return mmrCountries;
    }

    public void setMmrCountries(List<MMRCountry> mmrCountries) {
        this.mmrCountries = mmrCountries;
    }

    public MMRGradeRange getMmrGradeRange() {
        return mmrGradeRange;
    }

    public void setMmrGradeRange(MMRGradeRange mmrGradeRange) {
        this.mmrGradeRange = mmrGradeRange;
    }

    public Date getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(Date syncDate) {
        this.syncDate = syncDate;
    }

    public boolean isSynced() {
        return syncDate != null && !DateUtils.isWeekAgo(syncDate);
    }

    /**
     * Matches when the given id contains the country id as a substring, so "US-1" matches a
     * country with id US; the first such country in list order wins.
     */
    public MMRCountry getMMRCountryForID(String id) {
        for(MMRCountry mmrCountry : getMmrCountries()) {
            if(id.contains(mmrCountry.getCountryId())) return mmrCountry;
        }
        return null;
    }

    public MMRCountry getMMRCountryForName(String name) {
        for(MMRCountry mmrCountry : getMmrCountries()) {
            if(mmrCountry.getCountryName().equals(name)) return mmrCountry;
        }
        return null;
    }

    /**
     * Turns the tenths range into labels with both ends included: min 10 and max 12 give "1.0",
     * "1.1" and "1.2".
     */
    public String[] getGradeOptions() {
        List<String> out = new ArrayList<>();
        for(int i=mmrGradeRange.getMin(); i<=mmrGradeRange.getMax(); i++) {
            out.add(String.valueOf((float) i / 10f));
        }
        return out.toArray(new String[out.size()]);
    }

    /**
     * Returns the tenths value i whose label equals grade, for example 35 for grade 3.5. It
     * returns -1 when grade is -1 or matches no value in the range.
     */
    public int getGradeSelectionIndex(float grade) {
        if(grade == -1) return -1;
        for(int i=mmrGradeRange.getMin(); i<=mmrGradeRange.getMax(); i++) {
            if((float) i / 10f == grade) {
                return i;
            }
        }
        return -1;
    }
}
