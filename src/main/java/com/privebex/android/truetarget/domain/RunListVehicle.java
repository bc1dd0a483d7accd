/*
 * Models a run-list vehicle read by Jackson from JSON, with nested PhysicalAuction, Seller and
 * Vehicle objects mapped through their @JsonProperty names; unknown keys are ignored at every
 * level. Some setters reshape feed values on the way in, such as the location list and the
 * exterior-color map. Some getters adjust values on the way out: image URLs gain a scheme, trim
 * and odometer type never come back null, and Vehicle builds a title line and a mileage-and-color
 * line. All of these types are Serializable, so the whole object graph can be passed as one, which
 * holds only while every nested type stays Serializable.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.helper.StringFormatHelper;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)
public class RunListVehicle implements Serializable {

	public static final String TYPE = "RunListVehicle";
	
	/**
	 * Read from the "$oid" key; getId and setId read and write this same field.
	 */
	@JsonProperty("$oid")
	private String oid;
	
    @JsonProperty("auction_host")
    private String auctionHost;

    @JsonProperty("auction_type")
    private String auctionType;

    @JsonProperty("feed_process_time")
    private int feedProcessTime;

    @JsonProperty("status")
    private String status;

    @JsonProperty("host_auction_id")
    private String hostAuctionId;

    @JsonProperty("vehicle_eid")
    private String vehicleEid;

    @JsonProperty("physical_auction")
    private PhysicalAuction physicalAuction;

    @JsonProperty("note")
    private String note;

    @JsonProperty("created_on")
    private int createdOn;

    @JsonProperty("vehicle")
    private Vehicle vehicle;

    @JsonProperty("user_eid")
    private String userEid;
    
    @JsonProperty("category")
    private String category;
    
    private String source;
    
    private String vinStyleSetEid;
    
    private String yearsMakeModel;

	public String getYearsMakeModel() {
		return yearsMakeModel;
	}

	public void setYearsMakeModel(String yearsMakeModel) {
		this.yearsMakeModel = yearsMakeModel;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getAuctionHost() {
		return auctionHost;
	}

	public void setAuctionHost(String auctionHost) {
		this.auctionHost = auctionHost;
	}

	public String getAuctionType() {
		return auctionType;
	}

	public void setAuctionType(String auctionType) {
		this.auctionType = auctionType;
	}

	public int getFeedProcessTime() {
		return feedProcessTime;
	}

	public void setFeedProcessTime(int feedProcessTime) {
		this.feedProcessTime = feedProcessTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Alias for getOid, since both return the same oid value.
	 */
	public String getId() {
		return oid;
	}

	/**
	 * Alias for setOid and overwrites the same field.
	 */
	public void setId(String oid) {
		this.oid = oid;
	}

	public String getHostAuctionId() {
		return hostAuctionId;
	}

	public void setHostAuctionId(String hostAuctionId) {
		this.hostAuctionId = hostAuctionId;
	}

	public String getVehicleEid() {
		return vehicleEid;
	}

	public void setVehicleEid(String vehicleEid) {
		this.vehicleEid = vehicleEid;
	}

	public PhysicalAuction getPhysicalAuction() {
		return physicalAuction;
	}

	public void setPhysicalAuction(PhysicalAuction physicalAuction) {
		this.physicalAuction = physicalAuction;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(int createdOn) {
		this.createdOn = createdOn;
	}

	public Vehicle getVehicle() {
		return vehicle;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	public String getUserEid() {
		return userEid;
	}

	public void setUserEid(String userEid) {
		this.userEid = userEid;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
	
	public String getVinStyleSetEid() {
		return this.vinStyleSetEid;
	}

	public void setVinStyleSetEid( String vinStyleSetEid ) {
		this.vinStyleSetEid = vinStyleSetEid;
	}

	/**
	 * Auction-listing details for the vehicle, nested under the "physical_auction" key.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class PhysicalAuction implements Serializable {

		/**
		 * Uses Jackson's default Date handling, which accepts epoch milliseconds or its standard
		 * date-string formats.
		 */
		@JsonProperty("sale_date")
		private Date saleDate;
		
		@JsonProperty("id")
	    private String id;

	    /**
	     * Not annotated; filled from the "location" key by the List overload of
	     * setAuctionLocation.
	     */
	    private String auctionLocation;

	    @JsonProperty("current_price")
	    private String currentPrice;

	    @JsonProperty("vehicle_image_url")
	    private String vehicleImageUrl;

	    @JsonProperty("vehicle_grade")
	    private String vehicleGrade;

	    @JsonProperty("vehicle_detail_url")
	    private String vehicleDetailUrl;

	    @JsonProperty("vehicle_image_collection_url")
	    private String vehicleImageCollectionUrl;

	    @JsonProperty("open_closed")
	    private String openClosed;

	    @JsonProperty("run_number")
	    private String runNumber;

	    @JsonProperty("end_date")
	    private String endDate;

	    @JsonProperty("bin_price")
	    private String binPrice;

	    @JsonProperty("lane_number")
	    private String laneNumber;
	    
	    @JsonProperty("seller")
	    private Seller seller;

	    public Seller getSeller() {
			return seller;
		}

		public void setSeller(Seller seller) {
			this.seller = seller;
		}

		public Date getSaleDate() {
			return saleDate;
		}

		public void setSaleDate(Date saleDate) {
			this.saleDate = saleDate;
		}

		public String getAuctionLocation() {
			return auctionLocation;
		}

		/**
		 * String overload for direct assignment in code; the List overload below is the one tied
		 * to the JSON key.
		 */
		public void setAuctionLocation(String auctionLocation) {
			this.auctionLocation = auctionLocation;
		}

		// The feed sends the location as a list; only the first entry is kept
		@JsonProperty("location")
	    public void setAuctionLocation(List<String> location) {
	        // A null or empty list leaves the earlier value in place; ["Lot A", "Lot B"] stores
	        // "Lot A".
	        if (location != null && location.size() > 0) {
	            auctionLocation = location.get(0);
	        }
	    }

	    public String getCurrentPrice() {
	        return currentPrice;
	    }

	    public void setCurrentPrice(String currentPrice) {
	        this.currentPrice = currentPrice;
	    }

	    /**
	     * Adds a scheme only when the value is non-blank and does not contain "http" anywhere, so
	     * a value starting with "//" gets "https:" in front. Null, empty and whitespace-only
	     * values are returned as stored, and the stored field is never changed.
	     */
	    public String getVehicleImageUrl() {
	    	if ( vehicleImageUrl != null ) {
	    		if (!vehicleImageUrl.trim().equals("") && !vehicleImageUrl.contains("http")) {
	                return "https:" + vehicleImageUrl;
	            }
	    	} 
	        return vehicleImageUrl;
	    }

	    public void setVehicleImageUrl(String vehicleImageUrl) {
	        this.vehicleImageUrl = vehicleImageUrl;
	    }

	    public String getVehicleGrade() {
	        return vehicleGrade;
	    }

	    public void setVehicleGrade(String vehicleGrade) {
	        this.vehicleGrade = vehicleGrade;
	    }

	    public String getVehicleDetailUrl() {
	        return vehicleDetailUrl;
	    }

	    public void setVehicleDetailUrl(String vehicleDetailUrl) {
	        this.vehicleDetailUrl = vehicleDetailUrl;
	    }

	    public String getVehicleImageCollectionUrl() {
	        return vehicleImageCollectionUrl;
	    }

	    public void setVehicleImageCollectionUrl(String vehicleImageCollectionUrl) {
	        this.vehicleImageCollectionUrl = vehicleImageCollectionUrl;
	    }

	    public String getOpenClosed() {
	        return openClosed;
	    }

	    public void setOpenClosed(String openClosed) {
	        this.openClosed = openClosed;
	    }

	    public String getRunNumber() {
	        return runNumber;
	    }

	    public void setRunNumber(String runNumber) {
	        this.runNumber = runNumber;
	    }

	    public String getEndDate() {
	        return endDate;
	    }

	    public void setEndDate(String endDate) {
	        this.endDate = endDate;
	    }

	    public String getBinPrice() {
	        return binPrice;
	    }

	    public void setBinPrice(String binPrice) {
	        this.binPrice = binPrice;
	    }

	    public String getId() {
	        return id;
	    }

	    public void setId(String id) {
	        this.id = id;
	    }

	    public String getLaneNumber() {
	        return laneNumber;
	    }

	    public void setLaneNumber(String laneNumber) {
	        this.laneNumber = laneNumber;
	    }
	    
		
	}
	

	/**
	 * Vehicle description nested under the "vehicle" key, with helpers that build display strings
	 * from its fields.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Vehicle implements Serializable {
		
	    /**
	     * Joins year, make, model, style and trim, with a space before each part after the year
	     * and null parts skipped. Because getTrim never returns null, a missing trim still adds a
	     * trailing space: year "2018" and model "Sedan" alone give "2018 Sedan ". A null year
	     * makes the result start with a space.
	     */
	    public String getTitle() {
	        StringBuilder sb = new StringBuilder();
	        if (getYear() != null) {
	            sb.append(getYear());
	        }
	        if (getMake() != null) {
	            sb.append(" " + getMake());
	        }
	        if (getModel() != null) {
	            sb.append(" " + getModel());
	        }
	        if (getStyle() != null) {
	            sb.append(" " + getStyle());
	        }
	        if (getTrim() != null) {
	            sb.append(" " + getTrim());
	        }

	        return sb.toString();
	    }

		/**
		 * Gives the formatted mileage, then "  |  ", then the color, which shows as "N/A" when no
		 * exterior color was received.
		 */
		public String getMileageColor() {
			StringBuilder sb = new StringBuilder();
			sb.append(getFormattedMileage());
			sb.append("  |  ").append(getExteriorColorDisplay());
			return sb.toString();
		}

	    /**
	     * Only an odometer type of exactly "K" selects "CAN"; any other value, including a missing
	     * one that getOdometerType turns into "", selects "USA". The choice is passed to
	     * StringFormatHelper.formatMileage.
	     */
	    public String getFormattedMileage() {
	    	boolean isCanada = getOdometerType().equals("K");
	    	return StringFormatHelper.formatMileage(getMileage(), isCanada ? "CAN" : "USA");
	    }

	    /**
	     * Not annotated; filled from "exterior_color" by the Map overload of setExteriorColor, or
	     * set directly through the String overload.
	     */
	    private String exteriorColor;
	    
	    @JsonProperty("year")
	    private String year;
	    
	    @JsonProperty("make")
	    private String make;

	    @JsonProperty("model")
	    private String model;

	    @JsonProperty("trim")
	    private String trim;
	    
	    @JsonProperty("style")
	    private String style;
	    
	    @JsonProperty("vin")
	    private String vin;
	    
	    @JsonProperty("vehicle_status")
	    private String vehicleStatus;

	    /**
	     * Primitive ints, so a missing JSON key leaves these at 0 rather than null.
	     */
	    @JsonProperty("sort_price")
	    private int sortPrice;

	    @JsonProperty("mileage")
	    private int mileage;

	    @JsonProperty("drivetrain")
	    private String drivetrain;

	    @JsonProperty("transmission")
	    private String transmission;
	    
	    @JsonProperty("vin_style_set_eid")
	    private String vinStyleSetEid;
	    
	    @JsonProperty("engine")
	    private String engine;
	    
	    @JsonProperty("condition")
	    private String condition;
	    
	    @JsonProperty("fuel_type")
	    private String fuelType;

		public String getFuelType() {
			return fuelType;
		}

		public void setFuelType(String fuelType) {
			this.fuelType = fuelType;
		}

		@JsonProperty("odometer_type")
	    private String odometerType;

		/**
		 * Turns null into "" so that the equals call in getFormattedMileage cannot throw.
		 */
		public String getOdometerType() {
			if (odometerType == null) {
				return "";
			}
			return odometerType;
		}

		public void setOdometerType(String odometerType) {
			this.odometerType = odometerType;
		}

		public String getModel() {
			return model;
		}

		public void setModel(String model) {
			this.model = model;
		}

		public String getExteriorColor() {
			return exteriorColor;
		}

		// The feed sends the exterior color as a map; the factory color is kept
		@JsonProperty("exterior_color")
		public void setExteriorColor(Map<String, String> map) {
			// A null map leaves the earlier color in place, while a map with no "factory" entry
			// sets the color to null.
			if (map != null) {
				exteriorColor = map.get("factory");
			}
		}
		
		/**
		 * Display form of the color, with "N/A" in place of a missing value; getExteriorColor
		 * still returns the raw value, which may be null.
		 */
		public String getExteriorColorDisplay() {
			if ( exteriorColor == null ) {
				return "N/A";
			}
			return exteriorColor;
		}

		/**
		 * String overload for direct assignment in code.
		 */
		public void setExteriorColor(String exteriorColor) {
			this.exteriorColor = exteriorColor;
		}

		public String getVin() {
			return vin;
		}

		public void setVin(String vin) {
			this.vin = vin;
		}

		public String getDrivetrain() {
			return drivetrain;
		}

		public void setDrivetrain(String drivetrain) {
			this.drivetrain = drivetrain;
		}

		public int getMileage() {
			return mileage;
		}

		public void setMileage(int mileage) {
			this.mileage = mileage;
		}

		public String getMake() {
			return make;
		}

		public void setMake(String make) {
			this.make = make;
		}

		public String getTrim() {
			// Treats both null and the literal text "null" as missing and returns "", without
			// changing the stored field.
			if ( trim == null || trim.equals("null")) return "";
			return trim;
		}

		public void setTrim(String trim) {
			this.trim = trim;
		}

		public String getStyle() {
			return style;
		}

		public void setStyle(String style) {
			this.style = style;
		}

		public String getTransmission() {
			return transmission;
		}

		public void setTransmission(String transmission) {
			this.transmission = transmission;
		}

		public String getVinStyleSetEid() {
			return vinStyleSetEid;
		}

		public void setVinStyleSetEid(String vinStyleSetEid) {
			this.vinStyleSetEid = vinStyleSetEid;
		}

		public String getEngine() {
			return engine;
		}

		public void setEngine(String engine) {
			this.engine = engine;
		}

		public String getVehicleStatus() {
			return vehicleStatus;
		}

		public void setVehicleStatus(String vehicleStatus) {
			this.vehicleStatus = vehicleStatus;
		}

		public int getSortPrice() {
			return sortPrice;
		}

		public void setSortPrice(int sortPrice) {
			this.sortPrice = sortPrice;
		}

		public String getCondition() {
			return condition;
		}

		public void setCondition(String condition) {
			this.condition = condition;
		}

		public String getYear() {
			return year;
		}

		public void setYear(String year) {
			this.year = year;
		}

	}
	
	/**
	 * Seller details nested under PhysicalAuction's "seller" key.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Seller implements Serializable {

		@JsonProperty("postal_code")
		private String postalCode;
		
		@JsonProperty("name")
	    private String name;

		@JsonProperty("state")
		private String state;

		public String getPostalCode() {
			return postalCode;
		}

		public void setPostalCode(String postalCode) {
			this.postalCode = postalCode;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

	}

}
