/*
 * Holds the auction-sale fields of a comparable vehicle, read from JSON with date_sale and
 * sale_type mapped to dateSold and saleType, and unknown keys ignored. The constructor stamps the
 * inherited type field with TYPE. The two nested comparators sort such vehicles by sale type or by
 * sale date.
 */
package com.privebex.android.truetarget.domain.pricing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

/**
 * A wholesale comparable vehicle shown in a {@link WholesalePricingReport}.
 * Unknown JSON properties are ignored when deserializing.
 */
@JsonIgnoreProperties(ignoreUnknown = true) 
@SuppressWarnings("serial")
public class WholesaleComparableVehicle extends ComparableVehicle implements Serializable {
	
	@JsonProperty("date_sale")
	private Date dateSold;
	
	@JsonProperty("sale_type")
	private String saleType;
	
	private String fwd;
	private String region;
	private String color;
	
	public static final String TYPE = "WholesaleComparableVehicle";
	
	/**
	 * Setting type here labels every instance as wholesale, whichever way it is created.
	 */
	public WholesaleComparableVehicle() {
		super();
		this.type = TYPE;
	}

	public Date getDateSold() {
		return dateSold;
	}

	public void setDateSold(Date dateSold) {
		this.dateSold = dateSold;
	}

	public String getSaleType() {
		return saleType;
	}

	public void setSaleType(String saleType) {
		this.saleType = saleType;
	}

	public String getFwd() {
		return fwd;
	}

	public void setFwd(String fwd) {
		this.fwd = fwd;
	}
	
	public String getRegion() {
		return region;
	}
	
	public void setRegion(String region) {
		this.region = region;
	}
	
	public String getColor() {
		return color;
	}
	
	public void setColor(String color) {
		this.color = color;
	}
	
	/**
	 * The comparison ignores case, so "Online" and "online" tie. Both vehicles need a non-null
	 * sale type, or compare throws a NullPointerException.
	 */
	public static class SaleTypeComparator implements Comparator<WholesaleComparableVehicle> {

		@Override
		public int compare(WholesaleComparableVehicle lhs, WholesaleComparableVehicle rhs) {
			return lhs.getSaleType().compareToIgnoreCase(rhs.getSaleType());
		}
		
	}
	
	/**
	 * Sorts by sale date, earliest first. Both dates must be non-null.
	 */
	public static class SaleDateComparator implements Comparator<WholesaleComparableVehicle> {

		@Override
		public int compare(WholesaleComparableVehicle lhs, WholesaleComparableVehicle rhs) {
			return lhs.getDateSold().compareTo(rhs.getDateSold());
		}
		
	}
		
}
