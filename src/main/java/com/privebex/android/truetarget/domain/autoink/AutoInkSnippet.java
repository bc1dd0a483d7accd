package com.privebex.android.truetarget.domain.autoink;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The snippet within an AutoInk. Contains the String snippet within the
 * AutoInkDescription.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AutoInkSnippet implements Serializable {

    /**
     * Joined into text by AutoInkDescription's full description methods.
     */
    @JsonProperty(value = "parsed")
    private String parsedSnippet;
    /**
     * Starts true for new objects. Java deserialization does not run this initializer, so the flag
     * reads false after a round trip.
     */
    private transient boolean enabled = true;

    /**
     * @return the parsedSnippet
     */
    public String getParsedSnippet() {
        return this.parsedSnippet;
    }

    /**
     * @param parsedSnippet the parsedSnippet to set
     */
    public void setParsedSnippet(final String parsedSnippet) {
        this.parsedSnippet = parsedSnippet;
    }

    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * @param enabled the enabled to set
     */
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
}
