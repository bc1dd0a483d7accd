/*
 * Maps a JSON style set, keyed by "vin_style_set_eid", into per-year lists of style names,
 * ignoring unknown properties. Both list getters sort their stored lists in place before returning
 * them, so callers always see years and styles in order, and getStyleDescription builds its text
 * from the sorted styles.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WishListStyleSet implements Serializable {

    public static final String TYPE = "WishListStyleSet";

    @JsonProperty("vin_style_set_eid")
    private String vinStyleSetEid;

    @JsonProperty("year_styles")
    List<YearStyles> yearStylesList;

    public String getVinStyleSetEid() {
        return vinStyleSetEid;
    }

    public void setVinStyleSetEid(String vinStyleSetEid) {
        this.vinStyleSetEid = vinStyleSetEid;
    }

    /**
     * Sorts the stored list itself on every call, comparing year strings character by character:
     * "2019" comes before "2020", but "999" would come after "2020".
     */
    public List<YearStyles> getYearStylesList() {
        Collections.sort(yearStylesList, new CustomComparator());
        return yearStylesList;
    }

    public void setYearStylesList(List<YearStyles> yearStylesList) {
        this.yearStylesList = yearStylesList;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class YearStyles implements Serializable {

        @JsonProperty("year")
        private String year;
        @JsonProperty("styles")
        private List<String> styles;

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public List<String> getStyles() {
            Collections.sort(styles);
            return styles;
        }

        public void setStyles(List<String> styles) {
            this.styles = styles;
        }

        /**
         * Joins the sorted styles with a newline after each one, so ["B", "A"] gives "A\nB\n"; an
         * empty list gives an empty string.
         */
        public String getStyleDescription() {
            StringBuilder builder = new StringBuilder();
            for (String s : getStyles()) {
                builder.append(s + "\n");
            }
            return builder.toString();
        }

    }

    class CustomComparator implements Comparator<YearStyles> {
        @Override
        public int compare(YearStyles year1, YearStyles year2) {
            return year1.getYear().compareTo(year2.getYear());
        }
    }
}
