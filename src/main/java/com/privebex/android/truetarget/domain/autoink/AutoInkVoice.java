/*
 * Jackson reads each voice's "eid" and "name", and Comparable lets a list of voices be sorted for
 * display by name alone.
 */
package com.privebex.android.truetarget.domain.autoink;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A description voice (writing style) of the AutoInk form. Ordered by name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AutoInkVoice implements Serializable, Comparable<AutoInkVoice> {

    @JsonProperty(value = "eid")
    private String eid;

    @JsonProperty(value = "name")
    private String name;

    public String getEid() {
        return this.eid;
    }

    public String getName() {
        return this.name;
    }

    /**
     * The eid plays no part, so two voices with equal names compare as 0 and keep their relative
     * order under a stable sort such as Collections.sort.
     */
    @Override
    public int compareTo(final AutoInkVoice other) {
        // Case-sensitive; both names must be non-null.
        return this.name.compareTo(other.name);
    }
}
