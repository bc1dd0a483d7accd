/*
 * Holds an expiry timestamp that Jackson reads, as a string, from the "unixMillis" JSON field,
 * ignoring any unknown properties.
 */
package com.privebex.android.truetarget.domain.carfax;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CarfaxExpiresAt implements Serializable {
    @JsonProperty("unixMillis")
    private String unixMillis;

    public String getUnixMillis() {
        return unixMillis;
    }
}
