package com.privebex.android.truetarget.domain.pricing;

import android.content.Context;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.ComparableVehicleSource;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A retail comparable vehicle shown in a {@link RetailPricingReport}.
 * Unknown JSON properties are ignored when deserializing.
 */
@JsonIgnoreProperties(ignoreUnknown = true) 
@SuppressWarnings("serial")
public class RetailComparableVehicle extends ComparableVehicle {

	private String color;
	private String interior;
	
	@JsonProperty("features_trim")
	private String trimFeature;
	@JsonProperty("features_drivetrain")
	private String drivetrainFeature;
	@JsonProperty("features_transmission")
	private String transmissionFeature;
	
	private Set<String> features;
	
	@JsonProperty("thumbnail")
	private String thumbnailUrl;
	
	@JsonProperty("watched_vin")
	private boolean watchedVin;
	@JsonProperty("watched_dealer")
	private boolean watchedDealer;	
	
	@JsonProperty("analytic_vehicle_dimension_id")
	private String vehicleDimensionId;
	@JsonProperty("analytic_style_dimension_id")
	private Long styleDimensionId;
	
	/**
	 * Set once the price histories of this {@link RetailComparableVehicle} have been synced.
	 */
	private Date priceHistorySyncDate;
	
	/**
	 * Marked transient, so Java serialization never writes the sources; they have to be supplied
	 * again through setVehicleSources or addVehicleSource.
	 */
	private transient ArrayList<ComparableVehicleSource> vehicleSources;
	public static final String TYPE = "RetailComparableVehicle";
	
	/**
	 * Starts with an empty source list, so the source-based methods below can be called on a new
	 * instance without a null check.
	 */
	public RetailComparableVehicle() {
		super();
		this.type = TYPE;
		vehicleSources = new ArrayList<ComparableVehicleSource>();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		vehicleSources = new ArrayList<ComparableVehicleSource>();
	}
		
	/**
	 * @return if the price histories for this RetailComparableVehicle have been synced
	 */
	public boolean arePriceHistoriesSynced() {
		return priceHistorySyncDate != null;
	}
	
	/**
	 * @return if at least one of the {@link ComparableVehicleSource}'s has both a dealer id and a dealer key id
	 */
	public boolean canWatchDealer() {
		for (ComparableVehicleSource vehicleSource : this.getVehicleSources()) {
			if (vehicleSource.getDealerId() != null && vehicleSource.getDealerKeyId() != null) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * This will pick a "primary" {@link ComparableVehicleSource} based on the dealer name, which it 
	 * determines is the following, in order:
	 * 
	 * 1. AutoTrader
	 * 2. Ebay
	 * 3. Anything else (alphabetically)
	 * 
	 * It will return null if there are no ComparableVehicleSources
	 * @return the primary dealership this vehicle is expected to be at
	 */
	public ComparableVehicleSource getPrimaryDealership() {
		if (vehicleSources.size() == 0) {
			return null;
		}
		
		// Sorts the shared list in place, so calling this also reorders what getVehicleSources
		// returns. Null names go last, then "AutoTrader" and "Ebay" (any case) lead. For example,
		// [null, "Zed", "eBay", "AutoTrader"] becomes AutoTrader, eBay, Zed, null.
		Collections.sort(vehicleSources, new Comparator<ComparableVehicleSource>() {
			@Override
			public int compare(ComparableVehicleSource lhs, ComparableVehicleSource rhs) {
				if (lhs.getDealershipName() == null) {
					return 1;
				}
				if (rhs.getDealershipName() == null) {
					return -1;
				}
				
				if (lhs.getDealershipName().equalsIgnoreCase("AutoTrader")) {
					return -1;
				}
				if (rhs.getDealershipName().equalsIgnoreCase("AutoTrader")) {
					return 1;
				}
				if (lhs.getDealershipName().equalsIgnoreCase("Ebay")) {
					return -1;
				}
				if (rhs.getDealershipName().equalsIgnoreCase("Ebay")) {
					return 1;
				}
				
				// This comparison is case-sensitive, so uppercase names come before lowercase
				// ones: "Zed" sorts before "acme".
				return lhs.getDealershipName().compareTo(rhs.getDealershipName());
			}
		});
		
		return vehicleSources.get(0);
	}
	
	/**
	 * Determines the name of the dealership this vehicle by finding it's primary dealership by 
	 * calling {@link #getPrimaryDealership()}
	 * 
	 * @return an empty string if a primary dealership can not be determined
	 */
	public String getPrimaryDealershipName() {
		ComparableVehicleSource primaryDealership = getPrimaryDealership();
		if(primaryDealership != null && primaryDealership.getDealershipName() != null) {
			return primaryDealership.getDealershipName();
		} else {
			return "";
		}
	}
	
	/**
	 * @return if the dealership or VIN are currently being watched
	 */
	public boolean isWatched() {
		return watchedDealer || watchedVin;
	}

	// Getters and setters below.
	
	public String getVehicleDimensionId() {
		return vehicleDimensionId;
	}

	public void setVehicleDimensionId(String vehicleDimensionId) {
		this.vehicleDimensionId = vehicleDimensionId;
	}
	
	public Long getStyleDimensionId() {
		return styleDimensionId;
	}

	public void setStyleDimensionId(Long styleDimensionId) {
		this.styleDimensionId = styleDimensionId;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	/**
	 * Stays 0 until set. DistanceComparator orders vehicles by this value.
	 */
	private float distance;
	
	public String getColor() {
		return color;
	}
	
	public void setColor(String color) {
		this.color = color;
	}
	
	public String getInterior() {
		return interior;
	}
	
	public void setInterior(String interior) {
		this.interior = interior;
	}
	
	public String getDrivetrainFeature() {
		// A missing value reads as "Unavailable", and RetailPricingReport.getFilterOptions offers
		// that text as an option. The trim and transmission getters follow the same rule.
		return drivetrainFeature == null ? "Unavailable" : drivetrainFeature;
	}

	public void setDrivetrainFeature(String drivetrainFeature) {
		this.drivetrainFeature = drivetrainFeature;
	}

	public String getTransmissionFeature() {
		return transmissionFeature == null ? "Unavailable" : transmissionFeature;
	}

	public void setTransmissionFeature(String transmissionFeature) {
		this.transmissionFeature = transmissionFeature;
	}

	public String getTrimFeature() {
		return trimFeature == null ? "Unavailable" : trimFeature;
	}

	/**
	 * Only String values are stored; any other value is ignored.
	 * 
	 * @param value
	 *            Value of the trim field.
	 */
	public void setTrimFeature(Object value) {
		// A non-String value, including null, leaves the current trim unchanged rather than
		// clearing it.
		if (value != null && value instanceof String) {
			this.trimFeature = (String)value;
		}
	}
	
	public Set<String> getFeatures() {
		// Created lazily, so this never returns null, even after setFeatures(null).
		if (features == null) {
			features = new HashSet<String>();
		}
		return features;
	}
	
	public void setFeatures(Set<String> features) {
		this.features = features;
	}
	
	public boolean getWatchedDealer() {
		return watchedDealer;
	}

	public void setWatchedDealer(boolean watchedDealer) {
		this.watchedDealer = watchedDealer;
	}
	
	public boolean getWatchedVin() {
		return watchedVin;
	}

	public void setWatchedVin(boolean watchedVin) {
		this.watchedVin = watchedVin;
	}
	
	public Date getPriceHistorySyncDate() {
		return priceHistorySyncDate;
	}

	public void setPriceHistorySyncDate(Date priceHistorySyncDate) {
		this.priceHistorySyncDate = priceHistorySyncDate;
	}
	
	public List<ComparableVehicleSource> getVehicleSources() {
		// Returns the live list, so changes made by a caller show up in this vehicle.
		return vehicleSources;
	}
	
	public void setVehicleSources(List<ComparableVehicleSource> vehicleSources) {
		// Copies the argument, so later changes to the caller's list do not reach this vehicle. A
		// null argument throws NullPointerException.
		this.vehicleSources = new ArrayList<ComparableVehicleSource>(vehicleSources);
	}
	
	public void addVehicleSource(ComparableVehicleSource vehicleSource) {
		this.vehicleSources.add(vehicleSource);
	}

	/**
	 * @return if there is more than 1 source, it will list that, if there is one, get its name, if there is none, return ""
	 */
	public String getDataSource(Context context) {
		// Two or more sources show the localized "multiple sources" text, one shows that source's
		// name, and none gives "".
		if(this.vehicleSources.size() > 1) {
			return context.getString(R.string.multiple_sources);
		} else if (this.vehicleSources.size() == 1) {
			return this.vehicleSources.get(0).getSourceName();
		} else {
			return "";
		}
	}
	
	/**
	 * Ascending by distance, so the nearest vehicle comes first.
	 */
	public static class DistanceComparator implements Comparator<RetailComparableVehicle> {

		@Override
		public int compare(RetailComparableVehicle lhs, RetailComparableVehicle rhs) {
			if (lhs.getDistance() < rhs.getDistance()) {
				return -1;
			} else if (lhs.getDistance() > rhs.getDistance()) {
				return 1;
			} else {
				return 0;
			}
		}
		
	}
	
}
