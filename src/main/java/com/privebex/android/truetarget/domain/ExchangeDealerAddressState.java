/*
 * Jackson binds a dealer address's state object and keeps only the "abbrev" text; a missing
 * abbreviation makes getAbbrev return null.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExchangeDealerAddressState implements Serializable {

    @JsonProperty("abbrev")
    private String abbrev;

    public String getAbbrev() {
        return abbrev;
    }
}
