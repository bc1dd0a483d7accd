/*
 * Holds appraisal counts as plain int fields in pairs: for each category, one count covers all
 * records and one covers the records marked mine. Nothing is derived or checked here. Each getter
 * returns what its setter last stored, and an unset count reads 0. No relation between the two
 * halves of a pair is enforced, so the code that fills the object decides whether a mine count
 * fits inside its all count. As a Serializable object holding only ints, a filled instance can be
 * passed on or stored whole.
 */
package com.privebex.android.truetarget.domain;

import java.io.Serializable;

public class AppraisalFilterResult implements Serializable  {
    /**
     * The first three pairs count by appraisal kind (trade, purchase and source); the pairs after
     * them count by status.
     */
    private int allTradeCount;
    private int mineTradeCount;

    private int allPurchaseCount;
    private int minePurchaseCount;

    private int allSourceCount;
    private int mineSourceCount;

    /**
     * These two pairs put all or mine after the category name, unlike the rest. The accessors copy
     * each field name exactly, for example getAppraisedAllCount beside getAllTradeCount, so
     * callers must match each spelling.
     */
    private int appraisedAllCount;
    private int appraisedMineCount;

    private int pendingAllCount;
    private int pendingMineCount;

    /**
     * The last six pairs drop the Count suffix. They follow the order of the final six
     * AppraisalFilterStatus constants, from MISSING_INFORMATION to INELIGIBLE, but the match is by
     * name only, since nothing here maps a status to its fields.
     */
    private int allMissingInformation;
    private int mineMissingInformation;

    private int allReadyToSend;
    private int mineReadyToSend;

    private int allPendingRecommendation;
    private int minePendingRecommendation;

    private int allInProgress;
    private int mineInProgress;

    private int allComplete;
    private int mineComplete;

    private int allIneligible;
    private int mineIneligible;

    /**
     * Accessors are grouped by pair rather than in field order, and none has side effects, so the
     * order in which a caller sets counts does not matter.
     */
    public int getMinePurchaseCount() {
        return minePurchaseCount;
    }

    public void setMinePurchaseCount(int minePurchaseCount) {
        this.minePurchaseCount = minePurchaseCount;
    }

    public int getMineSourceCount() {
        return mineSourceCount;
    }

    public void setMineSourceCount(int mineSourceCount) {
        this.mineSourceCount = mineSourceCount;
    }

    public int getMineTradeCount() {
        return mineTradeCount;
    }

    public void setMineTradeCount(int mineTradeCount) {
        this.mineTradeCount = mineTradeCount;
    }

    public int getAllPurchaseCount() {
        return allPurchaseCount;
    }

    public void setAllPurchaseCount(int allPurchaseCount) {
        this.allPurchaseCount = allPurchaseCount;
    }

    public int getAllSourceCount() {
        return allSourceCount;
    }

    public void setAllSourceCount(int allSourceCount) {
        this.allSourceCount = allSourceCount;
    }

    public int getAllTradeCount() {
        return allTradeCount;
    }

    public void setAllTradeCount(int allTradeCount) {
        this.allTradeCount = allTradeCount;
    }

    public int getAppraisedAllCount() {
        return appraisedAllCount;
    }

    public void setAppraisedAllCount(int appraisedAllCount) {
        this.appraisedAllCount = appraisedAllCount;
    }

    public int getAppraisedMineCount() {
        return appraisedMineCount;
    }

    public void setAppraisedMineCount(int appraisedMineCount) {
        this.appraisedMineCount = appraisedMineCount;
    }

    public int getPendingAllCount() {
        return pendingAllCount;
    }

    public void setPendingAllCount(int pendingAllCount) {
        this.pendingAllCount = pendingAllCount;
    }

    public int getPendingMineCount() {
        return pendingMineCount;
    }

    public void setPendingMineCount(int pendingMineCount) {
        this.pendingMineCount = pendingMineCount;
    }

    public int getAllMissingInformation() {
        return allMissingInformation;
    }

    public void setAllMissingInformation(int allMissingInformation) {
        this.allMissingInformation = allMissingInformation;
    }

    public int getMineMissingInformation() {
        return mineMissingInformation;
    }

    public void setMineMissingInformation(int mineMissingInformation) {
        this.mineMissingInformation = mineMissingInformation;
    }

    public int getAllReadyToSend() {
        return allReadyToSend;
    }

    public void setAllReadyToSend(int allReadyToSend) {
        this.allReadyToSend = allReadyToSend;
    }

    public int getMineReadyToSend() {
        return mineReadyToSend;
    }

    public void setMineReadyToSend(int mineReadyToSend) {
        this.mineReadyToSend = mineReadyToSend;
    }

    public int getAllPendingRecommendation() {
        return allPendingRecommendation;
    }

    public void setAllPendingRecommendation(int allPendingRecommendation) {
        this.allPendingRecommendation = allPendingRecommendation;
    }

    public int getMinePendingRecommendation() {
        return minePendingRecommendation;
    }

    public void setMinePendingRecommendation(int minePendingRecommendation) {
        this.minePendingRecommendation = minePendingRecommendation;
    }

    public int getAllInProgress() {
        return allInProgress;
    }

    public void setAllInProgress(int allInProgress) {
        this.allInProgress = allInProgress;
    }

    public int getMineInProgress() {
        return mineInProgress;
    }

    public void setMineInProgress(int mineInProgress) {
        this.mineInProgress = mineInProgress;
    }

    public int getAllComplete() {
        return allComplete;
    }

    public void setAllComplete(int allComplete) {
        this.allComplete = allComplete;
    }

    public int getMineComplete() {
        return mineComplete;
    }

    public void setMineComplete(int mineComplete) {
        this.mineComplete = mineComplete;
    }

    public int getAllIneligible() {
        return allIneligible;
    }

    public void setAllIneligible(int allIneligible) {
        this.allIneligible = allIneligible;
    }

    public int getMineIneligible() {
        return mineIneligible;
    }

    public void setMineIneligible(int mineIneligible) {
        this.mineIneligible = mineIneligible;
    }

}
