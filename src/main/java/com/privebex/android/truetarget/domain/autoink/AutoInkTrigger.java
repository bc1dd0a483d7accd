/*
 * Jackson reads each trigger's "name", and Comparable lets a list of triggers be sorted for
 * display.
 */
package com.privebex.android.truetarget.domain.autoink;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A feature (trigger) that can be included in an AutoInk description. Ordered by name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AutoInkTrigger implements Serializable, Comparable<AutoInkTrigger> {

    @JsonProperty(value = "name")
    private String name;

    public String getName() {
        return this.name;
    }

    /**
     * String.compareTo puts uppercase letters before lowercase ones, so "Zoom" sorts before
     * "alloy".
     */
    @Override
    public int compareTo(final AutoInkTrigger other) {
        // Case-sensitive; both names must be non-null.
        return this.name.compareTo(other.name);
    }
}
