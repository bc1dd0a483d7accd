package com.privebex.android.truetarget.domain;

import android.text.InputType;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.TrueTargetApplication;

public enum WBOSInputType
{
	WHOLESALER("company_name", R.string.wholesaler, InputType.TYPE_TEXT_FLAG_CAP_WORDS, 50),
	LICENSING_FEE("license", R.string.licensing_fee, InputType.TYPE_CLASS_NUMBER, 10),
	SELLING_PRICE("price", R.string.selling_price, InputType.TYPE_CLASS_NUMBER, 10);
	
	/**
	 * Cached because values() returns a new array copy on every call.
	 */
	private static WBOSInputType[] allValues = values();
	
	private final int inputType;
	private String parameterName;		// parameter name for this input used in webservice call
	private final int labelId;
	private final int maximumLength;
	
	private WBOSInputType(String parameterName, int labelId, int inputType, int maximumLength)
	{
		this.parameterName = parameterName;
		this.labelId = labelId;
		this.inputType = inputType;
		this.maximumLength = maximumLength;
	}
	
	/**
	 * Getter for parameter name of the input
	 * 
	 * @return
	 *        name of parameter
	 */
	public String getParameterName()
	{
		return parameterName;
	}
	
	/**
	 * Returns their specific input type
	 * 
	 * @return
	 * 		type of input
	 */
	public int getInputType()
	{
		return inputType;
	}
	
	/**
	 * Returns the label of the information needed to gather additional WBOS information
	 * 
	 * @return
	 * 		the label for the input
	 */
	public String getWBOSInputLabel()
	{
		// Resolved on each call through the application context, so the label follows the current
		// resources.
		return TrueTargetApplication.getContext().getString(labelId);
	}
	
	public int getMaximumLength()
	{
		return maximumLength;
	}
	
	public static WBOSInputType fromOrdinal(int value)
	{
		// The value is an ordinal from 0 to 2; anything else throws
		// ArrayIndexOutOfBoundsException, and reordering constants changes the mapping.
		return allValues[value];
	}
}
