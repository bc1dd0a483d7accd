/*
 * Binds a recondition estimate summary from JSON: the trade id, the total kept as an unparsed
 * string, and a validity flag. Unknown keys are ignored.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)

public class EstimateReconSummary {

    @JsonProperty("trade_eid")
    private String trade_eid;
    @JsonProperty("total")
    private String total;
    /**
     * Defaults to false when is_valid is absent from the JSON.
     */
    @JsonProperty("is_valid")
    private boolean isValid;

    public String getTrade_eid() {
        return trade_eid;
    }

    public void setTrade_eid(String trade_eid) {
        this.trade_eid = trade_eid;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setIsValid(boolean isValid) {
        this.isValid = isValid;
    }
}
