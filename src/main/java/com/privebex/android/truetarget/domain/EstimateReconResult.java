/*
 * Wraps a JSON response whose only bound key is recondition_estimate, parsed into a nested
 * ReconditionEstimate; other keys are ignored.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EstimateReconResult implements Serializable {

    @JsonProperty("recondition_estimate")
    private  ReconditionEstimate reconditionEstimate;


    public ReconditionEstimate getReconditionEstimate() {
        return reconditionEstimate;
    }

    public void setReconditionEstimate(ReconditionEstimate reconditionEstimate) {
        this.reconditionEstimate = reconditionEstimate;
    }
}
