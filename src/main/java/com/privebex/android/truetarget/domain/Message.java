/*
 * Jackson fills type and value through the public setters, matching the JSON names directly
 * because no property annotation renames them. Unknown keys are ignored, and a missing key leaves
 * its field null.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One entry of the legacy envelope's "messages" array, e.g. {"type":"error","value":"..."}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Message {

    private String type;
    private String value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
