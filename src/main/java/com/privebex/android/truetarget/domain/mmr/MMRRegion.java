/*
 * Jackson reads a region's "id" and "name" as strings and ignores other keys. There are no
 * setters, so both values come only from parsing.
 */
package com.privebex.android.truetarget.domain.mmr;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MMRRegion implements Serializable {

    @JsonProperty("id")
    private String id;

    @JsonProperty("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
