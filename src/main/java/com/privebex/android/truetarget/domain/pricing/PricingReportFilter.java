/*
 * Holds one feature rule for comparable vehicles. The type picks which attribute of a
 * RetailComparableVehicle is tested and feature names the wanted feature. The sign of value says
 * whether a match is required (positive) or excluded (negative); zero means no opinion. contains
 * applies the rule to one comparable and getDefinition renders it as text. The nested Deserializer
 * builds a filter from a JSON object with "name" and "value", using a leading word drivetrain,
 * transmission or trim in the name to pick the type.
 */
package com.privebex.android.truetarget.domain.pricing;

import com.privebex.android.truetarget.web.JsonNodeDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;

public class PricingReportFilter implements Serializable {

	// --------------------------------------------------------
	// Constants
	// --------------------------------------------------------

	private static final long serialVersionUID = 1L;

	/**
	 * With UNKNOWN, or any code not listed here, contains keeps every vehicle and getDefinition
	 * returns null.
	 */
	public static final int UNKNOWN = 0;
	public static final int BASIC = 1;
	public static final int DRIVETRAIN = 2;
	public static final int TRANSMISSION = 3;
	public static final int TRIM = 4;

	// --------------------------------------------------------
	// Members
	// --------------------------------------------------------

	private int type;
	private String feature;
	private int value;

	// --------------------------------------------------------
	// Constructors
	// --------------------------------------------------------

	public PricingReportFilter() {
		this(UNKNOWN, null, 0);
	}

	public PricingReportFilter(int type, String feature, int value) {

		this.type = type;
		this.feature = feature;
		this.value = value;
	}

	// --------------------------------------------------------
	// Public Properties
	// --------------------------------------------------------

	public boolean contains(RetailComparableVehicle comp) {
		// Starts as included, so a value of 0 or an unmatched type keeps the vehicle.
		boolean included = true;

		switch (type) {
		case BASIC:
			// BASIC tests membership in getFeatures() through contains; the other types compare a
			// single attribute ignoring case.
			if (value < 0)
				included = !comp.getFeatures().contains(feature);
			else if (value > 0)
				included = comp.getFeatures().contains(feature);
			// else no opinion
			break;
		case DRIVETRAIN:
			// equalsIgnoreCase on a null attribute is false, so a vehicle with no drivetrain is
			// dropped by a positive rule and kept by a negative one. The same holds for
			// transmission and trim.
			if (value < 0)
				included = !feature.equalsIgnoreCase(comp
						.getDrivetrainFeature());
			else if (value > 0)
				included = feature.equalsIgnoreCase(comp.getDrivetrainFeature());
			// else no opinion
			break;
		case TRANSMISSION:
			if (value < 0)
				included = !feature.equalsIgnoreCase(comp
						.getTransmissionFeature());
			else if (value > 0)
				included = feature.equalsIgnoreCase(comp
						.getTransmissionFeature());
			// else no opinion
			break;
		case TRIM:
			if (value < 0)
				included = !feature.equalsIgnoreCase(comp
						.getTrimFeature());
			else if (value > 0)
				included = feature.equalsIgnoreCase(comp.getTrimFeature());
			// else no opinion
			break;
		}

		return included;
	}

	public String getDefinition() {

		// Stays null for UNKNOWN and any other unlisted type.
		String def = null;

		switch (type) {
		case BASIC:
			// For example, feature "Leather" with value -1 gives "Leather:-1", while TRIM "LX"
			// with value 1 gives "Trim LX:1".
			def = feature + ":" + value;
			break;
		case DRIVETRAIN:
			def = "Drivetrain " + feature + ":" + value;
			break;
		case TRANSMISSION:
			def = "Transmission " + feature + ":" + value;
			break;
		case TRIM:
			def = "Trim " + feature + ":" + value;
			break;
		}
		
		return def;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	// --------------------------------------------------------
	// Static inner classes
	// --------------------------------------------------------

	public static class Deserializer extends
			JsonNodeDeserializer<PricingReportFilter> {

		@Override
		public PricingReportFilter deserialize(JsonNode root, ObjectMapper codec)
				throws IOException {

			if (!root.isObject()) {
				throw new JsonMappingException(
						"PricingReportFilter must be an object");
			}

			// Both keys are required to be present; a JSON null under "value" is accepted and read
			// as 0 below.
			JsonNode value = root.get("value");

			if (value == null) {
				throw new JsonMappingException(
						"filter must specify a 'value' value");
			}

			JsonNode name = root.get("name");
			if (name == null) {
				throw new JsonMappingException(
						"filter must specify a 'name' value");
			}

			// A value that cannot be read as an Integer makes readValue throw, and the exception
			// passes out of deserialize.
			int intValue = value.isNull() ? 0 : codec.readValue(value.toString(), Integer.class);
			// A JSON null name reads as a null String, which the check below rejects.
			String nameValue = codec.readValue(name.toString(), String.class);
			
			if (nameValue == null) {
				throw new JsonMappingException(
						"filter name cannot be null");				
			}
			
			int type = BASIC;
			// Splits the name on runs of whitespace to look at its first word. "Drivetrain AWD"
			// becomes DRIVETRAIN with feature "AWD". "Power Windows" stays BASIC with the full
			// name. A lone word such as "Trim" stays BASIC, because only names of two or more
			// words are checked.
			String[] strs = nameValue.split("\\s+");
			
			if (strs.length == 1) {
				nameValue = strs[0];
			} else if (strs[0].equalsIgnoreCase("drivetrain")) {
				// Removes the keyword and trims the remaining space, so "Drivetrain AWD" leaves
				// "AWD".
				nameValue = nameValue.replace(strs[0], "").trim();
				type = DRIVETRAIN;
			} else if (strs[0].equalsIgnoreCase("transmission")) {
				nameValue = nameValue.replace(strs[0], "").trim();
				type = TRANSMISSION;
			} else if (strs[0].equalsIgnoreCase("trim")) {
				nameValue = nameValue.replace(strs[0], "").trim();
				type = TRIM;
			} else {
				type = BASIC;
			}
			
			return new PricingReportFilter(type, nameValue, intValue);
		}
	}
}
