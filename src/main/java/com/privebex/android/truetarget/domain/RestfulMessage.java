/*
 * Jackson reads only "reason_code" from each message; because the field is a primitive int, a
 * message without a reason code yields 0.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One entry of a REST response's "messages" array.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestfulMessage {

    @JsonProperty("reason_code")
    private int reasonCode;

    public int getReasonCode() {
        return reasonCode;
    }
}
