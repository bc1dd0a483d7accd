/*
 * Abstract report, persisted and read from JSON, that turns a subject vehicle's comparable
 * vehicles into price bands. setComparables keeps the caller's list, copies it into
 * filteredComparables and rebuilds the cached PricingFormula. That formula fits price against
 * mileage over the copy once outliers are removed. Band prices, band mileages, region
 * classification and price variability are all derived from that formula. The JSON-mapped slope,
 * intercept, stddev and median mileage fields are only handed back by their own getters; of the
 * JSON values, the calculations use only priceVariation, as a fallback.
 */
package com.privebex.android.truetarget.domain.pricing;

import android.content.Context;

import com.privebex.android.database.annotation.ForeignKey;
import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.helper.TemplateBuilder;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.PricingDataSource;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.VendorDataSource;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Table("pricing_report")
@JsonIgnoreProperties(ignoreUnknown=true)
public abstract class PricingReport<T extends ComparableVehicle> implements
		VendorDataSource, Serializable {
	
	// --------------------------------------------------------
	// Private members
	// --------------------------------------------------------
	
	@PrimaryKey
	private Long id;
	
	@ForeignKey @SyncKey 
	private Long vehicleId;

	// --------------------------------------------------------
	// Protected members
	// --------------------------------------------------------
	
	@SyncKey protected PricingDataSource source;
	
	protected Integer distance;
	
	@JsonProperty(value="price_variability") 
	protected double priceVariation;
	
	/**
	 * Transient, so Java serialization does not carry this list or the two lists below; after
	 * deserialization they are null.
	 */
	protected transient List<T> comparables;
	
	/**
	 * Holds the copy made in setComparables, so the sorts in getMinMileage and the other min/max
	 * getters reorder this copy and not the caller's list.
	 */
	protected transient List<T> filteredComparables = Collections.emptyList();
	
	protected transient List<T> comparablesNoOutliers;
	
	@JsonProperty(value="slope")
	protected double slope;
	
	@JsonProperty(value="intercept")
	protected double intercept;
	
	@JsonProperty(value="stddev")
	protected double stdDeviation;
	
	@JsonProperty(value="market_days_supply")
	protected Double marketDaysSupply;
	
	@JsonProperty(value="median_mileage")
	protected double medianMileage;
	
	/**
	 * Cache for getPricingFormula; null means "not built yet", and setComparables resets it.
	 */
	protected transient PricingFormula formula = null;

	// --------------------------------------------------------
	// Public methods
	// --------------------------------------------------------

	@Override
	public String getSummaryType(Vehicle vehicle) {
		return "TARGET";
	}

	@Override
	public CharSequence getSummaryValue(Vehicle vehicle) {
		// The summary is the TARGET band price at the subject vehicle's own mileage.
		return StringFormatHelper.formatPriceWithNAForZero(getPricingRegionPrice(
				PricingRegion.TARGET, vehicle.getMileage()));
	}

	/**
	 * Return the standard deviation for this pricing report
	 */
	public double getStandardDeviation() {
		return getPricingFormula().getStdDeviation();
	}

	public double getMinMileage() {

		// Sorts filteredComparables in place by mileage, so the list's order changes as a side
		// effect; the smallest is then first, and 0 is returned for an empty list.
		Collections.sort(filteredComparables,
				new ComparableVehicle.MileageComparator());

		return filteredComparables.isEmpty() ? 0 : filteredComparables.get(0)
				.getMileage();
	}

	public double getMaxMileage() {

		// Same in-place mileage sort; the largest is the last element.
		Collections.sort(filteredComparables,
				new ComparableVehicle.MileageComparator());

		return filteredComparables.isEmpty() ? 0 : filteredComparables
				.get(filteredComparables.size() - 1).getMileage();
	}

	public double getMinPrice() {

		// Sorting by price in place leaves the list in price order until the next mileage sort.
		Collections.sort(filteredComparables,
				new ComparableVehicle.PriceComparator());

		return filteredComparables.isEmpty() ? 0 : filteredComparables.get(0)
				.getPrice();
	}

	public double getMaxPrice() {

		Collections.sort(filteredComparables,
				new ComparableVehicle.PriceComparator());

		return filteredComparables.isEmpty() ? 0 : filteredComparables
				.get(filteredComparables.size() - 1).getPrice();
	}

	// --------------------------------------------------------
	// Pricing region calculation methods
	// --------------------------------------------------------
	
	
	public double getPricingRegionPrice(PricingRegion region, double mileage) {
		PricingFormula formula = getPricingFormula();
		
		// Price = slope * mileage + intercept, moved by (ordinal - 2) half standard deviations,
		// then rounded. With slope -0.05, intercept 20000, stddev 2000 and mileage 40000, the base
		// is 18000: VERY_LOW (ordinal 0) gives 16000, LOW 17000, TARGET 18000 and HIGH 19000.
		return Math.round(formula.getSlope() * mileage + formula.getIntercept() + (region.ordinal() - 2) * (formula.getStdDeviation() / 2));
	}
	
	public double getPricingRegionMileage(PricingRegion region, double price) {
		PricingFormula formula = getPricingFormula();

		// Inverts the price formula: mileage = (price - intercept - (ordinal - 2) * stddev / 2) /
		// slope. With the numbers above, price 19000 and TARGET give (19000 - 20000) / -0.05 =
		// 20000. A slope of 0 makes this double division infinite or NaN.
		return (price - formula.getIntercept()) / formula.getSlope() + ( region.ordinal() - 2) * (formula.getStdDeviation() / 2) / -formula.getSlope();
	}
	
	public PricingRegion getPricingRegion(double mileage, double price) {
		PricingFormula formula = getPricingFormula();
	
		// Distance of the price from the TARGET price, counted in half standard deviations. Target
		// 18000 and stddev 2000 with price 19500 give 1.5, floored to 1, which is HIGH. Price
		// 16500 gives -1.5, ceiled to -1, which is LOW. Exactly 0 takes the else branch and ceils
		// to 0, which is TARGET.
		double stds = (price - getPricingRegionPrice(PricingRegion.TARGET, mileage)) / (formula.getStdDeviation() / 2);
		
		int value;
		
		if (stds > 0) {
			if (stds < 2) {
				value = (int)Math.floor(stds);
			} else {
				value = 2;
			}
		} else {
			if (stds > -2) {
				value = (int)Math.ceil(stds);
			} else {
				value = -2;
			}
		}
		
		// Shifts the clamped value from -2..2 to the index range 0..4, which matches
		// VERY_LOW..VERY_HIGH by enum order.
		int itemIndex = 2 + value;
		
		return PricingRegion.values()[itemIndex];
	}
	
	/**
	 * Return the price variability for this pricing report
	 */
	public double getPriceVariability() {
		PricingFormula formula = getPricingFormula();
		
		// Standard deviation divided by the fitted price at the median mileage. Stddev 2000,
		// median 40000, slope -0.05 and intercept 20000 give 2000 / 18000 ≈ 0.111. When no median
		// was computed (it stays 0 with fewer than four kept vehicles), the JSON priceVariation is
		// returned.
		return formula.getMedianMileage() > 0 ? formula.getStdDeviation() / (formula.getMedianMileage() * formula.getSlope() + formula.getIntercept()) : priceVariation;
	}
	
	// --------------------------------------------------------
	// HTML display methods
	// --------------------------------------------------------
	private String getReportTitle(PricingDataSource source, Context context) {
		// Sources not listed in the switch give an empty title.
		String title = "";
		
		switch (source) {
			case EBAY	:
				title = context.getString(R.string.pricing_title_ebay);
				break;
			case AUTOTRADER_CARS :
				title = context.getString(R.string.pricing_title_local_retail);
				break;
			case AUCTION_NET:
				title = context.getString(R.string.auction_net);
		}
		
		return title;
	}
	
	@Override
	public String toSimpleHtml(final Context context, final Vehicle subject) {
		// Capacity 5 matches the five regions left once NONE is skipped.
		final List<Map<String,Object>> prices = new ArrayList<Map<String,Object>>(5);

		for ( PricingRegion region : PricingRegion.values() ) {
			// NONE has no price of its own.
			if ( region == PricingRegion.NONE ) {
				continue;
			}
			Map<String,Object> price = new HashMap<String,Object>();
			price.put("type", region.label(context));
			// The value is the rounded double; any formatting is left to the template.
			price.put("value", getPricingRegionPrice(region, subject.getMileage()));

			prices.add(price);
		}
		
		return new TemplateBuilder(context, "pricing_report_msg_simple").put("title", getReportTitle(source, context))
								.put("prices", prices)
								.build()
								.toString();
	}
	
	@Override
	public String toHtml(final Context context, final Vehicle subject) {
		final String title = getReportTitle(source, context);
		
		// Fixed order from VERY_LOW to VERY_HIGH, passed to the template as a plain array rather
		// than label/value maps.
		final double[] prices = new double[] { 
				getPricingRegionPrice(PricingRegion.VERY_LOW, subject.getMileage()),
				getPricingRegionPrice(PricingRegion.LOW, subject.getMileage()),
				getPricingRegionPrice(PricingRegion.TARGET, subject.getMileage()),
				getPricingRegionPrice(PricingRegion.HIGH, subject.getMileage()),
				getPricingRegionPrice(PricingRegion.VERY_HIGH, subject.getMileage())
			};
		
		return new TemplateBuilder(context, "pricing_report_msg").put("title", title)
								.put("prices", prices)
								.build()
								.toString();
	}
	
	// --------------------------------------------------------
	// Getters / setters
	// --------------------------------------------------------
	
	/**
	 * Return the pricing formula for this pricing report
	 */
	@SuppressWarnings("unchecked")
	protected PricingFormula getPricingFormula() {
		// Built once for each set of comparables. With no filtered comparables the formula stays
		// all zero and comparablesNoOutliers is left unchanged.
		if ( formula == null ) {
			// With no filtered comparables this fresh formula is never fed data, so every value it
			// returns is 0.
			formula = new PricingFormula();
			
			if ( filteredComparables != null && !filteredComparables.isEmpty() ) {
				formula.setComparableVehiclesWithoutOutliers(filteredComparables);
				// The formula's list holds only elements of filteredComparables, which are all T,
				// so the raw cast holds. The report then shares the formula's own list object.
				comparablesNoOutliers = (List<T>) (List) formula.getComparablesWithoutOutliers();
			}
		}
		
		return formula;
	}
	
	
	/**
	 * Prefers the number of comparables kept after outlier removal. When that is 0 (no formula
	 * data), it falls back to the raw comparables size, or 0 when none were set.
	 */
	public int comparablesCount() {
		// use the pricing formula number of elements
		int count = getPricingFormula().getComparablesWithoutOutliers().size();
		
		if (count > 0) {
			return count;
		} else {
			// comparables may be null if no comparables list was
			// returned from service, and list is not yet initialized
			return comparables != null ? comparables.size() : 0;
		}
	}

	public int filteredComparablesCount() {
		return filteredComparables != null ? filteredComparables.size() : 0;
	}	
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(Long vehicleId) {
		this.vehicleId = vehicleId;
	}
	
	public PricingDataSource getSource() {
		return source;
	}

	public void setDataSource(PricingDataSource source) {
		this.source = source;
	}

	public Integer getDistance() {
		return distance;
	}

	public void setDistance(Integer distance) {
		this.distance = distance;
	}

	public List<T> getComparables() {
		return comparables;
	}
	
	/**
	 * Reads the field directly: it is filled only as a side effect of getPricingFormula, which is
	 * why setComparables builds the formula at once.
	 */
	public List<T> getComparablesWithoutOutliers() {
		return comparablesNoOutliers;
	}

	/**
	 * The caller's list is kept as is; all calculations work on the filteredComparables copy made
	 * here.
	 */
	public void setComparables(List<T> comparables) {
		this.comparables = comparables;
		
		if (comparables != null) {
			this.filteredComparables = new ArrayList<T>(comparables);
		} else {
			this.filteredComparables = Collections.emptyList();
		}
		
		// Any formula already cached came from other comparables, so it is built anew.
		this.formula = null;
		// Building eagerly here fills comparablesNoOutliers before any caller reads it.
		this.formula = getPricingFormula();
	}

	/**
	 * Returns the internal copy, whose order the min/max getters change.
	 */
	public List<T> getFilteredComparables() {
		return filteredComparables;
	}
	
	/**
	 * These JSON-mapped values are kept apart from the fitted formula; getPricingRegionPrice and
	 * the other calculations read the formula's slope and intercept, not these.
	 */
	public double getIntercept() {
		return intercept;
	}

	public void setIntercept(double intercept) {
		this.intercept = intercept;
	}

	public Double getMarketDaysSupply() {
		return marketDaysSupply;
	}

	public void setMarketDaysSupply(Double marketDaysSupply) {
		this.marketDaysSupply = marketDaysSupply;
	}

	public double getMedianMileage() {
		return medianMileage;
	}

	public void setMedianMileage(double medianMileage) {
		this.medianMileage = medianMileage;
	}

	public double getPriceVariation() {
		return priceVariation;
	}

	public void setPriceVariation(double priceVariation) {
		this.priceVariation = priceVariation;
	}

	public double getSlope() {
		return slope;
	}

	public void setSlope(double slope) {
		this.slope = slope;
	}

	public double getStdDeviation() {
		return stdDeviation;
	}

	public void setStdDeviation(double stdDeviation) {
		this.stdDeviation = stdDeviation;
	}
	
	

}
