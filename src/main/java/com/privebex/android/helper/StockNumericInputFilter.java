/*
 * Input filter for stock number fields that keeps letters, digits and hyphens from each edit and
 * drops everything else.
 */
package com.privebex.android.helper;

import android.text.InputFilter;
import android.text.Spanned;

public class StockNumericInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dStart, int dEnd) {

        StringBuilder builder = new StringBuilder();

        for (int i = start; i < end; i++) {
            char letter = source.charAt(i);
            if (Character.isLetterOrDigit(letter) || "-".equals(String.valueOf(letter)))
                builder.append(letter);
        }

        // Returning null tells the field to accept the edit as typed; pasting "AB 12" instead
        // returns "AB12".
        if (builder.length() == end - start)
            return null;

        return builder.toString();
    }

}
