/*
 * String keys for optional capabilities, which other code can compare against to tell which ones
 * are turned on; the class holds only these constants, with no state or methods.
 */
package com.privebex.android.truetarget.domain;

public class Feature {
    public static final String AppraisalWorkflow        = "appraisal_workflow";
    public static final String TransferInventory        = "transfer";
    public static final String Restricted               = "restricted";
    public static final String GroupTrade               = "grouptrade";
    public static final String ConfigurableAppraisals   = "configurable_appraisals";
    public static final String PrivebexHD               = "privebex_hd";
    public static final String BrokerConnection         = "broker_connection";
    public static final String CompassCRM               = "compass_crm";
    /**
     * Unlike the other constants, this name begins with a lowercase letter, so references must use
     * it exactly as written.
     */
    public static final String buySellV2                = "buy_sell_v2";
}
