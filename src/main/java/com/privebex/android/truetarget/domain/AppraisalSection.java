/*
 * Pairs an appraisal with an int index. toString prints the appraisal's dateUpdated through its
 * toString, or an empty string when the appraisal or that date is null.
 */
package com.privebex.android.truetarget.domain;

public class AppraisalSection {
    private AppraisalVehicle appraisal;
    private int index;

    @Override
    public String toString() {
        if (getAppraisal() != null && getAppraisal().getDateUpdated() != null) {
            return getAppraisal().getDateUpdated().toString();
        }
        return "";
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setAppraisal(AppraisalVehicle appraisal) {
        this.appraisal = appraisal;
    }

    public AppraisalVehicle getAppraisal() {
        return appraisal;
    }
}
