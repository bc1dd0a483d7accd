/*
 * Lists regions and states, each with a display label, and for some of them an auction net code
 * and eid. auctionNetRegionLabels collects the labels that have auction net data, and
 * getTrimmedAuctionNetLabels shortens one label for display. The valueOf methods map a label, code
 * or eid back to a constant by scanning values() in declaration order, returning the first match
 * or null.
 */
package com.privebex.android.truetarget.domain;

import java.util.ArrayList;
import java.util.List;

public enum Region {

	/**
	 * The first three arguments are the label, the auction net code and the auction net eid; the
	 * nine _AN entries carry both a code and an eid, as do eleven state entries from FLORIDA to
	 * TEXAS.
	 */
	EASTERN_AN("Eastern (CT, DE, MD, NJ, VA, DC, WV)", "1", "lRbknCvp2znwA6GBdSZyDQ", null, null),
	DESERT_SOUTHWEST_AN("Desert Southwest (AZ, NV, NM, UT)", "2", "dtNTVokT1Szzn7PmMPVApA", null, null),
	MIDWEST_AN("Midwest (IA, KS, MN, NE, ND, SD, WI)", "3", "7q2bYn6SGs9A8AsQhhKHnA", null, null),
	MOUNTAIN_STATES_AN("Mountain States (CO, MT, WY)", "4", "uK6tY11S6Wgo7uJWLxOXCA", null, null),
	NEW_ENGLAND_AN("New England (ME, MA, NH, RI, VT)", "J", "K9OexnOhlOSEptkPQu1qDg", null, null),
	PACIFIC_NORTHWEST_AN("Pacific Northwest (AK, ID, OR, WA)", "5", "elsNYKYljxDw2Pz7VlRGyg", null, null),
	SOUTHEAST_AN("Southeast (AL, KY, MS, NC, SC)", "7", "MSymdw2orrXaRuLnfwijSQ", null, null),
	SOUTHWEST_AN("Southwest (AR, LA, OK)", "6", "bwC1igcrTM8zr58DK8mnEg", null, null),
	CALIFORNIA_AN("California (CA, HI)", "X", "X2AF1mZaoYyMX7P6jFQaIA", null, null),

	/**
	 * With a null auction net code and eid, this entry and every NADA-only entry are left out of
	 * auctionNetRegionLabels and are never returned by the code or eid lookups.
	 */
	NATIONAL_BB("National", null, null, "National", null),
	
	EASTERN_NADA("Eastern", null, null, null, "1"),
	PACIFIC_NORTHWEST_NADA("Pacific Northwest", null, null, null, "2"),
	SOUTHWESTERN_NADA("Southwestern", null, null, null, "3"),
	MIDWEST_NADA("Midwest", null, null, null, "4"),
	CENTRAL_NADA("Central", null, null, null, "5"),
	SOUTHEASTERN_NADA("Southeastern", null, null, null, "6"),
	NEW_ENGLAND_NADA("New England", null, null, null, "7"),
	DESERT_SOUTHWEST_NADA("Desert Southwest", null, null, null, "8"),
	MOUNTAIN_STATES_NADA("Mountain States", null, null, null, "9"),
	CALIFORNIA_REGION_NADA("California Region", null, null, null, "10"),
	
	ALABAMA("Alabama", null, null, "Alabama", "6"),
	ALASKA("Alaska", null, null, "Alaska", "2"),
	ARIZONA("Arizona", null, null, "Arizona", "8"),
	ARKANSAS("Arkansas", null, null, "Arkansas", "3"),
	CALIFORNIA("California", null, null, "California", "10"),
	COLORADO("Colorado", null, null, "Colorado", "9"),
	CONNECTICUT("Connecticut", null, null, "Connecticut", "1"),
	DELAWARE("Delaware", null, null, "Delaware", "1"),
	DISTRICT_OF_COLUMBIA("District of Columbia", null, null, "District of Columbia", "1"),
	FLORIDA("Florida", "F", "js8EEI7o9umHCpTR2m9gcg", "Florida", "6"),
	GEORGIA("Georgia", "G", "Srmb3odCmzDbuYOtB7i9UA", "Georgia", "6"),
	HAWAII("Hawaii", null, null, "Hawaii", "10"),
	IDAHO("Idaho", null, null, "Idaho", "2"),
	ILLINOIS("Illinois", "L", "R3rQNf0Qg8y9tLmMjPZeSw", "Illinois", null), // Nada has plus-rate for part of state
	ILLINOIS_NADA("Illinois(Except Rock Island County)", null, null, null, "5"),
	ILLINOIS_ROCK_ISLAND_NADA("Illinois(Rock Island County Only)", null, null, null, "4"),
	INDIANA("Indiana", "M", "Hi2V9CHeqDoKcyMNLgF63A", "Indiana", "5"),
	IOWA("Iowa", null, null, "Iowa", "4"),
	KANSAS("Kansaas", null, null, "Kansas", null), // Nada has plus-rate for part of state
	KANSAS_NADA("Kansas(Except Wyandotte & Johnson Counties)", null, null, null, "4"),
	KANSAS_WYANDOTTE_JOHNSON_NADA("Kansas(Wyandotte & Johnson Counties Only)", null, null, null, "5"),
	KENTUCKY("Kentucky", null, null, "Kentucky", "5"),
	LOUISIANA("Louisiana", null, null, "Louisiana", "3"),
	MAINE("Maine", null, null, "Maine", "7"),
	MARYLAND("Maryland", null, null, "Maryland", "1"),
	MASSACHUSETTS("Massachusetts", null, null, "Massachusetts", "7"),
	MICHIGAN("Michigan", "O", "GiSvW1B1y1SAbWgTi7WnPw", "Michigan", "5"),
	MINNESOTA("Minnesota", null, null, "Minnesota", "4"),
	MISSISSIPPI("Mississippi", null, null, "Mississippi", "6"),
	MISSOURI("Missouri", "P", "OchdYtuaL58GPPC93zv1ZA", "Missouri", "5"),
	MONTANA("Montana", null, null, "Montana", "9"),
	NEBRASKA("Nebraska", null, null, "Nebraska", "4"),
	NEVADA("Nevada", null, null, "Nevada", "8"),
	NEW_HAMPSHIRE("New Hampshire", null, null, "New Hampshire", "7"),
	NEW_JERSEY("New Jersey", null, null, "New Jersey", "1"),
	NEW_MEXICO("New Mexico", null, null, "New Mexico", "9"),
	NEW_YORK("New York", "Q", "CK8fql5EUa5a18t46R4uIA", "New York", "1"),
	NORTH_CAROLINA("North Carolina", null, null, "North Carolina", "6"),
	NORTH_DAKOTA("North Dakota", null, null, "North Dakota", "4"),
	OHIO("Ohio", "S", "xoDtbyCW5OhTZJdEDHXL8Q", "Ohio", "5"),
	OKLAHOMA("Oklahoma", null, null, "Oklahoma", "3"),
	OREGON("Oregon", null, null, "Oregon", "2"),
	PENNSYLVANIA("Pennsylvania", "T", "jkOCid02sl0SErxAf39sFw", "Pennsylvania", "1"),
	PUERTO_RICO("Puerto Rico", null, null, "Puerto Rico", null),
	RHODE_ISLAND("Rhode Island", null, null, "Rhode Island", "7"),
	SOUTH_CAROLINA("South Carolina", null, null, "South Carolina", "6"),
	SOUTH_DAKOTA("South Dakota", null, null, "South Dakota", "4"),
	TENNESSEE("Tennessee", "U", "qVKX8249EDuBNLVIpl3gMA", "Tennessee", null), // Nada has plus-rate for part of state
	TENNESSEE_NADA("Tennessee(Except Sullivan County)", null, null, null, "6"),
	TENNESSEE_SULLIVAN_NADA("Tennessee(Sullivan County Only)", null, null, null, "1"),
	TEXAS("Texas", "V", "5kkmFG1s4xxpZy7OBuEtoA", "Texas", "3"),
	UTAH("Utah", null, null, "Utah", "2"),
	VERMONT("Vermont", null, null, "Vermont", "7"),
	VIRGIN_ISLANDS("Virgin Islands", null, null, "Virgin Islands", null),
	VIRGINIA("Virginia", null, null, "Virginia", "1"),
	WASHINGTON("Washington", null, null, "Washington", "2"),
	WEST_VIRGINIA("West Virginia", null, null, "West Virginia", "1"),
	WISCONSIN("Wisconsin", null, null, "Wisconsin", null), // Nada has plus-rate for part of state
	WISCONSIN_NADA("Wisconsin(Except Douglas County)", null, null, null, "5"),
	WISCONSIN_DOUGLAS_NADA("Wisconsin(Douglas County Only)", null, null, null, "4"),
	WYOMING("Wyoming", null, null, "Wyoming", "9");
	
	/**
	 * All three fields are final and set once per constant; code and eid are null for entries
	 * without auction net data.
	 */
	private final String label;
	private final String auctionNetCode;
	private final String auctionNetEid;
	
	Region(String label, String auctionNetCode, String auctionNetEid, String bbName, String nadaAbbv) {
		this.label = label;
		this.auctionNetCode = auctionNetCode;
		this.auctionNetEid = auctionNetEid;
	}
	
	/**
	 * This label is the text that valueOfLabel matches against and that auctionNetRegionLabels
	 * returns.
	 */
	public String label() {
		return this.label;
	}
	
	public String auctionNetCode() {
		return this.auctionNetCode;
	}
	
	public String auctionNetEid() {
		return this.auctionNetEid;
	}
	
	/**
	 * Sizes the list for every constant but keeps only those with an auction net code, so it
	 * returns 20 labels: the nine regional ones first, then the states in declaration order.
	 */
	public static String[] auctionNetRegionLabels() {
		List<String> regions = new ArrayList<String>(Region.values().length);
		for (Region p : Region.values()) {
			if (p.auctionNetCode != null) {
				regions.add(p.label);
			}
		}
		
		return regions.toArray(new String[regions.size()]);
	}
	/**
	 * When the label has a parenthesis, cuts it just before the character that precedes the
	 * parenthesis, then abbreviates three region names. For "Desert Southwest (AZ, NV, NM, UT)"
	 * the cut gives "Desert Southwest" and the result is "Desert SW". Labels without a
	 * parenthesis, such as "Florida", come back unchanged.
	 */
	public static String getTrimmedAuctionNetLabels(String label){
		if(label.contains("(")){
			String s = label.substring(0, label.indexOf("(")-1);
			return s.replace("Desert Southwest","Desert SW")
            		.replace("Pacific Northwest","Pacific NW")
            		.replace("Mountain States","Mnt States");
		}
		else
			return label;
		
	}
	
	/**
	 * Returns the first constant whose label equals the argument exactly, case included, or null
	 * otherwise, which is also the result for a null label.
	 */
	public static Region valueOfLabel(String label) {
		for (Region p : values()) {
			if (p.label.equals(label)) {
				return p;
			}
		}
		
		return null;
	}
	
	/**
	 * The null check on each constant's code skips entries without auction net data; for "X" this
	 * returns CALIFORNIA_AN, and for a null or unknown code it returns null.
	 */
	public static Region valueOfAuctionNetCode(String code) {
		for (Region p : values()) {
			if (p.auctionNetCode != null && p.auctionNetCode.equals(code)) {
				return p;
			}
		}
		
		return null;
	}
	
	/**
	 * Runs the same scan as valueOfAuctionNetCode but over eids, returning null when no constant
	 * has the given eid.
	 */
	public static Region valueOfAuctionNetEid(String eid) {
		for (Region p : values()) {
			if (p.auctionNetEid != null && p.auctionNetEid.equals(eid)) {
				return p;
			}
		}
		
		return null;
	}
}
