/*
 * Maps a country abbreviation to a localized adjective string, using a default string for any
 * other code.
 */
package com.privebex.android.helper;

import android.content.Context;

import com.privebex.android.truetarget.R;

public class CountryHelper {

    public static String adjectiveForCountryAbbreviation(String abbreviation, Context context) {
        // CAN is matched in any case but USA only exactly, so "usa" gets the default; a null
        // abbreviation throws.
        if (abbreviation.equalsIgnoreCase("CAN")) {
            return context.getString(R.string.country_adjective_canada);
        } else if (abbreviation.equals("USA")) {
            return context.getString(R.string.country_adjective_US);
        }
        return context.getString(R.string.country_adjective_default);
    }

}
