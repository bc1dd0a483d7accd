/*
 * Holds three descriptive strings from the super_generics object: navigation, interior_type and
 * stereo. Each is bound by its JSON key and kept as sent, with no parsing or checks. An absent key
 * gives null, so callers must handle null before displaying or comparing the values.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExchangeSuperGenerics implements Serializable {

    @JsonProperty("navigation")
    private String navigation;

    @JsonProperty("interior_type")
    private String interior_type;

    @JsonProperty("stereo")
    private String stereo;

    public String getNavigation() {
        return navigation;
    }

    public void setNavigation(String navigation) {
        this.navigation = navigation;
    }

    public String getInterior_type() {
        return interior_type;
    }

    public void setInterior_type(String interior_type) {
        this.interior_type = interior_type;
    }

    public String getStereo() {
        return stereo;
    }

    public void setStereo(String stereo) {
        this.stereo = stereo;
    }
}
