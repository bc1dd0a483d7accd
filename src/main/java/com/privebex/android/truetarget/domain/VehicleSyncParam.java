package com.privebex.android.truetarget.domain;

/**
 * Contains list of vehicle attributes which needs to be synced.
 */
public enum VehicleSyncParam
{
	/**
	 * Each constant names one vehicle attribute that can be synced.
	 */
	TRIM,
	STYLE,
	MILEAGE,
	STOCK,
	PRICE,
	RECONDITION,
	COLOR,
	OPTIONS,
	NOTES,
	DESCRIPTION,
	APPRAISAL_TYPE,
	SALESPERSON,
	CONTACT,
	STATUS,
	COUNTRY_ABBREV,
	ODOMETER_TYPE,
	ENGINE,
	TRANSMISSION
}
