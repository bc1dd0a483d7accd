/*
 * Holds three strings read from one event object in JSON: actor_user_eid, message and field_name,
 * each bound by @JsonProperty. Unknown keys are ignored, and a missing key leaves its field null.
 * The class adds no logic beyond its getters and setters.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExchangeEventsData implements Serializable {

   @JsonProperty("actor_user_eid")
    protected String actor_user_eid;

    @JsonProperty("message")
    protected String message;

    @JsonProperty("field_name")
    protected String field_name;

    public String getActor_user_eid() {
        return actor_user_eid;
    }

    public void setActor_user_eid(String actor_user_eid) {
        this.actor_user_eid = actor_user_eid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getField_name() {
        return field_name;
    }

    public void setField_name(String field_name) {
        this.field_name = field_name;
    }
}
