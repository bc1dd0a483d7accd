/*
 * Holds one vehicle style option parsed from JSON: country, year, make, model, trim, style name
 * and a style id, all kept as strings. getDescription combines the descriptive parts into one
 * label. The class is Serializable, and unknown JSON keys are ignored.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DrillDownStyles implements Serializable {

    @JsonProperty("country")
    private String country;

    @JsonProperty("style_name")
    private String styleName;

    @JsonProperty("vin_style_eid")
    private String vinStyleEid;

    @JsonProperty("make_name")
    private String makeName;

    @JsonProperty("trim_name")
    private String trimName;

    @JsonProperty("model_name")
    private String modelName;

    /**
     * Kept as a string and only tested for null or empty in getDescription; it is never parsed as
     * a number.
     */
    @JsonProperty("year")
    private String year;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public String getVinStyleEid() {
        return vinStyleEid;
    }

    public void setVinStyleEid(String vinStyleEid) {
        this.vinStyleEid = vinStyleEid;
    }

    public String getMakeName() {
        return makeName;
    }

    public void setMakeName(String makeName) {
        this.makeName = makeName;
    }

    public String getTrimName() {
        return trimName;
    }

    public void setTrimName(String trimName) {
        this.trimName = trimName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Appends, in the order year, make, model, trim, style, each part that is non-null and
     * non-empty, and puts a space before every part after the year. For example, "2015", "Ford",
     * "F-150", a null trim and "XLT" give "2015 Ford F-150 XLT". If the year is missing the label
     * starts with a space, as in " Ford F-150". If every part is empty the result is "".
     */
    public String getDescription()
    {
        String description = "";
        if(getYear()!= null && !getYear().equals(""))
            description = getYear();
        if(getMakeName() != null && !getMakeName().equals(""))
            description = description.concat(" "+ getMakeName());
        if(getModelName()!= null && !getModelName().equals(""))
            description = description.concat(" "+getModelName());
        if(getTrimName()!= null && !getTrimName().equals(""))
            description = description.concat(" "+getTrimName());
        if(getStyleName() != null && !getStyleName().equals(""))
            description = description.concat(" "+ getStyleName());

        return description;
    }


}
