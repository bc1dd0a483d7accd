/*
 * Abstract base of the retail and wholesale comparables in one pricing report. Subclasses set
 * type, while the report id and the PricingDataSource are set by the caller after parsing.
 * getTitle builds the heading shown for a comparable. The two nested comparators give the price
 * and mileage sort orders for comparable lists.
 */
package com.privebex.android.truetarget.domain.pricing;

import com.privebex.android.database.annotation.ForeignKey;
import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.Table;
import com.privebex.android.truetarget.domain.PricingDataSource;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A vehicle listed in a pricing report. Retail and wholesale comparables share one table, told
 * apart by type, and belong to the report whose id is pricingReportId.
 */
@Table("comparable_vehicle")
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("serial")
public abstract class ComparableVehicle implements Serializable {

	@PrimaryKey
	private Long id;

	@ForeignKey
	private Long pricingReportId;

	private PricingDataSource source;

	/**
	 * Protected so each subclass can write its own kind into the shared row.
	 */
	protected String type;

	private String vin;
	private int year;
	private String make;
	private String model;
	private String trim;
	private int mileage;
	private int price;

	@JsonProperty("certified")
	private boolean certified;

	@JsonProperty("in_inventory")
	private boolean inInventory;

	/**
	 * Year, make and model; a missing make or model prints as "".
	 */
	public String getTitle() {
		// The int year always prints, as 0 when missing, and a null part keeps its space. For
		// example, year 2018, make null and model "Civic" give "2018  Civic" with two spaces.
		return String.format("%s %s %s", year, make != null ? make : "", model != null ? model : "");
	}

	public Long getId() {
		return id;
	}

	public void setPricingReportId(Long pricingReportId) {
		this.pricingReportId = pricingReportId;
	}

	public void setSource(PricingDataSource source) {
		this.source = source;
	}

	public String getVin() {
		return vin;
	}

	public int getYear() {
		return year;
	}

	public String getMake() {
		return make;
	}

	public String getModel() {
		return model;
	}

	public String getTrim() {
		return trim;
	}

	public int getMileage() {
		return mileage;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public boolean isCertified() {
		return certified;
	}

	public boolean isInInventory() {
		return inInventory;
	}

	/**
	 * Lowest price first.
	 */
	public static class PriceComparator implements Comparator<ComparableVehicle> {
		@Override
		public int compare(ComparableVehicle lhs, ComparableVehicle rhs) {
			// Integer.compare avoids the overflow that subtracting two large prices could cause.
			// Equal prices give 0, so a stable sort keeps their earlier order.
			return Integer.compare(lhs.getPrice(), rhs.getPrice());
		}
	}

	/**
	 * Lowest mileage first.
	 */
	public static class MileageComparator implements Comparator<ComparableVehicle> {
		@Override
		public int compare(ComparableVehicle lhs, ComparableVehicle rhs) {
			// Compares the int mileages directly, so a vehicle whose mileage is 0 sorts first.
			return Integer.compare(lhs.getMileage(), rhs.getMileage());
		}
	}
}
