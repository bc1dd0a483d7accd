/*
 * Extends the shared vehicle model with stock, cost, sale and color details, which are bound from
 * JSON by snake_case property names while unknown properties are ignored. The pricing helpers
 * combine the inherited selling price, mileage and target price with this class's cost fields.
 * Profit subtracts cost, percent-of-target divides by the target price, and the pricing region
 * comes from the inherited target pricing report when there is one, or from the stored value
 * otherwise. The color setters keep the inherited color objects and the plain color strings
 * consistent.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.truetarget.domain.options.VehicleColor;
import com.privebex.android.truetarget.domain.pricing.PricingRegion;
import com.privebex.android.truetarget.domain.pricing.RetailPricingReport;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InventoryVehicle extends Vehicle {

    /**
     * Assigned to the inherited type field by the constructor, so every instance reports this name
     * as its type.
     */
    public static final String TYPE;

    static {
        TYPE = "InventoryVehicle";
    }

    @JsonProperty("date_in_stock")
    private Date dateInStock;

    @JsonProperty("stock_number")
    private String stockNumber;

    @JsonProperty("vehicle_condition_name")
    private VehicleCondition condition;

    private int age;

    private int cost;

    private int expenses;

    private String description;

    @JsonProperty("date_sold")
    private Date dateSold;

    @JsonProperty("number_pictures")
    private int numberPictures;

    @JsonProperty("cost_with_expenses")
    private String dealerCost;

    @JsonProperty("cost_initial")
    private String inPrice;

    @JsonProperty("exterior_color")
    private String exteriorColor;

    @JsonProperty("interior_color")
    private String interiorColor;

    @JsonProperty("pricing_report_recommendation")
    private PricingRegion pricingRegion;

    @JsonProperty("trade_eid")
    private String tradeEid ;


    public InventoryVehicle() {
        type = TYPE;
    }

    @Override
    public void setExteriorVehicleColor(VehicleColor color) {
        super.setExteriorVehicleColor(color);
        // Copies the factory name into the plain string field so that the JSON exterior_color
        // property matches the chosen color object.
        exteriorColor = color.getFactoryName();
    }

    @Override
    public void setInteriorVehicleColor(VehicleColor color) {
        super.setInteriorVehicleColor(color);
        interiorColor = color.getFactoryName();
    }

    /**
     * Subtracts only the base cost, not expenses. For example, a selling price of 20000, cost of
     * 15000 and expenses of 1000 give 5000, while getTotalCost would be 16000.
     */
    public int getProfit() {
        return priceSelling - cost;
    }

    public int getProfit(int price) {
        return price - cost;
    }

    /**
     * When a target pricing report exists, the region is recomputed from the current selling price
     * and mileage, and any region stored by setPricingRegion or JSON is ignored. The stored value
     * is returned only when there is no report.
     */
    public PricingRegion getPricingRegion() {
        return getTargetPricingReport() != null ? getPricingRegion(priceSelling) : pricingRegion;
    }

    /**
     * Returns null when there is no target pricing report, even if a region was stored.
     */
    public PricingRegion getPricingRegion(int targetPrice) {
        RetailPricingReport targetPricingReport = getTargetPricingReport();
        return targetPricingReport != null ? targetPricingReport.getPricingRegion(mileage, targetPrice) : null;
    }

    public double getPercentOfTarget() {
        return  getPricePercentOfTarget(priceSelling) ;
    }

    /**
     * Returns a ratio, not a percentage: 18000 against a target of 20000 gives 0.9. A target of
     * zero or below returns 0, which avoids dividing by zero.
     */
    public double getPricePercentOfTarget(int targetPrice) {
        double totalTarget = getTargetPrice();
        return  totalTarget > 0 ? (double)targetPrice / totalTarget : 0;
    }

    /**
     * The inverse of getPricePercentOfTarget. A target of 20000 at 0.9 gives 18000, and any
     * fraction is dropped by the int cast, so 0.33333 of 20000 gives 6666.
     */
    public int getPercentOfTargetPrice(double percentOfTarget) {
        return (int) (getTargetPrice() * percentOfTarget);
    }

    public int getTotalCost() {
        return cost + expenses;
    }

    public String getTradeEid() {
        return tradeEid;
    }

    public void setTradeEid(String tradeEid) {
        this.tradeEid = tradeEid;
    }



    public Date getDateInStock() {
        return dateInStock;
    }

    public void setDateInStock(Date dateInStock) {
        this.dateInStock = dateInStock;
    }

    public String getStockNumber() {
        return stockNumber;
    }

    /**
     * Gives "N/A" only for a null stock number; an empty string is returned unchanged.
     */
    public String getStockNumberDisplay() {
        return getStockNumber() == null ? "N/A" : getStockNumber();
    }

    public void setStockNumber(String stockNumber) {
        this.stockNumber = stockNumber;
    }

    public VehicleCondition getCondition() {
        return condition;
    }

    public void setCondition(VehicleCondition condition) {
        this.condition = condition;
    }

    /**
     * Setting a raw color string clears the inherited color identifier, so the string is no longer
     * paired with a previously chosen color.
     */
    public void setExteriorColor(String exteriorColor) {
        this.exteriorColor = exteriorColor;
        this.exteriorColorEid = null;
    }

    public void setInteriorColor(String interiorColor) {
        this.interiorColor = interiorColor;
        this.interiorColorEid = null;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public int getExpenses() {
        return expenses;
    }

    public void setExpenses(int expenses) {
        this.expenses = expenses;
    }

    public int getNumberPictures() {
        return numberPictures;
    }

    public void setNumberPictures(int numberPictures) {
        this.numberPictures = numberPictures;
    }

    public void setPricingRegion(PricingRegion pricingRegion) {
        this.pricingRegion = pricingRegion;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getDateSold() {
        return dateSold;
    }

    public void setDateSold(Date dateSold) {
        this.dateSold = dateSold;
    }

    /**
     * Parses the stored decimal string and strips trailing zeros, so "15000.00" becomes "15000"
     * and "1.50" becomes "1.5". A null or blank value returns "0", and a non-numeric string makes
     * the BigDecimal constructor throw NumberFormatException.
     */
    public String getDealerCost() {
        if ((dealerCost != null) && !(dealerCost.trim().equals(""))) {
            return  new BigDecimal(dealerCost).stripTrailingZeros().toPlainString() ;
        } else {
            return "0";
        }
    }

    public void setDealerCost(String dealerCost) {
        this.dealerCost = dealerCost;
    }

    /**
     * Applies the same parsing and formatting as getDealerCost to the initial cost string.
     */
    public String getInPrice() {
        if ((inPrice != null) && !(inPrice.trim().equals(""))) {
            return  new BigDecimal(inPrice).stripTrailingZeros().toPlainString() ;
        } else {
            return "0";
        }    }

    public void setInPrice(String inPrice) {
        this.inPrice = inPrice;
    }

    /**
     * Counts pieces split on single spaces. "a  b" with two spaces counts 3 because the empty
     * middle piece is kept, and an empty description counts 1 rather than 0.
     */
    public int getDescriptionWordsCount() {
        return description != null ? description.split(" ").length : 0;
    }
}
