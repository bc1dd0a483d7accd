/*
 * Holds editable values for moving an appraisal into inventory, seeded from the appraisal. Price
 * and cost drive the derived figures: profit is price minus cost, and the target figures are
 * worked out through the appraisal's target price. Setters change only the local values and leave
 * the appraisal as it is.
 */
package com.privebex.android.truetarget.domain;

/**
 * The values under which an appraisal moves into inventory. It starts from the appraisal: its VIN,
 * its evaluated value as cost, its selling price as advertised price and price, its retail price,
 * status ACTIVE and condition USED.
 */
public class AppraisalTransition {

    /**
     * Kept for the target price calculations and so the caller can reach the source appraisal.
     */
    private final AppraisalVehicle appraisal;
    private String vin;
    private String stockNumber;
    private InventoryStatus status = InventoryStatus.ACTIVE;
    private VehicleCondition condition = VehicleCondition.USED;
    private int cost;
    private int price;
    private int advertisedPrice;
    private int retailPrice;
    /**
     * Only stored; none of the getters read it.
     */
    private int profit;

    public AppraisalTransition(AppraisalVehicle appraisal) {
        this.appraisal = appraisal;
        this.vin = appraisal.getVin();
        this.cost = appraisal.getEvaluatedPrice();
        this.advertisedPrice = appraisal.getSellingPrice();
        // Price starts equal to the advertised price and changes independently after that.
        this.price = this.advertisedPrice;
        this.retailPrice = appraisal.getRetailPrice();
    }

    public AppraisalVehicle getAppraisal() {
        return appraisal;
    }

    /**
     * Profit at the current price; setProfit only records the value entered with the move.
     */
    public int getProfit() {
        return getProfit(price);
    }

    public int getProfit(int price) {
        // For example, a price of 21000 with a cost of 18500 gives 2500; a price below cost gives
        // a negative profit.
        return price - cost;
    }

    public void setProfit(int profit) {
        this.profit = profit;
    }

    /**
     * The price as a whole percent of the appraisal's target price, e.g. 18000 of 20000 gives 90;
     * 0 without a target.
     */
    public int getPercentToTarget() {
        // Math.round rounds to the nearest whole percent, so a ratio of 0.8951 gives 90 rather
        // than 89.
        return (int) Math.round(appraisal.getPriceCostToTarget(price) * 100.0);
    }

    /**
     * The price at the given fraction of the target price, truncated; 0.9 of 20000 gives 18000.
     */
    public int getPercentOfTargetPrice(double percentOfTarget) {
        return (int) (appraisal.getTargetPrice() * percentOfTarget);
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getStockNumber() {
        return stockNumber;
    }

    public void setStockNumber(String stockNumber) {
        this.stockNumber = stockNumber;
    }

    public InventoryStatus getStatus() {
        return status;
    }

    public void setStatus(InventoryStatus status) {
        this.status = status;
    }

    public VehicleCondition getCondition() {
        return condition;
    }

    public void setCondition(VehicleCondition condition) {
        this.condition = condition;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getAdvertisedPrice() {
        return advertisedPrice;
    }

    public void setAdvertisedPrice(int advertisedPrice) {
        this.advertisedPrice = advertisedPrice;
    }

    public int getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(int retailPrice) {
        this.retailPrice = retailPrice;
    }
}
