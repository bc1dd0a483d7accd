package com.privebex.android.truetarget.domain;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.TrueTargetApplication;

public enum WBOSSearchType
{
	/**
	 * The three checkbox providers share one view ID, so getProviderType does not identify a
	 * constant uniquely. Integer.MAX_VALUE leaves the length effectively unlimited; only OTHER is
	 * capped at 30.
	 */
	NOT_PROVIDED("no_provided", R.string.not_provided, R.id.wbos_search_provider_none, Integer.MAX_VALUE),
	UCDA("ucda", R.string.ucda, R.id.wbos_search_provider_checkbox, Integer.MAX_VALUE),
	CARPROOF("carproof", R.string.CarProof, R.id.wbos_search_provider_checkbox, Integer.MAX_VALUE),
	CARFAX("carfax", R.string.CarFax, R.id.wbos_search_provider_checkbox, Integer.MAX_VALUE),
	OTHER("other", R.string.other, R.id.wbos_search_provider_other, 30);

	/**
	 * Cached because values() returns a new array copy on every call.
	 */
	private static WBOSSearchType[] allValues = values();

	private String parameterName; // parameter name for this search provider used in webservice call
	private final int labelId;
	private final int providerType;
	private final int maximumLength;

	WBOSSearchType(String parameterName, int labelId, int providerType, int maximumLength)
	{
		this.parameterName = parameterName;
		this.labelId = labelId;
		this.providerType = providerType;
		this.maximumLength = maximumLength;
	}

	/**
	 * Getter for parameter name of the search provider
	 * 
	 * @return
	 * 		parameter name of the search provider
	 */
	public String getParameterName()
	{
		return parameterName;
	}

	/**
	 * Returns a specific label for WBOS search provider input type
	 * 
	 * @return
	 * 		the specific label for the input
	 */
	public String getWBOSSearchLabel()
	{
		return TrueTargetApplication.getContext().getString(labelId);
	}

	/**
	 * returns the appropriate ID of the view
	 * @return
	 */
	public int getProviderType()
	{
		return providerType;
	}

	public int getMaximumLength()
	{
		return maximumLength;
	}

	public static WBOSSearchType fromOrdinal(int value)
	{
		// Same ordinal lookup as WBOSInputType; valid values are 0 to 4.
		return allValues[value];
	}
}
