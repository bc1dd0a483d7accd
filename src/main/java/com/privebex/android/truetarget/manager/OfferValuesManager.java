/*
 * Holds the editable numbers of a vehicle offer (advertised price, appraisal, recon, total cost
 * and local retail target) and keeps them consistent when one of them is edited. Profit and the
 * two percent-of-target ratios are derived each time they are read. Edits to total cost, recon or
 * profit back-solve the appraisal as total cost minus recon. A separate price rank places the
 * advertised price within a price-sorted list of comparable vehicles. initPriceRank must run first
 * to load that list; after that the rank buttons and handlePriceRankChange move the advertised
 * price to sit just below or just above a comparable.
 */
package com.privebex.android.truetarget.manager;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.PricingDataSource;
import com.privebex.android.truetarget.domain.pricing.ComparableVehicle;
import com.privebex.android.truetarget.domain.pricing.PricingReport;
import com.privebex.android.truetarget.domain.pricing.RetailComparableVehicle;
import com.privebex.android.widget.values.offerModule.OfferValuesViewNew.VEHICLE_OFFER_TYPE;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OfferValuesManager {

    /**
     * Sentinel meaning no rank has been computed. setPriceRank computes a rank only while this
     * value is held, and getPriceRankValueAndLabel treats any negative rank as unset.
     */
    public static final int PRICE_RANK_NOT_SET = -1;

    // Local retail target price
    private int currentLocalRetailTargetPrice;
    /**
     * Comparables from the chosen pricing report, sorted ascending by price in
     * saveComparablesList. Stays null until initPriceRank finds a matching report.
     */
    private List<RetailComparableVehicle> priceRankList;

    private int currentAdvertisedPrice;
    private int currentAppraisedPrice;
    private int currentReconPrice;
    private int currentTotalCost;

    /**
     * Position of the advertised price within priceRankList, taken from a binary search. For a
     * price not in the list it equals the number of cheaper comparables.
     */
    private int priceRank = PRICE_RANK_NOT_SET;
    /**
     * Comparable count reported by the pricing report. A change in this count clears priceRank,
     * and the up button treats it as the top rank.
     */
    private int priceRankComparablesCount = 0;


    public OfferValuesManager() {

    }

    public OfferValuesManager(int currentAdvertisedPrice, int currentAppraisedPrice, int currentReconPrice,
                              int currentTotalCost, int currentLocalRetailTargetPrice) {
        this.currentAdvertisedPrice = currentAdvertisedPrice;
        this.currentAppraisedPrice = currentAppraisedPrice;
        this.currentReconPrice = currentReconPrice;
        this.currentTotalCost = currentTotalCost;
        this.currentLocalRetailTargetPrice = currentLocalRetailTargetPrice;

        // A zero total cost is treated as not supplied and is built from its parts; for example,
        // appraisal 10000 plus recon 1500 gives 11500.
        if (currentTotalCost == 0) {
            this.currentTotalCost = currentAppraisedPrice + currentReconPrice;
        }
    }

    /**
     * Replaces every offer value at once, applying the same zero-cost rule as the constructor.
     */
    public void setVehicleOfferValues(int currentAdvertisedPrice, int currentAppraisedPrice, int currentReconPrice,
                                      int currentTotalCost, int currentLocalRetailTargetPrice) {
        // reset the price rank if advertised price has changed
        if (this.currentAdvertisedPrice != currentAdvertisedPrice) {
            this.priceRank = PRICE_RANK_NOT_SET;
        }

        this.currentAdvertisedPrice = currentAdvertisedPrice;
        this.currentAppraisedPrice = currentAppraisedPrice;
        this.currentReconPrice = currentReconPrice;
        this.currentTotalCost = currentTotalCost;
        this.currentLocalRetailTargetPrice = currentLocalRetailTargetPrice;

        if (currentTotalCost == 0) {
            this.currentTotalCost = currentAppraisedPrice + currentReconPrice;
        }
    }

    /**
     * Unlike setVehicleOfferValues, this leaves priceRank untouched; refreshPriceRank recomputes
     * the rank for the new price.
     */
    public void setAdvertisedPrice(int advertisedPrice) {
        this.currentAdvertisedPrice = advertisedPrice;
    }

    public int getAdvertisedPrice() {
        return currentAdvertisedPrice;
    }

    public int getAppraisalPrice() {
        return currentAppraisedPrice;
    }

    public int getReconPrice() {
        return currentReconPrice;
    }

    public int getTotalCost() {
        return currentTotalCost;
    }

    /**
     * Negative when total cost exceeds the advertised price.
     */
    public int getProfit() {
        return currentAdvertisedPrice - currentTotalCost;
    }

    public int getCurrentLocalRetailTargetPrice() {
        return currentLocalRetailTargetPrice;
    }


    public int getPriceRankComparablesCount() {
        return priceRankComparablesCount;
    }

    public int getPriceRank() {
        return priceRank;
    }

    /**
     * Advertised price as a percentage of the target; for example, 19000 over 20000 gives 95.0.
     * Returns 0 when no target is set, which avoids dividing by zero.
     */
    public float getPriceToTarget() {
        if (currentLocalRetailTargetPrice == 0) {
            return 0;
        }
        return ((float)currentAdvertisedPrice / (float)currentLocalRetailTargetPrice) * 100f;
    }

    /**
     * Same ratio for total cost. A zero cost also returns 0, so an unset cost reads as no value.
     */
    public float getCostToTarget() {
        if (currentTotalCost == 0 || currentLocalRetailTargetPrice == 0) {
            return 0;
        }
        return ((float)currentTotalCost / (float)currentLocalRetailTargetPrice) * 100f;
    }

    /**
     * Here appraisal drives the sum: recon is kept and total cost is recomputed.
     */
    public void updateAppraisalPrice(int appraisalPrice) {
        this.currentAppraisedPrice = appraisalPrice;
        this.currentTotalCost = this.currentAppraisedPrice + this.currentReconPrice;
    }

    /**
     * Keeps total cost fixed and moves the difference into appraisal; for example, cost 11500 with
     * recon raised to 2000 leaves appraisal 9500.
     */
    public void updateReconPrice(int reconPrice) {
        this.currentReconPrice = reconPrice;
        this.currentAppraisedPrice = this.currentTotalCost - this.currentReconPrice;
    }

    /**
     * Recon stays fixed, so the whole change in cost lands on the appraisal.
     */
    public void updateTotalCost(int totalCost) {
        this.currentTotalCost = totalCost;
        this.currentAppraisedPrice = this.currentTotalCost - this.currentReconPrice;
    }

    /**
     * Solves backwards from profit; for example, advertised 20000, profit 3000 and recon 1500 give
     * cost 17000 and appraisal 15500.
     */
    public void updateProfit(int profit) {
        this.currentTotalCost = this.currentAdvertisedPrice - profit;
        this.currentAppraisedPrice = this.currentTotalCost - this.currentReconPrice;
    }

    /**
     * Rounds the percentage to a whole number before converting, so 94.6 becomes 95 and, with a
     * 20000 target, sets the price to 19000. Negative input returns false and leaves the price as
     * it was.
     */
    public boolean updatePriceToTarget(float priceToTarget) {
        if (priceToTarget >= 0) {
            float roundedPriceToTarget = Math.round(priceToTarget);
            this.currentAdvertisedPrice = Math.round(roundedPriceToTarget / 100f * currentLocalRetailTargetPrice);
            return true;
        }
        return false;
    }

    /**
     * Same conversion applied to total cost; appraisal is then back-solved from the new cost and
     * the unchanged recon.
     */
    public boolean updateCostToTarget(float costToTarget) {
        if (costToTarget >= 0) {
            float roundedCostToTarget = Math.round(costToTarget);
            this.currentTotalCost = Math.round(roundedCostToTarget / 100f * currentLocalRetailTargetPrice);
            this.currentAppraisedPrice = this.currentTotalCost - this.currentReconPrice;
            return true;
        }
        return false;
    }

    /**
     * ADVERTISED_PRICE and PRICE_TO_TARGET form the advertised group, and the appraisal method
     * below returns the exact opposite of this one.
     */
    public boolean isAdvertisedPriceHighlighted(VEHICLE_OFFER_TYPE offerType) {
        return (offerType == VEHICLE_OFFER_TYPE.ADVERTISED_PRICE || offerType == VEHICLE_OFFER_TYPE.PRICE_TO_TARGET);
    }

    public boolean isAppraisedPriceHighlighted(VEHICLE_OFFER_TYPE offerType) {
        return (offerType != VEHICLE_OFFER_TYPE.ADVERTISED_PRICE && offerType != VEHICLE_OFFER_TYPE.PRICE_TO_TARGET);
    }

    public boolean isReconHighlighted(VEHICLE_OFFER_TYPE offerType) {
        return (offerType == VEHICLE_OFFER_TYPE.RECON_PRICE);
    }

    /**
     * Total cost also excludes RECON_PRICE, while profit is highlighted for every type except
     * RECON_PRICE.
     */
    public boolean isTotalCostHighlighted(VEHICLE_OFFER_TYPE offerType) {
        return (offerType != VEHICLE_OFFER_TYPE.ADVERTISED_PRICE && offerType != VEHICLE_OFFER_TYPE.RECON_PRICE && offerType != VEHICLE_OFFER_TYPE.PRICE_TO_TARGET);
    }

    public boolean isProfitHighlighted(VEHICLE_OFFER_TYPE offerType) {
        return (offerType != VEHICLE_OFFER_TYPE.RECON_PRICE);
    }


    // PRICE RANK ////////////////////////////////////////////////////////////////////////////////

    public void initPriceRank(List<PricingReport> pricingReports) {
        // save priceRankList
        saveComparablesList(pricingReports);
        // Runs after the list is saved, because the rank is searched in that list and may have
        // just been cleared there.
        setPriceRank();
    }

    /**
     * Uses the first report whose source name matches one PricingDataSource constant. With null or
     * empty input, or no match, the previous list, count and rank are kept.
     */
    private void saveComparablesList(List<PricingReport> pricingReports) {
        PricingReport report = null;
        if (pricingReports != null && pricingReports.size() > 0) {
            for (PricingReport pricingReport : pricingReports) {
                if (pricingReport.getSource().getName().equals(PricingDataSource.AUTOTRADER_CARS.getName())) {
                    report = pricingReport;
                    break;
                }
            }

            if (report == null) {
                return;
            }

            priceRankList = report.getComparablesWithoutOutliers();
            if (priceRankList != null) {
                int comparablesCount = report.comparablesCount();
                if (priceRankComparablesCount != comparablesCount) {    // check if comparables size has changed
                    priceRank = PRICE_RANK_NOT_SET;
                }

                priceRankComparablesCount = comparablesCount;

                // Sorts the report's list in place; ascending order is required by the binary
                // search in setPriceRank.
                priceRankList.sort(Comparator.comparingInt(ComparableVehicle::getPrice));
            }
        }
    }

    /**
     * Does nothing while a rank is set, so repeated calls keep it. Otherwise it searches for a
     * probe vehicle carrying only the advertised price; with no list loaded, the rank stays unset.
     */
    private void setPriceRank() {
        if (priceRank == PRICE_RANK_NOT_SET) {
            RetailComparableVehicle rcv = new RetailComparableVehicle();
            rcv.setPrice(currentAdvertisedPrice);

            if (priceRankList != null && priceRankList.size() > 0) {
                priceRank = Collections.binarySearch(priceRankList, rcv, Comparator.comparing(ComparableVehicle::getPrice));

                // correct insertion index
                if (priceRank < 0) {
                    // binarySearch returns minus the insertion point minus one on a miss, so -3
                    // maps to index 2, meaning two comparables are cheaper.
                    priceRank = Math.abs(priceRank) - 1;
                }
            }
        }
    }

    public void refreshPriceRank() {
        this.priceRank = PRICE_RANK_NOT_SET;
        setPriceRank();
    }

    /**
     * Raises the rank by one and prices one below the comparable at the new rank, or one above the
     * last comparable at the top. For example, with prices 15000, 18000 and 21000, going from rank
     * 1 to rank 2 gives 20999, and from rank 2 to rank 3 gives 21001.
     */
    public void handlePriceRankUpButtonClick() {
        if (priceRankList == null || priceRankList.isEmpty()) {
            Log.e("handlePriceRankUpButtonClick", "priceRankList is null or empty");
            return;
        }

        // A rank equal to the count is the top position, above every comparable.
        if (priceRank >= priceRankComparablesCount) {
            return;
        }
        priceRank++;
        if (priceRank == priceRankComparablesCount) {
            currentAdvertisedPrice = priceRankList.get(priceRank - 1).getPrice() + 1;
        } else {
            currentAdvertisedPrice = priceRankList.get(priceRank).getPrice() - 1;
        }
    }

    /**
     * Lowers the rank and prices one below the comparable at the new rank; for example, rank 2 to
     * 1 with prices 15000 and 18000 gives 17999. Rank 0 is the floor.
     */
    public void handlePriceRankDownButtonClick() {
        if (priceRankList == null || priceRankList.isEmpty()) {
            Log.e("handlePriceRankDownButtonClick", "priceRankList is null or empty");
            return;
        }

        if (priceRank <= 0) {
            return;
        }
        priceRank--;
        currentAdvertisedPrice = priceRankList.get(priceRank).getPrice() - 1;
    }

    public Pair<String, String> getPriceRankValueAndLabel(Context context) {
        // Both strings default to zero and are replaced only once a list is loaded and a rank is
        // set.
        String priceRankValue = context.getString(R.string.price_rank_value, 0);
        String priceRankLabel = context.getString(R.string.price_rank_label, 0);

        if (priceRankList != null && priceRank > -1) {
            priceRankValue = context.getString(R.string.price_rank_value, priceRank);
            priceRankLabel = context.getString(R.string.price_rank_label, priceRankComparablesCount);
        }

        return new Pair<>(priceRankValue, priceRankLabel);
    }

    /**
     * Applies a rank chosen directly, using the same pricing rule as the up button. The value is
     * not range-checked here and is expected to lie between 0 and priceRankComparablesCount.
     */
    public void handlePriceRankChange(int newPriceRankValue) {
        if (priceRankList != null) {
            priceRank = newPriceRankValue;
            if (priceRank == priceRankComparablesCount) {
                currentAdvertisedPrice = priceRankList.get(newPriceRankValue - 1).getPrice() + 1;
            } else {
                currentAdvertisedPrice = priceRankList.get(newPriceRankValue).getPrice() - 1;
            }
        }
    }
}
