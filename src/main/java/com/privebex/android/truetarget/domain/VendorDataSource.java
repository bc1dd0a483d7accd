package com.privebex.android.truetarget.domain;

import android.content.Context;

/**
 * Represents a data source for appraisal of an item
 */
public interface VendorDataSource
{
	/**
	 * The data source's logo
	 * 
	 * @return
	 * 		the data source logo
	 */
	public String getLogo();
	
	/**
	 * Indicates what kind of summary value this source can supply for a given
	 * vehicle (e.g., "CarFax score").
	 * 
	 * @param vehicle
	 * 		the vehicle the summary type is desired
	 * 
	 * @return
	 * 		the type of summary value
	 */
	public String getSummaryType(Vehicle vehicle);
	
	/**
	 * Indicates the value of this data source (e.g., "42", "N/A", etc.) for the
	 * vehicle supplied
	 * 
	 * @param vehicle
	 * 		the vehicle the data source value is desired
	 * 
	 * @return
	 * 		the data source value for the vehicle supplied
	 */
	public CharSequence getSummaryValue(Vehicle vehicle);
	
	/**
	 * A simplified HTML rendering of the data source's vendor information for
	 * an item (in this case, a vehicle)
	 * 
	 * @param context
	 * 		the string look-up context for localized data
	 * @param vehicle
	 * 		the item to be appraised
	 * 
	 * @return
	 * 		the simplified HTML rendering of the data source vendor
	 * 		information for the vehicle supplied
	 */
	public String toSimpleHtml(Context context, Vehicle vehicle);
	
	/**
	 * The full HTML rendering of the data source's vendor information for an
	 * vehicle supplied
	 * 
	 * @param context
	 * 		the string look-up context for localized data
	 * @param vehicle
	 * 		the item to be appraised
	 * 
	 * @return
	 * 		the HTML rendering of the data source vendor information for the
	 * 		vehicle supplied
	 */
	public String toHtml(Context context, Vehicle vehicle);
}
