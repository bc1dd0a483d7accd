package com.privebex.android.truetarget.domain.pricing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Model to calculate the pricing formula regression used for the target price
 * and each pricing region
 */
public class PricingFormula implements Serializable {

	/**
	 * slope, intercept and medianMileage stay 0.0 unless more than three vehicles survive the
	 * outlier filter. stdDeviation is set on every call to setComparableVehiclesWithoutOutliers.
	 */
	private double slope = 0.0;
	private double intercept = 0.0;
	private double stdDeviation = 0.0;
	private double medianMileage = 0.0;
	private List<ComparableVehicle> comparablesWithoutOutliers = new ArrayList<ComparableVehicle>();

	/**
	 * mileageList and priceList are parallel: index i of each belongs to the same vehicle, and the
	 * regression depends on that pairing.
	 */
	private List<Integer> mileageList = new ArrayList<Integer>();
	private List<Integer> priceList = new ArrayList<Integer>();

	// --------------------------------------------------------
	// Properties
	// --------------------------------------------------------

	public double getSlope() {
		return slope;
	}

	public double getIntercept() {
		return intercept;
	}

	public double getStdDeviation() {
		return stdDeviation;
	}

	public double getMedianMileage() {
		return medianMileage;
	}

	public List<ComparableVehicle> getComparablesWithoutOutliers() {
		return comparablesWithoutOutliers;
	}

	// --------------------------------------------------------
	// Calculation Methods
	// --------------------------------------------------------

	/**
	 * Perform a linear regression using the mileage list (x points) and the
	 * price list (y points); populates the slope and intercept properties of
	 * the instance
	 * 
	 * @param yAxisIntercept
	 *            intercept to use when the regression slope is not negative
	 */
	private void calculateSlopeAndIntercept(double yAxisIntercept) {

		// Lists of different lengths would pair mileages with the wrong prices.
		if (mileageList.size() != priceList.size()) {
			throw new IllegalArgumentException(
					"xPoints and yPoints array lengths must match");
		}
		final double dataLength = mileageList.size();

		double sumX = 0, sumY = 0, sumXY = 0, sumX2 = 0;

		for (int i = 0; i < dataLength; i++) {
			double x = mileageList.get(i).intValue();
			double y = priceList.get(i).intValue();
			sumX += x;
			sumY += y;
			sumX2 += (x * x);
			sumXY += (x * y);
		}

		final double sumSquaredX = sumX * sumX;
		// When every mileage is equal, both this and the slope numerator are 0, so the raw slope
		// is NaN.
		final double denominator = dataLength * sumX2 - sumSquaredX;
		
		// produce coefficients, adjusted so that slope is never positive
		this.slope = (dataLength * sumXY - sumX * sumY) / denominator;
		this.intercept = (sumY * sumX2 - sumXY * sumX) / denominator;

		// NaN < 0 is false, so a NaN or non-negative slope also becomes 0. A zero slope then makes
		// the line flat at the given intercept, e.g. y = 18500 for every mileage when the mean
		// price is 18500.
		this.slope = this.slope < 0 ? this.slope : 0;
		
		if (this.slope == 0.0) {
			this.intercept = yAxisIntercept;
		}
	}

	/**
	 * Perform standard deviation calculation on a set of data items
	 * 
	 * @param mean
	 *            mean of the standard deviation
	 * @param dataPoints
	 *            list of data points for mean calculation
	 * @return standard deviation of data points from mean
	 */
	private double calculateStdDeviation(double mean, List<Integer> dataPoints) {
		
		// Reset first so the sum does not add onto an earlier result. With zero or one point the
		// result stays 0.0.
		this.stdDeviation = 0.0;

		final int dataLength = dataPoints.size();
		if (dataLength > 1) {

			for (Integer pt : dataPoints) {
				double d = (pt - mean);
				this.stdDeviation += (d * d);
			}
			// Sample deviation with an n - 1 divisor. Prices 10, 20, 30 with mean 20 give (100 + 0
			// + 100) / 2 = 100, and sqrt(100) = 10.
			int sdSamp = dataLength - 1;
			stdDeviation = Math.sqrt(stdDeviation / sdSamp);
		}

		return stdDeviation;
	}

	/**
	 * Perform a mean calculation on a set of data items
	 * 
	 * @param dataPoints
	 *            input data points
	 * @return mean of the set of data items
	 */
	private double calculateMean(List<Integer> dataPoints) {
		
		// An empty list returns 0.0 instead of dividing by zero.
		int sz = dataPoints.size();

		return sz > 0 ? (double) dataPoints.stream()
				.mapToInt(ttt -> ttt).sum() / sz : 0.0;
	}

	/**
	 * Perform a median calculation on the mileage list
	 * 
	 */
	private void calculateMedian() {
		int sz = mileageList.size();
		int midPt = sz / 2;

		// sort collection
		Collections.sort(mileageList);

		if (sz == 0) {
			medianMileage = 0.0;
		}
		else if (sz % 2 == 0) {
			// even number of elements,
			// take middle two and average
			medianMileage = (double) (mileageList.get(midPt) + mileageList
					.get(midPt - 1)) / 2.0;
		} else {
			// odd number of elements -- return middle element
			medianMileage = (double) mileageList.get(midPt);
		}
	}

	// --------------------------------------------------------
	// Public method for training formula
	// --------------------------------------------------------

	/**
	 * Given a collection of {@link ComparableVehicle}s, drop those without a
	 * positive price or with a negative mileage, then drop the vehicles whose
	 * price is more than three standard deviations away from the mean price.
	 * If more than three data points remain, perform the regression and
	 * calculate the median mileage.
	 * 
	 * @param comparables
	 *            list of comparables to perform outlier check against
	 */
	public void setComparableVehiclesWithoutOutliers(
			Collection<? extends ComparableVehicle> comparables) {

		// ensure positive prices and non-negative mileage
		List<? extends ComparableVehicle> vehicles = comparables.stream()
				.filter(jjj -> jjj.getPrice() > 0 && jjj.getMileage() >= 0)
				.collect(Collectors.toList());

		// calculate mean and standard deviation
		priceList = vehicles.stream().map(ComparableVehicle::getPrice)
				.collect(Collectors.toList());
		// The mean covers all valid vehicles before outliers are dropped. The regression reuses it
		// as the flat intercept.
		final double mean = calculateMean(priceList);
		final double dbl3StdDev = calculateStdDeviation(mean, priceList) * 3.0;

		// no usable standard deviation, keep all comparables
		if (Double.isNaN(dbl3StdDev)) {
			this.comparablesWithoutOutliers.addAll(comparables);

			// just add the regular mileage list (outliers present)
			mileageList = vehicles.stream().map(ComparableVehicle::getMileage)
					.collect(Collectors.toList());
		} else {

			// populate price, mileage and no outliers list
			priceList.clear();
			mileageList = new ArrayList<Integer>();
			this.comparablesWithoutOutliers = new ArrayList<ComparableVehicle>();

			for (ComparableVehicle comparableVehicle : vehicles) {

				double priceVal = comparableVehicle.getPrice();

				// create absolute value against the mean
				double absDiff = Math.abs(priceVal - mean);

				// keep only vehicles within three standard deviations
				// of the mean
				if (absDiff <= dbl3StdDev) {
					// Appends to mileageList, which was emptied above for this call.
					mileageList.add(comparableVehicle.getMileage());
					priceList.add(comparableVehicle.getPrice());
					comparablesWithoutOutliers.add(comparableVehicle);
				}
			}

		}

		// perform regression and calculate median if we have more
		// than 3 vehicles "left"
		if (mileageList.size() > 3) {
			// Must run before calculateMedian, which reorders mileageList.
			calculateSlopeAndIntercept(mean);
			calculateMedian();
		}
	}

}
