/*
 * Parses text to a Double, logging and returning 0 on an invalid format; null input still throws
 * NullPointerException from Double.valueOf.
 */
package com.privebex.android.helper;

import android.util.Log;

public class NumberParser
{
    
    private static final String TAG = "NumberParser";

	public static Double parseDouble(String doubleString)
	{
	    Double parsedDouble = 0d;
	    
	    try
	    {
	        parsedDouble = Double.valueOf(doubleString);
	    }
	    catch (NumberFormatException e)
	    {
	        Log.e(TAG, String.format("Caught NumberFormatException while trying to parse [%s]", doubleString), e);
	    }
	    
	    return parsedDouble;
	}
}
